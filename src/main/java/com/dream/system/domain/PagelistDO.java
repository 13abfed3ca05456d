/*
 * JPA entity for table sys_pagelist that keeps, for a page and object type, a view type with the
 * column layout JSON and a filter condition, both stored as large objects. The three-argument
 * constructor assigns a fresh id from ConstantUtils.getID(). The no-argument one is there for JPA
 * and leaves every field but isValid null.
 */
package com.dream.system.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: the columns (fieldView JSON) of a list page
 * </pre>
 */
@Entity
@Table(name = "sys_pagelist")
public class PagelistDO {

	@Id
	private String id;
	private String pageId;
	private String objectType;
	private String viewType;
	/** view JSON */
	@Lob
	private String fieldView;
	/**
	 * Stored as a large object like fieldView, so long condition text fits; the entity puts no
	 * format on it.
	 */
	@Lob
	private String filterCondition;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";

	public PagelistDO() {
	}

	/**
	 * Sets only id, viewType, objectType and fieldView; pageId and filterCondition stay null, so
	 * callers that need them must set them separately.
	 */
	public PagelistDO(String viewType, String objectType, String fieldView) {
		this.id = ConstantUtils.getID();
		this.viewType = viewType;
		this.objectType = objectType;
		this.fieldView = fieldView;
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

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getFieldView() {
		return fieldView;
	}

	public void setFieldView(String fieldView) {
		this.fieldView = fieldView;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
}
