/*
 * Contract for department lookup, listing by a query map, removal, tree building and saving.
 */
package com.dream.system.service;

import java.util.List;
import java.util.Map;

import com.dream.common.domain.Tree;
import com.dream.system.domain.DeptDO;

/**
 * <pre>
 * Description: departments
 * </pre>
 */
public interface DeptService {

	/**
	 * Declared to throw Exception, so callers must handle a checked exception.
	 */
	DeptDO get(String deptId) throws Exception;

	List<DeptDO> list(Map<String, Object> map);

	int remove(String deptIds);

	Tree<DeptDO> getTree(String treeName);

	List<DeptDO> getDeptlist(String treeName);

	String getSubDeptIds(String curDeptId);

	String checkDeptHasCHildDeptOrUser(String deptIds);

	String[] listParentDept();

	String[] listAllDept();

	int saveOrUpdate(DeptDO dept);
}
