package com.dream.pjt.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: a project (business object PJT) with its progress, updated by the timer
 * </pre>
 */
@Entity
@Table(name = "en_pjt")
public class PjtDO extends BaseEntity {

	/** step of the add wizard; empty once the project is complete */
	private String step;
	/** completion rate and deviation rate, in % */
	private Integer copRate;
	private Integer devRate;
	/** confirmed hours of its tasks */
	private Double workload;
	/** the last reached milestone node */
	private String mileStoneId;
	private Date realEndDate;

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public Integer getCopRate() {
		return copRate;
	}

	public void setCopRate(Integer copRate) {
		this.copRate = copRate;
	}

	public Integer getDevRate() {
		return devRate;
	}

	public void setDevRate(Integer devRate) {
		this.devRate = devRate;
	}

	public Double getWorkload() {
		return workload;
	}

	public void setWorkload(Double workload) {
		this.workload = workload;
	}

	public String getMileStoneId() {
		return mileStoneId;
	}

	public void setMileStoneId(String mileStoneId) {
		this.mileStoneId = mileStoneId;
	}

	public Date getRealEndDate() {
		return realEndDate;
	}

	public void setRealEndDate(Date realEndDate) {
		this.realEndDate = realEndDate;
	}
}
