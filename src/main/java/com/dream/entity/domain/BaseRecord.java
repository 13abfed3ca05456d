package com.dream.entity.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * <pre>
 * Description: the shared columns of the operate records of a business object (one table per type,
 * en_<code>rec), kept by RecordUtils.saveOperateRecord
 * </pre>
 */
@MappedSuperclass
public class BaseRecord {

	@Id
	private String id;
	/** the object (its ueId) */
	private String objectId;
	/** operation code, or the id of a transition */
	private String type;
	@Column(columnDefinition = "text")
	private String remark;
	private String creatorId;
	private Date createdTime;
	private String isValid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
}
