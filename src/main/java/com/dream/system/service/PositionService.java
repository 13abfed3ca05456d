/*
 * Declares the operations on the positions of the organisation: get, save or update, remove by an
 * ids string, and the position trees used to choose a parent or a preceding position.
 */
package com.dream.system.service;

import java.util.List;

import com.dream.common.domain.Tree;
import com.dream.system.domain.PositionDO;

/**
 * <pre>
 * Description: positions (jobs) of the organisation
 * </pre>
 */
public interface PositionService {

	PositionDO get(String id);

	int saveOrUpdate(PositionDO position);

	int remove(String ids);

	List<Tree<PositionDO>> getPrePositionList(String parentId, String preId);

	List<Tree<PositionDO>> getParentPositionList(String id, String parentId);

	List<Tree<PositionDO>> getPositionList(String id);

	List<Object[]> getPositionList();

	String getSubPositionIds(String curPositionId);
}
