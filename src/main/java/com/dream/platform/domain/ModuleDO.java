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

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}
}
