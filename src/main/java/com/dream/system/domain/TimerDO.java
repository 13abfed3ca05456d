package com.dream.system.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a timed job; period is its cron expression
 * </pre>
 */
@Entity
@Table(name = "sys_timer")
public class TimerDO {

	/** period of a daily job */
	public static final String PERIODTYPE_1 = "0 0 0 * * ?";
	/** period of a weekly job */
	public static final String PERIODTYPE_2 = "0 0 0 ? * MON";

	@Id
	private String id;
	/** cron expression */
	private String period;
	/** 'Y' when users may change it */
	private String isAllowConfig;
	/** '1' daily, '2' weekly, '3' other (from period) */
	@Transient
	private String periodType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getIsAllowConfig() {
		return isAllowConfig;
	}

	public void setIsAllowConfig(String isAllowConfig) {
		this.isAllowConfig = isAllowConfig;
	}

	public String getPeriodType() {
		return periodType;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}
}
