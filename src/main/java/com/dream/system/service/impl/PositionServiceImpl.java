/*
 * Manages the position hierarchy: loading one position with its previous sibling, saving with
 * sibling reordering, cascading deletes, and building select trees or id lists for screens. Every
 * write goes through HQL on the injected HqlDao. Order within one parent is kept in orderNum,
 * which saveOrUpdate shifts before storing a row. Positions are also kept in
 * ConstantUtils.positionCacheMap, which saveOrUpdate and getPositionList(String) refill, and in
 * the Spring cache "PositionList", which getPositionCacheList fills and saveOrUpdate clears.
 */
package com.dream.system.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Tree;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.field.service.impl.FieldServiceImpl;
import com.dream.system.domain.PositionDO;
import com.dream.system.service.PositionService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class PositionServiceImpl implements PositionService {
	/**
	 * Shared DAO; every method builds its own HQL string and positional parameter list and passes
	 * both to it.
	 */
	@Autowired
	private HqlDao hqlDao;

	@Override
	public PositionDO get(String id) {
		// Returns null when the id is not found, because getOrderNum then throws and the catch
		// swallows it.
		PositionDO position = null;
		try {
			position = (PositionDO) hqlDao.getObject(PositionDO.class, id);
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			// Looks for valid siblings ordered before this one; ascending order means the last row
			// is the nearest one, e.g. orderNum 5 among siblings 1, 3, 7 gives the one at 3.
			sb.append("from PositionDO where isValid = 'Y' and orderNum < ?");
			paramList.add(position.getOrderNum());
			if (StringUtils.isNotEmpty(position.getParentId())) {
				sb.append(" and parentId = ?");
				paramList.add(position.getParentId());
			} else {
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
			}
			sb.append(" order by orderNum");
			PositionDO prePosition = (PositionDO) hqlDao.getLastObjectByHql(sb.toString(), paramList.toArray());
			if (prePosition != null) {
				position.setPreId(prePosition.getId());
				position.setPreName(prePosition.getName());
			}
			// For a child position preName is taken from the parent's entry in ConstantUtils,
			// replacing the sibling name set above.
			if (StringUtils.isNotEmpty(position.getParentId())) {
				PositionDO parentPosition = ConstantUtils.getPositionCacheMap(position.getParentId());
				position.setPreName(parentPosition.getName());
			}
		} catch (Exception e) {
			LoggerUtils.error(PositionServiceImpl.class, e);
		}
		return position;
	}

	/**
	 * Returns 0 on success and 1 on failure; failures are logged and the transaction is marked
	 * rollback-only instead of rethrowing.
	 */
	@Override
	@CacheEvict(cacheNames = { "PositionList" }, allEntries = true)
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int saveOrUpdate(PositionDO position) {
		try {
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			PositionDO newPosition = position;
			if (StringUtils.isNotEmpty(position.getId())) {
				// update
				newPosition = get(position.getId());
				newPosition.setName(position.getName());
				newPosition.setParentId(position.getParentId());
				newPosition.setPreId(position.getPreId());
				newPosition.setAvgCost(position.getAvgCost());
				newPosition.setRemark(position.getRemark());
			} else {
				newPosition.setId(ConstantUtils.getID());
				newPosition.setCreatorId(userId);
				newPosition.setCreatedTime(curDate);
				newPosition.setIsValid(Constant.VALID_Y);
			}
			newPosition.setModifyId(userId);
			newPosition.setModifyTime(curDate);
			StringBuffer sb = new StringBuffer();
			List<Object> paramList = new ArrayList<Object>();
			// When a previous sibling is chosen the row goes right after it: a previous sibling at
			// 3 gives this row 4, and siblings at 4 and 5 move to 5 and 6.
			if (StringUtils.isNotEmpty(newPosition.getPreId())) {
				// sort
				PositionDO prePosition = (PositionDO) hqlDao.getObject(PositionDO.class, newPosition.getPreId());
				newPosition.setOrderNum(prePosition.getOrderNum().intValue() + 1);
				sb.append("update PositionDO set orderNum = orderNum + 1 where isValid = 'Y' and orderNum > ?");
				paramList.add(prePosition.getOrderNum());
				if (StringUtils.isNotEmpty(newPosition.getParentId())) {
					sb.append(" and parentId = ?");
					paramList.add(newPosition.getParentId());
				} else {
					sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
				}
				// The shift runs before the save, so the row being stored keeps the orderNum set
				// here even if the update also bumped its old value.
				hqlDao.executeByHql(sb.toString(), paramList.toArray());
			} else {
				// sort
				newPosition.setOrderNum(1);
				sb.append("update PositionDO set orderNum = orderNum + 1 where isValid = 'Y' and orderNum > ?");
				if (StringUtils.isNotEmpty(newPosition.getParentId())) {
					paramList.add(newPosition.getOrderNum());
					newPosition.setOrderNum(newPosition.getOrderNum() + 1);
					sb.append(" and parentId = ?");
					paramList.add(newPosition.getParentId());
				} else {
					paramList.add(0);
					newPosition.setOrderNum(1);
					sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
				}
				hqlDao.executeByHql(sb.toString(), paramList.toArray());
			}
			hqlDao.saveOrUpdateObject(newPosition);
			// The in-memory map is updated only after the save call has returned without throwing.
			ConstantUtils.positionCacheMap.put(newPosition.getId(), newPosition);
			return 0;
		} catch (Exception e) {
			LoggerUtils.error(FieldServiceImpl.class, e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return 1;
		}
	}

	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int remove(String ids) {
		try {
			// delete
			List<Object> idParams = new ArrayList<Object>();
			// Splits a comma-separated id list, trimming each entry and dropping blanks; for
			// example "a, ,b" gives a and b, and an all-blank input returns 0 with no query.
			for (String id : ids.split(",")) {
				if (StringUtils.isNotEmpty(id.trim())) {
					idParams.add(id.trim());
				}
			}
			if (idParams.isEmpty()) {
				return 0;
			}
			String placeholders = buildPlaceholders(idParams.size());
			// Parents are deleted first; their children are then found by parentId, because
			// deleting a parent does not delete those rows.
			hqlDao.executeByHql("delete from PositionDO where id in(" + placeholders + ")", idParams.toArray());
			List<String> idList = (List<String>) hqlDao.getAllByHql(
					"select id from PositionDO where parentId in(" + placeholders + ")", idParams.toArray());
			if (StringUtils.isNotEmpty(idList)) {
				// Recurses one level down per call until no children remain; a failing level
				// returns 1, and its catch has already marked the shared transaction
				// rollback-only.
				if (remove(StringUtils.getStringFromList(idList, ",")) != 0) {
					return 1;
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return 1;
		}
	}

	/**
	 * Builds count comma-separated placeholders, e.g. 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String buildPlaceholders(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * Offers the rows that can be picked as previous sibling, with the row whose id equals preId
	 * checked.
	 */
	@Override
	public List<Tree<PositionDO>> getPrePositionList(String parentId, String preId) {
		List<Tree<PositionDO>> trees = new ArrayList<Tree<PositionDO>>();
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from PositionDO where isValid = 'Y'");
			// With a parentId, only that parent's direct children are returned as a flat list;
			// without one, all valid positions are nested through BuildTree.
			if (StringUtils.isNotEmpty(parentId)) {
				sb.append(" and parentId = ?");
				paramList.add(parentId);
			}
			sb.append(" order by orderNum");
			List<PositionDO> positionList = (List<PositionDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			if (StringUtils.isNotEmpty(positionList)) {
				for (PositionDO position : positionList) {
					Tree<PositionDO> tree = new Tree<PositionDO>();
					tree.setId(position.getId());
					tree.setParentId(position.getParentId());
					tree.setText(position.getName());
					tree.setName(position.getName());
					if (StringUtils.isEquals(tree.getId(), preId)) {
						tree.setChecked(true);
					}
					trees.add(tree);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(PositionServiceImpl.class, e);
		}
		// Any query failure is only logged, so callers get an empty list instead of an exception.
		List<Tree<PositionDO>> t = null;
		if (StringUtils.isNotEmpty(parentId))
			t = trees;
		else
			t = BuildTree.buildSelectTreeList(trees);
		return t;
	}

	/**
	 * Offers the rows that can be picked as parent, with the current parentId checked; the
	 * position itself is left out by the query.
	 */
	@Override
	public List<Tree<PositionDO>> getParentPositionList(String id, String parentId) {
		List<Tree<PositionDO>> trees = new ArrayList<Tree<PositionDO>>();
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from PositionDO where isValid = 'Y'");
			if (StringUtils.isNotEmpty(id)) {
				sb.append(" and id != ?");
				paramList.add(id);
			}
			sb.append(" order by orderNum");
			List<PositionDO> positionList = (List<PositionDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			List<Tree<PositionDO>> tempTrees = new ArrayList<Tree<PositionDO>>();
			if (StringUtils.isNotEmpty(positionList)) {
				for (PositionDO position : positionList) {
					Tree<PositionDO> tree = new Tree<PositionDO>();
					tree.setId(position.getId());
					tree.setParentId(position.getParentId());
					tree.setText(position.getName());
					if (StringUtils.isEquals(position.getId(), parentId)) {
						tree.setChecked(true);
					}
					tempTrees.add(tree);
				}
				// descendants of the edited position cannot become its parent
				List<String> exculdeIdList = new ArrayList<String>();
				if (StringUtils.isNotEmpty(id)) {
					// Its descendants are also removed, because the edited row's id is still the
					// parentId of its children in tempTrees.
					exculdeIdList = BuildTree.getChildrenIdList(tempTrees, id);
				}
				if (StringUtils.isNotEmpty(exculdeIdList)) {
					for (Tree<PositionDO> t : tempTrees) {
						if (!exculdeIdList.contains(t.getId())) {
							trees.add(t);
						}
					}
				} else {
					trees = tempTrees;
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(PositionServiceImpl.class, e);
		}
		List<Tree<PositionDO>> t = BuildTree.buildSelectTreeList(trees);
		return t;
	}

	/**
	 * Also refreshes ConstantUtils.positionCacheMap with every valid position read here; a query
	 * failure is not caught.
	 */
	@Override
	public List<Tree<PositionDO>> getPositionList(String id) {
		List<PositionDO> positionList = (List<PositionDO>) hqlDao
				.getAllByHql("from PositionDO where isValid = 'Y' order by orderNum");
		List<Tree<PositionDO>> trees = new ArrayList<Tree<PositionDO>>();
		new ArrayList<String>();
		if (StringUtils.isNotEmpty(positionList)) {
			for (PositionDO position : positionList) {
				Tree<PositionDO> tree = new Tree<PositionDO>();
				tree.setId(position.getId());
				tree.setParentId(position.getParentId());
				tree.setText(position.getName());
				tree.setName(position.getName());
				if (StringUtils.isEquals(position.getId(), id)) {
					tree.setChecked(true);
				}
				trees.add(tree);
				ConstantUtils.positionCacheMap.put(position.getId(), position);
			}
		}
		List<Tree<PositionDO>> t = BuildTree.buildSelectTreeList(trees);
		return t;
	}

	/**
	 * Result is stored in the "PositionList" cache and cleared whenever saveOrUpdate runs.
	 */
	@Cacheable("PositionList")
	public List<PositionDO> getPositionCacheList() {
		List<PositionDO> positionList = (List<PositionDO>) hqlDao
				.getAllByHql("from PositionDO where isValid = 'Y' order by orderNum");
		return positionList;
	}

	@Override
	public List<Object[]> getPositionList() {
		// Flattens each element of the built tree list into an {id, name} pair.
		List<Tree<PositionDO>> list = getPositionList(null);
		List<Object[]> positionList = new ArrayList<Object[]>();
		if (StringUtils.isNotEmpty(list)) {
			for (Tree t : list)
				positionList.add(new Object[] { t.getId(), t.getName() });
		}
		return positionList;
	}

	@Override
	public String getSubPositionIds(String curPositionId) {
		if (StringUtils.isEmpty(curPositionId))
			return "";
		String subPositionIds = "";
		List<PositionDO> positionList = getPositionCacheList();
		List<PositionDO> subPositionList = getChildrenPosition(positionList, curPositionId);
		List<String> subPositionIdList = new ArrayList<>();
		if (StringUtils.isNotEmpty(subPositionList)) {
			for (PositionDO position : subPositionList)
				subPositionIdList.add(position.getId());
		}
		subPositionIds = StringUtils.getStringFromList(subPositionIdList, ",");
		return subPositionIds;
	}

	/**
	 * Walks the list depth-first, so with rows ordered B, C, D where B and C are children of id
	 * and D is a child of B, the result is B, D, C; id must not be null.
	 */
	public List<PositionDO> getChildrenPosition(List<PositionDO> positionList, String id) {
		List<PositionDO> childrenPosition = new ArrayList<PositionDO>();
		for (PositionDO position : positionList) {
			if (id.equals(position.getParentId())) {
				childrenPosition.add(position);
				childrenPosition.addAll(getChildrenPosition(positionList, position.getId()));
			}
		}
		return childrenPosition;
	}

}
