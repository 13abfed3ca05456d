/*
 * A JPA mapped superclass, so it has no table of its own and its columns go into the table of each
 * entity that extends it, such as en_doc. Besides id, code, name and type it holds version,
 * lifecycle phase, ownership and audit columns. Two transient fields ride along and are not
 * persisted with the row.
 */
package com.dream.entity.domain;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import com.dream.common.config.Constant;
import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the shared columns of every business object (task, project, document ...)
 * </pre>
 */
@MappedSuperclass
public class BaseEntity {

	@Id
	private String id;
	/** unique entity id shared by all versions of one record */
	private String ueId;
	private String code;
	private String name;
	private String objectType;
	private String typeId;
	private String version;
	/** a new record is the initial version (Constant.VERSION_TYPE_*) */
	private Integer versionType = Constant.VERSION_TYPE_INITIAL;
	private String checkOutUserId;
	private String lifecycleId;
	/**
	 * Holds a LifecyclePhaseDO id, while phaseId holds that phase's own phaseId;
	 * WorkflowDriveEntityThread sets both together.
	 */
	private String lcPhaseId;
	private String phaseId;
	private String ownerId;
	private String actorId;
	private String creatorId;
	private Date createdTime;
	/**
	 * WorkflowDriveEntityThread sets modifyId and modifyTime each time it moves an entity to a new
	 * phase.
	 */
	private String modifyId;
	private Date modifyTime;
	private String isValid;

	/** the custom field values, kept in the ext table */
	@Transient
	private CustomizableObject extend;
	/** whether the name was changed in this save */
	@Transient
	private boolean changeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUeId() {
		return ueId;
	}

	public void setUeId(String ueId) {
		this.ueId = ueId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getVersionType() {
		return versionType;
	}

	public void setVersionType(Integer versionType) {
		this.versionType = versionType;
	}

	public String getCheckOutUserId() {
		return checkOutUserId;
	}

	public void setCheckOutUserId(String checkOutUserId) {
		this.checkOutUserId = checkOutUserId;
	}

	public String getLifecycleId() {
		return lifecycleId;
	}

	public void setLifecycleId(String lifecycleId) {
		this.lifecycleId = lifecycleId;
	}

	public String getLcPhaseId() {
		return lcPhaseId;
	}

	public void setLcPhaseId(String lcPhaseId) {
		this.lcPhaseId = lcPhaseId;
	}

	public String getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(String phaseId) {
		this.phaseId = phaseId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getActorId() {
		return actorId;
	}

	public void setActorId(String actorId) {
		this.actorId = actorId;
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

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public CustomizableObject getExtend() {
		return extend;
	}

	public void setExtend(CustomizableObject extend) {
		this.extend = extend;
	}

	public boolean isChangeName() {
		return changeName;
	}

	public void setChangeName(boolean changeName) {
		this.changeName = changeName;
	}
}
