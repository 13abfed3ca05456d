/*
 * Checks that a requirement's lifecycle phase can be changed on its phase page. The form first
 * marks the initial phase as selected. The save stores the chosen lifecycle phase together with
 * its matching phase id. Afterwards both the phase form and the record's view show the new phase.
 */
package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The lifecycle phase of a record, set on its phase page.
 */
class EntityPhaseTest extends RecordJobTest {

	@Test
	void phaseIsSet() throws Exception {
		String id = newRequirement("rec export");
		String form = page("/entity/setLifecyclePhase", "objectId", id, "objectType", "PRQ");
		assertTrue(form.contains("Requirement lifecycle") && form.contains("value=\"LCP_PRQ_INIT\" selected"), form);
		assertEquals(0, post("/entity/saveMyEntity", "id", id, "objectType", "PRQ", "_tran_id_", "13", "tempPhaseId", "",
				"lcPhaseId", "LCP_PRQ_REVIEW").getInt("code"));
		assertEquals("LCP_PRQ_REVIEW", row(id).get("lcPhaseId"));
		assertEquals("PH_PRQ_REVIEW", row(id).get("phaseId"));
		assertTrue(page("/entity/setLifecyclePhase", "objectId", id, "objectType", "PRQ")
				.contains("value=\"LCP_PRQ_REVIEW\" selected"));
		// The view embeds the record as HTML-escaped JSON, so the phase name is searched for with
		// &quot; entities around it.
		assertTrue(page("/entity/view/" + id, "objectType", "PRQ").contains("&quot;phaseName&quot;:&quot;Review&quot;"));
	}
}
