package com.dream.res.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;
import org.hibernate.annotations.Synchronize;

/**
 * <pre>
 * Description: real effort of a user per day: the confirmed workload of his task day reports, summed by day (read only)
 * </pre>
 */
@Entity
@Immutable
@Subselect("select concat(r.creatorId, '_', date(r.reportDay)) as id, r.creatorId as userId, date(r.reportDay) as workDay,"
		+ " sum(r.confirmWorkload) as effort from en_tsk_dayrpt r group by r.creatorId, date(r.reportDay)")
@Synchronize("en_tsk_dayrpt")
public class ResEffortStaDO {

	/** user id and day */
	@Id
	private String id;
	private String userId;
	private Date workDay;
	/** confirmed hours of the day */
	private Double effort;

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

	public Date getWorkDay() {
		return workDay;
	}

	public void setWorkDay(Date workDay) {
		this.workDay = workDay;
	}

	public Double getEffort() {
		return effort;
	}

	public void setEffort(Double effort) {
		this.effort = effort;
	}
}
