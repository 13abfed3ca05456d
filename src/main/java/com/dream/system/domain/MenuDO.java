/*
 * Maps one menu tree node to sys_menu: a module, a menu or an operation, linked to its parent by
 * parentId. The no-argument constructor serves JPA, while the four-argument one builds a new
 * operation node with a fresh id. preId and parentName are transient, so they are never stored and
 * only carry edit-form and display values.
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
 * Description: a menu tree node: type 0 module, 1 function (menu), 2 operation (permission)
 * </pre>
 */
@Entity
@Table(name = "sys_menu")
public class MenuDO {

	/**
	 * Has no generated value, so the id comes from the caller or from ConstantUtils in the
	 * four-argument constructor.
	 */
	@Id
	private String id;
	private String name;
	/**
	 * Id of the parent node, held as a plain string rather than a mapped association.
	 */
	private String parentId;
	private String url;
	/** permission codes, comma separated */
	private String perms;
	/** 0 module, 1 menu, 2 operation */
	private Integer type;
	private String icon;
	private Integer orderNum;
	/** 'CONTAIN' opens exeCls instead of url */
	private String category;
	private String exeCls;
	/** id of the workflow or entity the menu was made for */
	private String moduleId;
	private String level;
	private String remark;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";
	/**
	 * These are audit columns; both constructors leave all four null, so they stay null unless a
	 * caller sets them.
	 */
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** menu placed before this one (edit form) */
	@Transient
	private String preId;
	/**
	 * Transient like preId, so it is not stored and stays null on a loaded node until a caller
	 * sets it.
	 */
	@Transient
	private String parentName;

	/**
	 * JPA needs this constructor to create loaded rows; it leaves every field null except isValid,
	 * which starts at "Y".
	 */
	public MenuDO() {
	}

	/**
	 * an operation (type 2) under a menu, e.g. the add/edit/delete rights of a module
	 */
	public MenuDO(String name, String parentId, String perms, Integer orderNum) {
		// Each call gets a new id, so two nodes built with the same arguments still differ by key.
		this.id = ConstantUtils.getID();
		this.name = name;
		this.parentId = parentId;
		this.perms = perms;
		this.orderNum = orderNum;
		// The type is always 2 here, while url, icon, category, exeCls, moduleId and the audit
		// fields stay null and isValid keeps its default "Y".
		this.type = 2;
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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPerms() {
		return perms;
	}

	public void setPerms(String perms) {
		this.perms = perms;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getExeCls() {
		return exeCls;
	}

	public void setExeCls(String exeCls) {
		this.exeCls = exeCls;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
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

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
}
