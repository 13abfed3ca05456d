/*
 * JPA entity for table sys_pagefield, one row per field placed on a page, linking a page id to a
 * field id with its order and string flags. Besides plain accessors it offers clone(), a shallow
 * copy made through Object.clone, so a placement can be duplicated and changed without touching
 * the source object.
 */
package com.dream.system.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a field placed on a form page
 * </pre>
 */
@Entity
@Table(name = "sys_pagefield")
public class PagefieldDO implements Cloneable {

	/**
	 * Assigned key: no generator is declared, so under JPA the caller must set it before
	 * persisting.
	 */
	@Id
	private String id;
	private String pageId;
	private String fieldId;
	/**
	 * Sort position of the field among the fields of its page; it is a boxed Integer, so it stays
	 * null until set.
	 */
	private Integer orderNum;
	/**
	 * Flag held as a string, like isValid below; the entity puts no check on the value it
	 * receives.
	 */
	private String isRequired;
	/** read only */
	private String isReaded;
	/** reset to default */
	private String isReseted;
	private String isRecorded;
	private String isShowed;
	private String layout;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";

	/**
	 * The copy shares the same String and Integer objects, which cannot change, and keeps the same
	 * id. The class implements Cloneable, so CloneNotSupportedException cannot occur here; it is
	 * rethrown unchecked only because the checked exception must be handled.
	 */
	@Override
	public PagefieldDO clone() {
		try {
			return (PagefieldDO) super.clone();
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

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public String getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}

	public String getIsReseted() {
		return isReseted;
	}

	public void setIsReseted(String isReseted) {
		this.isReseted = isReseted;
	}

	public String getIsRecorded() {
		return isRecorded;
	}

	public void setIsRecorded(String isRecorded) {
		this.isRecorded = isRecorded;
	}

	public String getIsShowed() {
		return isShowed;
	}

	public void setIsShowed(String isShowed) {
		this.isShowed = isShowed;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
}
