/*
 * Maps one row of en_phase as a JPA entity: a phase that the lifecycles of one object type can
 * use, with a numeric status, an order and display colours. LifecyclePhaseDO rows point at it
 * through phaseId to place it in a lifecycle; the initial phase has no PhaseDO, and
 * EntityUtil.getPhaseName returns a fixed initial-phase name whenever the cache finds none. The
 * transient prePhaseId, prePhaseName and statusName are not stored.
 */
package com.dream.entity.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a phase that lifecycles of an object type can use
 * </pre>
 */
@Entity
@Table(name = "en_phase")
public class PhaseDO {

	@Id
	private String id;
	private String name;
	private String objectType;
	/** phase.status.* (Constant.PHASE_STATUS_RUNNING ...) */
	private Integer status;
	private String remark;
	private Integer orderNum;
	private String bgColor;
	/** font colour */
	private String fColor;
	/** 'Y' valid, 'N' removed */
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** the phase it is placed after */
	@Transient
	private String prePhaseId;
	@Transient
	private String prePhaseName;
	/**
	 * Display text only: setStatus does not touch it, so the two can disagree until it is set
	 * again.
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

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * The accessor pair is named FColor with a capital F; bean tools take property names from
	 * these accessor names, while JPA, using field access, works from the field fColor.
	 */
	public String getFColor() {
		return fColor;
	}

	public void setFColor(String fColor) {
		this.fColor = fColor;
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

	public String getPrePhaseId() {
		return prePhaseId;
	}

	public void setPrePhaseId(String prePhaseId) {
		this.prePhaseId = prePhaseId;
	}

	public String getPrePhaseName() {
		return prePhaseName;
	}

	public void setPrePhaseName(String prePhaseName) {
		this.prePhaseName = prePhaseName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
