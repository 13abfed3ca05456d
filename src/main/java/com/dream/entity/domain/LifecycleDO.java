/*
 * Maps one row of en_lifecycle as a JPA entity: a named lifecycle for one object type, with a
 * numeric status, an isDefault flag and an orderNum that places it among the others.
 * TypeDO.lifecycleId refers to its id, and LifecyclePhaseDO rows with the same lifecycleId make up
 * its phases. The transient preLifecycleId, preLifecycleName and statusName are not stored and
 * come back null on every load.
 */
package com.dream.entity.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a lifecycle of an object type: the phases its records go through
 * </pre>
 */
@Entity
@Table(name = "en_lifecycle")
public class LifecycleDO {

	@Id
	private String id;
	private String name;
	private String objectType;
	/** lifecycle.status.* (Constant.LC_STATUS_INITIAL ...) */
	private Integer status;
	/** 'Y' for the object type's default lifecycle */
	private String isDefault;
	private String remark;
	/**
	 * Stored position among lifecycles; preLifecycleId is not stored, so after a reload only this
	 * column keeps the order.
	 */
	private Integer orderNum;
	/** 'Y' valid, 'N' removed */
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** the lifecycle it is placed after */
	@Transient
	private String preLifecycleId;
	@Transient
	private String preLifecycleName;
	/**
	 * Display text for status; nothing in this class derives it from status, so it stays null
	 * until something sets it.
	 */
	@Transient
	private String statusName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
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

	public String getPreLifecycleId() {
		return preLifecycleId;
	}

	public void setPreLifecycleId(String preLifecycleId) {
		this.preLifecycleId = preLifecycleId;
	}

	public String getPreLifecycleName() {
		return preLifecycleName;
	}

	public void setPreLifecycleName(String preLifecycleName) {
		this.preLifecycleName = preLifecycleName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
