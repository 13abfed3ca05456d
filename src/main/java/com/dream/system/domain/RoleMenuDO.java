/*
 * JPA entity for table sys_rolemenu, a join row granting one menu id to one role id; a role with
 * several menus has one row per menu.
 */
package com.dream.system.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a menu (or operation) granted to a role
 * </pre>
 */
@Entity
@Table(name = "sys_rolemenu")
public class RoleMenuDO {

	/**
	 * Assigned key: no generator is declared, so callers set it.
	 */
	@Id
	private String id;
	private String roleId;
	private String menuId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
}
