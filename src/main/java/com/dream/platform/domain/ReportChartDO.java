/*
 * Holds one report chart setting as a JPA entity on sys_reportchart. Rows form a tree through
 * parentId: a row whose chartType is catalog groups the charts under it. The transient fields
 * carry page data, such as the children of a catalog row, and are not stored. scope and isUsePjt
 * decide where a chart is shown, and pjtOrderNum orders the project overview apart from orderNum.
 */
package com.dream.platform.domain;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a report chart of an object type; a 'catalog' row groups the charts of one type on the project overview
 * </pre>
 */
@Entity
@Table(name = "sys_reportchart")
public class ReportChartDO {

	/** scope letter of the charts shown above an object list (P: project overview) */
	public static final String REPORT_SCOPE_LIST = "L";
	/** chart types whose data is grouped by a second field */
	public static final String REPORT_TYPE_NEED_GROUP = "groupBar,stackBar";

	/**
	 * No generator is declared, so the id must be assigned before the chart is saved.
	 */
	@Id
	private String id;
	private String name;
	private String simpleName;
	/**
	 * The object type whose records the chart draws; its charts sit under one catalog row on the
	 * project overview.
	 */
	private String objectType;
	/** catalog, or the chart drawn */
	private String chartType;
	/** RN: running */
	private String status;
	/** letters of the places shown: L list, P project overview */
	private String scope;
	/** Y: catalog row of the project overview */
	private String isUsePjt = "N";
	/**
	 * Links a chart to its catalog row; childList is the transient side of the same link, so code
	 * reading the rows has to fill it and JPA never loads it.
	 */
	private String parentId;
	private Integer orderNum;
	/** order on the project overview */
	private Integer pjtOrderNum;
	private String pjtStatus;
	private String width;
	private String height;
	/**
	 * dataFieldId and categoryFieldId name the fields the chart takes its values and categories
	 * from; a chart type listed in REPORT_TYPE_NEED_GROUP also groups by a second field.
	 */
	private String dataFieldId;
	private String categoryFieldId;
	private String remark;
	/**
	 * Defaults to Y, so a newly built chart counts as valid until set otherwise, just as isUsePjt
	 * starts at N.
	 */
	private String isValid = "Y";
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/**
	 * preId and preName are page helpers and are not stored.
	 */
	@Transient
	private String preId;
	@Transient
	private String preName;
	/**
	 * Set for pages only; it is kept apart from the stored chartType.
	 */
	@Transient
	private String reportType;
	/**
	 * Not stored, so it is null on a loaded row until filled.
	 */
	@Transient
	private List<ReportChartDO> childList;
	/**
	 * firstChildId and firstChildName give one child of a catalog row for pages; neither is
	 * stored.
	 */
	@Transient
	private String firstChildId;
	@Transient
	private String firstChildName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getChartType() {
		return chartType;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getIsUsePjt() {
		return isUsePjt;
	}

	public void setIsUsePjt(String isUsePjt) {
		this.isUsePjt = isUsePjt;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public Integer getPjtOrderNum() {
		return pjtOrderNum;
	}

	public void setPjtOrderNum(Integer pjtOrderNum) {
		this.pjtOrderNum = pjtOrderNum;
	}

	public String getPjtStatus() {
		return pjtStatus;
	}

	public void setPjtStatus(String pjtStatus) {
		this.pjtStatus = pjtStatus;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDataFieldId() {
		return dataFieldId;
	}

	public void setDataFieldId(String dataFieldId) {
		this.dataFieldId = dataFieldId;
	}

	public String getCategoryFieldId() {
		return categoryFieldId;
	}

	public void setCategoryFieldId(String categoryFieldId) {
		this.categoryFieldId = categoryFieldId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getModifyId() {
		return modifyId;
	}

	public void setModifyId(String modifyId) {
		this.modifyId = modifyId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getPreId() {
		return preId;
	}

	public void setPreId(String preId) {
		this.preId = preId;
	}

	public String getPreName() {
		return preName;
	}

	public void setPreName(String preName) {
		this.preName = preName;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public List<ReportChartDO> getChildList() {
		return childList;
	}

	public void setChildList(List<ReportChartDO> childList) {
		this.childList = childList;
	}

	public String getFirstChildId() {
		return firstChildId;
	}

	public void setFirstChildId(String firstChildId) {
		this.firstChildId = firstChildId;
	}

	public String getFirstChildName() {
		return firstChildName;
	}

	public void setFirstChildName(String firstChildName) {
		this.firstChildName = firstChildName;
	}
}
