package com.dream.task.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;
import com.dream.entity.domain.BaseRecord;

/**
 * <pre>
 * Description: an operate record of a task (created, published, changed, audited ...)
 * </pre>
 */
@Entity
@Table(name = "en_tskrec")
public class TskRecDO extends BaseRecord {

	private String modifyId;
	private Date modifyTime;

	public TskRecDO() {
	}

	/** type: the operation code (CR, LA, MO, UP, SU, FS, AP ...) */
	public TskRecDO(String objectId, String type, String remark, String creatorId) {
		setId(ConstantUtils.getID());
		setObjectId(objectId);
		setType(type);
		setRemark(remark);
		setCreatorId(creatorId);
		setCreatedTime(new Date());
		setIsValid(Constant.VALID_Y);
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
}
