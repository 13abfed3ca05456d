/*
 * JPA entity for wf_instance, with one row per design version of a workflow type. It holds the
 * design's status and saved status, the current design step, the engine model and deployment ids,
 * and the flow chart bytes. preId, preName and statusName are transient helpers that are never
 * stored. clone gives a shallow copy that shares the graphView array and the Date objects with the
 * source.
 */
package com.dream.workflow.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.common.config.Constant;

/**
 * <pre>
 * Description: a workflow design version (Activiti model / deployment) of one workflow type
 * </pre>
 */
@Entity
@Table(name = "wf_instance")
public class InstanceDO implements Cloneable {

	/**
	 * No generator is declared, so the id must be assigned before the design is persisted.
	 */
	@Id
	private String id;
	private String name;
	/** title of the record pages opened on this design */
	private String title;
	private String remark;
	/** the workflow type (WorkflowDO.objectType) */
	private String objectType;
	/** 'Y': the default design of its type */
	private String isDefault;
	/** IN: designing, RN: published, UP: changed after publishing, SP: stopped, CL: closed */
	private String status;
	/** the status before closing */
	private String tempStatus;
	/** the design step being edited */
	private String step;
	/** Activiti model */
	private String modelId;
	/** Activiti deployment */
	private String deploymentId;
	/** the SVG of the flow chart */
	@Lob
	private byte[] graphView;
	/**
	 * An Integer, so it can be null on rows saved without an order; compare with a null check.
	 */
	private Integer orderNum;
	/**
	 * The initializer makes a design built with new start out valid; for a row loaded by JPA the
	 * stored value replaces it.
	 */
	private String isValid = Constant.VALID_Y;
	private String creatorId;
	/**
	 * No constructor sets the audit fields, so createdTime, creatorId, modifyId and modifyTime
	 * stay null until callers fill them.
	 */
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/**
	 * Transient, like preName and statusName below: never written to the table and null on loaded
	 * rows until set.
	 */
	@Transient
	private String preId;
	@Transient
	private String preName;
	@Transient
	private String statusName;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTempStatus() {
		return tempStatus;
	}

	public void setTempStatus(String tempStatus) {
		this.tempStatus = tempStatus;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	/**
	 * Returns the stored array, not a copy, so writing into it changes this design's chart bytes;
	 * a clone shares the same array.
	 */
	public byte[] getGraphView() {
		return graphView;
	}

	public void setGraphView(byte[] graphView) {
		this.graphView = graphView;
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

	/**
	 * Object.clone copies field values: Strings and the Integer are immutable, but graphView and
	 * both Date objects are shared, so changing them in place affects the source and the copy
	 * alike. The catch wraps a checked exception that cannot arise, because the class implements
	 * Cloneable.
	 */
	@Override
	public InstanceDO clone() {
		try {
			return (InstanceDO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
