/*
 * JPA entity for table sys_status: a named, ordered status of an object type, optionally tied to a
 * workflow through workflowId, with display colours, an end flag and audit fields. The
 * four-argument constructor creates a new row with a fresh id from ConstantUtils.getID(). clone()
 * gives a shallow copy that keeps the source's id until setId is called.
 */
package com.dream.system.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: a status of an object type (of a workflow design when workflowId is set)
 * </pre>
 */
@Entity
@Table(name = "sys_status")
public class StatusDO implements Cloneable {

	@Id
	private String id;
	private String name;
	private String objectType;
	/**
	 * May be null; the four-argument constructor passes through whatever the caller gives.
	 */
	private String workflowId;
	/**
	 * Sort position among statuses; set by the four-argument constructor.
	 */
	private Integer orderNum;
	/** background colour */
	private String bgColor;
	/** font colour */
	private String fColor;
	/** 'Y' for the status of an end node */
	private String isEnd;
	private String remark;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";
	/**
	 * Audit fields are not set by either constructor; callers fill them.
	 */
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** status placed before this one (edit form) */
	@Transient
	private String preId;
	@Transient
	private String preName;

	/**
	 * Used by JPA to build instances; every field stays null except isValid, which starts as 'Y'.
	 */
	public StatusDO() {
	}

	/**
	 * Sets only id, name, objectType, workflowId and orderNum; colours, isEnd, remark and audit
	 * fields stay null, and isValid keeps its 'Y' default. Example: new StatusDO("Open", "TASK",
	 * null, 1) yields a status with a new id, order 1 and no workflow.
	 */
	public StatusDO(String name, String objectType, String workflowId, Integer orderNum) {
		this.id = ConstantUtils.getID();
		this.name = name;
		this.objectType = objectType;
		this.workflowId = workflowId;
		this.orderNum = orderNum;
	}

	/**
	 * Shallow copy: Strings, Integer and the Date objects are shared with the source, so setting a
	 * Date field on the copy to a new object leaves the source alone. CloneNotSupportedException
	 * cannot occur because the class implements Cloneable.
	 */
	@Override
	public StatusDO clone() {
		try {
			return (StatusDO) super.clone();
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

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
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

	/**
	 * By JavaBeans naming, getFColor and setFColor expose a property called FColor, since a name
	 * starting with two capitals is not decapitalized.
	 */
	public String getFColor() {
		return fColor;
	}

	public void setFColor(String fColor) {
		this.fColor = fColor;
	}

	public String getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(String isEnd) {
		this.isEnd = isEnd;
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
