package com.dream.task.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: an operate record of a task (created, published, changed, audited ...)
 * </pre>
 */
@Entity
@Table(name = "en_tskrec")
public class TskRecDO {

	@Id
	private String id;
	/** the task */
	private String objectId;
	/** operation code: CR, LA, MO, UP, SU, FS, AP ... */
	private String type;
	@Column(columnDefinition = "text")
	private String remark;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	private String isValid;

	public TskRecDO() {
	}

	public TskRecDO(String objectId, String type, String remark, String creatorId) {
		this.id = ConstantUtils.getID();
		this.objectId = objectId;
		this.type = type;
		this.remark = remark;
		this.creatorId = creatorId;
		this.createdTime = new Date();
		this.isValid = Constant.VALID_Y;
	}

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
}
