package com.dream.entity.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a phase as used in one lifecycle (the first one, of type 0, is the initial phase without a PhaseDO)
 * </pre>
 */
@Entity
@Table(name = "en_lifecyclephase_rlt")
public class LifecyclePhaseDO {

	@Id
	private String id;
	private String lifecycleId;
	/** empty for the initial phase */
	private String phaseId;
	private String objectType;
	private Integer orderNum;
	/** 0 the initial phase, 1 a phase added */
	private Integer type;
	/** the built-in operations allowed, comma separated */
	private String fixTran;
	/** JSON: the operations and the classes they run */
	private String tranExeCls;
	/** JSON: the phases it may go to */
	private String toId;
	/** 'Y' when records in it are hidden from lists */
	private String isHide;
	/** 'Y' when entering it closes the record's resources */
	private String closeRes;
	/** 'Y' valid, 'N' removed */
	private String isValid;
	/** the lifecycle phase it is placed after */
	@Transient
	private String preId;
	@Transient
	private String preName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLifecycleId() {
		return lifecycleId;
	}

	public void setLifecycleId(String lifecycleId) {
		this.lifecycleId = lifecycleId;
	}

	public String getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(String phaseId) {
		this.phaseId = phaseId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getFixTran() {
		return fixTran;
	}

	public void setFixTran(String fixTran) {
		this.fixTran = fixTran;
	}

	public String getTranExeCls() {
		return tranExeCls;
	}

	public void setTranExeCls(String tranExeCls) {
		this.tranExeCls = tranExeCls;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getIsHide() {
		return isHide;
	}

	public void setIsHide(String isHide) {
		this.isHide = isHide;
	}

	public String getCloseRes() {
		return closeRes;
	}

	public void setCloseRes(String closeRes) {
		this.closeRes = closeRes;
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
}
