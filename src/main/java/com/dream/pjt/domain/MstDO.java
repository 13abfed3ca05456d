package com.dream.pjt.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: a published version of the milestone plan of a project (business object MST)
 * </pre>
 */
@Entity
@Table(name = "en_mst")
public class MstDO extends BaseEntity {

	private String projectId;
	/** Y: stopped, not publishable */
	private String isLock;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getIsLock() {
		return isLock;
	}

	public void setIsLock(String isLock) {
		this.isLock = isLock;
	}
}
