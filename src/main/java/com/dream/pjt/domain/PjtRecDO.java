package com.dream.pjt.domain;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.entity.domain.BaseRecord;

/**
 * <pre>
 * Description: a dynamic of a project: an operation on the project or on one of its objects
 * </pre>
 */
@Entity
@Table(name = "en_pjtrec")
public class PjtRecDO extends BaseRecord {

	/** the object operated on: its type, id and name */
	private String targetType;
	private String targetId;
	private String targetName;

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
