/*
 * Declares the reads, lists, saving and removal of report charts and project overview reports, and
 * the chart data of a report for a view and user, returned as a string.
 */
package com.dream.platform.service;

import com.dream.common.domain.Select;
import com.dream.platform.domain.ReportChartDO;

import java.sql.SQLException;
import java.util.List;

/**
 * <pre>
 * Description: report charts and the project overview reports
 * </pre>
 */
public interface ReportChartService {

	ReportChartDO get(String id);

	ReportChartDO getReportOverview(String id);

	List<Select> getPreReportOverviewList(ReportChartDO reportChart, String selectedId);

	List<Select> getPreReportChartList(String objectType, String selectedId, String isUserPjt, String curPeportId);

	List<ReportChartDO> getReportChartList(String objectType, String status, String scope, String isUsePjt);

	/**
	 * SQLException is checked, so callers of saveOrUpdate must handle it or declare it.
	 */
	void saveOrUpdate(ReportChartDO report) throws SQLException;

	void remove(String ids);

	String getChartData(String reportId, String viewId, String userId) throws Exception;

	void updatePjtOverview(ReportChartDO report);

	List<ReportChartDO> getReportOverviewList();
}
