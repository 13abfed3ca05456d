/*
 * JPA entity for table sys_user that combines sign-in data, personal and organisational details,
 * and a JSON memory of the user's remembered choices. The MEMORY_* constants are keys of that
 * JSON; the two prefix keys are completed by concatenation, so "planId_" plus a project id p1
 * gives "planId_p1". Fields marked @Transient are never stored or loaded: deptName, roleIds,
 * dataScope and the filtered-field list carry values computed elsewhere and are null on a freshly
 * loaded instance.
 */
package com.dream.system.domain;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a user and sign-in account (password: SHA-256 hex)
 * </pre>
 */
@Entity
@Table(name = "sys_user")
public class UserDO {

	/** memory keys */
	public static final String MEMORY_TASK_SUB_TYPE = "taskSubType";
	/**
	 * These plain keys are used as they are inside the memory JSON, unlike the two prefix
	 * constants below.
	 */
	public static final String MEMORY_TASK_VIEW_TYPE = "taskViewType";
	public static final String MEMORY_TASK_DATE_TYPE = "taskDateType";
	public static final String MEMORY_WORKFLOW_SUB_TYPE = "workflowSubType";
	/** prefix, followed by the object type */
	public static final String MEMORY_RELATE_TYPE = "relateType_";
	/** prefix, followed by the project id */
	public static final String MEMORY_PLAN_ID = "planId_";

	/**
	 * Assigned key: no generator is declared, so callers set it before persisting.
	 */
	@Id
	private String id;
	/** sign-in name */
	private String username;
	/** SHA-256 hex */
	private String password;
	/**
	 * Display name; spellName below is not derived from it here, so changing the name leaves
	 * spellName unchanged until it is set too.
	 */
	private String name;
	/** pinyin of the name, for search */
	private String spellName;
	private String jobNumber;
	/**
	 * Stored as an Integer code; the entity defines no meaning for its values.
	 */
	private Integer sex;
	private String telephone;
	private String email;
	/**
	 * Department id; deptName is not joined from it and must be filled in separately.
	 */
	private String deptId;
	/**
	 * Kept, like levelId, as plain strings with no JPA relation, so nothing is loaded or checked
	 * through them.
	 */
	private String positionId;
	private String levelId;
	private String maritalStatus;
	/**
	 * Dates are java.util.Date values; the entity applies no range check and no ordering check
	 * between birthDate and joinDate.
	 */
	private Date birthDate;
	private Date joinDate;
	private String officeAddress;
	/** 'Y' when the user writes work logs */
	private String isWorkLog;
	/** head image */
	private String picId;
	/**
	 * Large object, so long text fits.
	 */
	@Lob
	private String introduction;
	/** JSON of the user's remembered choices (MEMORY_* keys) */
	@Lob
	private String memory;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";
	/**
	 * Audit fields are plain columns the entity never fills itself.
	 */
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/**
	 * Display value set by callers; not persisted.
	 */
	@Transient
	private String deptName;
	/** role ids, comma separated (kept in UserRoleDO) */
	@Transient
	private String roleIds;
	/** DATASCOPE_ALL, DATASCOPE_SELFS or the ids of the users whose data is visible */
	@Transient
	private String dataScope;
	/** fields filtered out for the user by the roles */
	@Transient
	private List<String> filterFieldIdLsit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the string as given; the entity does no hashing, so the caller must pass the already
	 * hashed value.
	 */
	public void setPassword(String password) {
		this.password = password;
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

	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public Date getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(Date joinDate) {
		this.joinDate = joinDate;
	}

	public String getOfficeAddress() {
		return officeAddress;
	}

	public void setOfficeAddress(String officeAddress) {
		this.officeAddress = officeAddress;
	}

	public String getIsWorkLog() {
		return isWorkLog;
	}

	public void setIsWorkLog(String isWorkLog) {
		this.isWorkLog = isWorkLog;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getMemory() {
		return memory;
	}

	/**
	 * Replaces the whole JSON text; changing one key means reading, changing and writing back the
	 * full string.
	 */
	public void setMemory(String memory) {
		this.memory = memory;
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

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	public String getDataScope() {
		return dataScope;
	}

	/**
	 * Accepts either a scope constant or user ids in the same string; the entity does not tell
	 * them apart.
	 */
	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller affect this
	 * object; it is null until set.
	 */
	public List<String> getFilterFieldIdLsit() {
		return filterFieldIdLsit;
	}

	public void setFilterFieldIdLsit(List<String> filterFieldIdLsit) {
		this.filterFieldIdLsit = filterFieldIdLsit;
	}
}
