/*
 * Maps a project requirement to the en_prq table, adding four string ids (project, level, owning
 * project type and parent) to the fields inherited from BaseEntity. Its accessors only read and
 * write their own field, with no checks or derived values.
 */
package com.dream.prq.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: a project requirement (business object PRQ)
 * </pre>
 */
@Entity
@Table(name = "en_prq")
public class PrqDO extends BaseEntity {

	private String projectId;
	private String levelId;
	/** the project type whose template requirements hold it */
	private String belongTypeId;
	private String parentId;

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

	public String getBelongTypeId() {
		return belongTypeId;
	}

	public void setBelongTypeId(String belongTypeId) {
		this.belongTypeId = belongTypeId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
