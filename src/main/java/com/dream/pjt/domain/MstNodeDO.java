/*
 * Holds one milestone node as a JPA entity on en_mstnode. The persisted fields carry the plan,
 * real end and audit data, while the transient fields are filled for pages only and are never
 * written to the table. PlanCalculateUtil and PlanUtil read planEndDate, realEndDate and
 * createdTime to work out completion and deviation, pairing each node with the one before it in
 * the list they are given. clone gives a shallow field-by-field copy.
 */
package com.dream.pjt.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a milestone node, of a project type (template) or of a project
 * </pre>
 */
@Entity
@Table(name = "en_mstnode")
public class MstNodeDO implements Cloneable {

	/**
	 * No generator is declared, so the id has to be set before the node is saved.
	 */
	@Id
	private String id;
	private String name;
	/** project type of a template node, project of a project node */
	private String typeId;
	private String projectId;
	/** the milestone plan version (MstDO) */
	private String mileId;
	/** project phase (PjtPhaseDO) */
	private String phaseId;
	/** Y: a node of a project type */
	private String isTemplete;
	/**
	 * Null makes the deviation rate and late days 0 and, unless the node is reached, completion 0.
	 * For example, with 10 planned work days from the stage start and 4 passed, completion is
	 * 4*100/10 = 40; with 12 passed it would be 120 and is capped at 99, and when the planned work
	 * days come out 0 or less it is fixed at 99.
	 */
	private Date planEndDate;
	/**
	 * Any non-null value marks the node reached: completion is then 100 whatever the dates, late
	 * days count up to it instead of today, and it becomes the stage start of the next node's
	 * completion.
	 */
	private Date realEndDate;
	private String status;
	/**
	 * Declared 2048 characters long, above the 255 JPA default for strings.
	 */
	@Column(length = 2048)
	private String remark;
	private Integer orderNum;
	private String creatorId;
	/**
	 * Stage start when there is no previous node (completion) or no earlier node with a planned
	 * end (deviation); for a later node, a null real end on the previous node gives completion 0.
	 */
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	private String isValid;

	/** shown on the pages */
	@Transient
	private String preId;
	@Transient
	private String preName;
	@Transient
	private String phaseName;
	@Transient
	private String statusName;
	/** width of the node on the time line, and rows of its phase cell */
	@Transient
	private String width;
	@Transient
	private Integer rowspan;

	/**
	 * Object.clone copies each field as is, so the clone shares the Date objects with this node:
	 * changing a date in place on one shows in the other, while setting a new Date does not.
	 */
	@Override
	public MstNodeDO clone() {
		try {
			return (MstNodeDO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen since the class implements Cloneable; the checked exception is turned
			// into an unchecked one so callers need no try.
			throw new IllegalStateException(e);
		}
	}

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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getMileId() {
		return mileId;
	}

	public void setMileId(String mileId) {
		this.mileId = mileId;
	}

	public String getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(String phaseId) {
		this.phaseId = phaseId;
	}

	public String getIsTemplete() {
		return isTemplete;
	}

	public void setIsTemplete(String isTemplete) {
		this.isTemplete = isTemplete;
	}

	public Date getPlanEndDate() {
		return planEndDate;
	}

	public void setPlanEndDate(Date planEndDate) {
		this.planEndDate = planEndDate;
	}

	public Date getRealEndDate() {
		return realEndDate;
	}

	public void setRealEndDate(Date realEndDate) {
		this.realEndDate = realEndDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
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

	public String getPreId() {
		return preId;
	}

	public void setPreId(String preId) {
		this.preId = preId;
	}

	public String getPreName() {
		return preName;
	}

	public void setPreName(String preName) {
		this.preName = preName;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public Integer getRowspan() {
		return rowspan;
	}

	public void setRowspan(Integer rowspan) {
		this.rowspan = rowspan;
	}
}
