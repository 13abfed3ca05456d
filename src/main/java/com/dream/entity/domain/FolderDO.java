/*
 * Holds one row of en_folder as a JPA entity: a folder in a tree linked by parentId, kept per
 * owner (objectType, objectId) and per filed object type (lcType), whose codes FolderUtil turns
 * into category numbers such as 0 for DOC. Records are filed into it by FolderRltDO rows whose
 * folderId holds this id. Every field except preId and preName is stored; those two live only in
 * memory. clone gives a field-by-field copy.
 */
package com.dream.entity.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a folder that files and records of an object type are filed in
 * </pre>
 */
@Entity
@Table(name = "en_folder")
public class FolderDO implements Cloneable {

	@Id
	private String id;
	private String name;
	private String objectType;
	/** the record (project ...) the folder belongs to, empty for a common folder */
	private String objectId;
	private String parentId;
	private Integer orderNum;
	/** kind of folder tree */
	private String type;
	/** object type of the items filed */
	private String lcType;
	/** 'Y' valid, 'N' removed */
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** the folder it is placed after */
	@Transient
	private String preId;
	/**
	 * Not stored, so a folder read back from the database has preId and preName null until code
	 * sets them again.
	 */
	@Transient
	private String preName;

	@Override
	public FolderDO clone() {
		try {
			// Object.clone copies references, so the copy shares the createdTime and modifyTime
			// Date objects with the original; the String and Integer fields are immutable, so
			// sharing them has no effect.
			return (FolderDO) super.clone();
		} catch (CloneNotSupportedException e) {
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

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLcType() {
		return lcType;
	}

	public void setLcType(String lcType) {
		this.lcType = lcType;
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
}
