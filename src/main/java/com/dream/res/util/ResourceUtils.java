package com.dream.res.util;

import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.StringUtils;
import com.dream.res.vo.ResourceVO;
import com.dream.system.domain.UserDO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Description: date headers and per-user rows of the resource (effort) table
 * </pre>
 */
public class ResourceUtils {

	/**
	 * The date header of the period, a list of three:
	 * 0: the days as text (yyyy-MM-dd), 1: the weeks as Object[]{first day, last day, number of days},
	 * 2: the days (Date).
	 */
	public static List createDateHead(Date startDate, Date endDate) {
		List<String> dayStrList = new ArrayList<String>();
		List<Object[]> weekList = new ArrayList<Object[]>();
		List<Date> dateList = new ArrayList<Date>();
		Date day = DateUtils.getYMDDate(startDate);
		Date weekStart = day;
		int weekDays = 0;
		for (int i = 0; i < DateUtils.getDays(startDate, endDate); i++) {
			dayStrList.add(DateUtils.getDateStr(day));
			dateList.add(day);
			weekDays++;
			// a week ends on Sunday or at the end of the period
			if (DateUtils.getDayOfWeek(day) == 1 || DateUtils.getSubDays(day, endDate) == 0) {
				weekList.add(new Object[] { weekStart, day, weekDays });
				weekStart = DateUtils.getAddDayDate(day, 1);
				weekDays = 0;
			}
			day = DateUtils.getAddDayDate(day, 1);
		}
		List headerList = new ArrayList();
		headerList.add(dayStrList);
		headerList.add(weekList);
		headerList.add(dateList);
		return headerList;
	}

	/**
	 * One row per user from the statistic rows Object[]{deptId, userId, day, effort, task count}
	 * (day, effort and count empty for users without effort), ordered by department and user.
	 */
	public static List<ResourceVO> userDayEffortDeal(List<Object[]> statList, Date startDate, Date endDate) {
		int days = DateUtils.getDays(startDate, endDate);
		Map<String, ResourceVO> userMap = new LinkedHashMap<String, ResourceVO>();
		for (Object[] row : statList) {
			String userId = (String) row[1];
			ResourceVO vo = userMap.get(userId);
			if (vo == null) {
				vo = new ResourceVO();
				vo.setDeptId((String) row[0]);
				vo.setDeptName(ConstantUtils.getDeptNamesByIds(vo.getDeptId()));
				vo.setUserId(userId);
				UserDO user = ConstantUtils.getUserById(userId);
				vo.setUserName(user == null ? null : user.getName());
				vo.setTaskCount(0);
				Object[] efforts = new Object[days];
				for (int i = 0; i < days; i++) {
					efforts[i] = 0d;
				}
				vo.setDayEfforts(efforts);
				userMap.put(userId, vo);
			}
			if (StringUtils.isNotEmpty(row[4])) {
				vo.setTaskCount(Math.max(vo.getTaskCount(), StringUtils.getIntegerFromObject(row[4])));
			}
			if (StringUtils.isNotEmpty(row[2])) {
				int index = DateUtils.getSubDays(startDate, DateUtils.getDate(row[2]));
				vo.getDayEfforts()[index] = StringUtils.formatNumber(
					(Double) vo.getDayEfforts()[index] + StringUtils.getDoubleFromObject(row[3]), 2);
			}
		}
		List<ResourceVO> resourceList = new ArrayList<ResourceVO>(userMap.values());
		resourceList.sort(Comparator.comparing(ResourceVO::getDeptId, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
			.thenComparing(ResourceVO::getUserId));
		return resourceList;
	}
}
