/*
 * Maps one row of en_type as a JPA entity: a category of records of one object type, in a tree
 * through parentId, carrying the lifecycle, workflow group, plan template and code rule those
 * records use. CodeUtil.generateCode reads codeRule as JSON and takes codeSign and codeSuffix from
 * it first, falling back part by part to the object's rule and then to the object type as sign.
 * Fields marked @Transient are not stored. clone gives a shallow field copy.
 */
package com.dream.entity.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a type (category) of the records of an object type, in a tree
 * </pre>
 */
@Entity
@Table(name = "en_type")
public class TypeDO implements Cloneable {

	@Id
	private String id;
	private String name;
	private String objectType;
	private String parentId;
	/** lifecycle of the records of this type */
	private String lifecycleId;
	private String workflowGroupId;
	private String planTemplateId;
	/** JSON: codeSign, codeSuffix */
	private String codeRule;
	private String remark;
	private Integer orderNum;
	private String bgColor;
	/** font colour */
	private String fColor;
	/** 'Y' valid, 'N' removed */
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** the type it is placed after */
	@Transient
	private String preId;
	@Transient
	private String preName;
	@Transient
	private String workflowGroupName;
	@Transient
	private String lifecycleName;
	/** code rule parts, as posted by the form */
	@Transient
	private String codeSign;
	@Transient
	private String codeSuffix;

	/**
	 * JPA needs this no-argument constructor to build instances from rows.
	 */
	public TypeDO() {
	}

	/**
	 * Builds a bare instance holding only the id, with every other field null.
	 */
	public TypeDO(String id) {
		this.id = id;
	}

	@Override
	public TypeDO clone() {
		try {
			// Object.clone copies references, so the copy shares the createdTime and modifyTime
			// Date objects with the original; the String and Integer fields are immutable, so
			// sharing them has no effect.
			return (TypeDO) super.clone();
		} catch (CloneNotSupportedException e) {
			// super.clone throws this only for a class that lacks Cloneable; TypeDO implements it,
			// so this branch is not reached.
			throw new IllegalStateException(e);
		}
	}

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

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getLifecycleId() {
		return lifecycleId;
	}

	public void setLifecycleId(String lifecycleId) {
		this.lifecycleId = lifecycleId;
	}

	public String getWorkflowGroupId() {
		return workflowGroupId;
	}

	public void setWorkflowGroupId(String workflowGroupId) {
		this.workflowGroupId = workflowGroupId;
	}

	public String getPlanTemplateId() {
		return planTemplateId;
	}

	public void setPlanTemplateId(String planTemplateId) {
		this.planTemplateId = planTemplateId;
	}

	public String getCodeRule() {
		return codeRule;
	}

	/**
	 * CodeUtil parses this string with the keys codeSign and codeSuffix. Example:
	 * {"codeSign":"REQ-"} with no suffix in the type or object rule gives serial codes; with no
	 * REQ- codes stored yet, max stays 0 and the first code is REQ-000001.
	 */
	public void setCodeRule(String codeRule) {
		this.codeRule = codeRule;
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

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getFColor() {
		return fColor;
	}

	public void setFColor(String fColor) {
		this.fColor = fColor;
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

	public String getWorkflowGroupName() {
		return workflowGroupName;
	}

	public void setWorkflowGroupName(String workflowGroupName) {
		this.workflowGroupName = workflowGroupName;
	}

	public String getLifecycleName() {
		return lifecycleName;
	}

	public void setLifecycleName(String lifecycleName) {
		this.lifecycleName = lifecycleName;
	}

	public String getCodeSign() {
		return codeSign;
	}

	/**
	 * Setting codeSign here alone does not change generated codes: CodeUtil reads only codeRule,
	 * so the parts take effect only once written into it.
	 */
	public void setCodeSign(String codeSign) {
		this.codeSign = codeSign;
	}

	public String getCodeSuffix() {
		return codeSuffix;
	}

	public void setCodeSuffix(String codeSuffix) {
		this.codeSuffix = codeSuffix;
	}
}
