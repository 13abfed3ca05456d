/*
 * Maps one department to sys_dept. parentId names the department above it, which builds the
 * organisation tree, and orderNum holds its position. The two transient fields are not stored and
 * only carry edit-form and display values. A new object starts with isValid "Y".
 */
package com.dream.system.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a department of the organisation tree
 * </pre>
 */
@Entity
@Table(name = "sys_dept")
public class DeptDO {

	/**
	 * Has no generated value, so the id must be set before the department is saved.
	 */
	@Id
	private String id;
	private String name;
	/** pinyin of the name, for search */
	private String spellName;
	private String code;
	/**
	 * Id of the department above, held as a plain string rather than a mapped association.
	 */
	private String parentId;
	private Integer orderNum;
	/**
	 * Manager and assistant are user ids held as plain strings, so loading a department loads no
	 * users.
	 */
	private String managerId;
	private String assistantId;
	private String telPhone;
	private String officeAddress;
	/**
	 * Only the id is stored; the matching name travels in the transient workflowGroupName.
	 */
	private String workflowGroupId;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";
	/**
	 * These are audit columns for the creator and creation time, then the last modifier and
	 * modification time; nothing in this class fills them.
	 */
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** department placed before this one (edit form) */
	@Transient
	private String preDeptId;
	/**
	 * Transient like preDeptId, so JPA neither reads nor writes it, and it stays null on a loaded
	 * department until a caller sets it.
	 */
	@Transient
	private String workflowGroupName;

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

	public String getSpellName() {
		return spellName;
	}

	public void setSpellName(String spellName) {
		this.spellName = spellName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getManagerId() {
		return managerId;
	}

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	public String getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(String assistantId) {
		this.assistantId = assistantId;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getOfficeAddress() {
		return officeAddress;
	}

	public void setOfficeAddress(String officeAddress) {
		this.officeAddress = officeAddress;
	}

	public String getWorkflowGroupId() {
		return workflowGroupId;
	}

	public void setWorkflowGroupId(String workflowGroupId) {
		this.workflowGroupId = workflowGroupId;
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

	public String getPreDeptId() {
		return preDeptId;
	}

	public void setPreDeptId(String preDeptId) {
		this.preDeptId = preDeptId;
	}

	public String getWorkflowGroupName() {
		return workflowGroupName;
	}

	public void setWorkflowGroupName(String workflowGroupName) {
		this.workflowGroupName = workflowGroupName;
	}
}
