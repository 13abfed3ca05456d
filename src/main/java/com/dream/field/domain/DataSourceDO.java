/*
 * One row of en_datasource: a named, ordered list of options, tied to one object type and to the
 * fields that use it. Persistent columns come from the fields. linkFieldId is declared as a text
 * column rather than a default-length string. preSourceId and preSourceName are transient and
 * carry the form's position choice only.
 */
package com.dream.field.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a data source: a named list of options that select, radio and checkbox fields offer
 * </pre>
 */
@Entity
@Table(name = "en_datasource")
public class DataSourceDO {

	/**
	 * Not generated, so a caller assigns the id before persisting.
	 */
	@Id
	private String id;
	private String name;
	private String objectType;
	/** ids of the fields that use it, comma separated */
	@Column(columnDefinition = "text")
	private String linkFieldId;
	private Integer orderNum;
	private String isValid;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** the source before it, chosen on the form */
	@Transient
	private String preSourceId;
	/**
	 * The name travels with preSourceId for the form only. Neither value is stored.
	 */
	@Transient
	private String preSourceName;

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

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * Returns the raw comma-separated string. Splitting it into ids, and handling a null or empty
	 * value, is up to the caller.
	 */
	public String getLinkFieldId() {
		return linkFieldId;
	}

	/**
	 * Replaces the whole list. To add one field id, the joined string has to be rebuilt, e.g. a,b
	 * becomes a,b,c.
	 */
	public void setLinkFieldId(String linkFieldId) {
		this.linkFieldId = linkFieldId;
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

	public String getPreSourceId() {
		return preSourceId;
	}

	public void setPreSourceId(String preSourceId) {
		this.preSourceId = preSourceId;
	}

	public String getPreSourceName() {
		return preSourceName;
	}

	public void setPreSourceName(String preSourceName) {
		this.preSourceName = preSourceName;
	}
}
