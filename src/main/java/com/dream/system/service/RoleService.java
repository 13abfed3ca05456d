/*
 * Declares the operations on roles: listing, saving, removing and getting roles, collecting role
 * member ids, the trees used to choose a preceding role, and the filter fields of a role per menu.
 */
package com.dream.system.service;

import java.util.List;
import java.util.Map;

import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.system.domain.RoleDO;

/**
 * <pre>
 * Description: roles (system roles and the roles of a project or type)
 * </pre>
 */
public interface RoleService {

	List<RoleDO> list(Map<String, Object> map);

	int saveOrUpdate(RoleDO role);

	String getRoleMemberIds(String roleIds);

	int remove(String ids);

	/**
	 * Unlike get in the other services here, this lookup declares a checked Exception, so every
	 * caller must handle it.
	 */
	RoleDO get(String id) throws Exception;

	List<Object> getRoleList(String type, String roleName, Integer targetPage, Integer pageSize);

	List<Object[]> getRolesList();

	List<Tree<Select>> getPreRoleListList(String objectType, String objectId, String parentId, String selectedId, String curRoleId);

	String saveFilterField(String roleId, String menuId, String filterField) throws Exception;

	List<String> getFilterFieldIdByRole(RoleDO role);

	boolean isFilterField(String userId, String fieldId);
}
