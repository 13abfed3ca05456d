package com.dream.platform.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: a product (business object PRD)
 * </pre>
 */
@Entity
@Table(name = "en_prd")
public class ProductDO extends BaseEntity {

	/** the project the record belongs to (records of every type are removed with their project) */
	private String projectId;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
