/*
 * JPA entity for wf_workflowderiverlt. Each row attaches a target flag and a remark to one
 * relation row through objectId, a plain string column with no mapped association.
 */
package com.dream.workflow.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: extra facts of a derive relation (WorkflowEntityRltDO)
 * </pre>
 */
@Entity
@Table(name = "wf_workflowderiverlt")
public class WorkflowDeriveRltDO {

	/**
	 * Assigned by the caller, as there is no generator annotation.
	 */
	@Id
	private String id;
	/** WorkflowEntityRltDO.id */
	private String objectId;
	/**
	 * Has no default, so it is null until set.
	 */
	private String isTarget;
	private String remark;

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

	public String getIsTarget() {
		return isTarget;
	}

	public void setIsTarget(String isTarget) {
		this.isTarget = isTarget;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
