/*
 * Builds a weekly or monthly work-report grid for a page of users, and also serves task lists and
 * report text updates. getWorkReportData picks user ids allowed by the login user's data scope and
 * the search filters. getWorkReportList then loads or creates one report per user for the period.
 * initWorkReportEfforts, through getWorkReportEfforts and setUserEfforts, fills a per-day array of
 * confirmed workload for each user. Those arrays become HTML cells in the returned JSON. The two
 * task-list methods rewrite query rows in place for display, with rows the user owns first, and
 * saveWeeklyOrMonthly updates the question and summary of an existing report.
 */
package com.dream.res.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.res.domain.MonthlyDO;
import com.dream.res.domain.WeeklyDO;
import com.dream.res.domain.WorkReportDO;
import com.dream.res.service.WorkReportService;
import com.dream.res.vo.WorkReportVO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.UserDO;
import com.dream.task.domain.TskDO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.JavaScriptUtils;

/**
 * 日志Service
 *
 */
@Service
public class WorkReportServiceImpl implements WorkReportService {

	/**
	 * Every query and save in this service goes through this DAO.
	 */
	@Autowired
	private HqlDao hqlDao;

	/**
	 * Returns a JSON object with the rendered rows, the total user count and a success status. On
	 * any exception it prints the stack trace and returns null instead of throwing.
	 */
	@Override
	public JSONObject getWorkReportData(SearchVo vo) {
		try {
			List<WorkReportVO> workReportList = new ArrayList<WorkReportVO>();
			UserDO curUser = ConstantUtils.getUserById(vo.getLoginUserId());
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("select t.id from UserDO t where t.isValid = 'Y' and t.isWorkLog = 'Y' and t.username != 'admin'");
			// An empty data scope is treated like the self scope, so only the login user's id
			// matches. A scope that is neither self nor all is read as a list of ids. The all
			// scope adds no user condition.
			if (RoleDO.DATASCOPE_SELFS.equals(curUser.getDataScope()) || StringUtils.isEmpty(curUser.getDataScope())) {
				sb.append(" and t.id = ?");
				paramList.add(curUser.getId());
			} else if (!RoleDO.DATASCOPE_ALL.equals(curUser.getDataScope())) {
				sb.append(" and t.id in(" + StringUtils.formatIds(curUser.getDataScope()) + ")");
			}
			String filterConditionSql = ViewUtils.splicingFilterCondition(vo, paramList);
			sb.append(filterConditionSql);
			// The count uses the same HQL and parameters as the paged query. When it is zero, the
			// paged query is skipped and the result has an empty data array with totals 0.
			String countHql = ViewUtils.createCountHql(sb.toString());
			Integer totalCount = hqlDao.getTotalCountByHql(countHql, paramList.toArray());
			JSONArray jsonArray = new JSONArray();
			if (totalCount > 0) {
				List<String> userIdList = hqlDao.getAllByHql(sb.toString(), vo.getTargetPage(), vo.getPageSize(),
						paramList.toArray());
				if (StringUtils.isNotEmpty(userIdList)) {
					// On an unfiltered first page, the login user's id is appended so their own
					// report is always shown. If that id is already in the page it appears twice;
					// getWorkReportList tolerates this, because the IN query ignores duplicates
					// and its creation loop skips ids it has already handled.
					if (vo.getTargetPage() == 1 && StringUtils.isEmpty(vo.getFilterConditions())
							&& StringUtils.isEmpty(vo.getName())) {
						userIdList.add(vo.getLoginUserId());
					}
					String userIds = StringUtils.getStringFromList(userIdList, ",");
					workReportList = getWorkReportList(vo, userIds, vo.getCurDate());
				}
				// initWorkReportEfforts fills the work-effort arrays on the VO objects themselves,
				// so its return value is not needed. With an empty report list it returns at once.
				String type = vo.getModule();
				initWorkReportEfforts(workReportList, userIdList, type, vo);
				if (StringUtils.isNotEmpty(workReportList)) {
					JSONObject json = null;
					Object[] workEfforts = null;
					for (WorkReportVO workReport : workReportList) {
						workEfforts = workReport.getWorkEfforts();
						json = new JSONObject();
						json.put("id", workReport.getReportId());
						// The module type sits inside a JavaScript string inside an HTML
						// attribute, so it is JavaScript-escaped first and then HTML-encoded. The
						// display name is only HTML-encoded.
						json.put("name", "<div class='pl5'><a onclick='openEntity(\"" + StringUtils.enCodeHtml(JavaScriptUtils.javaScriptEscape(type)) + "\", \""
								+ workReport.getReportId() + "\")' id='" + workReport.getReportId() + "'>"
								+ StringUtils.enCodeHtml(workReport.getName()) + "</a></div>");
						json.put("deptId", "<div class='pl5'><a onclick='openEntity(\"DEPT\", \""
								+ workReport.getDepartmentId() + "\")'>" + StringUtils.enCodeHtml(workReport.getDepartmentName()) + "</a></div>");
						// Monthly rows use keys "1" to "n", one per array slot, so slot 0 becomes
						// key "1". Weekly rows map the seven slots in order to mon through sun,
						// which relies on the weekly array always having exactly seven entries.
						if ("MONTHLY".equals(type)) {
							for (int i = 0; i < workEfforts.length; i++) {
								json.put((i + 1) + "", workEfforts[i]);
							}
						} else {
							json.put("mon", workEfforts[0]);
							json.put("tue", workEfforts[1]);
							json.put("wed", workEfforts[2]);
							json.put("thur", workEfforts[3]);
							json.put("fri", workEfforts[4]);
							json.put("sat", workEfforts[5]);
							json.put("sun", workEfforts[6]);
						}
						jsonArray.addItem(json);
					}
				}
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(Constant.DATA, jsonArray);
			jsonObject.put(Constant.TOTALS, totalCount);
			jsonObject.put("status", "success");
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns one VO per requested user who keeps a work log, with the login user's report moved
	 * to index 0. Reports that are missing are created blank and saved as a side effect. The
	 * remaining rows are ordered by department and then by newest modify time.
	 */
	private List<WorkReportVO> getWorkReportList(SearchVo vo, String userIds, Date startDate) {
		List<WorkReportVO> workReportVOList = new ArrayList<WorkReportVO>();
		String type = vo.getModule();
		StringBuffer sb = new StringBuffer();
		sb.append("select w from " + (StringUtils.isEquals("WEEKLY", type) ? "WeeklyDO" : "MonthlyDO") + " w, UserDO u where w.userId = u.id and w.isValid = 'Y' and w.startDate >= ? and w.startDate < ?");
		sb.append(" and u.isValid = 'Y' and u.username != 'admin' and w.userId in(" + StringUtils.formatIds(userIds) + ")");
		sb.append(" order by u.deptId, w.modifyTime desc");
		// The date window runs from startDate up to, but not including, one day later. So only
		// reports whose start date falls on that single day match.
		List<WorkReportDO> workRpList = hqlDao.getAllByHql(sb.toString(),
				new Object[] { startDate, DateUtils.getAddDayDate(startDate, 1) });
		List<WorkReportVO> workReportList = new ArrayList<WorkReportVO>();
		List<String> notExistUserIdList = new ArrayList<String>();
		WorkReportVO curWorkReport = null;
		if (StringUtils.isNotEmpty(workRpList)) {
			List<String> existsUserIdList = new ArrayList<String>();
			for (WorkReportDO workReport : workRpList) {
				existsUserIdList.add(workReport.getUserId());
				// The login user's report is held apart here so that it can be inserted at the
				// front after the other rows are added.
				if (!StringUtils.isEquals(vo.getLoginUserId(), workReport.getUserId())) {
					workReportList.add(new WorkReportVO(workReport, type));
				} else {
					curWorkReport = new WorkReportVO(workReport, type);
				}
			}
			// Each requested id with no matching report is collected so a blank report can be
			// created for it. If no report matched at all, every requested id is collected.
			List<String> userIdList = StringUtils.getListFromString(userIds, ",");
			for (String userId : userIdList) {
				if (!existsUserIdList.contains(userId)) {
					notExistUserIdList.add(userId);
				}
			}
		} else {
			notExistUserIdList.addAll(StringUtils.getListFromString(userIds, ","));
		}
		// A blank report is created only when the user exists and is flagged for work logs. Weekly
		// reports end on the last day of the week and monthly reports on the last day of the
		// month. existsIdList stops the duplicated login id from producing two reports.
		if (StringUtils.isNotEmpty(notExistUserIdList)) {
			List<WorkReportDO> newWeeklyList = new ArrayList<WorkReportDO>();
			List<String> existsIdList = new ArrayList<String>();
			for (String userId : notExistUserIdList) {
				if (!existsIdList.contains(userId)) {
					UserDO user = ConstantUtils.getUserById(userId);
					if (user != null) {
						if (Constant.VALID_Y.equals(user.getIsWorkLog())) {
							existsIdList.add(userId);
							WorkReportDO workReport = null;
							if (StringUtils.isEquals("WEEKLY", type)) {
								Date endDate = DateUtils.getLastDayOfWeek(startDate);
								workReport = new WeeklyDO(userId, startDate, endDate, "", "");
							} else {
								Date endDate = DateUtils.getLastDayOfMonth(startDate);
								workReport = new MonthlyDO(userId, startDate, endDate, "", "");
							}
							newWeeklyList.add(workReport);
							if (!StringUtils.isEquals(vo.getLoginUserId(), workReport.getUserId())) {
								workReportList.add(new WorkReportVO(workReport, type));
							} else {
								curWorkReport = new WorkReportVO(workReport, type);
							}
						}
					}
				}
			}
			// The new reports are saved in one batch. This happens even when no user qualified and
			// the list is empty.
			hqlDao.saveObjectList(newWeeklyList);
		}
		if (curWorkReport != null) {
			workReportList.add(0, curWorkReport);
		}
		return workReportList;
	}

	/**
	 * Gives each report VO an array of allDays+1 cells, where cell i is startDate plus i days.
	 * Each cell holds that day's summed workload, or nothing, wrapped in a div whose class marks a
	 * weekend, today or a weekday.
	 */
	private List<WorkReportVO> initWorkReportEfforts(List<WorkReportVO> list, List<String> userIdList, String type,
			SearchVo vo) {
		if (list == null || list.isEmpty()) {
			return list;
		}
		Object[] effort = null;
		Date startDate = vo.getCurDate();
		List<Object[]> efforts = getWorkReportEfforts(StringUtils.getStringFromList(userIdList, ","), startDate, type);
		Map<Object, Object[]> effortMap = new HashMap<Object, Object[]>();
		int allDays = 0;
		Date endDate = null;
		// allDays is the last cell index, not the number of days. For a week it is fixed at 6,
		// which gives seven cells. For a month it is the day gap from startDate to the last day of
		// that month, so a 30-day month starting on day 1 gives a gap of 29 and 30 cells.
		if (StringUtils.isEquals(type, "MONTHLY")) {
			endDate = DateUtils.getLastDayOfMonth(startDate);
			allDays = DateUtils.getSubDays(startDate, endDate);
		} else {
			allDays = 6;
			endDate = DateUtils.getLastDayOfWeek(startDate);
		}
		// Each row is creatorId, reportDay and summed workload. Rows for the same creator are
		// merged into one shared array.
		for (Object[] i : efforts) {
			if (effortMap.containsKey(i[0])) {
				effort = effortMap.get(i[0]);
			} else {
				effort = new Object[allDays + 1];
			}
			effortMap.put(i[0], setUserEfforts(effort, i, startDate, type, allDays));
		}
		// A user with no daily reports gets a fresh empty array, so every cell still receives its
		// wrapper div.
		for (WorkReportVO l : list) {
			effort = effortMap.get(l.getUserId());
			if (effort == null) {
				effort = new Object[allDays + 1];
			}
			Date tempDate = null;
			Date curDate = new Date();
			for (int i = 0; i <= allDays; i++) {
				tempDate = DateUtils.getAddDayDate(startDate, i);
				// The weekend check runs first, so if today falls on a weekend its cell gets the
				// weekend class, not the current-day class. Empty values render as an empty div.
				if (DateUtils.isWeekend(tempDate, "")) {
					effort[i] = "<div class='weekend'>" + (StringUtils.isNotEmpty(effort[i]) ? effort[i] : "")
							+ "</div>";
				} else if (DateUtils.isEqual(tempDate, curDate)) {
					effort[i] = "<div class='currentday'>" + (StringUtils.isNotEmpty(effort[i]) ? effort[i] : "")
							+ "</div>";
				} else {
					effort[i] = "<div class='weekday'>" + (StringUtils.isNotEmpty(effort[i]) ? effort[i] : "")
							+ "</div>";
				}
			}
			if (effort != null) {
				l.setWorkEfforts(effort);
			}
		}
		return list;
	}

	/**
	 * Sums confirmed workload per creator per day. startDate is cut to its date part so reports
	 * from earlier that same day are not excluded. The upper bound is the day after the period's
	 * last day, so the whole last day is counted.
	 */
	private List<Object[]> getWorkReportEfforts(String userIds, Date startDate, String type) {
		StringBuffer sb = new StringBuffer();
		sb.append("select r.creatorId, r.reportDay, sum(r.confirmWorkload) from TskDayRptDO r where r.creatorId in("
				+ StringUtils.formatIds(userIds) + ")");
		sb.append(" and r.reportDay >= ? and r.reportDay < ? group by r.creatorId, r.reportDay");
		startDate = DateUtils.getYMDDate(startDate);
		Date endDate = null;
		if (StringUtils.isEquals("MONTHLY", type)) {
			endDate = DateUtils.getAddDayDate(DateUtils.getLastDayOfMonth(startDate), 1);
		} else {
			endDate = DateUtils.getAddDayDate(DateUtils.getLastDayOfWeek(startDate), 1);
		}
		return hqlDao.getAllByHql(sb.toString(), new Object[] { startDate, endDate });
	}

	/**
	 * Puts a user's sum into the cell at the day gap between the report day and startDate. For
	 * example, a report three days after startDate with a sum of 7.25 lands in cell 3, formatted
	 * to one decimal place. Gaps beyond allDays, and empty sums, leave the array unchanged.
	 */
	private Object[] setUserEfforts(Object[] effort, Object[] info, Date startDate, String type, int allDays) {
		Date cDate = (Date) info[1];
		int subDay = Math.abs(DateUtils.getSubDays(cDate, startDate));
		if (subDay >= 0 && subDay <= allDays) {
			if (StringUtils.isNotEmpty(info[2])) {
				effort[subDay] = StringUtils.formatNumberToStr(StringUtils.getDoubleFromObject(info[2]), 1);
			}
		}
		return effort;
	}

	@Override
	public List<Object[]> getThisWeekOrMonthTaskList(String userId, Date startDate, Date endDate) {
		StringBuffer sb = new StringBuffer();
		sb.append("select t.id, t.name, t.statusId, (select sum(tr.confirmWorkload) from TskDayRptDO tr where tr.taskId = t.id), devRate, t.ownerId from TskDO t");
		sb.append(" where t.isValid = 'Y' and t.isNode = 'N' and exists(select 1 from TskDayRptDO tr where tr.taskId = t.id and tr.creatorId = ? and tr.reportDay >= ? and tr.reportDay <= ?)");
		sb.append(" order by t.planEndDate asc");
		List<Object[]> thisWeekOrMonthTaskList = hqlDao.getAllByHql(sb.toString(), new Object[] { userId, startDate, endDate });
		List<Object[]> thisOwnerWeekOrMonthTaskList = new ArrayList<Object[]>();
		List<Object[]> thisActorWeekOrMonthTaskList = new ArrayList<Object[]>();
		if (StringUtils.isNotEmpty(thisWeekOrMonthTaskList)) {
			for (Object[] obj : thisWeekOrMonthTaskList) {
				if (StringUtils.isEquals(userId, obj[5])) {
					obj[1] = "<i class='fa fa-user-tie'></i><a onclick='openEntity(\"TSK\", \"" + obj[0] + "\")' id='"
							+ obj[0] + "' title='" + StringUtils.enCodeHtml(String.valueOf(obj[1])) + "'>" + StringUtils.enCodeHtml(String.valueOf(obj[1])) + "</a>";
				} else {
					obj[1] = "<i class='fa fa-users'></i><a onclick='openEntity(\"TSK\", \"" + obj[0] + "\")' id='"
							+ obj[0] + "' title='" + StringUtils.enCodeHtml(String.valueOf(obj[1])) + "'>" + StringUtils.enCodeHtml(String.valueOf(obj[1])) + "</a>";
				}
				obj[2] = ConstantUtils.getStatusNameByIdFromCache(String.valueOf(obj[2]));
				obj[3] = StringUtils.getNumberFromObject(obj[3], 1) + " 小时";
				obj[4] = StringUtils.getPercentFromObject(obj[4]);
				if (StringUtils.isEquals(userId, obj[5])) {
					thisOwnerWeekOrMonthTaskList.add(obj);
				} else {
					thisActorWeekOrMonthTaskList.add(obj);
				}
			}
			// The same list is cleared and refilled with owned tasks first and the others after.
			// Within each group the planEndDate order from the query is kept.
			thisWeekOrMonthTaskList.clear();
			thisWeekOrMonthTaskList.addAll(thisOwnerWeekOrMonthTaskList);
			thisWeekOrMonthTaskList.addAll(thisActorWeekOrMonthTaskList);
		}
		return thisWeekOrMonthTaskList;
	}

	@Override
	public List<Object[]> getNextWeekOrMonthTaskList(String userId, Date endDate) {
		StringBuffer sb = new StringBuffer();
		sb.append("select t.id, t.name, t.statusId, t.planWorkload, t.planEndDate, t.ownerId from TskDO t");
		sb.append(" where t.isValid = 'Y' and t.isNode = 'N' and t.planStartDate < ? and (t.ownerId = ? or t.actorId like ?) and t.statusId in(?, ?, ?, ?)");
		sb.append(" order by t.planEndDate asc");
		List<Object[]> nextWeekOrMonthTaskList = hqlDao.getAllByHql(sb.toString(),
				new Object[] { DateUtils.getAddDayDate(endDate, 1), userId, "%" + userId + "%", TskDO.status_nr_id, TskDO.status_rn_id,
						TskDO.status_wa_id, TskDO.status_np_id });
		List<Object[]> nextOwnerWeekOrMonthTaskList = new ArrayList<Object[]>();
		List<Object[]> nextActorWeekOrMonthTaskList = new ArrayList<Object[]>();
		if (StringUtils.isNotEmpty(nextWeekOrMonthTaskList)) {
			for (Object[] obj : nextWeekOrMonthTaskList) {
				if (StringUtils.isEquals(userId, obj[5])) {
					obj[1] = "<i class='fa fa-user-tie'></i><a onclick='openEntity(\"TSK\", \"" + obj[0] + "\")' id='"
							+ obj[0] + "' title='" + StringUtils.enCodeHtml(String.valueOf(obj[1])) + "'>" + StringUtils.enCodeHtml(String.valueOf(obj[1])) + "</a>";
				} else {
					obj[1] = "<i class='fa fa-users'></i><a onclick='openEntity(\"TSK\", \"" + obj[0] + "\")' id='"
							+ obj[0] + "' title='" + StringUtils.enCodeHtml(String.valueOf(obj[1])) + "'>" + StringUtils.enCodeHtml(String.valueOf(obj[1])) + "</a>";
				}
				obj[2] = ConstantUtils.getStatusNameByIdFromCache(String.valueOf(obj[2]));
				obj[3] = StringUtils.getNumberFromObject(obj[3], 1) + " 小时";
				obj[4] = StringUtils.isNotEmpty(obj[4]) ? DateUtils.getDateStr(String.valueOf(obj[4])) : "";
				if (StringUtils.isEquals(userId, obj[5])) {
					nextOwnerWeekOrMonthTaskList.add(obj);
				} else {
					nextActorWeekOrMonthTaskList.add(obj);
				}
			}
			nextWeekOrMonthTaskList.clear();
			nextWeekOrMonthTaskList.addAll(nextOwnerWeekOrMonthTaskList);
			nextWeekOrMonthTaskList.addAll(nextActorWeekOrMonthTaskList);
		}
		return nextWeekOrMonthTaskList;
	}

	@Override
	public void saveWeeklyOrMonthly(Map<String, Object> params) {
		String id = MapUtils.getString(params, "id");
		String objectType = MapUtils.getString(params, "objectType");
		String question = MapUtils.getString(params, "question");
		String summary = MapUtils.getString(params, "summary");
		WorkReportDO workReport = null;
		if (StringUtils.isEquals(objectType, "MONTHLY")) {
			workReport = (WorkReportDO) hqlDao.getObject(MonthlyDO.class, id);
		} else {
			workReport = (WorkReportDO) hqlDao.getObject(WeeklyDO.class, id);
		}
		if (workReport != null) {
			workReport.setQuestion(question);
			workReport.setSummary(summary);
			workReport.setModifyTime(new Date());
			hqlDao.updateObject(workReport);
		}
	}

}
