package com.dream.platform.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: a product module (business object MDL), listed in reports in its order
 * </pre>
 */
@Entity
@Table(name = "en_mdl")
public class ModuleDO extends BaseEntity {

	private Integer orderNum;
	/** the project the record belongs to (records of every type are removed with their project) */
	private String projectId;

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
