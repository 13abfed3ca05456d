/*
 * Walks one requirement through its version operations, using checkOut to get the id of the held
 * copy. The copy shares the record's code and points back to it through ueId. Cancelling deletes
 * the copy, checking in turns it into the next small version, and upgrading releases the next big
 * version. Renaming through saveMyEntity changes the name on every row sharing the ueId. The view
 * then lists the versions newest first.
 */
package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dream.common.utils.json.JSONObject;

/**
 * Versions of a record: check-out (a copy held by the user), cancel, check-in (the next small version),
 * upgrade (the next big version), rename of all versions.
 */
class EntityVersionTest extends RecordJobTest {

	/**
	 * Asserts success and returns tempId, the id of the new copy; a repeated check-out answers an
	 * empty tempId.
	 */
	private String checkOut(String id) throws Exception {
		JSONObject answer = post("/entity/saveCheckOut", "id", id, "objectType", "PRQ", "_tran_remark_", "to change");
		assertEquals(0, answer.getInt("code"));
		return answer.getString("tempId");
	}

	@Test
	void checkOutCheckInUpgradeAndRename() throws Exception {
		String id = newRequirement("rec report");
		String code = (String) row(id).get("code");
		assertTrue(page("/entity/checkOutOrCancel", "objectId", id, "objectType", "PRQ", "opId", "6").contains("A.1"));
		String copy = checkOut(id);
		assertEquals("1", row(id).get("checkOutUserId"));
		Map<String, Object> held = row(copy);
		assertEquals(-1, held.get("versionType"));
		assertEquals("A.1", held.get("version"));
		assertEquals(code, held.get("code"));
		assertEquals(id, held.get("ueId"));
		String view = page("/entity/view/" + id, "objectType", "PRQ");
		assertTrue(view.contains(copy) && view.contains("<li>Check in</li>") && !view.contains("<li>Check out</li>"));
		// While the copy is out, a second check-out gives no copy and an upgrade is refused with
		// 500.
		assertEquals("", checkOut(id), "checked out already");
		assertEquals(500, post("/entity/upgradeLargeVersion", "id", id, "objectType", "PRQ").getInt("code"));

		assertEquals(id, post("/entity/cancelCheckout", "id", copy, "objectType", "PRQ").getString("tempId"));
		assertNull(row(id).get("checkOutUserId"));
		assertEquals(0, jdbc.queryForObject("select count(1) from en_prq where id = ?", Integer.class, copy));

		copy = checkOut(id);
		assertTrue(page("/entity/uploadOne", "objectId", copy, "objectType", "PRQ", "opId", "101").contains("/entity/checkIn"));
		// Check-in is posted on the original id with the held version A.1. The copy becomes A.2,
		// and the original row stays as history.
		JSONObject in = post("/entity/checkIn", "id", id, "objectType", "PRQ", "stayCheckout", "false", "tempVersion", "A.1");
		assertEquals(copy, in.getString("tempId"));
		assertEquals("A.2", row(copy).get("version"));
		assertEquals(4, row(copy).get("versionType"));
		assertNull(row(copy).get("checkOutUserId"));
		assertEquals(1, row(id).get("versionType"), "the checked-in history");
		// The copy is no longer checked out, so checking it in again answers 500.
		assertEquals(500, post("/entity/checkIn", "id", copy, "objectType", "PRQ", "stayCheckout", "false").getInt("code"));

		// The upgrade goes from A.2 to the next big letter and restarts the small number, giving
		// B.1 with the same code.
		String release = post("/entity/upgradeLargeVersion", "id", copy, "objectType", "PRQ", "_tran_remark_", "v2")
				.getString("tempId");
		assertEquals("B.1", row(release).get("version"));
		assertEquals(5, row(release).get("versionType"));
		assertEquals(code, row(release).get("code"));
		assertEquals(2, row(copy).get("versionType"), "the released history");

		assertTrue(page("/entity/rename", "objectId", release, "objectType", "PRQ").contains("value=\"rec report\""));
		assertEquals(0, post("/entity/saveMyEntity", "id", release, "objectType", "PRQ", "name", "rec weekly report",
				"tempName", "rec report", "_tran_id_", "9").getInt("code"));
		// Three rows share the ueId: A.1, A.2 and B.1, and every one of them now carries the new
		// name.
		assertEquals(3, jdbc.queryForObject("select count(1) from en_prq where ueId = ? and name = 'rec weekly report'",
				Integer.class, id));
		view = page("/entity/view/" + release, "objectType", "PRQ");
		assertTrue(view.contains("<li>B.1</li><li>A.2</li><li>A.1</li>"), view);
	}
}
