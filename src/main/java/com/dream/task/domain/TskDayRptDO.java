/*
 * Maps one row of en_tsk_dayrpt to a day report tied to a task by the taskId string. It holds the
 * reported, confirmed and remaining hours, the expected completion date and rate, and free-text
 * remarks. No JPA relation links it to TskDO, since taskId is a plain column, so loading a report
 * never loads its task. totalWorkLoad is @Transient and is never stored.
 */
package com.dream.task.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a day report of a task: the hours one user worked on it that day
 * </pre>
 */
@Entity
@Table(name = "en_tsk_dayrpt")
public class TskDayRptDO {

	@Id
	private String id;
	private String taskId;
	private Date reportDay;
	/** hours reported, hours confirmed by the audit, hours still to do */
	private Float fillWorkload;
	/**
	 * Hours are Float wrappers: null means not filled, not 0, and must be checked before unboxing.
	 */
	private Float confirmWorkload;
	private Float forRemWorkload;
	/** expected completion date and completion rate in % */
	private Date forCopDate;
	private Integer copRate;
	/**
	 * A length of 2048 widens the JPA default of 255 for remark and issueRemark, but unlike a text
	 * column it still caps them; a longer value is rejected or cut depending on the database.
	 */
	@Column(length = 2048)
	private String remark;
	@Column(length = 2048)
	private String issueRemark;
	/** N: reported on another day than the one reported for */
	private String isSameDay;
	/** Y: the confirmed hours were checked */
	private String isCheck;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	private String isValid;

	/** hours the user reported that day on his other tasks */
	@Transient
	private String totalWorkLoad;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Date getReportDay() {
		return reportDay;
	}

	/**
	 * Keeps the Date object itself; the property name matches the "reportDay" value of
	 * TskDO.report_field_action_date.
	 */
	public void setReportDay(Date reportDay) {
		this.reportDay = reportDay;
	}

	public Float getFillWorkload() {
		return fillWorkload;
	}

	public void setFillWorkload(Float fillWorkload) {
		this.fillWorkload = fillWorkload;
	}

	public Float getConfirmWorkload() {
		return confirmWorkload;
	}

	public void setConfirmWorkload(Float confirmWorkload) {
		this.confirmWorkload = confirmWorkload;
	}

	public Float getForRemWorkload() {
		return forRemWorkload;
	}

	public void setForRemWorkload(Float forRemWorkload) {
		this.forRemWorkload = forRemWorkload;
	}

	public Date getForCopDate() {
		return forCopDate;
	}

	public void setForCopDate(Date forCopDate) {
		this.forCopDate = forCopDate;
	}

	public Integer getCopRate() {
		return copRate;
	}

	public void setCopRate(Integer copRate) {
		this.copRate = copRate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIssueRemark() {
		return issueRemark;
	}

	public void setIssueRemark(String issueRemark) {
		this.issueRemark = issueRemark;
	}

	public String getIsSameDay() {
		return isSameDay;
	}

	public void setIsSameDay(String isSameDay) {
		this.isSameDay = isSameDay;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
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

	public String getTotalWorkLoad() {
		return totalWorkLoad;
	}

	/**
	 * The total is taken as a String, unlike the Float hour fields, so a computed sum must be
	 * formatted before it is set.
	 */
	public void setTotalWorkLoad(String totalWorkLoad) {
		this.totalWorkLoad = totalWorkLoad;
	}
}
