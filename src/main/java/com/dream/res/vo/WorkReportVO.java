package com.dream.res.vo;

import com.dream.common.utils.ConstantUtils;
import com.dream.res.domain.WorkReportDO;
import com.dream.system.domain.UserDO;

/**
 * <pre>
 * Description: one row of the weekly / monthly report list: the report, its user and department, and the daily efforts
 * </pre>
 */
public class WorkReportVO {

	private String reportId;
	private String userId;
	/** the user's name */
	private String name;
	private String departmentId;
	private String departmentName;
	/** confirmed hours of each day of the period */
	private Object[] workEfforts;

	/** type: WEEKLY or MONTHLY, the kind of the report */
	public WorkReportVO(WorkReportDO workReport, String type) {
		this.reportId = workReport.getId();
		this.userId = workReport.getUserId();
		UserDO user = ConstantUtils.getUserById(userId);
		if (user != null) {
			this.name = user.getName();
			this.departmentId = user.getDeptId();
			this.departmentName = ConstantUtils.getDeptNamesByIds(departmentId);
		}
	}

	public String getReportId() {
		return reportId;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public Object[] getWorkEfforts() {
		return workEfforts;
	}

	public void setWorkEfforts(Object[] workEfforts) {
		this.workEfforts = workEfforts;
	}
}
