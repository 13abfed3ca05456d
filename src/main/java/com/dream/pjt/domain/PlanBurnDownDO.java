/*
 * Stores one planned-workload figure per row in en_planburndown, tied to a plan through objectId
 * and to its project through projectId. createdTime is the row's only date, so it is what places
 * the figure on a day.
 */
package com.dream.pjt.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: the planned workload of a plan on a day, for its burn down chart
 * </pre>
 */
@Entity
@Table(name = "en_planburndown")
public class PlanBurnDownDO {

	/**
	 * Assigned by the application, since no generator is declared.
	 */
	@Id
	private String id;
	/** the plan */
	private String objectId;
	private String projectId;
	/**
	 * A Double wrapper, so it can be null as well as 0.
	 */
	private Double planWorkload;
	private Date createdTime;
	private String isValid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public Double getPlanWorkload() {
		return planWorkload;
	}

	public void setPlanWorkload(Double planWorkload) {
		this.planWorkload = planWorkload;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
}
