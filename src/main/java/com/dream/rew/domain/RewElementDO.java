/*
 * Maps one review item to en_rewelement, adding the ids of its baseline, category and importance
 * level to the shared BaseRewItem columns. The matching names are transient, so they are never
 * stored and only carry display values that callers set.
 */
package com.dream.rew.domain;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: review item of a baseline category
 * </pre>
 */
@Entity
@Table(name = "en_rewelement")
public class RewElementDO extends BaseRewItem {

	/** the baseline */
	private String pointId;
	/** the baseline category */
	private String categoryId;
	/** the importance level */
	private String importanceId;
	/**
	 * Null on every loaded item until a caller fills it in from the baseline id.
	 */
	@Transient
	private String pointName;
	@Transient
	private String categoryName;
	@Transient
	private String importanceName;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	/**
	 * A plain id string, not a mapped association, so loading an item never loads its category.
	 */
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getImportanceId() {
		return importanceId;
	}

	public void setImportanceId(String importanceId) {
		this.importanceId = importanceId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getImportanceName() {
		return importanceName;
	}

	public void setImportanceName(String importanceName) {
		this.importanceName = importanceName;
	}
}
