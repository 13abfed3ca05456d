package com.dream.entity.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: the definition of an object (module): the built-in ones have isSystem = 'Y', custom ones get an EN.. type
 * </pre>
 */
@Entity
@Table(name = "en_entity")
public class EntityDO {

	/** edition: capital letter (A) */
	public static final String ENTITY_RULE_CAP = "0";
	/** edition: small letter (b) */
	public static final String ENTITY_RULE_SM = "1";
	/** edition: one digit (1) */
	public static final String ENTITY_RULE_ONE = "2";
	/** edition: two digits (01) */
	public static final String ENTITY_RULE_TWO = "3";
	/** edition: three digits (001) */
	public static final String ENTITY_RULE_THREE = "4";
	/** edition connector . */
	public static final String ENTITY_RULE_SPOT = "0";
	/** edition connector * */
	public static final String ENTITY_RULE_ATK = "1";
	/** edition connector - */
	public static final String ENTITY_RULE_XBAR = "2";
	/** edition connector _ */
	public static final String ENTITY_RULE_LXBAR = "3";
	/** edition connector ~ */
	public static final String ENTITY_RULE_WAVE = "4";
	/** code suffix: serial number */
	public static final String ENTITY_RULE_SN = "SN";
	/** code suffix: time stamp */
	public static final String ENTITY_RULE_TIME = "TIME";

	@Id
	private String id;
	private String name;
	/** short name */
	private String simpleName;
	private String objectType;
	private String remark;
	private Integer orderNum;
	/** 'Y' for the built-in objects */
	private String isSystem;
	/** 'Y' when closed */
	private String isClose;
	/** JSON: codeSign, codeSuffix */
	private String codeRule;
	/** JSON: bigEdition, editionConnect, smallEdition */
	private String editionRule;
	/** 'Y' valid, 'N' removed */
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** the object shown before it */
	@Transient
	private String preEntityId;
	@Transient
	private String preEntityName;
	/** the menu it is placed after */
	@Transient
	private String preMenuId;
	/** edition rule parts, as posted by the form */
	@Transient
	private String bigEdition;
	@Transient
	private String editionConnect;
	@Transient
	private String smallEdition;
	/** code rule parts, as posted by the form */
	@Transient
	private String codeSign;
	@Transient
	private String codeSuffix;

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

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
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

	public String getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(String isSystem) {
		this.isSystem = isSystem;
	}

	public String getIsClose() {
		return isClose;
	}

	public void setIsClose(String isClose) {
		this.isClose = isClose;
	}

	public String getCodeRule() {
		return codeRule;
	}

	public void setCodeRule(String codeRule) {
		this.codeRule = codeRule;
	}

	public String getEditionRule() {
		return editionRule;
	}

	public void setEditionRule(String editionRule) {
		this.editionRule = editionRule;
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

	public String getPreEntityId() {
		return preEntityId;
	}

	public void setPreEntityId(String preEntityId) {
		this.preEntityId = preEntityId;
	}

	public String getPreEntityName() {
		return preEntityName;
	}

	public void setPreEntityName(String preEntityName) {
		this.preEntityName = preEntityName;
	}

	public String getPreMenuId() {
		return preMenuId;
	}

	public void setPreMenuId(String preMenuId) {
		this.preMenuId = preMenuId;
	}

	public String getBigEdition() {
		return bigEdition;
	}

	public void setBigEdition(String bigEdition) {
		this.bigEdition = bigEdition;
	}

	public String getEditionConnect() {
		return editionConnect;
	}

	public void setEditionConnect(String editionConnect) {
		this.editionConnect = editionConnect;
	}

	public String getSmallEdition() {
		return smallEdition;
	}

	public void setSmallEdition(String smallEdition) {
		this.smallEdition = smallEdition;
	}

	public String getCodeSign() {
		return codeSign;
	}

	public void setCodeSign(String codeSign) {
		this.codeSign = codeSign;
	}

	public String getCodeSuffix() {
		return codeSuffix;
	}

	public void setCodeSuffix(String codeSuffix) {
		this.codeSuffix = codeSuffix;
	}
}
