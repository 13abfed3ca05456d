package com.dream.system.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: the company that runs the platform
 * </pre>
 */
@Entity
@Table(name = "sys_company")
public class CompanyDO {

	@Id
	private String id;
	private String name;
	/** short name shown in messages */
	private String simpleName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}
}
