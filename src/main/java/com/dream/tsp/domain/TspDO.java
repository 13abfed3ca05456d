package com.dream.tsp.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: test plan (business object TSP)
 * </pre>
 */
@Entity
@Table(name = "en_tsp")
public class TspDO extends BaseEntity {

	/** the project it belongs to */
	private String projectId;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
