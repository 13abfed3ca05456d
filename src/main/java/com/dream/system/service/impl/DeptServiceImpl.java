/*
 * Manages department records through HqlDao: it reads them, lists and searches valid ones,
 * soft-deletes them, builds a display tree, finds descendants and ancestors, checks for child
 * departments or users, and saves with sibling ordering. getDeptlist is cached under "DeptList",
 * and remove and saveOrUpdate clear every entry of that cache so the next read reloads from the
 * database. getDeptCacheList goes through the Spring bean so the cache applies, and it also copies
 * each department into ConstantUtils.deptCacheMap. getSubDeptIds relies on that list and walks it
 * downward with getChildrenDept, while getDeptlist walks upward with getUpDeptList.
 */
package com.dream.system.service.impl;

import com.dream.common.config.ApplicationContextRegister;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Tree;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.vo.SearchVo;
import com.dream.system.domain.DeptDO;
import com.dream.system.service.DeptService;
import com.dream.workflow.domain.WorkflowGroupDO;
import com.dream.workflow.service.WorkflowGroupService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class DeptServiceImpl implements DeptService {
	@Autowired
	private HqlDao hqlDao;
	@Autowired
	private WorkflowGroupService workflowGroupService;
	
	@Override
	public DeptDO get(String deptId) throws Exception {
		// The workflow group name is filled in only when the department has a group id and that
		// group is found; otherwise the name is left as loaded.
		DeptDO deptDO = (DeptDO) hqlDao.getObject(DeptDO.class, deptId);
		if (StringUtils.isNotEmpty(deptDO.getWorkflowGroupId())) {
			WorkflowGroupDO workflowGroup = workflowGroupService.get(deptDO.getWorkflowGroupId());
			if (workflowGroup != null) {
				deptDO.setWorkflowGroupName(workflowGroup.getName());
			}
		}
		
		return deptDO;
	}

	@Override
	public List<DeptDO> list(Map<String, Object> map) {
		// Stays null if building or running the query throws, because the exception is only
		// logged.
		List<DeptDO> objectList = null;
		try {
			SearchVo vo = new SearchVo(map);
			List<Object> paramsList = new ArrayList<Object>(); // 参数列表
			StringBuffer sb = new StringBuffer();
			sb.append("from DeptDO t where t.isValid = 'Y'");
			sb.append(ViewUtils.splicingFilterCondition(vo, paramsList)); // 拼接查询条件
			objectList = hqlDao.getAllByHql(sb.toString(), paramsList.toArray());
		} catch (Exception e) {
			LoggerUtils.error(DeptServiceImpl.class, e);
		}

		return objectList;
	}

	@Override
	@CacheEvict(cacheNames = {"DeptList"}, allEntries = true)
	public int remove(String deptIds) {
		try {
			List<Object> paramList = new ArrayList<Object>();
			String placeholders = buildInPlaceholders(deptIds, paramList);
			hqlDao.executeByHql("update DeptDO set isValid = 'N' where id in(" + placeholders + ")", paramList.toArray());
		} catch (Exception e) {
			LoggerUtils.error(DeptServiceImpl.class, e);
			return 1;
		}

		return 0;
	}

	@Override
	public Tree<DeptDO> getTree(String treeName) {
		List<Tree<DeptDO>> trees = new ArrayList<Tree<DeptDO>>();
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(treeName)) {
        	params.put("name", treeName);
        }
        
        // Each department becomes an opened node tagged mType "dept", and BuildTree links the
        // nodes by their parent id.
        List<DeptDO> sysDepts = getDeptlist(treeName);
        for (DeptDO sysDept : sysDepts) {
            Tree<DeptDO> tree = new Tree<>();
            tree.setId(sysDept.getId());
            tree.setParentId(sysDept.getParentId());
            tree.setText(sysDept.getName());
            Map<String, Object> state = new HashMap<>(16);
            state.put("opened", true);
            state.put("mType", "dept");
            tree.setState(state);
            trees.add(tree);
        }
        
        Tree<DeptDO> t = BuildTree.build(trees);
        return t;
	}

	@Override
	@Cacheable("DeptList")
	public List<DeptDO> getDeptlist(String treeName) {
		List<DeptDO> allList = null;
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from DeptDO t where t.isValid = 'Y'");
			allList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			if (StringUtils.isNotEmpty(treeName)) { // 名称查询
				sb.append(" and (upper(t.name) like ? or upper(t.spellName) like ?)");
				paramList.add("%" + treeName + "%");
				paramList.add(StringUtils.getQueryMatchToUpper(treeName));
				List<DeptDO> curList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
				List<DeptDO> tempList = new ArrayList<DeptDO>();
				List<String> existsList = new ArrayList<String>();
				// Matches are kept together with all their ancestors so the tree stays connected.
				// Example: if C matches, C's parent is B and B's parent is A, the result is [C, B,
				// A].
				if (curList != null && curList.size() > 0) {
					tempList.addAll(curList);
					for (DeptDO dept : curList) {
						existsList.add(dept.getId());
						// existsList is shared with getUpDeptList, so an ancestor of two matching
						// siblings is added only once.
						if (StringUtils.isNotEmpty(dept.getParentId())
								&& !existsList.contains(dept.getParentId())) {
							existsList.add(dept.getParentId());
							tempList.addAll(getUpDeptList(allList, existsList, dept.getParentId())); // 递归查找所有上级部门
						}
					}
					
					allList = tempList;
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(DeptServiceImpl.class, e);
		}

		return allList;
	}

	public static List<DeptDO> getDeptCacheList() {
		// Fetched from the application context rather than called directly, so the call passes
		// through the Spring proxy and uses the "DeptList" cache.
		DeptService deptServie = ApplicationContextRegister.getBean(DeptService.class);
		List<DeptDO> deptList = deptServie.getDeptlist("");
		if (StringUtils.isNotEmpty(deptList)) {
			for (DeptDO dept : deptList) {
				// Entries are only added or overwritten here, keyed by department id.
				ConstantUtils.deptCacheMap.put(dept.getId(), dept);
			}
		}
		
		return deptList;
	}

	/**
	 * Returns the department whose id is parentId, then that department's own ancestors, walking
	 * up through allList. Recursion stops at an empty parent id or at a parent already recorded in
	 * existsList, which this method adds to.
	 */
	public List<DeptDO> getUpDeptList(List<DeptDO> allList, List<String> existsList, String parentId) {
		List<DeptDO> newList = new ArrayList<DeptDO>();
		for (DeptDO dept : allList) {
			if (parentId.equals(dept.getId())) {
				newList.add(dept);
				if (StringUtils.isNotEmpty(dept.getParentId())
						&& !existsList.contains(dept.getParentId())) {
					existsList.add(dept.getParentId());
					newList.addAll(getUpDeptList(allList, existsList, dept.getParentId()));
				}

			}
		}
		return newList;
	}

	@Override
	public String getSubDeptIds(String curDeptId) {
		// Returns the ids of all descendants, joined with commas, without curDeptId itself.
		// Example: for A → B → C, getSubDeptIds("A") gives "B,C".
		if(StringUtils.isEmpty(curDeptId)) {
			return "";
		} else {
			String subDeptIds = "";
			List<DeptDO> deptList = getDeptCacheList();
			List<DeptDO> subDeptList = getChildrenDept(deptList, curDeptId);
			List<String> subDeptIdList = new ArrayList<String>();
			if (StringUtils.isNotEmpty(subDeptList)) {
				for (DeptDO dept : subDeptList) {
					subDeptIdList.add(dept.getId());
				}
			}
			
			subDeptIds = StringUtils.getStringFromList(subDeptIdList, ",");
			return subDeptIds;
		}
	}
	
	/**
	 * Depth-first: each child is followed at once by its whole subtree, which fixes the order of
	 * the ids in getSubDeptIds.
	 */
	public List<DeptDO> getChildrenDept(List<DeptDO> deptList, String id) {
		List<DeptDO> childrenDept = new ArrayList<DeptDO>();
	    for (DeptDO dept : deptList) {
	    	if (id.equals(dept.getParentId())) {
	    		childrenDept.add(dept);
	    		childrenDept.addAll(getChildrenDept(deptList, dept.getId()));
	        }
	    }
	    
	    return childrenDept;
	}

	@Override
	public String checkDeptHasCHildDeptOrUser(String deptIds) {
		try {
			StringBuffer sb = new StringBuffer();
			List<Object> paramList = new ArrayList<Object>();
			// One placeholder string and one parameter list serve both queries below, because both
			// filter on the same ids.
			String placeholders = buildInPlaceholders(deptIds, paramList);
			sb.append("select parentId from DeptDO t where t.isValid = 'Y' and t.parentId in(" + placeholders + ")");
			List<String> deptIdList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			sb.setLength(0); // 清空字符串
			sb.append("select deptId from UserDO t where t.isValid = 'Y' and deptId in(" + placeholders + ")");
			deptIdList.addAll(hqlDao.getAllByHql(sb.toString(), paramList.toArray()));
			// Collects each given id that is the parent of a valid department or the department of
			// a valid user, and returns those departments' names. Returns null when there are
			// none. Failures are logged and then rethrown as IllegalStateException.
			if (StringUtils.isNotEmpty(deptIdList)) {
				return ConstantUtils.getDeptNamesByIds(StringUtils.getStringFromList(deptIdList, ",")); 
			} else {
				return null;
			}
			
		} catch (Exception e) {
			LoggerUtils.error(DeptServiceImpl.class, e);
		}
		
		throw new IllegalStateException("Failed to check child departments or users");
	}
	
	/**
	 * Turns "a,b" into "?, ?" and appends "a" and "b" to paramList in the same order, so the
	 * placeholders and the bound values line up.
	 */
	private static String buildInPlaceholders(String ids, List<Object> paramList) {
		List<String> idList = StringUtils.getListFromString(ids, ",");
		StringBuilder placeholders = new StringBuilder();
		if (idList != null) {
			for (String id : idList) {
				if (placeholders.length() > 0) {
					placeholders.append(", ");
				}
				placeholders.append("?");
				paramList.add(id);
			}
		}
		// With no ids, a single "?" bound to "" keeps the IN list non-empty. It then matches only
		// rows whose id is the empty string.
		if (placeholders.length() == 0) {
			placeholders.append("?");
			paramList.add("");
		}
		return placeholders.toString();
	}
	
	@Override
	public String[] listParentDept() {
		List<String> objectList = new ArrayList<String>();
		try {
			StringBuffer sb = new StringBuffer();
			// Covers every row, valid or not. Query failures are swallowed, which yields an empty
			// array.
			sb.append("select DISTINCT parentId from DeptDO t where 1 = 1");
			objectList = hqlDao.getAllByHql(sb.toString());
		} catch (Exception e) {
		}

		return org.apache.shiro.util.StringUtils.toStringArray(objectList);
	}

	@Override
	public String[] listAllDept() {
		List<String> objectList = new ArrayList<String>();
		try {
			StringBuffer sb = new StringBuffer();
			// Reads department ids from users rather than from departments, so it returns only
			// departments that have at least one user.
			sb.append("select DISTINCT deptId from UserDO t where 1 = 1");
			objectList = hqlDao.getAllByHql(sb.toString());
		} catch (Exception e) {
		}

		return org.apache.shiro.util.StringUtils.toStringArray(objectList);
	}
	
	@Override
	@CacheEvict(cacheNames = {"DeptList"}, allEntries = true)
	public int saveOrUpdate(DeptDO dept) {
		try {
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			DeptDO oldDept = null;
			// New departments get a generated id and a creator. Existing ones keep the creator and
			// creation time of the stored row.
			if (StringUtils.isEmpty(dept.getId())) { // 添加
				dept.setId(ConstantUtils.getID());
				dept.setCreatorId(userId);
				dept.setCreatedTime(curDate);
			} else {
				oldDept = (DeptDO) hqlDao.getObject(DeptDO.class, dept.getId());
				dept.setCreatorId(oldDept.getCreatorId());
				dept.setCreatedTime(oldDept.getCreatedTime());
			}
			
			dept.setSpellName(StringUtils.getPingYin(dept.getName()));
			dept.setModifyId(userId);
			dept.setModifyTime(curDate);
			// Inserts the department right after preDeptId by shifting later valid departments
			// down by one. Example: if the previous department has orderNum 3, rows at 4 and 5
			// become 5 and 6, and this one gets 4. With no preDeptId, it goes first and every
			// valid department shifts down by one.
			if (StringUtils.isNotEmpty(dept.getPreDeptId())) {
				DeptDO preDept = (DeptDO) hqlDao.getObject(DeptDO.class, dept.getPreDeptId());
				dept.setOrderNum(preDept.getOrderNum() + 1);
				hqlDao.executeByHql("update DeptDO set orderNum = orderNum + 1 where orderNum > ? and isValid = 'Y' ", preDept.getOrderNum());
			} else {
				dept.setOrderNum(1);
				hqlDao.executeByHql("update DeptDO set orderNum = orderNum + 1 where isValid = 'Y' ");
			}
			
			hqlDao.saveOrUpdateObject(dept);
		} catch (Exception e) {
			LoggerUtils.error(DeptServiceImpl.class, e);
			// Returns 1 on any failure and 0 on success, the same convention as remove.
			return 1;
		}
		
		return 0;
	}
	
}
