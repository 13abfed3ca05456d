package com.dream.pjt.domain;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a dynamic of a project: an operation on the project or on one of its objects
 * </pre>
 */
@Entity
@Table(name = "en_pjtrec")
public class PjtRecDO {

	@Id
	private String id;
	/** the project */
	private String objectId;
	/** operation code, or the id of a transition */
	private String type;
	/** the object operated on: its type, id and name */
	private String targetType;
	private String targetId;
	private String targetName;
	@Column(columnDefinition = "text")
	private String remark;
	private String creatorId;
	private Date createdTime;
	private String isValid;

	/** shown on the dynamics page */
	@Transient
	private String operate;
	@Transient
	private String creatorName;
	@Transient
	private String monthDay;
	@Transient
	private String hourTime;
	@Transient
	private String remarkContent;
	/** the later dynamics of the same time */
	@Transient
	private List<PjtRecDO> childList;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getMonthDay() {
		return monthDay;
	}

	public void setMonthDay(String monthDay) {
		this.monthDay = monthDay;
	}

	public String getHourTime() {
		return hourTime;
	}

	public void setHourTime(String hourTime) {
		this.hourTime = hourTime;
	}

	public String getRemarkContent() {
		return remarkContent;
	}

	public void setRemarkContent(String remarkContent) {
		this.remarkContent = remarkContent;
	}

	public List<PjtRecDO> getChildList() {
		return childList;
	}

	public void setChildList(List<PjtRecDO> childList) {
		this.childList = childList;
	}
}
