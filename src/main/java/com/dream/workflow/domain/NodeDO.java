/*
 * JPA entity for wf_node, with one row per node of a design. Each row carries the node type,
 * order, linked status and page, the comma-separated role strings for mail, notice and rejection,
 * the node flags and audit data. The no-argument constructor serves JPA. The four-argument one
 * sets name, type, the transient preId and the design id, and the five-argument one chains to it
 * and adds id, order, validity and creator audit fields. Three transient Select lists sit beside
 * the role strings, and clone makes a shallow copy.
 */
package com.dream.workflow.domain;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.common.config.Constant;
import com.dream.common.domain.Select;
import com.dream.common.utils.ShiroUtils;

/**
 * <pre>
 * Description: a node (step) of a workflow design: start-state, state, decision or end-state
 * </pre>
 */
@Entity
@Table(name = "wf_node")
public class NodeDO implements Cloneable {

	/**
	 * No generator is declared; of the constructors, only the five-argument one assigns the id, so
	 * otherwise setId must be called before persisting.
	 */
	@Id
	private String id;
	private String name;
	/** start-state, state, decision, end-state */
	private String type;
	/** the design (InstanceDO.id) */
	private String workflowId;
	/**
	 * Neither constructor sets objectType; callers fill it separately.
	 */
	private String objectType;
	private Integer orderNum;
	/** the status (StatusDO) records take on this node */
	private String linkedStatusId;
	/** the page (PageDO) shown on this node */
	private String workflowPageId;
	/** role ids mailed on entering, comma separated */
	private String emailRole;
	/** role ids notified on entering */
	private String notifyRole;
	/** role ids that may reject back */
	private String rejectRole;
	private String canUpdateFile;
	private String canUpdateRelate;
	private String canRollback;
	/** AOP class run on entering / leaving */
	private String exeCls;
	/** node passed on to automatically */
	private String autoToId;
	/**
	 * No default: it stays null unless the five-argument constructor or setIsValid sets it.
	 */
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/**
	 * Not stored; the four-argument constructor sets it and the five-argument one forces it to
	 * null.
	 */
	@Transient
	private String preId;
	/**
	 * Like the notice and reject lists below, this class never fills it from emailRole, so it is
	 * null after loading until a caller sets it.
	 */
	@Transient
	private List<Select> emailRoleList;
	@Transient
	private List<Select> notifyRoleList;
	@Transient
	private List<Select> rejectRoleList;

	public NodeDO() {
	}

	/**
	 * Leaves id, orderNum, isValid, objectType and every audit field null.
	 */
	public NodeDO(String name, String type, String preId, String workflowId) {
		this.name = name;
		this.type = type;
		this.preId = preId;
		this.workflowId = workflowId;
	}

	/**
	 * A valid node made by the signed-in user (from the flow chart).
	 */
	public NodeDO(String id, String name, String type, String workflowId, Integer orderNum) {
		// Passing null for preId means a node built through this constructor never carries a
		// predecessor id.
		this(name, type, null, workflowId);
		this.id = id;
		this.orderNum = orderNum;
		this.isValid = Constant.VALID_Y;
		// ShiroUtils.getUserId() is read once and modifyId copies it, so the creator and modifier
		// start out the same.
		this.creatorId = ShiroUtils.getUserId();
		this.modifyId = this.creatorId;
		this.createdTime = new Date();
		// modifyTime refers to the same Date object as createdTime, so changing one in place
		// changes both.
		this.modifyTime = this.createdTime;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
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

	public String getLinkedStatusId() {
		return linkedStatusId;
	}

	public void setLinkedStatusId(String linkedStatusId) {
		this.linkedStatusId = linkedStatusId;
	}

	public String getWorkflowPageId() {
		return workflowPageId;
	}

	public void setWorkflowPageId(String workflowPageId) {
		this.workflowPageId = workflowPageId;
	}

	public String getEmailRole() {
		return emailRole;
	}

	public void setEmailRole(String emailRole) {
		this.emailRole = emailRole;
	}

	public String getNotifyRole() {
		return notifyRole;
	}

	public void setNotifyRole(String notifyRole) {
		this.notifyRole = notifyRole;
	}

	public String getRejectRole() {
		return rejectRole;
	}

	public void setRejectRole(String rejectRole) {
		this.rejectRole = rejectRole;
	}

	public String getCanUpdateFile() {
		return canUpdateFile;
	}

	public void setCanUpdateFile(String canUpdateFile) {
		this.canUpdateFile = canUpdateFile;
	}

	public String getCanUpdateRelate() {
		return canUpdateRelate;
	}

	public void setCanUpdateRelate(String canUpdateRelate) {
		this.canUpdateRelate = canUpdateRelate;
	}

	public String getCanRollback() {
		return canRollback;
	}

	public void setCanRollback(String canRollback) {
		this.canRollback = canRollback;
	}

	public String getExeCls() {
		return exeCls;
	}

	public void setExeCls(String exeCls) {
		this.exeCls = exeCls;
	}

	public String getAutoToId() {
		return autoToId;
	}

	public void setAutoToId(String autoToId) {
		this.autoToId = autoToId;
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

	public List<Select> getEmailRoleList() {
		return emailRoleList;
	}

	public void setEmailRoleList(List<Select> emailRoleList) {
		this.emailRoleList = emailRoleList;
	}

	public List<Select> getNotifyRoleList() {
		return notifyRoleList;
	}

	public void setNotifyRoleList(List<Select> notifyRoleList) {
		this.notifyRoleList = notifyRoleList;
	}

	public List<Select> getRejectRoleList() {
		return rejectRoleList;
	}

	public void setRejectRoleList(List<Select> rejectRoleList) {
		this.rejectRoleList = rejectRoleList;
	}

	/**
	 * Shallow copy: the three role lists and the two Date objects are shared with the source, so
	 * adding to a copied list also changes the original's list. The catch only wraps the checked
	 * exception, which cannot arise because the class implements Cloneable.
	 */
	@Override
	public NodeDO clone() {
		try {
			return (NodeDO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
