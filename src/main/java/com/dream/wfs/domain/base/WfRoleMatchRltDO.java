/*
 * A JPA entity in wf_wfrolematchrlt that links one user field of a page to the workflow role it
 * fills. The three-argument constructor gives it a fresh id, and clone makes a copy of it.
 */
package com.dream.wfs.domain.base;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: the workflow role a user field of a page fills
 * </pre>
 */
@Entity
@Table(name = "wf_wfrolematchrlt")
public class WfRoleMatchRltDO implements Cloneable {

	@Id
	private String id;
	private String pageFieldId;
	private String pageId;
	private String roleId;

	public WfRoleMatchRltDO() {
	}

	public WfRoleMatchRltDO(String pageFieldId, String pageId, String roleId) {
		this.id = ConstantUtils.getID();
		this.pageFieldId = pageFieldId;
		this.pageId = pageId;
		this.roleId = roleId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPageFieldId() {
		return pageFieldId;
	}

	public void setPageFieldId(String pageFieldId) {
		this.pageFieldId = pageFieldId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * super.clone gives a shallow copy with the same id, so a copy meant as a new row needs setId
	 * before it is saved.
	 */
	@Override
	public WfRoleMatchRltDO clone() {
		try {
			return (WfRoleMatchRltDO) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable. Wrapping it as unchecked
			// lets clone declare no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
