package com.dream.res.vo;

/**
 * <pre>
 * Description: one row of the resource (effort) table: a user, his department, his task count and his effort of each day
 * </pre>
 */
public class ResourceVO {

	private String deptId;
	private String deptName;
	private String userId;
	private String userName;
	/** number of tasks of the user in the period */
	private Integer taskCount;
	/** hours of each day of the period, in the order of the date header */
	private Object[] dayEfforts;

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(Integer taskCount) {
		this.taskCount = taskCount;
	}

	public Object[] getDayEfforts() {
		return dayEfforts;
	}

	public void setDayEfforts(Object[] dayEfforts) {
		this.dayEfforts = dayEfforts;
	}
}
