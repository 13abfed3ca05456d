package com.dream.rsk.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a risk kept in the risk library, copied from a risk marked as an example
 * </pre>
 */
@Entity
@Table(name = "en_rsk_lib")
public class RskLibDO {

	@Id
	private String id;
	/** the risk it was copied from */
	private String rskId;
	private String code;
	private String name;
	private String creatorId;
	private Date createdTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRskId() {
		return rskId;
	}

	public void setRskId(String rskId) {
		this.rskId = rskId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
