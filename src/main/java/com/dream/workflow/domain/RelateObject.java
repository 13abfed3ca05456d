package com.dream.workflow.domain;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * <pre>
 * Description: the shared columns of a user related to a workflow record through a workflow role
 * (owner, actor, reader, creator ...); agents get a row of their own with agtUserId set
 * </pre>
 */
@MappedSuperclass
public abstract class RelateObject {

	@Id
	private String id;
	/** the workflow record */
	private String objectId;
	private String userId;
	/** the user this row acts for, when it is an agent row */
	private String agtUserId;
	/** agtUserId under the name some queries use (read only) */
	@Column(name = "agtUserId", insertable = false, updatable = false)
	private String agentUserId;
	/** WfRoleDO.id, or CR / EMPTY */
	private String roleId;
	/** the user field of the record the user came from */
	private String fieldName;
	/** 'Y': from a global role, kept while the record moves */
	private String isGlobalRole;
	/** 'Y': not yet opened by the user */
	private String isNew;
	/** Y, or T while a co-signer has done his part */
	private String isValid;
	private String creatorId;
	private Date createdTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAgtUserId() {
		return agtUserId;
	}

	public void setAgtUserId(String agtUserId) {
		this.agtUserId = agtUserId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getIsGlobalRole() {
		return isGlobalRole;
	}

	public void setIsGlobalRole(String isGlobalRole) {
		this.isGlobalRole = isGlobalRole;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Same record, user, role and field (agent and id aside).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RelateObject)) {
			return false;
		}
		RelateObject r = (RelateObject) o;
		return Objects.equals(objectId, r.objectId) && Objects.equals(userId, r.userId)
				&& Objects.equals(roleId, r.roleId) && Objects.equals(fieldName, r.fieldName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(objectId, userId, roleId, fieldName);
	}
}
