/*
 * Declares folder lookups, updates, moves and tree queries, returning hierarchies as
 * Tree<FolderDO> values.
 */
package com.dream.entity.service;

import com.dream.common.domain.Tree;
import com.dream.entity.domain.FolderDO;
import com.dream.entity.vo.TreeVo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public interface FolderService {

    FolderDO get(String folderId);
    
	int saveOrUpdate(FolderDO folder);
	
	String remove(String folderId);
	
	/**
	 * Interface methods are implicitly public, so this modifier changes nothing.
	 */
	public Tree<FolderDO> getFolderList(String isPublic, String isGlobal, String parentFolderId);
	
	List<Tree<FolderDO>> getFolderSelectList(String folderId, String mileId, String entityType, String id);
	
	void moveFolder(String objectId, String object2, String entityType);
	
	List<Tree<FolderDO>> getFolderList2(String preFolderId, String preMileId, String entityType);
	
	/**
	 * Java does not narrow int arguments in method calls, so callers must cast length to short,
	 * even for a literal.
	 */
	void moveItems(int moveType, String sourceId, String entityType, String operationName, String operationPath, String targetId, short length);

	/**
	 * The LinkedHashMap return type promises callers insertion-ordered iteration over the keys.
	 */
	LinkedHashMap<String, List<TreeVo>> getAllPaths(List<TreeVo> allBols, Set<String> folderIds);

	List<Tree<FolderDO>> getPreFolderSelectList(String mileId, String preMileId, String mileType, String folderId);
	
}
