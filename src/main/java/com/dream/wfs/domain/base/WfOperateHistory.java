/*
 * A JPA entity in wf_wfoperatehistory that records one change of a workflow record. objectId names
 * the record, type says whether its node or its status changed, and fromValue and toValue hold the
 * values before and after the change. Each row also keeps the transition taken, a remark of up to
 * 1024 characters and a JSON snapshot of field values. It carries the usual validity flag and
 * creator and modifier stamps as well.
 */
package com.dream.wfs.domain.base;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a node or status change of a workflow record (StringUtils.getWorkflowOperateHistoryEntity)
 * </pre>
 */
@Entity
@Table(name = "wf_wfoperatehistory")
public class WfOperateHistory {

	/**
	 * The id has no generation strategy, so whoever builds the entity sets it before saving.
	 */
	@Id
	private String id;
	private String objectId;
	/** CHANGE_NODE or CHANGE_OBJECT_STATUS */
	private String type;
	/**
	 * fromValue and toValue are free strings. The entity does not check them against type.
	 */
	private String fromValue;
	private String toValue;
	private String transitionId;
	/**
	 * The column is declared with length 1024, so a remark must fit in 1024 characters.
	 */
	@Column(length = 1024)
	private String remark;
	/** the recorded field values (JSON) */
	@Lob
	private String recView;
	private String isValid;
	private String creatorId;
	/**
	 * createdTime and modifyTime are plain fields that the caller fills. Nothing here sets them on
	 * save.
	 */
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;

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

	public String getFromValue() {
		return fromValue;
	}

	public void setFromValue(String fromValue) {
		this.fromValue = fromValue;
	}

	public String getToValue() {
		return toValue;
	}

	public void setToValue(String toValue) {
		this.toValue = toValue;
	}

	public String getTransitionId() {
		return transitionId;
	}

	public void setTransitionId(String transitionId) {
		this.transitionId = transitionId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRecView() {
		return recView;
	}

	public void setRecView(String recView) {
		this.recView = recView;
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
