/*
 * Checks the controller endpoints that link test cases and testers to a test plan. planWithCases
 * builds a fresh plan with two cases for each test: it creates them through saveMyEntity, links
 * them through the common service and assigns user 1 as tester. The first test lists the cases,
 * asks for the next case and unlinks one. The second adds steps, runs the cases, then reads the
 * run records and the report, and checks that running a case in another plan leaves this plan's
 * list intact.
 */
package com.dream.tsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.common.service.CommonService;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.tsc.domain.TscStepDO;

/**
 * The cases and testers of a test plan, running its cases, their records and the plan's report. Cases
 * and plans are made as a user makes them (/entity/saveMyEntity) and linked by the common service, for the
 * administrator signed in on the test thread. Rolled back.
 */
class TspControllerTest extends SignedInBeanTest {

	@Autowired
	CommonService commonService;

	/**
	 * Fails the test unless the answer's code is 0 and returns the new entity's id; typeId is
	 * always "TYPE_" followed by the object type.
	 */
	private String newEntity(String type, String name) throws Exception {
		JSONObject answer = post("/entity/saveMyEntity", "objectType", type, "name", name, "typeId", "TYPE_" + type);
		assertEquals(0, answer.getInt("code"), answer.toString());
		return answer.getString("id");
	}

	/**
	 * Parses the response text as a JSON array of rows; each row is itself an array read by column
	 * index in the tests.
	 */
	private JSONArray rows(String url, String... params) throws Exception {
		return new JSONArray(text(url, params));
	}

	/** a plan with two cases, one linked from the plan and one from the case, both tested by the administrator */
	private String[] planWithCases() throws Exception {
		String plan = newEntity("TSP", "Release plan");
		String first = newEntity("TSC", "Sign in works");
		String second = newEntity("TSC", "Sign out works");
		// The two links go in opposite directions, plan to case and case to plan, so the listings
		// below must find cases related either way.
		commonService.saveOrDelRelateObject(plan, "TSP", first, null, "TSC");
		commonService.saveOrDelRelateObject(second, "TSC", plan, null, "TSP");
		// tscAndTesterIds holds "caseId:userId" pairs joined by ";"; both cases get user 1, which
		// the userId='1' check and the single tester row in the report rely on.
		assertEquals(0, post("/tsp/saveTspTscTester", "tspId", plan, "tscAndTesterIds", first + ":1;" + second + ":1")
				.getInt("code"));
		return new String[] { plan, first, second };
	}

	@Test
	void casesAndTestersOfAPlan() throws Exception {
		String[] ids = planWithCases();
		String plan = ids[0];
		JSONArray cases = rows("/tsp/getRelateTscList", "objectId", plan);
		assertEquals(2, cases.length());
		for (int i = 0; i < 2; i++) {
			// Column 4 of each case row carries its tester markup.
			assertTrue(cases.getJSONArray(i).getString(4).contains("userId='1'"));
		}
		assertEquals(2, rows("/tsp/getMyTscList", "objectId", plan).length());
		// Neither case has been run yet, so either may come back as the next one.
		String next = post("/tsp/judgeHasMyTsc", "tspId", plan).getString("tscId");
		assertTrue(next.equals(ids[1]) || next.equals(ids[2]));

		// Unlinking must also delete the plan-case row, which the HQL lookup at the end checks.
		assertEquals(0, post("/tsp/delRelateTsc", "tspId", plan, "tscId", ids[2], "objectId", plan, "objectType", "TSP")
				.getInt("code"));
		cases = rows("/tsp/getRelateTscList", "objectId", plan);
		assertEquals(1, cases.length());
		assertTrue(cases.getJSONArray(0).getString(1).contains("Sign in works"));
		assertNull(hqlDao.getObjectByHql("from TspTscDO where tspId = ? and tscId = ?", plan, ids[2]));
	}

	@Test
	void runCasesRecordsAndReport() throws Exception {
		String[] ids = planWithCases();
		String plan = ids[0];
		for (int i = 1; i <= 2; i++) {
			// Only the first case gets steps, saved directly with order numbers 1 and 2.
			TscStepDO step = new TscStepDO();
			step.setId("TEST_STEP_" + i);
			step.setObjectId(ids[1]);
			step.setOrderNum(i);
			step.setStep("Step " + i);
			step.setExpect("Expect " + i);
			hqlDao.saveObject(step);
		}
		String html = page("/tsp/excuteTsc", "tspId", plan, "tscId", ids[1]);
		assertTrue(html.contains("Sign in works") && html.contains("Step 2"));
		// The execution page links to the still unrun second case as the next one.
		assertTrue(html.contains("tscId=" + ids[2]), "next case");

		// stepData is a JSON array of step id and result; one passing and one failing step make
		// the case fail.
		assertEquals(0, post("/tsp/saveExcuteTsc", "tspId", plan, "tscId", ids[1], "stepData",
				"[{\"id\":\"TEST_STEP_1\",\"result\":\"PA\"},{\"id\":\"TEST_STEP_2\",\"result\":\"FL\"}]").getInt("code"));
		// Text that is not JSON is refused with code 500.
		assertEquals(500, post("/tsp/saveExcuteTsc", "tspId", plan, "tscId", ids[2], "stepData", "not json").getInt("code"));
		JSONArray records = rows("/tsp/getTestRecordList", "tscId", ids[1]);
		assertEquals(1, records.length());
		assertTrue(records.getJSONArray(0).getString(1).contains("Release plan"));
		// Column 4 shows the localized case result, which is the failed message because one step
		// failed.
		assertEquals(I18nUtils.getMessage("tscResult.FL"), records.getJSONArray(0).getString(4));
		// With the first case run, the second is the only one left for this user.
		assertEquals(ids[2], post("/tsp/judgeHasMyTsc", "tspId", plan).getString("tscId"));

		// total: 2 cases, 1 not run, 0 passed, 1 failed; one tester with the same counts
		JSONArray report = rows("/tsp/getTestReportList", "tspId", plan);
		// Row 0 of section 0 is the total: column 1 is the case count, columns 2 to 4 are
		// "count(percent)" for not run, passed and failed, so 1 of 2 cases gives 50.0%; section 2
		// holds one row per tester.
		JSONArray total = report.getJSONArray(0).getJSONArray(0);
		assertEquals(2, total.getInt(1));
		assertEquals("1(50.0%)", total.getString(2));
		assertEquals("0(0.0%)", total.getString(3));
		assertEquals("1(50.0%)", total.getString(4));
		assertEquals(1, report.getJSONArray(2).length());

		// A step without an id still counts as a run of the second case; its answer is not
		// checked.
		post("/tsp/saveExcuteTsc", "tspId", plan, "tscId", ids[2], "stepData", "[{\"result\":\"PA\"}]");
		// Once every case of the plan is run, there is no next case and the call answers 500.
		assertEquals(500, post("/tsp/judgeHasMyTsc", "tspId", plan).getInt("code"));

		// a case run later in another plan still shows its run in this plan
		String other = newEntity("TSP", "Next plan");
		commonService.saveOrDelRelateObject(other, "TSP", ids[1], null, "TSC");
		post("/tsp/saveTspTscTester", "tspId", other, "tscAndTesterIds", ids[1] + ":1");
		post("/tsp/saveExcuteTsc", "tspId", other, "tscId", ids[1], "stepData", "[{\"id\":\"TEST_STEP_1\",\"result\":\"PA\"}]");
		JSONArray mine = rows("/tsp/getMyTscList", "objectId", plan);
		for (int i = 0; i < mine.length(); i++) {
			// Each row's column 2 must still hold its openEntity link; the whole list is the
			// failure message.
			assertTrue(mine.getJSONArray(i).getString(2).contains("openEntity"), mine.toString());
		}
	}
}
