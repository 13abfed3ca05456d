/*
 * JPA entity for table sys_position: one node of a tree of positions, linked to its parent by
 * parentId and ordered among siblings by orderNum, with creator and modifier audit columns. The
 * @Transient preId and preName are never stored, so they only carry edit-form values and are null
 * on any instance loaded from the database.
 */
package com.dream.system.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a position of the position tree
 * </pre>
 */
@Entity
@Table(name = "sys_position")
public class PositionDO {

	@Id
	private String id;
	private String name;
	/**
	 * Parent id kept as a plain string with no JPA relation, so loading a position does not load
	 * or check its parent.
	 */
	private String parentId;
	/**
	 * Sort position among positions that share the same parentId; boxed, so null when unset.
	 */
	private Integer orderNum;
	/** average cost of the position */
	private Double avgCost;
	private String remark;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";
	private String creatorId;
	/**
	 * Audit fields are plain columns that the entity never fills itself; callers set creator,
	 * modifier and both times.
	 */
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** position placed before this one (edit form) */
	@Transient
	private String preId;
	/**
	 * Display name of the position whose id is in preId, shown on the edit form and not persisted.
	 */
	@Transient
	private String preName;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public Double getAvgCost() {
		return avgCost;
	}

	public void setAvgCost(Double avgCost) {
		this.avgCost = avgCost;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
}
