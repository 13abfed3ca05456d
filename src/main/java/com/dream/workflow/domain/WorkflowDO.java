/*
 * JPA entity for the wf_workflow table, one row per workflow definition. Persistent columns sit
 * beside @Transient fields, which JPA never writes, so those carry only what a caller puts in
 * memory. A new instance starts open (isClose = Constant.VALID_N) and valid (isValid =
 * Constant.VALID_Y) unless a setter changes it. WorkflowGroupServiceImpl reads only rows with
 * isValid 'Y', sorted by orderNum, and offers objectType as the value it matches against
 * WorkflowGroupRltDO.workflowType.
 */
package com.dream.workflow.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.common.config.Constant;

/**
 * <pre>
 * Description: a workflow definition (one workflow type); the built-in ones have isSystem = 'Y'
 * </pre>
 */
@Entity
@Table(name = "wf_workflow")
public class WorkflowDO {

	/** my workflows: records I created */
	public static final String SUB_TYPE_CREATE = "CREATE";
	/** my workflows: records waiting for my operation */
	public static final String SUB_TYPE_RECIVE = "RECIVE";
	/** my workflows: records I may read */
	public static final String SUB_TYPE_READ = "READ";

	@Id
	private String id;
	private String name;
	/**
	 * When building design labels, WorkflowGroupServiceImpl.getWorkflowModels shows simpleName if
	 * it is not empty and falls back to name otherwise.
	 */
	private String simpleName;
	private String remark;
	/** the workflow type: system codes, or WF001..WF100 for custom ones */
	private String objectType;
	/** where designs are chosen by: PJT, DEPT (comma separated) */
	private String scope;
	/** JSON: codeSign, codeSuffix */
	private String codeRule;
	/**
	 * Workflow lists sort ascending by this; it may be null, since nothing here sets it.
	 */
	private Integer orderNum;
	/**
	 * This default makes a newly built definition open unless the caller closes it.
	 */
	private String isClose = Constant.VALID_N;
	/**
	 * Has no default, so it stays null until set; only the Y value marks a built-in definition.
	 */
	private String isSystem;
	/**
	 * Queries keep only 'Y' rows, so setting another value hides the definition from those lists
	 * without deleting it.
	 */
	private String isValid = Constant.VALID_Y;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	@Transient
	private String codeSign;
	@Transient
	private String codeSuffix;
	@Transient
	private String scopeName;
	/**
	 * Along with preWorkflowName, this is only an in-memory value, unlike the stored orderNum.
	 */
	@Transient
	private String preWorkflowId;
	@Transient
	private String preWorkflowName;
	/** the menu the workflow menu is put after */
	@Transient
	private String preMenuId;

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

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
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

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getCodeRule() {
		return codeRule;
	}

	public void setCodeRule(String codeRule) {
		this.codeRule = codeRule;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getIsClose() {
		return isClose;
	}

	public void setIsClose(String isClose) {
		this.isClose = isClose;
	}

	public String getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(String isSystem) {
		this.isSystem = isSystem;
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

	public String getCodeSign() {
		return codeSign;
	}

	public void setCodeSign(String codeSign) {
		this.codeSign = codeSign;
	}

	public String getCodeSuffix() {
		return codeSuffix;
	}

	public void setCodeSuffix(String codeSuffix) {
		this.codeSuffix = codeSuffix;
	}

	public String getScopeName() {
		return scopeName;
	}

	public void setScopeName(String scopeName) {
		this.scopeName = scopeName;
	}

	public String getPreWorkflowId() {
		return preWorkflowId;
	}

	public void setPreWorkflowId(String preWorkflowId) {
		this.preWorkflowId = preWorkflowId;
	}

	public String getPreWorkflowName() {
		return preWorkflowName;
	}

	public void setPreWorkflowName(String preWorkflowName) {
		this.preWorkflowName = preWorkflowName;
	}

	public String getPreMenuId() {
		return preMenuId;
	}

	public void setPreMenuId(String preMenuId) {
		this.preMenuId = preMenuId;
	}
}
