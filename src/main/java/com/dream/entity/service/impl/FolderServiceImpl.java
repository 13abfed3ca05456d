/*
 * Manages folders (FolderDO rows) and the links that place items in folders (FolderRltDO rows),
 * all through one shared HqlDao. Queries are built as HQL text with positional "?" marks, and the
 * values are collected in a parallel list. Reads turn valid folders, ordered by orderNum, into
 * flat Tree nodes keyed by id and parentId, which BuildTree can nest into a tree or a select list.
 * Writes either stamp audit fields and an order number, or re-point or delete folder links; the
 * transactional methods roll back on failure. The private helpers keep each parameter array in the
 * same order as the "?" marks in its statement.
 */
package com.dream.entity.service.impl;

import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Tree;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.entity.domain.FolderDO;
import com.dream.entity.domain.FolderRltDO;
import com.dream.entity.service.FolderService;
import com.dream.entity.util.FolderUtil;
import com.dream.entity.vo.TreeVo;
import com.dream.platform.util.FilterUtil;
import com.dream.workflow.util.ConditionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class FolderServiceImpl implements FolderService {
	
	/**
	 * Every query and write in this class goes through this one Spring-injected DAO.
	 */
	@Autowired
	private HqlDao hqlDao;

	/** 
	 * @see com.dream.entity.service.FolderService#get(java.lang.String)  
	 */ 
	@Override
	public FolderDO get(String id) {
		// Loads the folder, then looks for its predecessor: the valid sibling with the same
		// objectType, objectId and parent and a lower orderNum. Ordering ascending puts the
		// nearest lower orderNum at the end of the result, which is the row taken as the
		// predecessor. For example, with siblings at 1, 3 and 5 and this folder at 5, the
		// predecessor is the one at 3.
		FolderDO folder = null;
		try {
			folder = (FolderDO)hqlDao.getObject(FolderDO.class, id);
			// Only a positive orderNum triggers the lookup; at zero or below, preId and preName
			// stay unset.
			if(folder.getOrderNum().intValue() > 0){
				List<Object> paramList = new ArrayList<Object>();
				StringBuffer sb = new StringBuffer();
				sb.append("from FolderDO where isValid = 'Y' and orderNum < ?");
				paramList.add(folder.getOrderNum());
				if(StringUtils.isNotEmpty(folder.getObjectType())){
					sb.append(" and objectType = ?");
					paramList.add(folder.getObjectType());
				}
				if(StringUtils.isNotEmpty(folder.getObjectId())){
					sb.append(" and objectId = ?");
					paramList.add(folder.getObjectId());
				}
				if(StringUtils.isNotEmpty(folder.getParentId())){
					sb.append(" and parentId = ?");
					paramList.add(folder.getParentId());
				}
				else{
					// With no parent, the query is limited to root-level folders; this condition
					// is inline text, so paramList gains no value for it.
					sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
				}
				
				sb.append(" order by orderNum ");
				FolderDO preFolder = (FolderDO)hqlDao.getLastObjectByHql(sb.toString(), paramList.toArray());
				if(preFolder != null){
					folder.setPreId(preFolder.getId());
					folder.setPreName(preFolder.getName());
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed; the caller gets whatever was loaded before the
			// failure, or null if the load itself threw.
			LoggerUtils.error(FolderServiceImpl.class, e);
		}
		return folder;
	}

	/** 
	 * @see com.dream.entity.service.FolderService#saveOrUpdate(com.dream.entity.domain.FolderDO)  
	 */ 
	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int saveOrUpdate(FolderDO folder) {
		try {
			// Modifier fields are stamped on every save, but an empty id marks a new folder, and
			// only that case gets a fresh id and creator fields.
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			folder.setModifyId(userId);
			folder.setModifyTime(curDate);
			if(StringUtils.isEmpty(folder.getId())){
				folder.setId(ConstantUtils.getID());
				folder.setCreatorId(userId);
				folder.setCreatedTime(curDate);
			}
			// A missing objectId is stored as an empty string rather than null.
			if(StringUtils.isEmpty(folder.getObjectId())){
				folder.setObjectId("");
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("objectType", folder.getObjectType());
			paramMap.put("objectId", folder.getObjectId());
			paramMap.put("parentId", folder.getParentId());
			// The order number is recomputed on every save from preId, within the sibling scope
			// given by objectType, objectId and parentId in paramMap.
			folder.setOrderNum(ConstantUtils.getOrderNumByType2("FOLDER", folder.getPreId(), paramMap));
			
			hqlDao.saveOrUpdateObject(folder);
		} catch (Exception e) {
			LoggerUtils.error(FolderServiceImpl.class, e);
			// The transaction is marked rollback-only instead of rethrowing, so nothing is
			// committed and the caller sees 1; success returns 0.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return 1;
		}
		return 0;
	}

	/** 
	 * @see com.dream.entity.service.FolderService#remove(java.lang.String)  
	 */ 
	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public String remove(String id) {
		// Holds the removed folder's parent id, which is returned and may be null or empty for a
		// root folder.
		String parentId = "";
		try {
			FolderDO folder = (FolderDO)hqlDao.getObject(FolderDO.class, id);
			
			//修改子文件夹的父ID
			parentId = folder.getParentId();
			// Child folders move up one level by taking over the removed folder's parent; the
			// children of a root folder become roots.
			hqlDao.executeByHql("update FolderDO set parentId = ? where parentId = ?", parentId, folder.getId());
			
			//修改子文件的文件夹
			if(StringUtils.isNotEmpty(parentId)){
				hqlDao.executeByHql("update FolderRltDO set folderId = ? where folderId = ?", parentId, folder.getId());
			}
			else{
				//根目录下的文件直接删除
				hqlDao.executeByHql("delete from FolderRltDO where folderId = ?", folder.getId());
			}
			
			// The folder row itself is deleted last, after no child folder or link refers to its
			// id any more.
			hqlDao.executeByHql("delete from FolderDO where id = ?", id);
		} catch (Exception e) {
			LoggerUtils.error(FolderServiceImpl.class, e);
			// Rethrowing as a RuntimeException makes the transaction roll back every update above.
			throw new RuntimeException(e);
		}
		return parentId;
	}

	/** 
	 * @see com.dream.entity.service.FolderService#getFolderList(java.lang.String, java.lang.String, java.lang.String)  
	 */ 
	@Override
	public Tree<FolderDO> getFolderList(String objectType, String type, String objectId) {
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			// Filters on objectType, type and validity; objectId then narrows to one owner, or to
			// folders without an owner when it is empty.
			sb.append("from FolderDO where objectType = ? and type = ? and isValid = 'Y'");
			paramList.add(objectType);
			paramList.add(type);
			if(StringUtils.isNotEmpty(objectId)){
				sb.append(" and objectId = ?");
				paramList.add(objectId);
			}
			else{
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("objectId"));
			}
			sb.append(" order by orderNum");
			
			List<FolderDO> folderList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			
			List<Tree<FolderDO>> trees = new ArrayList<Tree<FolderDO>>();
			// Each folder becomes a flat node with id, parentId and name, which BuildTree.build
			// nests by parentId. Any exception is logged and the method returns null.
			for(FolderDO folder : folderList){
				Tree<FolderDO> tree = new Tree<FolderDO>() ;
				tree.setId(folder.getId());
				tree.setParentId(folder.getParentId());
				tree.setText(folder.getName());
				trees.add(tree);
			}
			Tree<FolderDO> t = BuildTree.build(trees);
			return t;
		} catch (Exception e) {
			LoggerUtils.error(FolderServiceImpl.class, e);
		}
		return null;
	}

	/** 
	 * @see com.dream.entity.service.FolderService#getFolderList2(java.lang.String, java.lang.String, java.lang.String)  
	 */ 
	@Override
	public List<Tree<FolderDO>> getFolderList2(String objectType, String type, String objectId) {
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from FolderDO where objectType = ? and type = ? and isValid = 'Y'");
			paramList.add(objectType);
			paramList.add(type);
			if(StringUtils.isNotEmpty(objectId)){
				sb.append(" and objectId = ?");
				paramList.add(objectId);
			}
			else{
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("objectId"));
			}
			sb.append(" order by orderNum");
			
			List<FolderDO> folderList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			
			List<Tree<FolderDO>> trees = new ArrayList<Tree<FolderDO>>();
			for(FolderDO folder : folderList){
				Tree<FolderDO> tree = new Tree<FolderDO>() ;
				tree.setId(folder.getId());
				tree.setParentId(folder.getParentId());
				tree.setText(folder.getName());
				// Runs the same query as getFolderList but returns the flat nodes unnested, each
				// tagged with its objectType.
				tree.setType(folder.getObjectType());
				trees.add(tree);
			}
			return trees;
		} catch (Exception e) {
			LoggerUtils.error(FolderServiceImpl.class, e);
		}
		return null;
	}

	/** 
	 * @see com.dream.entity.service.FolderService#getFolderSelectList(java.lang.String, java.lang.String, java.lang.String, java.lang.String)  
	 */ 
	@Override
	public List<Tree<FolderDO>> getFolderSelectList(String objectType, String selectId, String excludeId, String objectId) {
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from FolderDO where objectType = ? and isValid = 'Y'");
			paramList.add(objectType);
			
			if(StringUtils.isNotEmpty(objectId)){
				sb.append(" and objectId = ?");
				paramList.add(objectId);
			}
			else{
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("objectId"));
			}
			sb.append(" order by orderNum");
			
			List<FolderDO> folderList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			
			// excludeList starts with excludeId and is grown to hold every descendant. Each pass
			// adds folders whose parent is already listed, and passes repeat until one adds
			// nothing. For example, with list order [C, B], C under B and B under A, excluding A
			// adds B in pass 1, C in pass 2, and pass 3 stops.
			List<String> excludeList = new ArrayList<String>();
			excludeList.add(excludeId);
			if(StringUtils.isNotEmpty(excludeId)){
				boolean added = true;
				while(added){
					added = false;
					for(FolderDO f : folderList){
						if(!excludeList.contains(f.getId()) && excludeList.contains(f.getParentId())){
							excludeList.add(f.getId());
							added = true;
						}
					}
				}
			}
			
			List<Tree<FolderDO>> trees = new ArrayList<Tree<FolderDO>>();
			
			for(FolderDO folder : folderList){
				Tree<FolderDO> tree = new Tree<FolderDO>() ;
				tree.setId(folder.getId());
				tree.setParentId(folder.getParentId());
				tree.setText(folder.getName());
				
				// The node whose id equals selectId is marked checked.
				if(folder.getId().equals(selectId)){
					tree.setChecked(true);
				}
				
				// 排除指定目录及其子目录
				if(StringUtils.isNotEmpty(excludeId)){
					if(excludeList.contains(tree.getId())){
						continue;
					}
				}
				trees.add(tree);
			}
			
			return BuildTree.buildSelectTreeList(trees);
		} catch (Exception e) {
			LoggerUtils.error(FolderServiceImpl.class, e);
		}
		// On failure this returns an empty list, not null.
		return new ArrayList<Tree<FolderDO>>();
	}
	
	/** 
	 * @see com.dream.entity.service.FolderService#getPreFolderSelectList(java.lang.String, java.lang.String, java.lang.String, java.lang.String)  
	 */ 
	@Override
	public List<Tree<FolderDO>> getPreFolderSelectList(String objectType, String selectId, String parentId, String objectId) {
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from FolderDO where objectType = ? and isValid = 'Y'");
			paramList.add(objectType);
			
			if(StringUtils.isNotEmpty(objectId)){
				sb.append(" and objectId = ?");
				paramList.add(objectId);
			}
			else{
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("objectId"));
			}
			
			// Limits the result to the children of parentId, or to root folders when parentId is
			// empty.
			if(StringUtils.isNotEmpty(parentId)){
				sb.append(" and parentId = ?");
				paramList.add(parentId);
			}
			else{
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
			}
			sb.append(" order by orderNum");
			
			List<FolderDO> folderList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			List<Tree<FolderDO>> trees = new ArrayList<Tree<FolderDO>>();
			for(FolderDO folder : folderList){
				Tree<FolderDO> tree = new Tree<FolderDO>() ;
				tree.setId(folder.getId());
				tree.setParentId(folder.getParentId());
				tree.setText(folder.getName());
				
				if(folder.getId().equals(selectId)){
					tree.setChecked(true);
				}
				trees.add(tree);
			}
			
			// When a parent is given, the flat list of siblings is returned as is; only the
			// root-level list goes through buildSelectTreeList.
			if(StringUtils.isNotEmpty(parentId)){
				return trees;
			}
			return BuildTree.buildSelectTreeList(trees);
		} catch (Exception e) {
			LoggerUtils.error(FolderServiceImpl.class, e);
		}
		return new ArrayList<Tree<FolderDO>>();
	}

	/** 
	 * 移动目录下的文件
	 * @see com.dream.entity.service.FolderService#moveFolder(java.lang.String, java.lang.String, java.lang.String)  
	 */ 
	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public void moveFolder(String ids, String parentId, String belongId) {
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			// First deletes every link of the listed objects to folders owned by belongId, or to
			// unowned folders when belongId is empty. For ids "a,b", the text gets "in(?,?)" and
			// the params become [a, b, belongId], matching the order of the marks.
			sb.append("delete from FolderRltDO fr where fr.objectId in(" + inPlaceholders(StringUtils.getListFromString(ids, ","), paramList) + ")");
			sb.append(" and exists(");
			sb.append(" 	select 1 from FolderDO f where f.id = fr.folderId");
			if(StringUtils.isNotEmpty(belongId)){
				sb.append(" and f.objectId = ?");
				paramList.add(belongId);
			}
			else{
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("f.objectId"));
			}
			sb.append(" )");
			hqlDao.executeByHql(sb.toString(), paramList.toArray());
			
			// With a target parent, one new link per id is added; with an empty parentId, the
			// objects are only unlinked.
			if(StringUtils.isNotEmpty(parentId)){
				List<String> idList = StringUtils.getListFromString(ids, ",");
				List<FolderRltDO> folderList = new ArrayList<FolderRltDO>();
				FolderRltDO folderRlt = null;
				for(String id : idList){
					folderRlt = new FolderRltDO();
					folderRlt.setId(ConstantUtils.getID());
					folderRlt.setObjectId(id);
					folderRlt.setFolderId(parentId);
					folderList.add(folderRlt);
				}
				hqlDao.saveObjectList(folderList);
			}
		} catch (Exception e) {
			LoggerUtils.error(FolderServiceImpl.class, e);
			// Rethrowing rolls back both the delete and the inserts together.
			throw new RuntimeException(e);
		}
		
	}
	/** 
	 * 移动目录下的文件所在的目录
	 * @see com.dream.entity.service.FolderService#moveItems(int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, short)  
	 */ 
	@Override
	public void moveItems(int type, String itemIds, String srcfolderId, String destfolderId, String lcType, String objectId, short objectType) {
		// An empty item list makes the call a no-op.
		if(StringUtils.isEmpty(itemIds)){
			return;
		}
		List<String> ids = StringUtils.getListFromString(itemIds, ",");
		List<Object> inParams = new ArrayList<Object>();
		// inParams holds the ids in the same order as the marks in inIds; prependParams or
		// appendParams then puts the other values before or after them, matching where those marks
		// sit in each statement.
		String inIds = inPlaceholders(ids, inParams);
		String hql = "f.objectId in (" + inIds + ")";
		int sn = 0;
		FolderRltDO lc = null;
		// type 1 removes the items from a folder, type 2 moves their links from srcfolderId to
		// destfolderId, and type 3 links them to destfolderId.
		switch(type) {
			case 1 :
				String s;
				// When srcfolderId is set and differs from lcType, only the links to that folder
				// are deleted. Otherwise the items lose their links to every folder matching
				// objectId, objectType and lcType.
				if(!StringUtils.isEmpty(srcfolderId) && !srcfolderId.equals(lcType)) {
					s= "delete from FolderRltDO f where f.folderId = ? and " + hql;
					hqlDao.executeByHql(s,prependParams(inParams, srcfolderId));
				} else {
					s= "delete from FolderRltDO f where exists (select 1 from FolderDO fd where fd.id = f.folderId and fd.objectId = ? and fd.objectType = ? and fd.lcType = ?) and " + hql;
					hqlDao.executeByHql(s,prependParams(inParams, objectId, objectType, lcType));
				}
				break;
			case 2 :
				FolderDO lf = (FolderDO)hqlDao.getObject(FolderDO.class, srcfolderId);
				FolderDO df = (FolderDO)hqlDao.getObject(FolderDO.class, destfolderId);
				// A non-empty destfolderId that names no folder stops the move with no changes.
				if(StringUtils.isNotEmpty(destfolderId) && df == null) return;
				if(lf != null) {
					// For DOC, any existing links of these items to the destination are deleted
					// first, so the update below does not create a second link to it.
					if("DOC".equals(lcType)) {
						// The ids come before destfolderId here because "folderId = ?" follows the
						// in list.
						hqlDao.executeByHql("delete from FolderRltDO where objectId in (" + inIds + ") and folderId = ?", appendParams(inParams, destfolderId));
					}
					hql = "update FolderRltDO f set f.folderId = ? where f.folderId = ? and " + hql;
					hqlDao.executeByHql(hql,prependParams(inParams, destfolderId, lf.getId()));
				} else {
					// With no source folder found, the items' links within the owner scope are
					// dropped, and each non-empty id is then linked to destfolderId.
					s= "delete from FolderRltDO f where exists (select 1 from FolderDO fd where fd.id = f.folderId and fd.objectId = ? and fd.objectType = ? and fd.lcType = ?) and " + hql;
					hqlDao.executeByHql(s,prependParams(inParams, objectId, objectType, lcType));
						for(String id : ids) {
							if(StringUtils.isEmpty(id)) continue;
							lc = new FolderRltDO();
							lc.setId(ConstantUtils.getID());
							lc.setFolderId(destfolderId);
							lc.setObjectId(id);
							hqlDao.saveObject(lc);
						}
				}
				break;
			case 3 :
				// itemIds is never empty at this point, so TSC items are always left unchanged
				// here.
				if("TSC".equals(lcType) && StringUtils.isNotEmpty(itemIds)) break;
				FolderDO folder = (FolderDO)hqlDao.getObject(FolderDO.class, destfolderId);
				if(folder != null) {
					// Existing links to the destination are removed before the inserts, so each
					// item ends with one link to it.
					hqlDao.executeByHql("delete from FolderRltDO where objectId in (" + inIds + ") and folderId = ?", appendParams(inParams, destfolderId));
					for(String id : ids) {
						lc = new FolderRltDO();
						lc.setId(ConstantUtils.getID());
						lc.setFolderId(destfolderId);
						lc.setObjectId(id);
						hqlDao.saveObject(lc);
					}
				}
				break;
		}
	}
	
	@Override
	public LinkedHashMap<String, List<TreeVo>> getAllPaths(List<TreeVo> tree, Set<String> folders) {
		// For each requested folder id found in tree, maps that id to its path from the root down
		// to the folder; keys follow the order of tree.
		LinkedHashMap<String, List<TreeVo>> pathMap = new LinkedHashMap<String, List<TreeVo>>();
		
		List<String> temp = new ArrayList<String>();
		
		for(TreeVo vo : tree) {
			for(String fid : folders) {
				if(fid.equals(vo.getId())) {
					temp.add(fid);
					break;
				}
			}
			// Scanning stops once every requested id has been found.
			if(temp.size() == folders.size()) break;
		}
		
		// 从目录向上追溯到根目录，得到完整路径
		for(String fid : temp) {
			// _fid keeps the starting id as the map key, because fid is overwritten while
			// climbing.
			String _fid = fid;
			List<TreeVo> paths = new ArrayList<TreeVo>();
			TreeVo vo;
			
			// Climbs through getParent until the parent is empty or not in tree; the reverse then
			// puts the root first. For example, C under B under A gives [C, B, A], reversed to [A,
			// B, C].
			do {
				vo = this.getOneFolder(tree, fid);
				if(vo == null) break;
				paths.add(vo);
				fid = vo.getParent();
			} while(StringUtils.isNotEmpty(fid));
			
			Collections.reverse(paths);
			pathMap.put(_fid, paths);
		}
		
		return pathMap;
	}
	
	/**
	 * Emits one "?" per id and appends the ids to params in the same order. A null or empty list
	 * yields a single "?" bound to "", so the text never contains an empty "in ()".
	 */
	private static String inPlaceholders(List<String> ids, List<Object> params) {
		StringBuilder sb = new StringBuilder();
		if(ids != null) {
			for(String id : ids) {
				if(sb.length() > 0) sb.append(",");
				sb.append("?");
				params.add(id);
			}
		}
		if(sb.length() == 0) {
			sb.append("?");
			params.add("");
		}
		return sb.toString();
	}
	
	/**
	 * Puts the head values before the existing params, for statements whose own marks precede the
	 * in list.
	 */
	private static Object[] prependParams(List<Object> params, Object... head) {
		List<Object> all = new ArrayList<Object>(Arrays.asList(head));
		all.addAll(params);
		return all.toArray();
	}
	
	/**
	 * Puts the tail values after the existing params, for statements whose own marks follow the in
	 * list.
	 */
	private static Object[] appendParams(List<Object> params, Object... tail) {
		List<Object> all = new ArrayList<Object>(params);
		all.addAll(Arrays.asList(tail));
		return all.toArray();
	}
	
	/**
	 * Linear search by id that returns null when no node matches; folderId must not be null.
	 */
	private TreeVo getOneFolder(List<TreeVo> tree, String folderId) {
		for(TreeVo t : tree) {
			if(folderId.equals(t.getId())) {
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Same search as the five-argument overload, with no name filter.
	 */
	public List<TreeVo> searchFolder(String loginUser, String objectId, short objectType, short cate) {
		return this.searchFolder(loginUser, objectId, objectType, cate, null);
	}
	
	public List<TreeVo> searchFolder(String loginUser, String objectId, short objectType, short cate, String name) {
		// FolderUtil maps cate and objectType to the lcType used for the lookup.
		String lcType = FolderUtil.getLcType(cate, objectType);
		
		List<TreeVo> folders = this.getAllFolder(objectId, objectType, lcType, null, name);
		
		return folders;
	}
	
	private List<TreeVo> getAllFolder(String objectId, short objectType, String lcType, String filter, String name) {
		List<Object[]> list = new ArrayList<Object[]>();
		List<TreeVo> fd = new ArrayList<TreeVo>();
		
		short cate = FolderUtil.getCate(lcType, objectType);
		
		List<TreeVo> vos = new ArrayList<TreeVo>();
		
		list = this.getFolderList(objectId, objectType, lcType, filter, name);
		
		return fd;
	}

	public List<Object[]> getFolderList(String objectId, short objectType, String lcType, String filter, String name, String... ids) {
		Map<String, String> userSearchHQLMap = new HashMap<String, String>();
		List<Object[]> newObjList = null;
		List<Object[]> objList = new ArrayList<Object[]>();
		
		return objList;
	}
	
	private String createFolderCountHql(String lcType, String folder, List params, String condition) {
		String model = StringUtils.getEntityName(lcType);
		StringBuffer hql = new StringBuffer();
		boolean hasCondition = (StringUtils.isNotEmpty(condition) || "MDL".equals(lcType));
		hql.append("select count(1) from FolderRltDO r, ");
		hql.append(model ).append(" t ");
		if(hasCondition) {
			String extModel = StringUtils.getEntityExtName(lcType);
			hql.append(", ").append(extModel).append(" ext");
		}
		hql.append(" where t.isValid = 'Y' and r.objectId = t.id and r.folderId = ");
		hql.append(folder);


		if(hasCondition) {
			hql.append(" and t.id = ext.objectId ");
			String filterCondition = ConditionUtil.mergeConditions(condition,"");
			FilterUtil.combineSearchHQLByUser(hql,params,filterCondition,lcType,ShiroUtils.getUserId(),"t");
		}

		if("MDL".equals(lcType)) {
		}
		
		
		if(StringUtils.isEntity(lcType)) {
			hql.append(" and t.versionType >= 3 and t.versionType <=5");
			if("MDL".equals(lcType)) {
				hql.append(" and t.isTemplate = 'Y'");
			}
		}
		return hql.toString();
	}
	
}
