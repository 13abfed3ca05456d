package com.dream.rew.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <pre>
 * Description: category of a review baseline
 * </pre>
 */
@Entity
@Table(name = "en_rewcategory")
public class RewCategoryDO extends BaseRewItem {

	/** the baseline it belongs to */
	private String pointId;
	/** project role that reviews this category */
	private String pjtRole;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPjtRole() {
		return pjtRole;
	}

	public void setPjtRole(String pjtRole) {
		this.pjtRole = pjtRole;
	}
}
