/*
 * Holds one phase as a JPA entity on en_pjtphase, owned either by a project or by a project type
 * as told by objectType and objectId, with isTemplate marking the type's phases. The transient
 * fields, such as preName and statusName, carry page data and are not stored. clone returns a
 * shallow copy.
 */
package com.dream.pjt.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a phase of a project, or of a project type (template)
 * </pre>
 */
@Entity
@Table(name = "en_pjtphase")
public class PjtPhaseDO implements Cloneable {

	/**
	 * No generator is declared, so the id must be assigned before the phase is saved.
	 */
	@Id
	private String id;
	private String name;
	/** the project (PJT) or project type (TYPE) */
	private String objectId;
	private String objectType;
	/** Y: a phase of a project type */
	private String isTemplate;
	private String status;
	/**
	 * The remark column is declared 2048 characters long instead of the 255 JPA default.
	 */
	@Column(length = 2048)
	private String remark;
	/**
	 * An Integer, so it can be null; code that sorts phases by it has to allow for that.
	 */
	private Integer orderNum;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	private String isValid;

	/** shown on the pages */
	@Transient
	private String preId;
	@Transient
	private String preName;
	@Transient
	private String statusName;

	/**
	 * The copy is shallow: it shares the createdTime and modifyTime Date objects with the
	 * original, so change those by setting a new Date rather than modifying the shared one.
	 */
	@Override
	public PjtPhaseDO clone() {
		try {
			return (PjtPhaseDO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen since the class implements Cloneable; wrapping it keeps clone free of
			// a checked exception.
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

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getIsTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(String isTemplate) {
		this.isTemplate = isTemplate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
