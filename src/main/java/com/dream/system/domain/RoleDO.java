package com.dream.system.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a role: system role (objectType SYS) or a role of a project, type or department (objectId)
 * </pre>
 */
@Entity
@Table(name = "sys_role")
public class RoleDO {

	public static final String OBJECT_TYPE_SYS = "SYS";
	/** all data */
	public static final String DATASCOPE_ALL = "ALL";
	/** own data only */
	public static final String DATASCOPE_SELFS = "SELFS";
	/** own and subordinate positions */
	public static final String DATASCOPE_SUBS = "SUBS";
	/** own department */
	public static final String DATASCOPE_SELFDEPT = "SELFDEPT";
	/** own and subordinate departments */
	public static final String DATASCOPE_SUBDEPTS = "SUBDEPTS";
	/** list column names */
	public static final String FIELD_NAME = "roleName";
	public static final String FIELD_DATA_SCOPE = "dataScope";

	@Id
	private String id;
	private String roleName;
	/** pinyin of roleName, for search */
	private String name;
	private String objectType;
	private String objectId;
	private String parentId;
	private Integer orderNum;
	/** data scopes (DATASCOPE_*), comma separated */
	private String dataScope;
	/** JSON: objectType -> filtered field ids */
	@Lob
	private String filterField;
	/** JSON of the tab rights */
	@Lob
	private String tabRight;
	private String remark;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** user ids, comma separated (kept in UserRoleDO) */
	@Transient
	private String roleMembers;
	/** menu ids, comma separated (kept in RoleMenuDO) */
	@Transient
	private String menuIds;
	/** role placed before this one (edit form) */
	@Transient
	private String preId;
	@Transient
	private String preName;
	@Transient
	private String parentName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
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

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getDataScope() {
		return dataScope;
	}

	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}

	public String getFilterField() {
		return filterField;
	}

	public void setFilterField(String filterField) {
		this.filterField = filterField;
	}

	public String getTabRight() {
		return tabRight;
	}

	public void setTabRight(String tabRight) {
		this.tabRight = tabRight;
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

	public String getRoleMembers() {
		return roleMembers;
	}

	public void setRoleMembers(String roleMembers) {
		this.roleMembers = roleMembers;
	}

	public String getMenuIds() {
		return menuIds;
	}

	public void setMenuIds(String menuIds) {
		this.menuIds = menuIds;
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

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
}
