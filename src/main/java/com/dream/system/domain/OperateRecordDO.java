/*
 * Maps one logged operation to sys_operaterecord: who acted and when, which operation, which
 * object and from which ip. The names of the operation, object type and object are stored next to
 * their ids, so a record keeps the names as they were when it was written. A new entry starts with
 * isValid "Y".
 */
package com.dream.system.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a system operation log entry
 * </pre>
 */
@Entity
@Table(name = "sys_operaterecord")
public class OperateRecordDO {

	/**
	 * Has no generated value, so the id must be set before the entry is saved.
	 */
	@Id
	private String id;
	/** user who operated */
	private String opUserId;
	private Date opTime;
	/** operation code ('login' for sign-ins) */
	private String transitionId;
	/** operation name */
	private String transitionName;
	private String objectType;
	/** name of the object type */
	private String objectTypeName;
	/**
	 * Id of the object acted on, held as a plain string with no mapped association, so an entry
	 * can point at an object of any type.
	 */
	private String objectId;
	/**
	 * A large-object column, so a long object name is not cut to the length of a plain string
	 * column.
	 */
	@Lob
	private String objectName;
	private String ip;
	/**
	 * Also a large-object column, for long free text.
	 */
	@Lob
	private String remark;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOpUserId() {
		return opUserId;
	}

	public void setOpUserId(String opUserId) {
		this.opUserId = opUserId;
	}

	public Date getOpTime() {
		return opTime;
	}

	public void setOpTime(Date opTime) {
		this.opTime = opTime;
	}

	public String getTransitionId() {
		return transitionId;
	}

	public void setTransitionId(String transitionId) {
		this.transitionId = transitionId;
	}

	public String getTransitionName() {
		return transitionName;
	}

	public void setTransitionName(String transitionName) {
		this.transitionName = transitionName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectTypeName() {
		return objectTypeName;
	}

	public void setObjectTypeName(String objectTypeName) {
		this.objectTypeName = objectTypeName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
}
