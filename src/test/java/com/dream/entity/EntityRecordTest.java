/*
 * Exercises the PRQ object's record pages through the parent test's request helpers, and checks
 * results both in the JSON replies and directly in the tables through jdbc. It starts with the
 * list, add page and per-type form info. It then creates two requirements and checks their code,
 * version and phase. Next it saves edits, views and removes a record. Last, it closes and reopens
 * the PRQ object and tries to remove it.
 */
package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;

/**
 * Records of an object: list, add form by type, save with code and version, edit, view, remove; closing and
 * restarting the object; /remove keeps a system object.
 */
class EntityRecordTest extends RecordJobTest {

	@Test
	void recordsAreSavedEditedShownAndRemoved() throws Exception {
		String list = page("/entity/myEntityList", "objectType", "PRQ");
		assertTrue(list.contains("Requirement") && list.contains("PAGE_PRQ_LIST"));
		assertTrue(page("/entity/addOrEditEntity/null", "objectType", "PRQ").contains("value=\"PAGE_PRQ_ADD\""), "the add page");
		// The form info for a type returns its lifecycle, its add page and a phase list. Here
		// there are three phases, and the second is named Review.
		JSONObject form = post("/entity/getPageInfoByType", "typeId", "TYPE_PRQ_REVIEW", "objectType", "PRQ");
		assertEquals("LC_PRQ", form.getString("lifecycleId"));
		assertEquals("PAGE_PRQ_ADD", form.getString("pageId"));
		JSONArray<Object> phases = form.getJSONArray("phaseList");
		assertEquals(3, phases.length());
		assertEquals("Review", phases.getJSONObject(1).getString("text"));

		// Creation order matters: the second code must sort after the first, since codes are PRQ
		// plus a six-digit serial.
		String first = newRequirement("rec login"), second = newRequirement("rec logout");
		Map<String, Object> one = row(first), two = row(second);
		assertEquals("A.1", two.get("version"));
		assertEquals(3, two.get("versionType"));
		assertEquals("LCP_PRQ_INIT", two.get("lcPhaseId"));
		String code = (String) one.get("code");
		assertTrue(code.matches("PRQ\\d{6}"), code);
		assertTrue(((String) two.get("code")).compareTo(code) > 0, "the next serial number");

		assertTrue(page("/entity/addOrEditEntity/" + second, "objectType", "PRQ").contains("value=\"rec logout\""));
		// Posting transition 10 with the edit page saves in place: the name changes, and the code
		// checked below stays the same.
		assertEquals(0, post("/entity/saveMyEntity", "id", second, "objectType", "PRQ", "name", "rec sign out", "_tran_id_", "10",
				"pageId", "PAGE_PRQ_EDIT").getInt("code"));
		assertEquals("rec sign out", row(second).get("name"));
		assertEquals(500, post("/entity/saveMyEntity", "id", "NO_SUCH_RECORD", "objectType", "PRQ", "name", "rec gone", "_tran_id_",
				"10", "pageId", "PAGE_PRQ_EDIT").getInt("code"), "a record removed meanwhile is not saved");
		assertEquals(two.get("code"), row(second).get("code"));
		String view = page("/entity/view/" + second, "objectType", "PRQ");
		assertTrue(view.contains("rec sign out") && view.contains((String) two.get("code")) && view.contains("<li>Delete</li>"));

		// Without objectType the removal is refused with 500. With it, the row is deleted from
		// en_prq.
		assertEquals(500, post("/entity/removeData", "ids", first).getInt("code"));
		assertEquals(0, post("/entity/removeData", "ids", first, "objectType", "PRQ").getInt("code"));
		assertEquals(0, jdbc.queryForObject("select count(1) from en_prq where id = ?", Integer.class, first));

		// The finally block reopens PRQ even if the close assertions fail, so the later steps see
		// an open object.
		try {
			assertEquals(0, post("/entity/closeOrRestartEntity", "ids", "PRQ", "isClose", "Y").getInt("code"));
			assertEquals("Y", jdbc.queryForObject("select isClose from en_entity where id = 'PRQ'", String.class));
		} finally {
			assertEquals(0, post("/entity/closeOrRestartEntity", "ids", "PRQ", "isClose", "N").getInt("code"));
		}
		// The call answers 0, yet the en_entity row is still there afterwards.
		assertEquals(0, post("/entity/remove", "ids", "PRQ").getInt("code"));
		assertEquals(1, jdbc.queryForObject("select count(1) from en_entity where id = 'PRQ'", Integer.class));
		assertEquals(500, post("/entity/remove", "ids", "NO_SUCH_OBJECT").getInt("code"));
	}
}
