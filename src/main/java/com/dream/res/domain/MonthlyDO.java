/*
 * Maps a monthly work report to en_monthly; its fields come from WorkReportDO, and the no-argument
 * constructor serves JPA loading.
 */
package com.dream.res.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <pre>
 * Description: monthly work report
 * </pre>
 */
@Entity
@Table(name = "en_monthly")
public class MonthlyDO extends WorkReportDO {

	public MonthlyDO() {
	}

	public MonthlyDO(String userId, Date startDate, Date endDate, String summary, String question) {
		super(userId, startDate, endDate, summary, question);
	}
}
