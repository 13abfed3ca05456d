/*
 * One row of en_dataoption. Each option belongs to a data source through dataBaseId and may sit
 * under another option through parentId, so the options of one source form a tree ordered by
 * orderNum. The stored columns are read by JPA from the fields. preId, level and isNew are marked
 * transient, so they carry form state only and are never written to the table.
 */
package com.dream.field.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: one option of a data source; options may nest (parentId)
 * </pre>
 */
@Entity
@Table(name = "en_dataoption")
public class DataOptionDO {

	@Id
	private String id;
	private String name;
	/** the data source */
	private String dataBaseId;
	/**
	 * Holds the id of another option, not of the data source. Together with dataBaseId it places
	 * the option in its source's tree.
	 */
	private String parentId;
	/**
	 * An Integer, so it is null when no order was given. Code that sorts options must allow for
	 * that.
	 */
	private Integer orderNum;
	private String bgColor;
	/** font color */
	private String fColor;
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** the option before it, chosen on the form */
	@Transient
	private String preId;
	/** form flag: 0 when an option comes before it on its level */
	@Transient
	private String level;
	/** a new option, not yet saved */
	@Transient
	private boolean isNew;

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

	public String getDataBaseId() {
		return dataBaseId;
	}

	public void setDataBaseId(String dataBaseId) {
		this.dataBaseId = dataBaseId;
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

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * Getter for fColor. JPA reads the field directly, so this method name plays no part in the
	 * column mapping.
	 */
	public String getFColor() {
		return fColor;
	}

	public void setFColor(String fColor) {
		this.fColor = fColor;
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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
