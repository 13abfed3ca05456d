/*
 * A JPA entity in wf_wfoperaterecord that records one operation on a workflow record. It stores
 * the record's objectId and project, the node the record was at, the transition taken and a remark
 * of up to 1024 characters, along with validity and creator and modifier stamps.
 */
package com.dream.wfs.domain.base;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: an operation done on a workflow record (StringUtils.getWorkflowOperateRecordEntity)
 * </pre>
 */
@Entity
@Table(name = "wf_wfoperaterecord")
public class WfOperateRecord {

	/**
	 * The id is not generated, so the caller sets it before saving.
	 */
	@Id
	private String id;
	/** the record name, kept when the record is removed */
	private String name;
	private String objectId;
	private String projectId;
	/**
	 * nodeId and transitionId are plain string ids with no mapped relation. Removing a node or
	 * transition therefore leaves these values unchanged.
	 */
	private String nodeId;
	private String transitionId;
	/**
	 * The column length is 1024, so a longer remark will not fit.
	 */
	@Column(length = 1024)
	private String remark;
	private String isValid;
	private String creatorId;
	/**
	 * The caller fills the time stamps. Nothing here sets them on save.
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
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
