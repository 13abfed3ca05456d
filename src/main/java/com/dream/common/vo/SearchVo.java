package com.dream.common.vo;

import java.util.Date;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

import com.dream.common.utils.DateUtils;

/**
 * <pre>
 * Description: the parameters of a list or search page (paging, view, filters, owner record)
 * </pre>
 */
public class SearchVo {

	/** page asked for */
	private Integer targetPage;
	/** rows per page */
	private Integer pageSize;
	/** the signed-in user */
	private String loginUserId;
	/** record the list belongs to */
	private String objectId;
	/** object type of that record */
	private String objectType;
	/** model (object type) whose rows are listed */
	private String module;
	/** what the list is for (tab, relation, scope ...) */
	private String queryObject;
	/** saved list view */
	private String viewId;
	/** the columns shown, comma separated */
	private String view;
	/** search text on names */
	private String name;
	/** the filter bar's conditions */
	private String filterConditions;
	/** extra condition of a report */
	private String condition;
	private String orderBy;
	/** asc or desc */
	private String orderByType;
	/** date scope of the task lists */
	private String dateType;
	/** first day shown by date views */
	private Date curDate;
	private String deptId;
	private String projectId;
	private String planId;
	/** field group of the field list */
	private String type;
	/** 'Y' when the list is shown in a pop-up */
	private String isOpenWindow;
	/** 'Y' when the list is read only */
	private String isRead;
	/** rows are read for an export */
	private boolean export;
	/** rows are read for a report */
	private boolean report;
	/** attachments may be changed */
	private boolean canUpdateFile;

	public SearchVo() {
	}

	/** reads the parameters of the request, by their names */
	public SearchVo(Map<String, Object> params) {
		this.targetPage = MapUtils.getInteger(params, "targetPage");
		this.pageSize = MapUtils.getInteger(params, "pageSize");
		this.loginUserId = MapUtils.getString(params, "loginUserId");
		this.objectId = MapUtils.getString(params, "objectId");
		this.objectType = MapUtils.getString(params, "objectType");
		this.module = MapUtils.getString(params, "module");
		this.queryObject = MapUtils.getString(params, "queryObject");
		this.viewId = MapUtils.getString(params, "viewId");
		this.view = MapUtils.getString(params, "view");
		this.name = MapUtils.getString(params, "name");
		this.filterConditions = MapUtils.getString(params, "filterConditions");
		this.condition = MapUtils.getString(params, "condition");
		this.orderBy = MapUtils.getString(params, "orderBy");
		this.orderByType = MapUtils.getString(params, "orderByType");
		this.dateType = MapUtils.getString(params, "dateType");
		this.curDate = DateUtils.getDate(MapUtils.getString(params, "curDate"));
		this.deptId = MapUtils.getString(params, "deptId");
		this.projectId = MapUtils.getString(params, "projectId");
		this.planId = MapUtils.getString(params, "planId");
		this.type = MapUtils.getString(params, "type");
		this.isOpenWindow = MapUtils.getString(params, "isOpenWindow");
		this.isRead = MapUtils.getString(params, "isRead");
		this.export = MapUtils.getBooleanValue(params, "export");
		this.report = MapUtils.getBooleanValue(params, "report");
		this.canUpdateFile = MapUtils.getBooleanValue(params, "canUpdateFile");
	}

	public Integer getTargetPage() {
		return targetPage;
	}

	public void setTargetPage(Integer targetPage) {
		this.targetPage = targetPage;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getQueryObject() {
		return queryObject;
	}

	public void setQueryObject(String queryObject) {
		this.queryObject = queryObject;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilterConditions() {
		return filterConditions;
	}

	public void setFilterConditions(String filterConditions) {
		this.filterConditions = filterConditions;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderByType() {
		return orderByType;
	}

	public void setOrderByType(String orderByType) {
		this.orderByType = orderByType;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public Date getCurDate() {
		return curDate;
	}

	public void setCurDate(Date curDate) {
		this.curDate = curDate;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsOpenWindow() {
		return isOpenWindow;
	}

	public void setIsOpenWindow(String isOpenWindow) {
		this.isOpenWindow = isOpenWindow;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public boolean isCanUpdateFile() {
		return canUpdateFile;
	}

	public void setCanUpdateFile(boolean canUpdateFile) {
		this.canUpdateFile = canUpdateFile;
	}
}
