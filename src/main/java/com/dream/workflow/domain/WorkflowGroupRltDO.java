/*
 * JPA entity for wf_workflowgrouprlt, holding one row for each design placed in a group. groupId
 * holds WorkflowGroupDO.id, workflowType is compared with WorkflowDO.objectType, and instanceId is
 * joined to InstanceDO.id.
 */
package com.dream.workflow.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.config.Constant;

/**
 * <pre>
 * Description: a workflow design in a workflow group
 * </pre>
 */
@Entity
@Table(name = "wf_workflowgrouprlt")
public class WorkflowGroupRltDO {

	@Id
	private String id;
	private String groupId;
	/**
	 * getWorkflowList marks a workflow as checked when its objectType equals this value for some
	 * valid row of the group.
	 */
	private String workflowType;
	/**
	 * getWorkflowModels joins this column to InstanceDO.id, so a row whose instance does not exist
	 * drops out of its label list.
	 */
	private String instanceId;
	/**
	 * Queries read only 'Y' rows, but the service deletes these rows outright instead of setting
	 * them to 'N'.
	 */
	private String isValid = Constant.VALID_Y;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getWorkflowType() {
		return workflowType;
	}

	public void setWorkflowType(String workflowType) {
		this.workflowType = workflowType;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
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
