/*
 * JPA entity for wf_workflowentityrlt. Each row links a source record (srcType, srcId) to a
 * destination record (destType, destId), and both names are stored in the row alongside them. The
 * type field separates hand-made links from derived ones. A derived link names its transition in
 * relateId, and WorkflowDeriveRltDO rows refer to this row by its id.
 */
package com.dream.workflow.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a relation between two records (workflow or business object)
 * </pre>
 */
@Entity
@Table(name = "wf_workflowentityrlt")
public class WorkflowEntityRltDO {

	/** related by hand */
	public static final int RELATE_TYPE_RELARE = 0;
	/** derived by a transition */
	public static final int RELATE_TYPE_DERIVE = 1;

	/**
	 * No generator annotation, so it is assigned before saving.
	 */
	@Id
	private String id;
	private String srcType;
	private String srcId;
	/**
	 * A copy stored in this row, alongside srcId.
	 */
	private String srcName;
	private String destType;
	private String destId;
	private String destName;
	/** RELATE_TYPE_RELARE or RELATE_TYPE_DERIVE */
	private Integer type;
	/** the transition that derived it */
	private String relateId;
	/**
	 * Only creator columns exist here, with no modify or isValid columns.
	 */
	private String creatorId;
	private Date createdTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSrcType() {
		return srcType;
	}

	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getSrcName() {
		return srcName;
	}

	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}

	public String getDestType() {
		return destType;
	}

	public void setDestType(String destType) {
		this.destType = destType;
	}

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getRelateId() {
		return relateId;
	}

	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
}
