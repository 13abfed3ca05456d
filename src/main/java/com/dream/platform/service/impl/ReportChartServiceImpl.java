/*
 * Stores, orders and reads report chart records through hqlDao, and shapes them for select lists,
 * the project overview and chart rendering. The lookup methods load a record and fill in its
 * predecessor by walking the orderNum or pjtOrderNum sequence. saveOrUpdate recomputes orderNum,
 * keeps the fields that the overview manages, and links each record to a catalog record of its
 * object type, creating that catalog when none exists. updatePjtOverview inserts a record into the
 * pjtOrderNum sequence by shifting the records that follow it. getReportOverviewList builds the
 * catalog-plus-children tree that getReportOverview and the predecessor lists rely on.
 */
package com.dream.platform.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.PageUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.vo.SearchVo;
import com.dream.field.domain.FieldDO;
import com.dream.platform.domain.ReportChartDO;
import com.dream.platform.service.ReportChartService;
import com.dream.platform.util.ReportUtil;
import com.dream.workflow.domain.WorkflowDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Most read methods catch any exception, log it and return whatever they had built so far.
 * saveOrUpdate and getChartData declare their exceptions instead.
 */
@Service
public class ReportChartServiceImpl implements ReportChartService {

	@Autowired
	private HqlDao hqlDao;
	
	/**
	 * Loads the record, and when orderNum > 0 finds its nearest valid predecessor with the same
	 * objectType and parentId. Each filter is added only when that field is non-empty. The
	 * predecessor's id and name are copied into preId and preName.
	 */
	@Override
	public ReportChartDO get(String id) {
		ReportChartDO reportChart = null;
		try {
			reportChart = (ReportChartDO)hqlDao.getObject(ReportChartDO.class, id);
			if(reportChart.getOrderNum() > 0) {
				List<Object> paramList = new ArrayList<Object>();
				StringBuffer sb = new StringBuffer();
				sb.append("from ReportChartDO where isValid = 'Y' and orderNum < ?");
				paramList.add(reportChart.getOrderNum());
				if(StringUtils.isNotEmpty(reportChart.getObjectType())) {
					sb.append(" and objectType = ?");
					paramList.add(reportChart.getObjectType());
				}
				if(StringUtils.isNotEmpty(reportChart.getParentId())) {
					sb.append(" and parentId = ?");
					paramList.add(reportChart.getParentId());
				}
				// The sort is ascending, so getLastObjectByHql yields the highest orderNum below
				// the current one. Example: the current record is 5 and the candidates are 2 and
				// 4, so 4 is chosen.
				sb.append(" order by orderNum ");
				ReportChartDO preReportChart = (ReportChartDO)hqlDao.getLastObjectByHql(sb.toString(), paramList.toArray());
				if(preReportChart != null) {
					reportChart.setPreId(preReportChart.getId());
					reportChart.setPreName(preReportChart.getName());
				}
			}
		} catch (Exception e) {
			// The exception is not rethrown, so the caller gets null or a partly filled object.
			LoggerUtils.error(ReportChartServiceImpl.class, e);
		}
		return reportChart;
	}
	
	/**
	 * Works like get but on the project overview sequence pjtOrderNum. It also defaults the size
	 * fields and sets reportType for the page.
	 */
	@Override
	public ReportChartDO getReportOverview(String id) {
		ReportChartDO reportChart = null;
		try {
			reportChart = (ReportChartDO)hqlDao.getObject(ReportChartDO.class, id);
			if(reportChart.getPjtOrderNum() > 0) {
				List<Object> paramList = new ArrayList<Object>();
				StringBuffer sb = new StringBuffer();
				sb.append("from ReportChartDO where isValid = 'Y' and pjtOrderNum < ?");
				paramList.add(reportChart.getPjtOrderNum());
				if(StringUtils.isNotEmpty(reportChart.getParentId())) {
					sb.append(" and parentId = ?");
					paramList.add(reportChart.getParentId());
				} else {
					// A record without a parent is compared only with other catalog records, those
					// with isUsePjt = Y.
					sb.append(" and isUsePjt = ?");
					paramList.add(Constant.VALID_Y);
				}	
				sb.append(" order by pjtOrderNum ");
				
				ReportChartDO preReportChart = (ReportChartDO)hqlDao.getLastObjectByHql(sb.toString(), paramList.toArray());
				if(preReportChart != null) {
					reportChart.setPreId(preReportChart.getId());
					reportChart.setPreName(preReportChart.getName());
				}
			}
			
			// An empty width or height becomes "1", the same default used when a catalog is
			// created and when the overview list is built.
			if(StringUtils.isEmpty(reportChart.getWidth())) {
				reportChart.setWidth("1");
			}
			if(StringUtils.isEmpty(reportChart.getHeight())) {
				reportChart.setHeight("1");
			}
			reportChart.setReportType(getReportTypeById(reportChart.getId()));
		} catch (Exception e) {
			LoggerUtils.error(ReportChartServiceImpl.class, e);
		}
		return reportChart;
	}

	/**
	 * Offers as predecessor choices every valid record whose scope contains P, excluding the
	 * record itself, within the same parent. A record without a parent sees the other parentless
	 * records. The entry equal to selectedId is marked checked.
	 */
	@Override
	public List<Select> getPreReportOverviewList(ReportChartDO reportChart, String selectedId) {
		List<Select> selectList = new ArrayList<Select>();
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from ReportChartDO where isValid = 'Y' and scope like ? and id != ?");
			paramList.add("%P%");
			paramList.add(reportChart.getId());
			if(StringUtils.isNotEmpty(reportChart.getParentId())) {
				sb.append(" and parentId = ?");
				paramList.add(reportChart.getParentId());
			} else {
				// This condition binds no parameter, so paramList stays aligned with the "?"
				// placeholders.
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
			}	
			sb.append(" order by pjtOrderNum ");
			List<ReportChartDO> list = hqlDao.getAllByHql(sb.toString(),  paramList.toArray());
			if(StringUtils.isNotEmpty(list)) {
				Select select = null;
				for(ReportChartDO report : list) {
					select = new Select();
					select.setId(report.getId());
					select.setText(report.getName());
					if(select.getId().equals(selectedId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(ReportChartServiceImpl.class, e);
		}
		return selectList;
	}

	@Override
	public List<Select> getPreReportChartList(String objectType, String selectedId, String isUserPjt, String curPeportId) {
		List<Select> selectList = new ArrayList<Select>();
		try {
			// Status and scope are passed as null, so only the objectType and isUsePjt filters
			// apply.
			List<ReportChartDO> list = getReportChartList(objectType, null, null, isUserPjt);
			if(StringUtils.isNotEmpty(list)) {
				Select select = null;
				for(ReportChartDO report : list) {
					select = new Select();
					// Skips the record being edited so it cannot be chosen as its own predecessor.
					// The Select already created is simply dropped.
					if( StringUtils.isEquals(report.getId(), curPeportId) ) continue;
					select.setId(report.getId());
					select.setText(report.getName());
					if(select.getId().equals(selectedId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(ReportChartServiceImpl.class, e);
		}
		return selectList;
	}	
	
	/**
	 * Appends one "?" and one parameter for each non-empty filter, so the two stay in step. A
	 * scope of "P" becomes like "%P%".
	 */
	@Override
	public List<ReportChartDO> getReportChartList(String objectType, String status, String scope, String isUsePjt) {
		StringBuffer sb = new StringBuffer();
		List<Object> paramList = new ArrayList<Object>();
		sb.append("from ReportChartDO where isValid = 'Y' and objectType = ?");
		paramList.add(objectType);
		if(StringUtils.isNotEmpty(status)) {
			sb.append(" and status = ?");
			paramList.add("RN");
		}
		if(StringUtils.isNotEmpty(scope)) {
			sb.append(" and scope like ?");
			paramList.add("%"+scope+"%");
		}			
		if(StringUtils.isNotEmpty(isUsePjt)) {
			sb.append(" and isUsePjt  = ?");
			paramList.add(isUsePjt);
		} else {
			// With no isUsePjt argument, catalog records are excluded by the fixed 'N'.
			sb.append(" and isUsePjt  = 'N'");
		}
		sb.append(" order by orderNum");
		List<ReportChartDO> list = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
		return list;
	}

	/**
	 * Persists a report chart and keeps its parent catalog's scope consistent with it. Callers
	 * must supply objectType, and preId when a position is wanted.
	 */
	@Override
	public void saveOrUpdate(ReportChartDO report) throws SQLException {
		String userId = ShiroUtils.getUserId();
		ReportChartDO oldReportChart = null;
		Date curDate = new Date();
		String curUserId = ShiroUtils.getUserId();
		// orderNum is recomputed from the chosen predecessor on every save, whether the record is
		// new or existing.
		report.setOrderNum(ConstantUtils.getOrderNumByType("REPORT_CHART", report.getPreId(), report.getObjectType(), null));
		if(StringUtils.isNotEmpty(report.getId())) {
			// For an existing record, creator, parent and all project overview fields come from
			// the stored copy. These values cannot be changed here; updatePjtOverview writes the
			// overview ones.
			oldReportChart = get(report.getId());
			report.setCreatorId(oldReportChart.getCreatorId());
			report.setCreatedTime(oldReportChart.getCreatedTime());
			report.setParentId(oldReportChart.getParentId());
			report.setPjtOrderNum(oldReportChart.getPjtOrderNum());
			report.setPjtStatus(oldReportChart.getPjtStatus());
			report.setIsUsePjt(oldReportChart.getIsUsePjt());
			report.setWidth(oldReportChart.getWidth());
			report.setHeight(oldReportChart.getHeight());
		} else {
			report.setId(ConstantUtils.getID());
			report.setCreatorId(curUserId);
			report.setCreatedTime(curDate);
			// A new record starts with the same position and status on the overview as in its own
			// list.
			report.setPjtOrderNum(report.getOrderNum());
			report.setPjtStatus(report.getStatus());
		}
		report.setModifyId(userId);
		report.setModifyTime(curDate);
		
		ReportChartDO parentReportChart = null;
		// A parentless non-PJT record reuses the catalog of its objectType. If none is found, or
		// the type is PJT, a new catalog is created from the workflow's simpleName, falling back
		// to its name.
		if(StringUtils.isEmpty(report.getParentId())) {
			//将多个统计图按类型归类到上级目录（不归类到项目分类）
			if(!"PJT".equals(report.getObjectType())) {
				parentReportChart = (ReportChartDO)hqlDao.getObjectByHql("from ReportChartDO where objectType = ? and isUsePjt = 'Y'", report.getObjectType());
			}
			if(parentReportChart == null) {
				WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(report.getObjectType());
				String simpleName = "";
				if(StringUtils.isNotEmpty(workflow.getSimpleName())) {
					simpleName = workflow.getSimpleName();
				} else {
					simpleName = workflow.getName();
				}
				parentReportChart = new ReportChartDO();
				parentReportChart.setId(ConstantUtils.getID());
				parentReportChart.setName(simpleName);
				parentReportChart.setSimpleName(simpleName);
				parentReportChart.setObjectType(report.getObjectType());
				parentReportChart.setChartType("catalog");
				parentReportChart.setStatus("RN");
				parentReportChart.setPjtStatus("RN");
				parentReportChart.setIsUsePjt(Constant.VALID_Y);
				parentReportChart.setWidth("1");
				parentReportChart.setHeight("1");
				// The new catalog goes after the highest orderNum among catalog records. Example:
				// a max of 7 gives pjtOrderNum 8; no catalogs gives 1.
				Integer maxOrderNum = (Integer) hqlDao.getObjectByHql("select max(orderNum) from ReportChartDO where isValid = 'Y' and isUsePjt = 'Y'");
				if(maxOrderNum != null) {
					parentReportChart.setPjtOrderNum(maxOrderNum + 1);
				} else {
					parentReportChart.setPjtOrderNum(1);
				}
				hqlDao.saveObject(parentReportChart);
			}
			// A created or reused catalog becomes the parent, so the next save of this record
			// takes the else branch.
			report.setParentId(parentReportChart.getId());
		} else {
			parentReportChart = (ReportChartDO)hqlDao.getObject(ReportChartDO.class, report.getParentId());
		}
		// Saved before the scope check so the following query sees this record's current scope.
		hqlDao.saveOrUpdateObject(report);	
		
		if(parentReportChart != null) {
			// The parent's scope is "P" if this report or any non-catalog record of the same
			// objectType has P in its scope, otherwise empty. This lets the catalog show on the
			// overview only while it has an overview child.
			if(StringUtils.isNotEmpty(report.getScope()) && report.getScope().indexOf("P") >= 0) { 
				parentReportChart.setScope("P");
			} else {
				ReportChartDO reportChart = (ReportChartDO)hqlDao.getObjectByHql("from ReportChartDO where objectType = ? and isUsePjt != 'Y' and scope like '%P%'", report.getObjectType());
				if(reportChart != null) {
					parentReportChart.setScope("P");
				} else {
					parentReportChart.setScope("");
				}
			}
			hqlDao.updateObject(parentReportChart);
		}
		
	}

	@Override
	public void remove(String ids) {
		if(StringUtils.isEmpty(ids)) {
			return;
		}
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		for(String id : ids.split(",")) {
			String trimmedId = id.trim();
			if(trimmedId.isEmpty()) {
				continue;
			}
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append("?");
			paramList.add(trimmedId);
		}
		if(paramList.isEmpty()) {
			return;
		}
		hqlDao.executeByHql("delete from ReportChartDO where id in(" + sb.toString() +")", paramList.toArray());
	}
	
	@Override
	public String getChartData(String reportId, String viewId, String userId) throws Exception {
		ReportChartDO reportChart = (ReportChartDO)hqlDao.getObject(ReportChartDO.class, reportId);
		if(reportChart == null  || StringUtils.isEmpty(reportChart.getDataFieldId()) ) {
			return "";
		}
		String objectType = reportChart.getObjectType();
		if(StringUtils.isEmpty(viewId)) {
			String[] view = PageUtils.getViewTypeAndIdByUserId(objectType, userId);
			// When no view is given, the second element returned for the user's object type is
			// used as viewId.
			viewId = view[1];
		}
		StringBuffer sb = new StringBuffer();
		sb.append("select t.id");
		FieldDO dataField = ConstantUtils.getFieldByIdFromCache(reportChart.getDataFieldId(), objectType);
		if(dataField != null) {
			// Columns with the custom or common field prefix are read from the extension table
			// alias te, all others from the main table alias t.
			if(dataField.getColName().startsWith(FieldDO.CUSTOM_FIELD_PREFIX) || dataField.getColName().startsWith(FieldDO.COMMON_FIELD_PREFIX) ) {
				sb.append(", te." + dataField.getColName());
			} else {
				sb.append(", t." + dataField.getColName());
			}
		}
		FieldDO categroyField = ConstantUtils.getFieldByIdFromCache(reportChart.getCategoryFieldId(), objectType);
		if(categroyField != null) {
			if(categroyField.getColName().startsWith(FieldDO.CUSTOM_FIELD_PREFIX) || categroyField.getColName().startsWith(FieldDO.COMMON_FIELD_PREFIX) ) {
				sb.append(", te." + categroyField.getColName());
			} else {
				sb.append(", t." + categroyField.getColName());
			}
		}		
		sb.append(" from " + StringUtils.getTableNameByType(objectType) + " t, " + StringUtils.getExtTableNameByType(objectType) + " te");
		sb.append(" where t.id = te.objectId ");
		
		List<Object> paramsList = new ArrayList<Object>();
		SearchVo vo = new SearchVo();
		vo.setObjectType(objectType);
		vo.setViewId(viewId);
		vo.setModule(objectType);
		vo.setLoginUserId(userId);
		// The filter for the chosen view and user is appended, and its parameters are collected in
		// paramsList.
		sb.append(ViewUtils.splicingFilterCondition(vo, paramsList));
	
		ReportUtil report = new ReportUtil(reportChart.getDataFieldId(), reportChart.getCategoryFieldId(), objectType, reportChart.getChartType(), vo);
		return report.formatChartDataToString(report.getChartData(userId, true)).toString();
	}

	@Override
	public void updatePjtOverview(ReportChartDO report) {
		List<Object> params = new ArrayList<Object>();
		Integer orderNum = 1;
		StringBuffer sb = new StringBuffer("update ReportChartDO set pjtOrderNum = pjtOrderNum + 1 where isValid = 'Y'");
		if(StringUtils.isNotEmpty(report.getPreId())) {
			Integer preOrderNum = hqlDao.getTotalCountByHql("select pjtOrderNum from ReportChartDO where id = ?", report.getPreId());
			// A predecessor without a value counts as 0, so the record lands at position 1.
			if(StringUtils.isEmpty(preOrderNum)) {
				preOrderNum = 0;
			}
			orderNum = preOrderNum + 1;
			sb.append(" and pjtOrderNum > ?"); 
			params.add(preOrderNum);
		}
		// orderNum only carries the new pjtOrderNum into the final update; orderNum itself is not
		// written there.
		report.setOrderNum(orderNum);
		
		sb.append(" and scope like ?");
		params.add("%P%");
		if(StringUtils.isNotEmpty(report.getParentId())) {
			sb.append(" and parentId = ?");
			params.add(report.getParentId());
		} else {
			// For a parentless record, a changed pjtStatus is also applied to every child whose
			// parentId is this record's id.
			ReportChartDO oldReportChart = (ReportChartDO)hqlDao.getObject(ReportChartDO.class, report.getId());
			if( StringUtils.isNotEquals(report.getPjtStatus(), oldReportChart.getPjtStatus()) ) {
				hqlDao.executeByHql("update ReportChartDO set pjtStatus = ? where parentId = ?", report.getPjtStatus(), report.getId());
			}
		}
		// The shift may also bump this record's own row, but the following update sets its final
		// pjtOrderNum.
		hqlDao.executeByHql(sb.toString(), params.toArray());
		hqlDao.executeByHql("update ReportChartDO set name = ?, simpleName = ?, pjtOrderNum = ?, pjtStatus = ?, " +
				"remark = ?, width = ?, height = ? where id = ?", 
				report.getName(), report.getSimpleName(), report.getOrderNum(), report.getPjtStatus(), report.getRemark(),
				report.getWidth(), report.getHeight(), report.getId());
	}

	@Override
	public List<ReportChartDO> getReportOverviewList() {
		List<ReportChartDO> allReportChartList = hqlDao.getAllByHql("from ReportChartDO where isValid = 'Y' and pjtStatus = 'RN' and scope like ? order by pjtOrderNum", 
				new Object[]{"%P%"});
		List<ReportChartDO> reportChartList = new ArrayList<ReportChartDO>();
		for(ReportChartDO reportChart : allReportChartList) {
			if(StringUtils.isEmpty(reportChart.getSimpleName())) {
				reportChart.setSimpleName(reportChart.getName());
			}
			if(StringUtils.isEmpty(reportChart.getWidth())) {
				reportChart.setWidth("1");
			}
			if(StringUtils.isEmpty(reportChart.getHeight())) {
				reportChart.setHeight("1");
			}
			if(StringUtils.isEmpty(reportChart.getParentId()) && Constant.VALID_Y.equals(reportChart.getIsUsePjt()) ) {
				reportChartList.add(reportChart);
			}
		}	
		
		// Children are matched by scanning the full list for each top-level record, so each child
		// keeps the query's pjtOrderNum order.
		List<ReportChartDO> childList = null;
		for(ReportChartDO reportChart : reportChartList) {
			childList = new ArrayList<ReportChartDO>();
			for(ReportChartDO childReport : allReportChartList) {
				if(reportChart.getId().equals(childReport.getParentId())) {
					childList.add(childReport);
				}
			}
			reportChart.setChildList(childList);
			if(StringUtils.isNotEmpty(childList)) {
				// The first child is the one with the lowest pjtOrderNum. Its simpleName has
				// already been defaulted to its name above.
				reportChart.setFirstChildId(childList.get(0).getId());
				reportChart.setFirstChildName(childList.get(0).getSimpleName());
			}
		}	
		return reportChartList;
	}
	
	/**
	 * Two fixed record ids map to MST and BURNDOWN, and every other id maps to OTHER.
	 * getReportOverview uses it to pick how the overview item is shown.
	 */
	public String getReportTypeById(String id) {
		String reportType = "";
		if("pjt68397-293e-4e16-ab24-52b8apjt0002".equals(id)) {
			reportType = "MST";
		} else if("pjt68397-293e-4e16-ab24-52b8apjt0003".equals(id)) {
			reportType = "BURNDOWN";
		} else {
			reportType = "OTHER";
		}
		return reportType;
	}

}
