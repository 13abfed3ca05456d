/*
 * Maps a user's calendar event to en_schedule, with its owner, time span, remark, validity flag
 * and audit fields. The no-argument constructor serves JPA when loading rows; the five-argument
 * one builds a new event with a fresh id, marks it valid, and records the owner as creator and
 * modifier at the current time. Each setter changes only its own field, so the audit fields change
 * only when they are set directly.
 */
package com.dream.res.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: a calendar schedule (event) of a user
 * </pre>
 */
@Entity
@Table(name = "en_schedule")
public class ScheduleDO {

	/**
	 * No generation strategy is declared, so the id must be set before persisting, as the
	 * five-argument constructor does with ConstantUtils.getID().
	 */
	@Id
	private String id;
	private String name;
	/** the user whose calendar holds it */
	private String ownerId;
	private Date startDate;
	private Date endDate;
	private String remark;
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;

	public ScheduleDO() {
	}

	/** a new schedule of the user */
	public ScheduleDO(String name, String ownerId, Date startDate, Date endDate, String remark) {
		this.id = ConstantUtils.getID();
		this.name = name;
		this.ownerId = ownerId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.remark = remark;
		this.isValid = Constant.VALID_Y;
		this.creatorId = ownerId;
		this.createdTime = new Date();
		this.modifyId = ownerId;
		// modifyTime shares createdTime's Date object, so both hold the same instant; changing
		// that Date in place would change both.
		this.modifyTime = this.createdTime;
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

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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
}
