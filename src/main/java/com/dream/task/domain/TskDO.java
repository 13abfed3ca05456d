/*
 * Maps one row of table en_tsk to a task entity through JPA field access, since @Id sits on a
 * field. It also gathers, as public constants, the status ids, operation codes, task types, page
 * sub types and request parameter names that task code shares. The persistent columns hold plan
 * and actual dates, workloads, rates, people and audit state. The @Transient fields carry
 * request-only data such as the plan dates before a gantt move, the change reason and the custom
 * and parameter maps, and are never written to the table. clone gives a shallow copy that shares
 * its Date and Map objects with the original.
 */
package com.dream.task.domain;

import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a task (business object TSK): plan, progress, people and the constants of its pages and operations
 * </pre>
 */
@Entity
@Table(name = "en_tsk")
public class TskDO implements Cloneable {

	/** statuses (ids of the TSK status rows) */
	public static final String status_in_id = "TSK_IN"; // draft
	/**
	 * Each status id is TSK_ plus a two-letter code; status_ids joins all fourteen ids with commas
	 * into one string that begins "TSK_IN,TSK_NR,TSK_RN".
	 */
	public static final String status_nr_id = "TSK_NR"; // to be run
	public static final String status_rn_id = "TSK_RN"; // running
	public static final String status_wa_id = "TSK_WA"; // waiting for audit
	public static final String status_np_id = "TSK_NP"; // audit not passed
	public static final String status_pa_id = "TSK_PA"; // audit passed
	public static final String status_cl_id = "TSK_CL"; // completed
	public static final String status_su_id = "TSK_SU"; // suspended
	public static final String status_fs_id = "TSK_FS"; // forced to stop
	/** suspended from draft, to be run, running, waiting for audit, suspended */
	public static final String status_su_in_id = "TSK_SU_IN";
	/**
	 * Each suspended id is TSK_SU_ followed by the code of the status it was suspended from, in
	 * the order of the comment above: TSK_SU_RN belongs to running, and TSK_SU_SU to a task that
	 * was already suspended.
	 */
	public static final String status_su_nr_id = "TSK_SU_NR";
	public static final String status_su_rn_id = "TSK_SU_RN";
	public static final String status_su_wa_id = "TSK_SU_WA";
	public static final String status_su_su_id = "TSK_SU_SU";
	/** all task statuses */
	public static final String status_ids = String.join(",", status_in_id, status_nr_id, status_rn_id, status_wa_id,
			status_np_id, status_pa_id, status_cl_id, status_su_id, status_fs_id, status_su_in_id, status_su_nr_id,
			status_su_rn_id, status_su_wa_id, status_su_su_id);

	/** operations (the action parameter) */
	public static final int op_new = 0;
	/**
	 * Operation codes run without gaps from 0 (op_new) to 16 (op_cancelCooperate), seventeen
	 * distinct values in all.
	 */
	public static final int op_edit = 1;
	public static final int op_publish = 2;
	public static final int op_report = 3;
	public static final int op_submit = 4;
	public static final int op_audit = 5;
	public static final int op_transmit = 6;
	public static final int op_suspend = 7;
	public static final int op_recover = 8;
	public static final int op_stop = 9;
	public static final int op_restart = 10;
	public static final int op_derive = 11;
	public static final int op_decompose = 12;
	public static final int op_delete = 13;
	public static final int op_lock = 14;
	public static final int op_unlock = 15;
	public static final int op_cancelCooperate = 16;

	/** task types: of a project, of a department, outside both, child task */
	public static final String TSK_TYPE_PROJECT = "PJT";
	/**
	 * Task type values are short upper-case codes; the project one is "PJT" rather than the word
	 * in the constant's name, so any match must use the constant's value.
	 */
	public static final String TSK_TYPE_DEPT = "DEPT";
	public static final String TSK_TYPE_OUTSIDE = "OUTSIDE";
	public static final String TSK_TYPE_CHILD = "CHILD";

	/** page sub types of the task pages */
	public static final String SUB_TYPE_ADD = "ADD";
	/**
	 * Page sub type values equal their constant names; for example, SUB_TYPE_TEMPLATE_EDIT is
	 * "TEMPLATE_EDIT", and the two TEMPLATE sub types differ from EDIT and VIEW only by the
	 * prefix.
	 */
	public static final String SUB_TYPE_EDIT = "EDIT";
	public static final String SUB_TYPE_VIEW = "VIEW";
	public static final String SUB_TYPE_REPORT = "REPORT";
	public static final String SUB_TYPE_SUBMIT = "SUBMIT";
	public static final String SUB_TYPE_AUDIT = "AUDIT";
	public static final String SUB_TYPE_TEMPLATE_EDIT = "TEMPLATE_EDIT";
	public static final String SUB_TYPE_TEMPLATE_VIEW = "TEMPLATE_VIEW";
	/** task lists (also the ids of their list views): mine as owner, as actor, of my members, created by me */
	public static final String SUB_TYPE_OWN = "OWN";
	/**
	 * These values double as list view ids, so changing one would stop it matching a view stored
	 * under the old id.
	 */
	public static final String SUB_TYPE_ACT = "ACT";
	public static final String SUB_TYPE_MEMBER = "MEMBER";
	public static final String SUB_TYPE_CREATE = "CREATE";
	/** date filter of the lists: all */
	public static final String TSK_DATE_TYPE_ALL = "ALL";

	/** parameter names */
	public static final String ACTION = "action";
	/**
	 * PAGE_TYPE names the request parameter, and PAGE_TYPE_GANTT is one value it can hold.
	 */
	public static final String PAGE_TYPE = "pageType";
	public static final String PAGE_TYPE_GANTT = "GANTT";
	/** target status of a derive */
	public static final String TO_NODE_ID = "toNodeId";
	/** fields of the report page */
	public static final String report_field_report_sign = "reportSign";
	/**
	 * Of the report parameter names, only "reportDay" has the same text as a property, the
	 * reportDay of TskDayRptDO; the others carry a report prefix that no property of TskDO or
	 * TskDayRptDO has.
	 */
	public static final String report_field_id = "reportId";
	public static final String report_field_action_date = "reportDay";
	public static final String report_field_rate = "reportRate";
	public static final String report_field_in_work = "reportInWork";
	public static final String report_field_remain_work = "reportRemainWork";
	public static final String report_field_end_date = "reportEndDate";
	public static final String report_field_question = "reportQuestion";
	/** set by the report: whether it updated the completion rate */
	public static final String report_field_update_rate = "reportUpdateRate";
	/** fields of the audit page */
	public static final String report_field_audit_sign = "auditSign";
	public static final String audit_field_result = "auditResult";
	public static final String operate_field_confirm_rate = "confirmRate";
	/** fields of the other operations */
	public static final String operate_field_remark = "operateRemark";
	public static final String edit_field_reason = "editReason";
	/**
	 * The constant is named for suspend, but its value is "recoverDate", and any lookup must use
	 * that text.
	 */
	public static final String suspend_field_date = "recoverDate";
	public static final String transmit_field_owner = "transmitOwner";
	public static final String transmit_field_actor = "transmitActor";

	@Id
	private String id;
	private String name;
	private String taskType;
	private String typeId;
	private String levelId;
	private String statusId;
	private String parentId;
	/** Y: a summary task with children; N for a plain task */
	private String isNode = "N";
	private String isTemplate;
	/**
	 * A text column definition lifts the JPA default length of 255 that applies to the other
	 * String columns such as name; remark, acceptCriteria, selfEvalDetail, lastEvalDetail and
	 * baselineData all use it.
	 */
	@Column(columnDefinition = "text")
	private String remark;
	@Column(columnDefinition = "text")
	private String acceptCriteria;
	private String keyEvent;
	private String selfEvalId;
	@Column(columnDefinition = "text")
	private String selfEvalDetail;
	private String lastEvalId;
	@Column(columnDefinition = "text")
	private String lastEvalDetail;
	/** ids of the preceding tasks */
	private String preTaskId;
	private String projectId;
	private String deptId;
	private String planId;
	private String milestoneId;
	/**
	 * The plan and real dates are mutable java.util.Date objects. A caller that changes one
	 * returned by a getter also changes this entity, and after clone it changes the copy as well.
	 */
	private Date planStartDate;
	private Date planEndDate;
	/**
	 * Workloads, durations and rates use wrapper types, so null means not set and is distinct from
	 * 0; unboxing a null one in arithmetic throws NullPointerException.
	 */
	private Float planWorkload;
	private Integer planDuration;
	private Date realStartDate;
	private Date realEndDate;
	private Float realWorkload;
	private Float confirmWorkload;
	private Float remWorkload;
	private Integer realDuration;
	/** completion rate and deviation rate, in % */
	private Integer copRate;
	private Integer devRate;
	private Integer changeNum;
	private String isAuditPass;
	private String ownerId;
	private String actorId;
	private String auditorId;
	private String publisherId;
	private Date publishDate;
	/** json array of the saved baselines */
	@Column(columnDefinition = "text")
	private String baselineData;
	private Integer orderNum;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	private String isValid;

	/** plan dates before the change (sent by the gantt) */
	@Transient
	private Date oldPlanStartDate;
	@Transient
	private Date oldPlanEndDate;
	/** Y when this edit is a change of a published task */
	@Transient
	private String hasChange;
	@Transient
	private String changeReason;
	/** Y when saved from the gantt */
	@Transient
	private String isGantt;
	/** the summary task chosen on the page */
	@Transient
	private String nodeId;
	/**
	 * action holds the operation as text, while the op_ codes are ints, so it must be parsed
	 * before a comparison; for example, "5" matches op_audit.
	 */
	@Transient
	private String action;
	/** custom field values and request parameters of this save */
	@Transient
	private Map customMap;
	/**
	 * customMap and parameterMap are raw Map types, so their keys and values come out as Object
	 * and need casts; both are kept by reference to whatever map was set.
	 */
	@Transient
	private Map parameterMap;

	/**
	 * super.clone copies every field by reference, so the copy shares the Date and Map objects: a
	 * Date changed in place or a map entry added shows in both. CloneNotSupportedException cannot
	 * arise because the class implements Cloneable; it is rewrapped only because the checked
	 * exception must be handled.
	 */
	@Override
	public TskDO clone() {
		try {
			return (TskDO) super.clone();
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

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * On an object built with new and never set, this returns "N", from the field's default.
	 */
	public String getIsNode() {
		return isNode;
	}

	public void setIsNode(String isNode) {
		this.isNode = isNode;
	}

	public String getIsTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(String isTemplate) {
		this.isTemplate = isTemplate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAcceptCriteria() {
		return acceptCriteria;
	}

	public void setAcceptCriteria(String acceptCriteria) {
		this.acceptCriteria = acceptCriteria;
	}

	public String getKeyEvent() {
		return keyEvent;
	}

	public void setKeyEvent(String keyEvent) {
		this.keyEvent = keyEvent;
	}

	public String getSelfEvalId() {
		return selfEvalId;
	}

	public void setSelfEvalId(String selfEvalId) {
		this.selfEvalId = selfEvalId;
	}

	public String getSelfEvalDetail() {
		return selfEvalDetail;
	}

	public void setSelfEvalDetail(String selfEvalDetail) {
		this.selfEvalDetail = selfEvalDetail;
	}

	public String getLastEvalId() {
		return lastEvalId;
	}

	public void setLastEvalId(String lastEvalId) {
		this.lastEvalId = lastEvalId;
	}

	public String getLastEvalDetail() {
		return lastEvalDetail;
	}

	public void setLastEvalDetail(String lastEvalDetail) {
		this.lastEvalDetail = lastEvalDetail;
	}

	public String getPreTaskId() {
		return preTaskId;
	}

	public void setPreTaskId(String preTaskId) {
		this.preTaskId = preTaskId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getMilestoneId() {
		return milestoneId;
	}

	public void setMilestoneId(String milestoneId) {
		this.milestoneId = milestoneId;
	}

	public Date getPlanStartDate() {
		return planStartDate;
	}

	public void setPlanStartDate(Date planStartDate) {
		this.planStartDate = planStartDate;
	}

	public Date getPlanEndDate() {
		return planEndDate;
	}

	public void setPlanEndDate(Date planEndDate) {
		this.planEndDate = planEndDate;
	}

	public Float getPlanWorkload() {
		return planWorkload;
	}

	public void setPlanWorkload(Float planWorkload) {
		this.planWorkload = planWorkload;
	}

	public Integer getPlanDuration() {
		return planDuration;
	}

	public void setPlanDuration(Integer planDuration) {
		this.planDuration = planDuration;
	}

	public Date getRealStartDate() {
		return realStartDate;
	}

	public void setRealStartDate(Date realStartDate) {
		this.realStartDate = realStartDate;
	}

	public Date getRealEndDate() {
		return realEndDate;
	}

	public void setRealEndDate(Date realEndDate) {
		this.realEndDate = realEndDate;
	}

	public Float getRealWorkload() {
		return realWorkload;
	}

	public void setRealWorkload(Float realWorkload) {
		this.realWorkload = realWorkload;
	}

	public Float getConfirmWorkload() {
		return confirmWorkload;
	}

	public void setConfirmWorkload(Float confirmWorkload) {
		this.confirmWorkload = confirmWorkload;
	}

	public Float getRemWorkload() {
		return remWorkload;
	}

	public void setRemWorkload(Float remWorkload) {
		this.remWorkload = remWorkload;
	}

	public Integer getRealDuration() {
		return realDuration;
	}

	public void setRealDuration(Integer realDuration) {
		this.realDuration = realDuration;
	}

	/**
	 * The rate is a whole-number percent, such as 75 for three quarters done, and is null when
	 * never set.
	 */
	public Integer getCopRate() {
		return copRate;
	}

	public void setCopRate(Integer copRate) {
		this.copRate = copRate;
	}

	public Integer getDevRate() {
		return devRate;
	}

	public void setDevRate(Integer devRate) {
		this.devRate = devRate;
	}

	public Integer getChangeNum() {
		return changeNum;
	}

	public void setChangeNum(Integer changeNum) {
		this.changeNum = changeNum;
	}

	public String getIsAuditPass() {
		return isAuditPass;
	}

	public void setIsAuditPass(String isAuditPass) {
		this.isAuditPass = isAuditPass;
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

	public String getAuditorId() {
		return auditorId;
	}

	public void setAuditorId(String auditorId) {
		this.auditorId = auditorId;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * Returns the stored JSON text as it is; turning it into the saved baselines is left to the
	 * caller.
	 */
	public String getBaselineData() {
		return baselineData;
	}

	/**
	 * Stores the text without checking that it is a JSON array.
	 */
	public void setBaselineData(String baselineData) {
		this.baselineData = baselineData;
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

	/**
	 * Because the field is transient, this is null unless it was set on this object in memory;
	 * comparing it with planStartDate shows whether the plan start moved.
	 */
	public Date getOldPlanStartDate() {
		return oldPlanStartDate;
	}

	public void setOldPlanStartDate(Date oldPlanStartDate) {
		this.oldPlanStartDate = oldPlanStartDate;
	}

	public Date getOldPlanEndDate() {
		return oldPlanEndDate;
	}

	public void setOldPlanEndDate(Date oldPlanEndDate) {
		this.oldPlanEndDate = oldPlanEndDate;
	}

	public String getHasChange() {
		return hasChange;
	}

	public void setHasChange(String hasChange) {
		this.hasChange = hasChange;
	}

	public String getChangeReason() {
		return changeReason;
	}

	public void setChangeReason(String changeReason) {
		this.changeReason = changeReason;
	}

	public String getIsGantt() {
		return isGantt;
	}

	public void setIsGantt(String isGantt) {
		this.isGantt = isGantt;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Returns the map itself, so changes made through it change this task's map.
	 */
	public Map getCustomMap() {
		return customMap;
	}

	public void setCustomMap(Map customMap) {
		this.customMap = customMap;
	}

	public Map getParameterMap() {
		return parameterMap;
	}

	public void setParameterMap(Map parameterMap) {
		this.parameterMap = parameterMap;
	}
}
