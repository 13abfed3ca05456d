package com.dream.tsc.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: test case (business object TSC)
 * </pre>
 */
@Entity
@Table(name = "en_tsc")
public class TscDO extends BaseEntity {

	/** the project it belongs to */
	private String projectId;
	/** test level (data option) */
	private String levelId;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}
}
