package com.dream.system.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * <pre>
 * Description: navigation menus set for the workbench; type 'SYS' is the default for everyone
 * </pre>
 */
@Entity
@Table(name = "sys_userconfig")
public class UserConfigDO {

	@Id
	private String id;
	/** 'SYS' or the user's own */
	private String type;
	private String userId;
	/** comma separated menu ids */
	@Lob
	private String navigateMenuId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNavigateMenuId() {
		return navigateMenuId;
	}

	public void setNavigateMenuId(String navigateMenuId) {
		this.navigateMenuId = navigateMenuId;
	}
}
