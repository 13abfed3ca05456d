/*
 * JPA entity for table sys_useragent holding, for one user, the workflow types handed to other
 * users and when that hand-over applies; configView is free text in large-object storage. The
 * entity only stores these values: it neither parses configView nor compares type with the dates.
 */
package com.dream.system.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a user's workflow agents: configView is 'workflowType=agentUserId,...'
 * </pre>
 */
@Entity
@Table(name = "sys_useragent")
public class UserAgentDO {

	@Id
	private String id;
	/** user who is away */
	private String userId;
	/** workflowType=toUserId pairs, comma separated */
	@Lob
	private String configView;
	/** '0' always, '1' only between startDate and endDate */
	private String type;
	/**
	 * Bounds of the agency period for type '1'; the entity allows both to be null.
	 */
	private Date startDate;
	private Date endDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getConfigView() {
		return configView;
	}

	public void setConfigView(String configView) {
		this.configView = configView;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
