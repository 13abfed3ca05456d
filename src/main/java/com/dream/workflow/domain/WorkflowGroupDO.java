/*
 * JPA entity for wf_workflowgroup. WorkflowGroupServiceImpl gives a new group an id from
 * ConstantUtils.getID(). On edit it copies only name, status and remark onto the stored row.
 * Removal sets isValid to 'N' and deletes the group's WorkflowGroupRltDO rows, so the group row
 * stays in the table.
 */
package com.dream.workflow.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.config.Constant;

/**
 * <pre>
 * Description: a group of workflow designs, chosen by a project type or a department
 * </pre>
 */
@Entity
@Table(name = "wf_workflowgroup")
public class WorkflowGroupDO {

	@Id
	private String id;
	private String name;
	/** RN: in use */
	private String status;
	private String remark;
	/**
	 * New groups get the maximum orderNum among valid groups plus one, or 1 when there are none;
	 * for example, a maximum of 3 gives 4.
	 */
	private Integer orderNum;
	/**
	 * Invalid groups drop out of every list query, and their numbers no longer count toward the
	 * next orderNum.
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
