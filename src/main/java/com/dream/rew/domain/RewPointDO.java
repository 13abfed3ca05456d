package com.dream.rew.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <pre>
 * Description: review baseline
 * </pre>
 */
@Entity
@Table(name = "en_rewpoint")
public class RewPointDO extends BaseRewItem {

	/** project role that reviews this baseline */
	private String pjtRole;

	public String getPjtRole() {
		return pjtRole;
	}

	public void setPjtRole(String pjtRole) {
		this.pjtRole = pjtRole;
	}
}
