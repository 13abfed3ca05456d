package com.dream.res.domain;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: the shared columns of a weekly or monthly work report
 * </pre>
 */
@MappedSuperclass
public class WorkReportDO {

	@Id
	private String id;
	/** the reporting user */
	private String userId;
	/** first day of the week or month */
	private Date startDate;
	/** last day of the week or month */
	private Date endDate;
	/** work summary */
	@Lob
	private String summary;
	/** problems met */
	@Lob
	private String question;
	private String isValid;
	private Date createdTime;
	private Date modifyTime;

	public WorkReportDO() {
	}

	/** a new valid report of the user for the period */
	public WorkReportDO(String userId, Date startDate, Date endDate, String summary, String question) {
		this.id = ConstantUtils.getID();
		this.userId = userId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.summary = summary;
		this.question = question;
		this.isValid = Constant.VALID_Y;
		this.createdTime = new Date();
		this.modifyTime = this.createdTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
}
