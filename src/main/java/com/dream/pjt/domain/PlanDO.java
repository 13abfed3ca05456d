package com.dream.pjt.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: a task plan (business object PLN) of a project or department, or a plan template;
 * objectType and objectId name the project (PJT) or department (DEPT)
 * </pre>
 */
@Entity
@Table(name = "en_pln")
public class PlanDO extends BaseEntity {

	private String parentId;
	private String objectId;
	/** the project the record belongs to (records of every type are removed with their project) */
	private String projectId;
	private String isTemplate;
	/** 1 in use, 2 closed */
	private String status = "1";
	@Column(length = 2048)
	private String remark;
	/** start date the copied tasks are moved to */
	private Date baseDate;
	private Date planStartDate;
	private Date planEndDate;
	private Date realStartDate;
	private Date realEndDate;
	/** completion rate and deviation rate, in % */
	private Integer copRate;
	private Integer devRate;
	private Integer orderNum;

	/** shown on the pages */
	@Transient
	private String preId;
	@Transient
	private String preName;
	@Transient
	private String statusName;
	/** the plan whose tasks a new plan copies */
	@Transient
	private String oldPlanId;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getIsTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(String isTemplate) {
		this.isTemplate = isTemplate;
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

	public Date getBaseDate() {
		return baseDate;
	}

	public void setBaseDate(Date baseDate) {
		this.baseDate = baseDate;
	}

	public Date getPlanStartDate() {
		return planStartDate;
	}

	public void setPlanStartDate(Date planStartDate) {
		this.planStartDate = planStartDate;
	}

	public Date getPlanEndDate() {
		return planEndDate;
	}

	public void setPlanEndDate(Date planEndDate) {
		this.planEndDate = planEndDate;
	}

	public Date getRealStartDate() {
		return realStartDate;
	}

	public void setRealStartDate(Date realStartDate) {
		this.realStartDate = realStartDate;
	}

	public Date getRealEndDate() {
		return realEndDate;
	}

	public void setRealEndDate(Date realEndDate) {
		this.realEndDate = realEndDate;
	}

	public Integer getCopRate() {
		return copRate;
	}

	public void setCopRate(Integer copRate) {
		this.copRate = copRate;
	}

	public Integer getDevRate() {
		return devRate;
	}

	public void setDevRate(Integer devRate) {
		this.devRate = devRate;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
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

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getOldPlanId() {
		return oldPlanId;
	}

	public void setOldPlanId(String oldPlanId) {
		this.oldPlanId = oldPlanId;
	}
}
