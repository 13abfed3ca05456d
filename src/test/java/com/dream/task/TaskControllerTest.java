/*
 * Drives the /task endpoints through the inherited helpers and reads the effects back as entities
 * through hqlDao. newTask creates a draft with saveTask action 0 and returns its id. act sends
 * every later operation to the same endpoint by its action number. The tests chain these calls
 * through publish, report, submit, audit, suspend, recover, hand-over and remove, asserting
 * status, rates and hours after each step. form flattens the form settings, so a saved task can be
 * compared with a fixed string.
 */
package com.dream.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.transaction.annotation.Transactional;

import com.dream.JobTest;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.system.domain.UserDO;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskRecDO;

/**
 * Tasks, their audit and hand-over, work days, report, board and user memory; and the rules of the task
 * state changes. Each test is rolled back.
 */
@Transactional
class TaskControllerTest extends JobTest {

	/** a new draft task of the administrator (16 planned hours); its id */
	private String newTask(String name, String... params) throws Exception {
		// These are the fixed fields of a draft: owner 1, 2026-12-07 to 2026-12-11, 16 planned
		// hours.
		String[] all = { "action", "0", "objectType", "TSK", "name", name, "ownerId", "1", "planStartDate", "2026-12-07",
				"planEndDate", "2026-12-11", "planWorkload", "16" };
		// copyOf widens the array with nulls and arraycopy fills the tail, so params must come as
		// name/value pairs.
		String[] request = java.util.Arrays.copyOf(all, all.length + params.length);
		System.arraycopy(params, 0, request, all.length, params.length);
		JSONObject answer = post("/task/saveTask", request);
		// The whole reply is the failure message, so a refused save shows its reason.
		assertEquals(0, answer.getInt("code"), answer.toString());
		return answer.getString("id");
	}

	/** an operation on a task through the task's form */
	private JSONObject act(String id, int action, String... params) throws Exception {
		// The first six entries are id, action and objectType as pairs, and the extra pairs start
		// at index 6.
		String[] request = java.util.Arrays.copyOf(new String[] { "id", id, "action", String.valueOf(action), "objectType",
				"TSK" }, 6 + params.length);
		System.arraycopy(params, 0, request, 6, params.length);
		return post("/task/saveTask", request);
	}

	private TskDO task(String id) {
		return hqlDao.getObject(TskDO.class, id);
	}

	/** the settings the task form sets besides name, owner, dates, hours and remark */
	private static String form(TskDO task) {
		// The list order is the order of the literal compared against it in
		// tasksAddViewStatusMilestoneRemove; the posted departmentId is read back as deptId.
		return java.util.Arrays.asList(task.getActorId(), task.getAuditorId(), task.getLevelId(), task.getTypeId(), task.getPreTaskId(),
				task.getAcceptCriteria(), task.getKeyEvent(), task.getPlanDuration(), task.getDeptId(), task.getPlanId(),
				task.getMilestoneId()).toString();
	}

	@Test
	void tasksAddViewStatusMilestoneRemove() throws Exception {
		assertTrue(page("/task").contains("FLD_TSK_PLANSTARTDATE"));
		assertTrue(page("/task/addOrEditTask", "action", "0").contains("name=\"objectType\" value=\"TSK\""));
		assertTrue(page("/task/myTask", "type", "ACT").contains("<span>ACT</span>"));
		assertTrue(page("/task/linkTaskList", "operateType", "PRE").contains("<span>PRE</span>"));

		String id = submit("/task/addOrEditTask?action=0", "name", "Write the guide", "ownerId", "1", "planStartDate", "2026-12-07",
				"planEndDate", "2026-12-11", "planWorkload", "16", "milestoneIdCheck", "Y", "milestoneId", "TEST_MST_15", "actorId", "1",
				"auditorId", "1", "levelId", "L1", "typeId", "T1", "preTaskId", "P1", "acceptCriteria", "Reviewed", "keyEvent",
				"Release", "planDuration", "5", "departmentId", "D1", "planId", "PL1").getString("id");
		String form = "[1, 1, L1, T1, P1, Reviewed, Release, 5, D1, PL1, TEST_MST_15]";
		nextRequest();
		assertEquals(form, form(task(id)));
		// Sending the edit form back with only the id must leave every setting as it was.
		submit("/task/addOrEditTask?action=1&id=" + id);
		nextRequest();
		assertEquals(form, form(task(id)), "the task form sent back unchanged");
		TskDO task = task(id);
		// A new task starts in status_in, and its remaining hours equal the 16 planned.
		assertEquals(TskDO.status_in_id, task.getStatusId());
		assertEquals("N", task.getIsNode());
		assertEquals(16f, task.getRemWorkload());
		String view = page("/task/view/" + id);
		assertTrue(view.contains("Write the guide") && view.contains("Publish"));

		// This endpoint takes a JSON body: a comma list of task ids and the action number.
		call(MockMvcRequestBuilders.post("/task/updateTaskStatus").contentType(MediaType.APPLICATION_JSON)
				.content("{\"taskIds\":\"" + id + "\",\"action\":" + TskDO.op_publish + "}"));
		assertEquals(TskDO.status_nr_id, task(id).getStatusId());
		JSONArray mile = new JSONArray(text("/task/getTasksByMilestoneId", "milestoneId", "TEST_MST_15"));
		assertEquals(1, mile.length());
		// For a milestone task the end date is stored as the start, 2026-12-07, not the posted
		// 2026-12-11.
		assertEquals("2026-12-07", mile.getJSONObject(0).getString("planEndDate"), "a milestone task ends the day it starts");

		// a task with reported hours is kept, the other one removed
		String other = newTask("Spare task");
		// Reported hours make the task undeletable. Removing both tasks answers 500 with a message
		// starting with its name, while the other one is deleted, leaving a count of 1.
		act(id, TskDO.op_report, "reportDay", "2026-12-08", "reportRate", "10", "reportInWork", "2");
		JSONObject answer = post("/task/remove", "ids", id + "," + other);
		assertEquals(500, answer.getInt("code"));
		assertTrue(answer.getString("msg").startsWith("Write the guide "));
		assertEquals(1, hqlDao.getTotalCountByHql("select count(1) from TskDO where id in (?, ?)", id, other));
		assertEquals(id, task(id).getId());

		// The status is changed on the loaded object, not through an operation, to reach the
		// suspended-while-running state.
		task(id).setStatusId(TskDO.status_su_rn_id);
		nextRequest();
		assertTrue(page("/task/view/" + id).contains("Write the guide"), "a task suspended while running");
	}

	@Test
	void batchAuditAndHandOver() throws Exception {
		UserDO user = new UserDO();
		user.setId("TEST_TSK_USER");
		user.setUsername("tasktester");
		user.setName("Task Tester");
		user.setIsValid("Y");
		hqlDao.saveObject(user);
		// The new user is the auditor; the user row is rolled back with the test.
		String id = newTask("Review the code", "auditorId", user.getId());
		act(id, TskDO.op_publish);
		act(id, TskDO.op_report, "reportDay", "2026-12-08", "reportRate", "60", "reportInWork", "6");
		act(id, TskDO.op_submit);
		assertEquals(TskDO.status_wa_id, task(id).getStatusId());

		assertTrue(page("/task/batchAudit", "taskIds", id).contains("auditSign"));
		// Batch audit action 5 with result N and rate 40 sends the task to status_np. It keeps 40
		// as its rate, and its remaining hours become 6.4 after the 6 reported.
		JSONObject answer = post("/task/saveBatchAudit", "taskIds", id, "action", "5", "auditResult", "N", "copRate", "40",
				"operateRemark", "more tests");
		assertEquals(0, answer.getInt("code"));
		TskDO task = task(id);
		assertEquals(TskDO.status_np_id, task.getStatusId());
		assertEquals(40, task.getCopRate());
		assertEquals(6.4f, task.getRemWorkload(), 0.001);
		// The AN record's remark is the fixed prefix, the posted remark and a newline.
		assertEquals("备注：more tests\n", record(id, "AN").getRemark());

		String handOver = page("/task/transmitTask", "id", id);
		assertTrue(handOver.contains("transmitOwner"));
		assertTrue(handOver.contains("&quot;cl&quot;:&quot;copRate&quot;"), "the audit page leaves the rate field alone");
		// The hand-over moves the owner to the new user, and the TM record names that user by
		// display name.
		assertEquals(0, act(id, TskDO.op_transmit, "transmitOwner", user.getId(), "operateRemark", "holiday").getInt("code"));
		assertEquals(user.getId(), task(id).getOwnerId());
		assertTrue(record(id, "TM").getRemark().contains("Task Tester"));
	}

	/**
	 * Finds the single record of one operation type for a task.
	 */
	private TskRecDO record(String taskId, String type) {
		return hqlDao.getObjectByHql("from TskRecDO where objectId = ? and type = ?", taskId, type);
	}

	@Test
	void workDaysReportBoardAndMemory() throws Exception {
		// 2026-12-07 is a Monday and 2026-12-20 a Sunday, so the two weeks hold 10 working days. A
		// missing end date answers 0.
		assertEquals("10", text("/task/getTaskWorkDays", "startDate", "2026-12-07", "endDate", "2026-12-20"));
		assertEquals("0", text("/task/getTaskWorkDays", "startDate", "2026-12-07"));

		String id = newTask("Board task 17");
		String other = newTask("Other task 17");
		for (String t : new String[] { id, other }) {
			act(t, TskDO.op_publish);
		}
		act(id, TskDO.op_report, "reportDay", "2026-12-09", "reportRate", "50", "reportInWork", "5");
		act(other, TskDO.op_report, "reportDay", "2026-12-09", "reportRate", "20", "reportInWork", "3");
		// The report for the task on 12-09 gives its 5 hours and 50%. totalWorkLoad comes back as
		// the string 3, equal to the other task's hours that day.
		org.json.JSONObject report = new org.json.JSONObject(text("/task/getTaskReport", "taskId", id, "actionDate", "2026-12-09"));
		assertEquals(5.0, report.getDouble("fillWorkload"));
		assertEquals(50, report.getInt("copRate"));
		assertEquals("3", report.getString("totalWorkLoad"));

		// The board has four columns, and the first is empty. Both published tasks are in the
		// second column, in no fixed order, so the check picks this task's entry by id.
		JSONArray board = new JSONArray(text("/task/getTaskBoard", "queryObject", "OWN", "name", "task 17"));
		assertEquals(4, board.length());
		assertEquals(0, board.getJSONObject(0).getJSONArray("data").length());
		JSONArray doing = board.getJSONObject(1).getJSONArray("data");
		assertEquals(2, doing.length());
		assertEquals(50, doing.getJSONObject(0).getString("taskId").equals(id) ? doing.getJSONObject(0).getInt("copRate")
				: doing.getJSONObject(1).getInt("copRate"));

		// The admin's memory is restored in finally, because rolling back the transaction does not
		// reset an object held in memory.
		UserDO admin = ConstantUtils.getUserById("1");
		String memory = admin.getMemory();
		try {
			text("/task/updateUserMemoryByTask", "taskViewType", "BOARD");
			assertEquals("BOARD", new JSONObject(hqlDao.getObject(UserDO.class, "1").getMemory()).getString("taskViewType"));
		} finally {
			admin.setMemory(memory);
		}
	}

	@Test
	void taskStateRules() throws Exception {
		String id = newTask("Rule task");
		// Publishing sets status_nr and records user 1 as publisher. A second publish answers msg
		// N.
		assertEquals(0, act(id, TskDO.op_publish).getInt("code"));
		TskDO task = task(id);
		assertEquals(TskDO.status_nr_id, task.getStatusId());
		assertEquals("1", task.getPublisherId());
		// publishing again is refused: only a draft is published
		assertEquals("N", act(id, TskDO.op_publish).getString("msg"));

		// An explicit remaining work of 10 becomes the remaining hours. The report also moves the
		// task to running with rate 40.
		act(id, TskDO.op_report, "reportDay", "2026-12-08", "reportRate", "40", "reportInWork", "6", "reportRemainWork", "10");
		task = task(id);
		assertEquals(TskDO.status_rn_id, task.getStatusId());
		assertEquals(40, task.getCopRate());
		assertEquals(10f, task.getRemWorkload());
		act(id, TskDO.op_report, "reportDay", "2026-12-10", "reportRate", "90", "reportInWork", "8");
		// The real hours add up the reports: 6 + 8 = 14.
		assertEquals(14f, task(id).getRealWorkload());

		// the owner audits his own task: not passed goes back to running, passed completes it
		act(id, TskDO.op_submit, "auditorId", "1");
		assertEquals(TskDO.status_wa_id, task(id).getStatusId());
		// A failed audit with rate 50 returns the task to running with 8 remaining hours.
		act(id, TskDO.op_audit, "auditResult", "N", "copRate", "50");
		task = task(id);
		assertEquals(TskDO.status_rn_id, task.getStatusId());
		assertEquals(8f, task.getRemWorkload());
		act(id, TskDO.op_submit);
		// Passing the audit closes the task at 100% with 0 remaining hours. The real end is the
		// last report day, 12-10, and the duration is 3, matching 12-08 through 12-10 counted
		// inclusive.
		act(id, TskDO.op_audit, "auditResult", "Y");
		task = task(id);
		assertEquals(TskDO.status_cl_id, task.getStatusId());
		assertEquals(100, task.getCopRate());
		assertEquals(0f, task.getRemWorkload());
		assertEquals("2026-12-10", new java.text.SimpleDateFormat("yyyy-MM-dd").format(task.getRealEndDate()));
		assertEquals(3, task.getRealDuration());

		// suspend, with its reason, and recover to running (hours were reported)
		act(id, TskDO.op_suspend, "operateRemark", "waiting", "recoverDate", "2026-12-20");
		// The SU record's remark holds the reason and the recover date, each on its own prefixed
		// line.
		assertEquals(TskDO.status_su_id, task(id).getStatusId());
		assertEquals("暂停原因：waiting\n恢复日期：2026-12-20\n", record(id, "SU").getRemark());
		// With hours reported, recovering goes back to running rather than to status_nr.
		act(id, TskDO.op_recover);
		assertEquals(TskDO.status_rn_id, task(id).getStatusId());
		String view = page("/task/view/" + id);
		assertTrue(view.contains("reportSign") && !view.contains("Publish"), "the owner reports on a running task");
	}
}
