/*
 * JPA entity for wf_authorizationrole, with one row per pair of a transition and a role allowed to
 * run it. The two-argument constructor builds a row ready to save, and clone gives a copy that can
 * be changed without touching the source.
 */
package com.dream.workflow.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: a workflow role allowed to run a transition
 * </pre>
 */
@Entity
@Table(name = "wf_authorizationrole")
public class AuthorizationRoleDO implements Cloneable {

	@Id
	private String id;
	private String transitionId;
	/** WfRoleDO.id */
	private String roleId;
	private String isValid;

	public AuthorizationRoleDO() {
	}

	/**
	 * Fills every column: the id comes from ConstantUtils.getID() and isValid is set to
	 * Constant.VALID_Y, so the row can be persisted as it is.
	 */
	public AuthorizationRoleDO(String transitionId, String roleId) {
		this.id = ConstantUtils.getID();
		this.transitionId = transitionId;
		this.roleId = roleId;
		this.isValid = Constant.VALID_Y;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTransitionId() {
		return transitionId;
	}

	public void setTransitionId(String transitionId) {
		this.transitionId = transitionId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	/**
	 * Object.clone copies the four String fields, and because Strings are immutable the copy is
	 * independent; the class implements Cloneable, so the catch is never reached.
	 */
	@Override
	public AuthorizationRoleDO clone() {
		try {
			return (AuthorizationRoleDO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
