/*
 * Maps a weekly work report to en_weekly; its fields come from WorkReportDO, and the no-argument
 * constructor serves JPA loading.
 */
package com.dream.res.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <pre>
 * Description: weekly work report
 * </pre>
 */
@Entity
@Table(name = "en_weekly")
public class WeeklyDO extends WorkReportDO {

	public WeeklyDO() {
	}

	public WeeklyDO(String userId, Date startDate, Date endDate, String summary, String question) {
		super(userId, startDate, endDate, summary, question);
	}
}
