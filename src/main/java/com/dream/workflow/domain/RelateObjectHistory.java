/*
 * JPA entity for wf_relateobjecthistory, with one row per related user a record had on a node. It
 * repeats most RelateObject columns, drops isGlobalRole, isNew, creatorId and the read-only
 * agentUserId, and adds nodeId. It does not extend RelateObject, so equals is the default identity
 * test rather than the match on record, user, role and field.
 */
package com.dream.workflow.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: the related users a workflow record had on a node, kept when it left the node
 * </pre>
 */
@Entity
@Table(name = "wf_relateobjecthistory")
public class RelateObjectHistory {

	/**
	 * No generator is declared, so the id is assigned before persisting.
	 */
	@Id
	private String id;
	private String objectId;
	/**
	 * The node the user was related on; RelateObject has no such column.
	 */
	private String nodeId;
	private String userId;
	private String agtUserId;
	private String roleId;
	private String fieldName;
	private String isValid;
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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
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

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	/**
	 * Returns the stored Date itself, so changing it in place changes this row.
	 */
	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
}
