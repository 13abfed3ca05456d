/*
 * Checks the calendar and weekly work-report services against a small fixture that each test
 * builds first through users(): two work-logging users, one task each, and two day reports dated
 * today. calendarAndResources saves, edits and removes schedule entries and reads them back merged
 * with tasks as JSON. It then reads the planned and the reported hours per user and day for the
 * week that starts today. weeklyReports gives the first user a role with the all data scope, reads
 * the weekly grid, edits a weekly summary and lists this week's and next week's tasks. Every id
 * carries the svc2- prefix, so the HQL filters pick out only the fixture rows.
 */
package com.dream.res;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.res.domain.WeeklyDO;
import com.dream.res.service.CalendarService;
import com.dream.res.service.WorkReportService;
import com.dream.res.vo.ResourceVO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.MenuService;
import com.dream.system.service.RoleService;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskDayRptDO;

class CalendarAndWorkReportTest extends SignedInBeanTest {

	@Autowired
	CalendarService calendarService;
	@Autowired
	WorkReportService workReportService;
	@Autowired
	RoleService roleService;
	@Autowired
	MenuService menuService;

	/**
	 * Today at midnight, so that the task plan dates and report days line up with the day string
	 * the tests build from it.
	 */
	private final Date today = DateUtils.getYMDDate(new Date());

	/** two users, a task of each (the second with the first as actor), day reports of the first */
	private void users() {
		for (String n : new String[] { "u1", "u2" }) {
			UserDO u = new UserDO();
			u.setId("svc2-" + n);
			u.setUsername("svc2-" + n);
			u.setName("User " + n);
			u.setIsWorkLog("Y");
			hqlDao.saveObject(u);
		}
		// t1 is owned by u1, has no actor and is in status_rn_id; t2 is owned by u2, acted on by
		// u1 and is in status_nr_id. Later assertions read these statuses back as Running and To
		// run.
		task("svc2-t1", "svc2-u1", null, TskDO.status_rn_id);
		task("svc2-t2", "svc2-u2", "svc2-u1", TskDO.status_nr_id);
		// Both reports fall on today and are created by u1, with 3 and 2 hours, which is why u1's
		// real effort for today is 5.0 over 2 tasks.
		report("svc2-d1", "svc2-t1", today, 3f);
		report("svc2-d2", "svc2-t2", today, 2f);
	}

	/**
	 * Saves a valid leaf task (isNode N) planned from today to tomorrow, with 8 planned and 8
	 * remaining hours; actor may be null.
	 */
	private void task(String id, String owner, String actor, String status) {
		TskDO t = new TskDO();
		t.setId(id);
		t.setName("Task " + id);
		t.setOwnerId(owner);
		t.setActorId(actor);
		t.setStatusId(status);
		t.setIsNode("N");
		t.setIsValid("Y");
		t.setPlanStartDate(today);
		t.setPlanEndDate(DateUtils.getAddDayDate(today, 1));
		t.setPlanWorkload(8f);
		t.setRemWorkload(8f);
		hqlDao.saveObject(t);
	}

	/**
	 * Saves a valid day report with its confirmed hours; the creator is u1 whatever the task is.
	 */
	private void report(String id, String taskId, Date day, float hours) {
		TskDayRptDO r = new TskDayRptDO();
		r.setId(id);
		r.setTaskId(taskId);
		r.setReportDay(day);
		r.setConfirmWorkload(hours);
		r.setCreatorId("svc2-u1");
		r.setIsValid("Y");
		hqlDao.saveObject(r);
	}

	@Test
	void calendarAndResources() throws Exception {
		users();
		String day = DateUtils.getDateStr(today);
		// A null id adds a schedule and returns its generated id; the time range is a single
		// string of two date-times joined by " - ".
		String standup = calendarService.saveResSchedule(null, "Standup", day + " 09:00 - " + day + " 09:30", "room 1");
		String review = calendarService.saveResSchedule(null, "Review", day + " 14:00 - " + day + " 15:00", null);
		// Passing the standup's id updates that entry instead of adding one, so its end reads
		// 09:45 and only three ids come back.
		calendarService.saveResSchedule(standup, "Daily standup", day + " 09:00 - " + day + " 09:45", "room 2");
		UserDO u1 = hqlDao.getObject(UserDO.class, "svc2-u1");
		// Events are keyed by id because their order is not asserted.
		JSONArray events = new JSONArray(calendarService.getTaskOrScheduleList("1", List.of(u1), "task,schedule"));
		Map<Object, JSONObject> byId = new HashMap<>();
		for (int i = 0; i < events.length(); i++) {
			byId.put(events.getJSONObject(i).get("id"), events.getJSONObject(i));
		}
		// t2 does not appear although u1 acts on it; only u1's own task and the two schedules do.
		assertEquals(Set.of("svc2-t1", standup, review), byId.keySet());
		assertEquals(day + " 09:45:00", byId.get(standup).getString("end"));
		assertEquals("N", byId.get("svc2-t1").getString("isMy"));
		calendarService.removeResSchedule(standup);
		// With tasks excluded and the standup removed, only the Review schedule is left.
		assertEquals(1, new JSONArray(calendarService.getTaskOrScheduleList("1", List.of(u1), "schedule")).length());

		// Seven days, today through today + 6, in the same " - " range form.
		String week = day + " - " + DateUtils.getDateStr(DateUtils.getAddDayDate(today, 6));
		// Element 3 of the returned list holds one ResourceVO per user, in the order of the ids
		// string.
		List<ResourceVO> planned = (List<ResourceVO>) calendarService.getBodyDataList("PENDING", "1", null, null, "svc2-u1,svc2-u2", week).get(3);
		// 8 hours over two days: u1 owns t1 alone, shares t2 with its owner u2
		assertEquals(List.of(6.0, 6.0, 0.0), List.of(planned.get(0).getDayEfforts()).subList(0, 3));
		// Worked through: t1's 8 hours over two days give u1 4 a day, and t2's 4 a day are split 2
		// to u1 and 2 to u2. That makes 6 and 2, and the third day is 0 because both plans end
		// tomorrow.
		assertEquals(List.of(2.0, 2.0, 0.0), List.of(planned.get(1).getDayEfforts()).subList(0, 3));
		List<ResourceVO> real = (List<ResourceVO>) calendarService.getBodyDataList("REAL", "1", null, null, "svc2-u1,svc2-u2", week).get(3);
		// REAL sums the confirmed day reports: 3 + 2 = 5.0 today, over both tasks.
		assertEquals(5.0, real.get(0).getDayEfforts()[0]);
		assertEquals(2, real.get(0).getTaskCount());
		// An empty week range yields an empty list.
		assertTrue(calendarService.getBodyDataList("REAL", "1", null, null, "svc2-u1", "").isEmpty());
	}

	@Test
	void weeklyReports() throws Exception {
		users();
		RoleDO role = new RoleDO();
		role.setRoleName("Leads");
		role.setObjectType(RoleDO.OBJECT_TYPE_SYS);
		role.setDataScope(RoleDO.DATASCOPE_ALL);
		role.setRoleMembers("svc2-u1");
		roleService.saveOrUpdate(role);
		// signing in reads the data scope of the roles
		menuService.listPerms("svc2-u1");
		// todayCell indexes the day names by the days since the week's first day, so a gap of 0
		// gives mon.
		Date monday = DateUtils.getFirstDayOfWeek(today);
		SearchVo vo = new SearchVo();
		vo.setLoginUserId("svc2-u1");
		vo.setModule("WEEKLY");
		vo.setCurDate(monday);
		vo.setTargetPage(1);
		vo.setPageSize(100);
		// Reads page 1 as u1, with up to 100 rows; each row is JSON with a name and one HTML cell
		// per weekday.
		JSONArray rows = workReportService.getWorkReportData(vo).getJSONArray("data");
		String[] days = { "mon", "tue", "wed", "thur", "fri", "sat", "sun" };
		String todayCell = days[DateUtils.getSubDays(monday, today)];
		assertTrue(rows.getJSONObject(0).getString("name").contains("User u1"));
		// The cell wraps today's hours in markup, hence the match on >5.0<.
		assertTrue(rows.getJSONObject(0).getString(todayCell).contains(">5.0<"), rows.getJSONObject(0).toString());
		// Reading the grid leaves one WeeklyDO per fixture user, here ordered by user id.
		List<WeeklyDO> weeks = hqlDao.getAllByHql("from WeeklyDO where userId like 'svc2-%' order by userId");
		assertEquals(List.of("svc2-u1", "svc2-u2"), weeks.stream().map(WeeklyDO::getUserId).collect(Collectors.toList()));
		Map<String, Object> params = new HashMap<>();
		params.put("id", weeks.get(0).getId());
		params.put("objectType", "WEEKLY");
		params.put("summary", "Finished the import");
		// The map carries the id, the objectType and the summary; here it updates the summary of
		// u1's week.
		workReportService.saveWeeklyOrMonthly(params);
		assertEquals("Finished the import", hqlDao.getObjectByHql("select summary from WeeklyDO where id = ?", weeks.get(0).getId()));

		// Each row is an array: index 0 is the task id, 2 the status name and 3 the reported hours
		// as text.
		List<Object[]> done = workReportService.getThisWeekOrMonthTaskList("svc2-u1", monday, DateUtils.getLastDayOfWeek(monday));
		// the tasks the user reported on this week: his own first, with the status and hours reported
		assertEquals(List.of("svc2-t1", "Running", "3 小时"), List.of(done.get(0)[0], done.get(0)[2], done.get(0)[3]));
		assertEquals(List.of("svc2-t2", "To run", "2 小时"), List.of(done.get(1)[0], done.get(1)[2], done.get(1)[3]));
		// Next week's list for u1 holds both tasks, in the same order.
		List<Object[]> next = workReportService.getNextWeekOrMonthTaskList("svc2-u1", DateUtils.getLastDayOfWeek(monday));
		assertEquals(List.of("svc2-t1", "svc2-t2"), next.stream().map(o -> o[0]).collect(Collectors.toList()));
	}
}
