package com.dream.workflow.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.common.config.Constant;

/**
 * <pre>
 * Description: an operation of a lifecycle phase of a business object;
 * it moves the record to another phase or derives a record of another type
 * </pre>
 */
@Entity
@Table(name = "wf_lifecycletransition")
public class LifecycleTransitionDO {

	@Id
	private String id;
	private String name;
	/** COMMON, DERIVE ... */
	private String type;
	/** the phase (LifecyclePhaseDO) it belongs to */
	private String lcPhaseId;
	/** the phase it moves to */
	private String toLcPhaseId;
	/** the phase it goes back to */
	private String lastLcPhaseId;
	/** role ids that may run it */
	private String operateRole;
	/** the page of the derived record */
	private String derivePageId;
	/** "type / design / node" chosen for the derived record */
	private String deriveObject;
	/** type of the derived record */
	private String toWorkflowType;
	/** design (or lifecycle) of the derived record */
	private String toWorkflowId;
	/** node (or phase) the derived record starts on */
	private String toNodeId;
	/** the transition added to the derived design */
	private String deriveTranId;
	/** the node added to the derived design */
	private String tempNodeId;
	/** field mapping to the derived record (JSON) */
	@Lob
	private String mapField;
	private Integer orderNum;
	private String isValid = Constant.VALID_Y;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLcPhaseId() {
		return lcPhaseId;
	}

	public void setLcPhaseId(String lcPhaseId) {
		this.lcPhaseId = lcPhaseId;
	}

	public String getToLcPhaseId() {
		return toLcPhaseId;
	}

	public void setToLcPhaseId(String toLcPhaseId) {
		this.toLcPhaseId = toLcPhaseId;
	}

	public String getLastLcPhaseId() {
		return lastLcPhaseId;
	}

	public void setLastLcPhaseId(String lastLcPhaseId) {
		this.lastLcPhaseId = lastLcPhaseId;
	}

	public String getOperateRole() {
		return operateRole;
	}

	public void setOperateRole(String operateRole) {
		this.operateRole = operateRole;
	}

	public String getDerivePageId() {
		return derivePageId;
	}

	public void setDerivePageId(String derivePageId) {
		this.derivePageId = derivePageId;
	}

	public String getDeriveObject() {
		return deriveObject;
	}

	public void setDeriveObject(String deriveObject) {
		this.deriveObject = deriveObject;
	}

	public String getToWorkflowType() {
		return toWorkflowType;
	}

	public void setToWorkflowType(String toWorkflowType) {
		this.toWorkflowType = toWorkflowType;
	}

	public String getToWorkflowId() {
		return toWorkflowId;
	}

	public void setToWorkflowId(String toWorkflowId) {
		this.toWorkflowId = toWorkflowId;
	}

	public String getToNodeId() {
		return toNodeId;
	}

	public void setToNodeId(String toNodeId) {
		this.toNodeId = toNodeId;
	}

	public String getDeriveTranId() {
		return deriveTranId;
	}

	public void setDeriveTranId(String deriveTranId) {
		this.deriveTranId = deriveTranId;
	}

	public String getTempNodeId() {
		return tempNodeId;
	}

	public void setTempNodeId(String tempNodeId) {
		this.tempNodeId = tempNodeId;
	}

	public String getMapField() {
		return mapField;
	}

	public void setMapField(String mapField) {
		this.mapField = mapField;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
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
