/*
 * JPA entity for wf_transition, with one row per operation of a design, leading from nodeId to
 * toNodeId. The stored columns cover the page, co-signing and branching settings, user removal,
 * run rights, the field mapping, the target of a derived object, and audit data. A block of
 * transient fields holds helpers for forms and lists, among them a display name, role values,
 * derive level values and the old* derive values; none of them is written to the table. The
 * seven-argument constructor builds a valid row stamped with the current user, and clone makes a
 * shallow copy.
 */
package com.dream.workflow.domain;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.common.config.Constant;
import com.dream.common.domain.Select;
import com.dream.common.utils.ShiroUtils;
import com.dream.field.domain.FieldDO;

/**
 * <pre>
 * Description: a transition (operation) of a workflow design, from a node to a node
 * </pre>
 */
@Entity
@Table(name = "wf_transition")
public class TransitionDO implements Cloneable {

	/**
	 * No generator is declared; the seven-argument constructor takes the id from its caller, and
	 * otherwise setId must be called before persisting.
	 */
	@Id
	private String id;
	private String name;
	/** COMMON, COUNTSIGN, DERIVE, REJECT, OPEN ... */
	private String type;
	/** from node */
	private String nodeId;
	/** to node */
	private String toNodeId;
	/** the design (InstanceDO.id) */
	private String workflowId;
	/**
	 * The constructor does not set objectType, so it stays null until setObjectType is called.
	 */
	private String objectType;
	private Integer orderNum;
	/** the page (PageDO) shown for this operation */
	private String workflowPageId;
	/** how co-signers synchronise: 2 keeps only one */
	private String synCondition;
	/** where the page goes after saving */
	private String pageTo;
	/** 'Y': the node users stay when leaving */
	private String isSaveNodeUser;
	/** 'Y': the page offers saving only */
	private String hasSave;
	/** 'Y': the default branch of its decision */
	private String isDefaultForking;
	/** branch conditions */
	@Lob
	private String conditions;
	/** 'Y': leaves a decision */
	private String isForking;
	/** 'Y': one of the co-signers is enough */
	private String isOnlyOnce;
	/** which related users are removed: role ids, or 0..3 */
	private String isDelPageUser;
	private String isMulTask;
	/** AOP class run on this operation */
	private String exeCls;
	/** function right that may run it without a role */
	private String functionRight;
	/** field mapping to the derived object (JSON) */
	@Lob
	private String mapField;
	private String remark;
	/** type of the derived object */
	private String deriveWorkflowType;
	/** design (or lifecycle) of the derived object */
	private String deriveWorkflowId;
	/** node (or phase) the derived object starts on */
	private String toDeriveNodeId;
	private String deriveName;
	/**
	 * No default: null unless the seven-argument constructor or setIsValid sets it.
	 */
	private String isValid;
	private String creatorId;
	/**
	 * Nothing in the no-argument path fills the audit fields; only the seven-argument constructor
	 * stamps them.
	 */
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** "from >> name >> to" shown in rule lists */
	@Transient
	private String tempName;
	/** role values that may run it */
	@Transient
	private String operateRole;
	/** 'Y': save and add another */
	@Transient
	private String isContinue;
	/**
	 * Transient, as are deriveLevelText and the three old* fields below: not stored, null on
	 * loaded rows, and set only through their setters.
	 */
	@Transient
	private String deriveLevelValue;
	@Transient
	private String deriveLevelText;
	/**
	 * These sit beside deriveWorkflowId, deriveWorkflowType and toDeriveNodeId and hold the same
	 * kinds of value, but this class never copies between the two groups.
	 */
	@Transient
	private String oldDeriveWorkflowId;
	@Transient
	private String oldDeriveWorkflowType;
	@Transient
	private String oldToDeriveNodeId;
	/**
	 * Not stored, and this class does not fill it from operateRole or any column, so it is null
	 * after loading.
	 */
	@Transient
	private List<Select> wfRoleList;
	/**
	 * Not stored; clone shares this list with the copy.
	 */
	@Transient
	private List<FieldDO> fieldList;

	/**
	 * Used by JPA and leaves every field null, isValid included.
	 */
	public TransitionDO() {
	}

	/**
	 * A valid transition made by the signed-in user.
	 */
	public TransitionDO(String id, String name, String nodeId, String toNodeId, String type, String workflowId,
			Integer orderNum) {
		// The id is used exactly as passed; nothing here checks that it is unique or non-null.
		this.id = id;
		this.name = name;
		this.nodeId = nodeId;
		this.toNodeId = toNodeId;
		// Any string is accepted; the codes listed on the type field are not checked here.
		this.type = type;
		this.workflowId = workflowId;
		this.orderNum = orderNum;
		// Set to Constant.VALID_Y here, while the no-argument constructor leaves it null.
		this.isValid = Constant.VALID_Y;
		// creatorId and modifyId both take the single value read from ShiroUtils.getUserId().
		this.creatorId = ShiroUtils.getUserId();
		this.modifyId = this.creatorId;
		this.createdTime = new Date();
		// modifyTime shares the Date object of createdTime, so an in-place change to one shows in
		// both.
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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getToNodeId() {
		return toNodeId;
	}

	public void setToNodeId(String toNodeId) {
		this.toNodeId = toNodeId;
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

	public String getWorkflowPageId() {
		return workflowPageId;
	}

	public void setWorkflowPageId(String workflowPageId) {
		this.workflowPageId = workflowPageId;
	}

	public String getSynCondition() {
		return synCondition;
	}

	public void setSynCondition(String synCondition) {
		this.synCondition = synCondition;
	}

	public String getPageTo() {
		return pageTo;
	}

	public void setPageTo(String pageTo) {
		this.pageTo = pageTo;
	}

	public String getIsSaveNodeUser() {
		return isSaveNodeUser;
	}

	public void setIsSaveNodeUser(String isSaveNodeUser) {
		this.isSaveNodeUser = isSaveNodeUser;
	}

	public String getHasSave() {
		return hasSave;
	}

	public void setHasSave(String hasSave) {
		this.hasSave = hasSave;
	}

	public String getIsDefaultForking() {
		return isDefaultForking;
	}

	public void setIsDefaultForking(String isDefaultForking) {
		this.isDefaultForking = isDefaultForking;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getIsForking() {
		return isForking;
	}

	public void setIsForking(String isForking) {
		this.isForking = isForking;
	}

	public String getIsOnlyOnce() {
		return isOnlyOnce;
	}

	public void setIsOnlyOnce(String isOnlyOnce) {
		this.isOnlyOnce = isOnlyOnce;
	}

	public String getIsDelPageUser() {
		return isDelPageUser;
	}

	public void setIsDelPageUser(String isDelPageUser) {
		this.isDelPageUser = isDelPageUser;
	}

	public String getIsMulTask() {
		return isMulTask;
	}

	public void setIsMulTask(String isMulTask) {
		this.isMulTask = isMulTask;
	}

	public String getExeCls() {
		return exeCls;
	}

	public void setExeCls(String exeCls) {
		this.exeCls = exeCls;
	}

	public String getFunctionRight() {
		return functionRight;
	}

	public void setFunctionRight(String functionRight) {
		this.functionRight = functionRight;
	}

	public String getMapField() {
		return mapField;
	}

	public void setMapField(String mapField) {
		this.mapField = mapField;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDeriveWorkflowType() {
		return deriveWorkflowType;
	}

	public void setDeriveWorkflowType(String deriveWorkflowType) {
		this.deriveWorkflowType = deriveWorkflowType;
	}

	public String getDeriveWorkflowId() {
		return deriveWorkflowId;
	}

	public void setDeriveWorkflowId(String deriveWorkflowId) {
		this.deriveWorkflowId = deriveWorkflowId;
	}

	public String getToDeriveNodeId() {
		return toDeriveNodeId;
	}

	public void setToDeriveNodeId(String toDeriveNodeId) {
		this.toDeriveNodeId = toDeriveNodeId;
	}

	public String getDeriveName() {
		return deriveName;
	}

	public void setDeriveName(String deriveName) {
		this.deriveName = deriveName;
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

	public String getTempName() {
		return tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}

	/**
	 * Transient on this entity, whereas LifecycleTransitionDO stores a persistent field of the
	 * same name; a value set here is not saved.
	 */
	public String getOperateRole() {
		return operateRole;
	}

	public void setOperateRole(String operateRole) {
		this.operateRole = operateRole;
	}

	public String getIsContinue() {
		return isContinue;
	}

	public void setIsContinue(String isContinue) {
		this.isContinue = isContinue;
	}

	public String getDeriveLevelValue() {
		return deriveLevelValue;
	}

	public void setDeriveLevelValue(String deriveLevelValue) {
		this.deriveLevelValue = deriveLevelValue;
	}

	public String getDeriveLevelText() {
		return deriveLevelText;
	}

	public void setDeriveLevelText(String deriveLevelText) {
		this.deriveLevelText = deriveLevelText;
	}

	public String getOldDeriveWorkflowId() {
		return oldDeriveWorkflowId;
	}

	public void setOldDeriveWorkflowId(String oldDeriveWorkflowId) {
		this.oldDeriveWorkflowId = oldDeriveWorkflowId;
	}

	public String getOldDeriveWorkflowType() {
		return oldDeriveWorkflowType;
	}

	public void setOldDeriveWorkflowType(String oldDeriveWorkflowType) {
		this.oldDeriveWorkflowType = oldDeriveWorkflowType;
	}

	public String getOldToDeriveNodeId() {
		return oldToDeriveNodeId;
	}

	public void setOldToDeriveNodeId(String oldToDeriveNodeId) {
		this.oldToDeriveNodeId = oldToDeriveNodeId;
	}

	public List<Select> getWfRoleList() {
		return wfRoleList;
	}

	public void setWfRoleList(List<Select> wfRoleList) {
		this.wfRoleList = wfRoleList;
	}

	public List<FieldDO> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<FieldDO> fieldList) {
		this.fieldList = fieldList;
	}

	/**
	 * Shallow copy: wfRoleList, fieldList and both Date objects are shared with the source, so
	 * adding to a copied list also changes the source's list, while the immutable Strings and the
	 * Integer need no copying. The catch wraps a checked exception that cannot arise, because the
	 * class implements Cloneable.
	 */
	@Override
	public TransitionDO clone() {
		try {
			return (TransitionDO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
