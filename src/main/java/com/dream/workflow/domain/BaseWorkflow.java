/*
 * Mapped superclass that holds the columns every workflow record shares: identity, the design and
 * node it stands on, project, product and department links, owners, the lamp value and audit data.
 * JPA maps these fields into the table of each subclass entity, and this class has no table of its
 * own. extObject is transient, so custom field values travel with the object but are never written
 * or read by this mapping.
 */
package com.dream.workflow.domain;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the shared columns of every workflow record
 * </pre>
 */
@MappedSuperclass
public class BaseWorkflow {

	/**
	 * No generator is declared, so the id must be assigned before the record is persisted.
	 */
	@Id
	private String id;
	private String code;
	private String name;
	private String objectType;
	private String typeId;
	/** the workflow design (InstanceDO) the record runs on */
	private String instanceId;
	/** the node (status) the record stands on */
	private String statusId;
	private Date nodeEnterTime;
	private String projectId;
	private String productId;
	private String deptId;
	/** the owner user ids, kept from the related users (WorkflowService.updateOwnerIds) */
	private String ownerIds;
	/** list lamp column; the colour is worked out from nodeEnterTime */
	private Integer lampSign;
	/**
	 * No constructor or default fills the four audit fields; callers set creator, modifier and
	 * both times before saving.
	 */
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/**
	 * No default here, unlike InstanceDO, so a new record holds null until setIsValid is called.
	 */
	private String isValid;

	/** the custom field values, kept in the ext table */
	@Transient
	private CustomizableObject extObject;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	/**
	 * The getter returns the stored Date itself, not a copy, so changing the returned object in
	 * place changes this record's node entry time.
	 */
	public Date getNodeEnterTime() {
		return nodeEnterTime;
	}

	public void setNodeEnterTime(Date nodeEnterTime) {
		this.nodeEnterTime = nodeEnterTime;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getOwnerIds() {
		return ownerIds;
	}

	public void setOwnerIds(String ownerIds) {
		this.ownerIds = ownerIds;
	}

	/**
	 * An Integer, so it is null when the column is empty; unboxing it to int without a check
	 * throws NullPointerException.
	 */
	public Integer getLampSign() {
		return lampSign;
	}

	public void setLampSign(Integer lampSign) {
		this.lampSign = lampSign;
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

	public String getModifyId() {
		return modifyId;
	}

	public void setModifyId(String modifyId) {
		this.modifyId = modifyId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	/**
	 * Not persisted, so on a record loaded by JPA it is null until a caller sets it.
	 */
	public CustomizableObject getExtObject() {
		return extObject;
	}

	public void setExtObject(CustomizableObject extObject) {
		this.extObject = extObject;
	}
}
