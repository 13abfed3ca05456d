/*
 * Declares the weekly and monthly report operations: searching report data, listing a user's tasks
 * for the current and next period, and saving a report.
 */
package com.dream.res.service;

import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Description: work reports (weekly and monthly reports)
 * </pre>
 */
public interface WorkReportService {

	JSONObject getWorkReportData(SearchVo vo);

	List<Object[]> getThisWeekOrMonthTaskList(String userId, Date startDate, Date endDate);

	List<Object[]> getNextWeekOrMonthTaskList(String userId, Date endDate);

	void saveWeeklyOrMonthly(Map<String, Object> params);
}
