package com.dream.task.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a user's role on a task (OR owner, AC actor, AR auditor), with his unread mark
 * </pre>
 */
@Entity
@Table(name = "en_tskrlt")
public class TskRltDO {

	@Id
	private String id;
	private String taskId;
	private String userId;
	private String role;
	/** Y: changed since the user last opened the task; N: read; T: kept */
	private String isRed;
	private String creatorId;
	private String isValid;

	public TskRltDO() {
	}

	public TskRltDO(String id, String creatorId, String taskId, String isValid) {
		this.id = id;
		this.creatorId = creatorId;
		this.taskId = taskId;
		this.isValid = isValid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getIsRed() {
		return isRed;
	}

	public void setIsRed(String isRed) {
		this.isRed = isRed;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
}
