/*
 * Builds burn-down chart data for a plan or a project from burn-down snapshots, leaf tasks and
 * daily task reports, and also builds a one-line task-count summary. getBurnDownChart first fixes
 * a date range with getLimitDate and loads the three data sets. It then hands them to
 * combineDataList, which buckets the range through splitDate and asks getSubWorkload for the
 * planned and actual workload at each bucket's end date. Every query keeps only valid rows and
 * adds a plan or project condition only when that id is non-empty, adding each bind parameter in
 * the same order as its placeholder. The static helpers share no state and work only on what they
 * are passed.
 */
package com.dream.resource.service.impl;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.StringUtils;
import com.dream.resource.service.PlanBurnDownService;
import com.dream.task.domain.TskDO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PlanBurnDownServiceImpl implements PlanBurnDownService {
    /**
     * All reads go through this DAO, which is given the HQL text and its positional parameters.
     */
    @Autowired
    private HqlDao hqlDao;

    /**
     * 获取燃尽图
     *
     * @param planId
     * @param projectId
     * @return
     * @throws Exception
     */
    @Override
    public Object[][] getBurnDownChart(String planId, String projectId) throws Exception {
        // A null range (no snapshot, or no end date) makes combineDataList return null, so the
        // chart result is null too.
        Date[] dateArr = this.getLimitDate(planId, projectId);

        // Raw list of the realWorkload of each leaf task; getSubWorkload parses each element
        // through its string form, so the mapped numeric type does not matter.
        List realWorkloadList = this.getTaskDataList(planId, projectId);
        // Snapshots come newest first, which the lookup in getSubWorkload depends on.
        List<Object[]> planWorkloadList = this.getPlanWorkloadList(planId, projectId);
        // May be null when there are no reports.
        List<Object[]> reportWorkloadList = this.getReportWorkloadList(planId, projectId);


        Object[][] infoArray = combineDataList(dateArr, realWorkloadList, planWorkloadList, reportWorkloadList);
        return infoArray;
    }

    /**
     * 获取范围日期
     *
     * @param planId
     * @param projectId
     * @return
     * @throws Exception
     */
    private Date[] getLimitDate(String planId, String projectId) throws Exception {
        Date minDate, maxDate;
        minDate = maxDate = null;
        List<Object> paramList = new ArrayList<Object>();

        StringBuffer hql = new StringBuffer();
        // The chart starts at the earliest burn-down snapshot; the snapshot entity keys the plan
        // by objectId rather than planId.
        hql.append("select min(i.createdTime), max(i.createdTime) from PlanBurnDownDO i where isValid = 'Y'");
        if (StringUtils.isNotEmpty(planId)) {
            hql.append(" and i.objectId = ?");
            paramList.add(planId);
        }

        if (StringUtils.isNotEmpty(projectId)) {
            hql.append(" and i.projectId = ?");
            paramList.add(projectId);
        }

        // An aggregate query without grouping yields a single row whose values are null when
        // nothing matched, hence the null checks.
        List list = hqlDao.getAllByHql(hql.toString(), paramList.toArray());
        Date maxStat = null;
        if (!list.isEmpty()) {
            Object[] info = (Object[]) list.get(0);
            minDate = (info[0] == null) ? null : (Date) info[0];
            maxStat = (info[1] == null) ? null : (Date) info[1];
        }

        paramList.clear();
        hql.setLength(0);
        // Latest report day among valid reports whose task is valid and in scope; the exists
        // subquery applies the scope without joining extra rows in.
        hql.append("select max(r.reportDay) from TskDayRptDO r where r.isValid = 'Y'");
        hql.append(" and exists (select 1 from TskDO t where t.id = r.taskId and t.isValid = 'Y'");
        if (StringUtils.isNotEmpty(planId)) {
            hql.append(" and t.planId = ?");
            paramList.add(planId);
        }
        if (StringUtils.isNotEmpty(projectId)) {
            hql.append(" and t.projectId = ?");
            paramList.add(projectId);
        }
        hql.append(")");

        list = hqlDao.getAllByHql(hql.toString(), paramList.toArray());
        Date maxReport = null;
        if (!list.isEmpty()) {
            maxReport = (list.get(0) == null) ? null : (Date) list.get(0);
        }

        paramList.clear();
        hql.setLength(0);
        // Latest planned end date of the valid leaf tasks (isNode = 'N') in scope.
        hql.append("select max(t.planEndDate) from TskDO t");
        hql.append(" where t.isValid = 'Y' and t.isNode = 'N'");
        if (StringUtils.isNotEmpty(planId)) {
            hql.append(" and t.planId = ?");
            paramList.add(planId);
        }
        if (StringUtils.isNotEmpty(projectId)) {
            hql.append(" and t.projectId = ?");
            paramList.add(projectId);
        }

        list = hqlDao.getAllByHql(hql.toString(), paramList.toArray());
        Date maxEnd = null;
        if (!list.isEmpty()) {
            maxEnd = (list.get(0) == null) ? null : (Date) list.get(0);
        }

        // The chart end is the latest of the three candidate dates, combined pairwise through
        // DateUtils.getCompareDay in MAX mode.
        maxDate = DateUtils.getCompareDay(maxStat, maxReport, "MAX");
        maxDate = DateUtils.getCompareDay(maxEnd, maxDate, "MAX");

        // Without a start or an end there is no range, and callers treat null as no chart.
        if (minDate == null || maxDate == null) {
            return null;
        }

        //超过当前日期设为当前日期
        maxDate = maxDate.after(new Date()) ? new Date() : maxDate;
        // Both bounds go through getYMDDate before splitDate steps through them day by day.
        return new Date[]{DateUtils.getYMDDate(minDate), DateUtils.getYMDDate(maxDate)};
    }

    /**
     * 获取任务信息
     *
     * @param planId
     * @param projectId
     * @return
     * @throws Exception
     */
    private List getTaskDataList(String planId, String projectId) throws Exception {
        List<Object> paramList = new ArrayList<Object>();

        StringBuffer hql = new StringBuffer();
        // Only leaf tasks are read; getSubWorkload sums these values into the current actual
        // total.
        hql.append("select t.realWorkload from TskDO t where t.isValid = 'Y' and t.isNode = 'N'");
        if (StringUtils.isNotEmpty(planId)) {
            hql.append(" and t.planId = ?");
            paramList.add(planId);
        }
        if (StringUtils.isNotEmpty(projectId)) {
            hql.append(" and t.projectId = ?");
            paramList.add(projectId);
        }

        return hqlDao.getAllByHql(hql.toString(), paramList.toArray());
    }

    /**
     * 获取计划工作量
     *
     * @param planId
     * @param projectId
     * @return
     */
    private List<Object[]> getPlanWorkloadList(String planId, String projectId) {
        List<Object> paramList = new ArrayList<Object>();

        StringBuffer hql = new StringBuffer();
        hql.append("select r.planWorkload, r.createdTime from PlanBurnDownDO r");
        hql.append(" where r.isValid = 'Y'");
        if (StringUtils.isNotEmpty(planId)) {
            hql.append(" and r.objectId = ?");
            paramList.add(planId);
        }
        if (StringUtils.isNotEmpty(projectId)) {
            hql.append(" and r.projectId = ?");
            paramList.add(projectId);
        }
        // Newest first, so the first snapshot not after a given date is the latest such snapshot.
        hql.append(" order by r.createdTime desc");

        return hqlDao.getAllByHql(hql.toString(), paramList.toArray());
    }

    /**
     * 获取任务每天填报工作量
     *
     * @param planId
     * @param projectId
     * @return
     */
    private List<Object[]> getReportWorkloadList(String planId, String projectId) {
        List<Object> paramList = new ArrayList<Object>();

        StringBuffer hql = new StringBuffer();
        hql.append("select r.reportDay, r.fillWorkload from TskDayRptDO r, TskDO t where r.taskId = t.id");
        hql.append(" and t.isValid = 'Y' and r.isValid = 'Y'");
        if (StringUtils.isNotEmpty(planId)) {
            hql.append(" and t.planId = ?");
            paramList.add(planId);
        }
        if (StringUtils.isNotEmpty(projectId)) {
            hql.append(" and t.projectId = ?");
            paramList.add(projectId);
        }
        // Sorted by entry time, not report day, so the grouping below merges only rows whose
        // report days are adjacent in this order.
        hql.append(" order by r.createdTime");

        List<Object[]> allReport = hqlDao.getAllByHql(hql.toString(), paramList.toArray());
        // Null means no reports; getSubWorkload then returns zero actual workload.
        if (allReport.isEmpty()) {
            return null;
        }

        List<Object[]> effortList = new ArrayList<Object[]>();

        // Consecutive rows with the same report day are summed into one {day, effort} entry; for
        // example (d1, 2), (d1, 3), (d2, 1) gives (d1, 5), (d2, 1).
        Date temp = null;
        Float effort = 0F;
        for (Object[] info : allReport) {
            if(info[0]==null){
                continue;
            }
            // A missing fill counts as 0 and is written back into the query row before being
            // added.
            info[1] = (info[1] == null) ? 0F : info[1];
            if (temp == null) {
                temp = (Date) info[0];
            }
            if (!DateUtils.isEqual((Date) info[0], temp)) {
                effortList.add(new Object[]{temp, effort});
                effort = 0F;
            }
            effort += (Float) info[1];
            temp = (Date) info[0];
        }
        // Adds the last group; if every row had a null report day, this adds one entry with a null
        // date and zero effort.
        effortList.add(new Object[]{temp, effort});

        return effortList;
    }

    /**
     * 按分割的日期组合燃尽图数据
     *
     * @param dateArr
     * @param realWorkloadList
     * @param planWorkloadList
     * @param reportWorkloadList
     * @return
     */
    public static Object[][] combineDataList(Date[] dateArr, List realWorkloadList,
                                             List<Object[]> planWorkloadList, List<Object[]> reportWorkloadList) {
        if (dateArr == null) {
            return null;
        }

        String planStr = "计划工作量";
        String realStr = "实际工作量";
        String remainStr = "剩余工作量";

        // Buckets come newest first, each ending on the date that becomes a chart point.
        List<Date[]> xDateList = splitDate(dateArr[0], dateArr[1]);

        List<Object[]> tempList = new ArrayList<Object[]>();
        Date end = null;
        Double[] effort = null;
        Object[][] infoArray = new Object[xDateList.size()][];
        // i walks the buckets from the oldest (last in the list) while j fills infoArray from
        // index 0, so the chart runs in date order.
        for (int i = xDateList.size(), j = 0; i > 0; i--, j++) {
            end = xDateList.get(i - 1)[1];
            effort = getSubWorkload(end, realWorkloadList, planWorkloadList, reportWorkloadList);

            // tempList is reused, but toArray copies its rows into a fresh array, so clearing it
            // leaves earlier entries intact.
            tempList.clear();
            tempList.add(new Object[]{effort[0], "DATE", DateUtils.formatDefaultDate(end), planStr});
            tempList.add(new Object[]{effort[1], "DATE", DateUtils.formatDefaultDate(end), realStr});
            // Each row holds the value, the constant "DATE", the formatted end date and a series
            // label (planned, actual, remaining); remaining is planned minus actual, e.g. 50
            // planned and 28 actual give 22.
            tempList.add(new Object[]{effort[0] - effort[1], "DATE", DateUtils.formatDefaultDate(end), remainStr});

            infoArray[j] = tempList.toArray();
        }

        return infoArray;
    }


    /**
     * 获取当前日期的计划和剩余工作量
     *
     * @param end
     * @param realWorkloadList
     * @param planWorkloadList
     * @param reportWorkloadList
     * @return
     */
    public static Double[] getSubWorkload(Date end, List realWorkloadList,
                                          List<Object[]> planWorkloadList, List<Object[]> reportWorkloadList) {
        Double plan = 0d;
        Double real = 0d;

        Double planWorkload = 0d;
        Double realWorkload = 0d;
        Date createDate = null;

        Double sumRealWorkload = 0d;
        Date tempDate = null;
        // The first snapshot created no later than end is the plan in force on that date; if every
        // snapshot is later, plan stays 0.
        for (Object[] pWorkload : planWorkloadList) {
            planWorkload = (pWorkload[0] == null) ? 0d : (Double) pWorkload[0];
            createDate = (Date) pWorkload[1];
            if (!createDate.after(end)) {
                plan = planWorkload;
                break;
            }
        }

        // Without reports, actual stays 0 even if tasks carry realWorkload.
        if (reportWorkloadList == null) {
            return new Double[]{plan, real};
        }

        Double subWorkload = 0d;
        // Sum of every leaf task's current realWorkload, with null counted as 0.
        for (Object o : realWorkloadList) {
            realWorkload = (o == null) ? 0d : Double.valueOf(String.valueOf(o));
            sumRealWorkload += realWorkload;
        }

        // Reports dated after end are subtracted to roll the current total back to that date; a
        // null report day counts as today. For example, 40 in total with 5 and 7 reported after
        // end gives 28.
        for (Object[] report : reportWorkloadList) {
            tempDate = DateUtils.getYMDDate((report[0] == null) ? new Date() : (Date) report[0]);
            if (tempDate.after(end)) {
                subWorkload += (report[1] == null) ? 0d : (Float) report[1];
            }
        }

        // The actual value is passed through StringUtils.formatNumber with a precision argument of
        // 1.
        return new Double[]{plan, StringUtils.formatNumber(sumRealWorkload - subWorkload, 1)};
    }

    /**
     * 分割日期
     *
     * @param start
     * @param end
     * @return
     */
    public static List<Date[]> splitDate(Date start, Date end) {
        // Returns {from, to} buckets from end back to start, newest first, where single days have
        // from equal to to. Granularity widens with the span: the latest 30 days are daily, then
        // weekly to the 135-day mark, 30-day blocks to the 315-day mark and 365-day blocks beyond,
        // using only the tiers the span needs.
        int count = DateUtils.getDays(start, end);
        List list = new ArrayList();
        Date tempend = end;
        // Up to 30 days: one bucket per day, both ends included.
        if (count <= 30) {
            while (!tempend.before(start)) {
                list.add(new Date[]{tempend, tempend});
                tempend = DateUtils.getAddDayDate(tempend, -1);
            }
        } else if (count > 30 && count < 135) {
            while (tempend.after(DateUtils.getAddDayDate(end, -30))) {
                list.add(new Date[]{tempend, tempend});
                tempend = DateUtils.getAddDayDate(tempend, -1);
            }

            while (!tempend.after(DateUtils.getAddDayDate(end, -30)) && !tempend.before(start)) {
                // A full week would pass start here, so the oldest bucket is clipped to start and
                // the loop ends.
                if (DateUtils.getAddDayDate(tempend, -7).before(start) || tempend.equals(start)) {
                    list.add(new Date[]{start, tempend});
                    break;
                } else {
                    list.add(new Date[]{DateUtils.getAddDayDate(tempend, -6), tempend});
                    tempend = DateUtils.getAddDayDate(tempend, -7);
                }
            }

        } else if (count >= 135 && count < 315) {
            while (tempend.after(DateUtils.getAddDayDate(end, -30))) {
                list.add(new Date[]{tempend, tempend});
                tempend = DateUtils.getAddDayDate(tempend, -1);
            }

            // Weekly buckets from the 30-day mark back to the 135-day mark.
            while (!tempend.after(DateUtils.getAddDayDate(end, -30))
                    && tempend.after(DateUtils.getAddDayDate(end, -135))) {

                list.add(new Date[]{DateUtils.getAddDayDate(tempend, -6), tempend});
                tempend = DateUtils.getAddDayDate(tempend, -7);
            }

            // The rest of the span goes in 30-day blocks, the oldest clipped to start.
            while (!tempend.after(DateUtils.getAddDayDate(end, -135)) && !tempend.before(start)) {
                if (DateUtils.getAddDayDate(tempend, -30).before(start) || tempend.equals(start)) {
                    list.add(new Date[]{start, tempend});
                    break;
                } else {
                    list.add(new Date[]{DateUtils.getAddDayDate(tempend, -29), tempend});
                    tempend = DateUtils.getAddDayDate(tempend, -30);
                }
            }

        } else if (count >= 315) {
            while (tempend.after(DateUtils.getAddDayDate(end, -30))) {
                list.add(new Date[]{tempend, tempend});
                tempend = DateUtils.getAddDayDate(tempend, -1);
            }

            while (!tempend.after(DateUtils.getAddDayDate(end, -30))
                    && tempend.after(DateUtils.getAddDayDate(end, -135))) {
                list.add(new Date[]{DateUtils.getAddDayDate(tempend, -6), tempend});
                tempend = DateUtils.getAddDayDate(tempend, -7);
            }

            while (!tempend.after(DateUtils.getAddDayDate(end, -135))
                    && tempend.after(DateUtils.getAddDayDate(end, -315))) {
                list.add(new Date[]{DateUtils.getAddDayDate(tempend, -29), tempend});
                tempend = DateUtils.getAddDayDate(tempend, -30);
            }

            // Beyond the 315-day mark, 365-day blocks, the oldest clipped to start.
            while (!tempend.after(DateUtils.getAddDayDate(end, -315)) && !tempend.before(start)) {
                if (DateUtils.getAddDayDate(tempend, -365).before(start) || tempend.equals(start)) {
                    list.add(new Date[]{start, tempend});
                    break;
                } else {
                    list.add(new Date[]{DateUtils.getAddDayDate(tempend, -364), tempend});
                    tempend = DateUtils.getAddDayDate(tempend, -365);
                }
            }
        }
        return list;
    }

    /**
     * 获取燃尽图描述
     *
     * @param objectId       （项目ID、计划ID）
     * @param objectType （PJT、PLN）
     * @return
     */
    @Override
    public String getBurnDownSubTextByObjectId(String objectId, String objectType) {
        StringBuffer sb = new StringBuffer();

        // Counts valid leaf tasks of the project task type, excluding status_in_id; for PJT only
        // tasks with a non-empty planId count.
        sb.append("select count(1) from TskDO t where t.isValid = 'Y' and t.isNode = 'N' and t.taskType = ?");
        if ("PJT".equals(objectType)) {
            sb.append(" and t.projectId = ? and " + StringUtils.getNotEmptyConditionForSQL("t.planId"));
        } else if ("PLN".equals(objectType)) {
            sb.append(" and t.planId = ?");
        }
        sb.append(" and t.statusId != ?");
        Integer allTaskCount = hqlDao.getTotalCountByHql(sb.toString(), TskDO.TSK_TYPE_PROJECT,
                objectId, TskDO.status_in_id);

        // Extends the same query, so completed tasks are a subset of the total; the three extra
        // values bind after the first three in placeholder order.
        sb.append(" and t.statusId in(?, ?, ?)");
        Integer compeleteTaskCount = hqlDao.getTotalCountByHql(sb.toString(), TskDO.TSK_TYPE_PROJECT, objectId,
                TskDO.status_in_id, TskDO.status_pa_id, TskDO.status_cl_id, TskDO.status_fs_id);

        // Stays empty when the total is null; otherwise lists total, completed and remaining
        // (total minus completed), separated by tabs, e.g. 12 tasks with 5 done leave 7.
        String subText = "";
        if(allTaskCount!=null) {
            subText += "任务总数：" + allTaskCount + " 个\t\t\t\t\t\t\t";
            if (compeleteTaskCount == null) {
                compeleteTaskCount = 0;
            }
            subText += "已完成：" + compeleteTaskCount + " 个\t\t\t\t\t\t\t";
            subText += "剩余：" + (allTaskCount - compeleteTaskCount) + " 个";
        }

        return subText;
    }

}
