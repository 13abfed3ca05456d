/*
 * JPA entity for table sys_userrole, a join row linking one user id to one role id; a user in
 * several roles has one row per role.
 */
package com.dream.system.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: membership of a user in a role
 * </pre>
 */
@Entity
@Table(name = "sys_userrole")
public class UserRoleDO {

	/**
	 * Assigned key: no generator is declared, so callers set it.
	 */
	@Id
	private String id;
	private String userId;
	private String roleId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
