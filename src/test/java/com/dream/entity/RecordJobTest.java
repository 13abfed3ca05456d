package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.dream.JobTest;
import com.dream.common.utils.json.JSONObject;

/**
 * Record tests run on requirement records of the type that follows the requirement lifecycle (data.sql [rec]); the records a
 * test makes are removed with all their versions afterwards.
 */
abstract class RecordJobTest extends JobTest {

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Ids of the records this test made; emptied by nothing, so each test instance removes only
	 * its own.
	 */
	private final List<String> made = new ArrayList<String>();

	/** a requirement saved as the add form saves it */
	String newRequirement(String name) throws Exception {
		JSONObject answer = post("/entity/saveMyEntity", "objectType", "PRQ", "name", name, "typeId", "TYPE_PRQ_REVIEW",
				"pageId", "PAGE_PRQ_ADD", "_tran_id_", "0", "ownerId", "1");
		assertEquals(0, answer.getInt("code"), answer.toString());
		// Recorded before any further assertion, so the record is removed even when a later check
		// fails.
		made.add(answer.getString("id"));
		return answer.getString("id");
	}

	Map<String, Object> row(String id) {
		return jdbc.queryForMap("select * from en_prq where id = ?", id);
	}

	@AfterEach
	void removeRecords() {
		for (String ueId : made) {
			// Every version of a record shares its ueId, so this subquery picks them all.
			String versions = "(select id from en_prq where ueId = ?)";
			// Rows that point at versions go first; en_prq is deleted last because the subqueries
			// above still read it.
			jdbc.update("delete from en_prq_ext where objectId in " + versions, ueId);
			// A version can sit on either side of a release link, so both columns are matched.
			jdbc.update("delete from en_verrelease where objectId in " + versions + " or releaseId in " + versions, ueId, ueId);
			jdbc.update("delete from en_prqrec where objectId = ?", ueId);
			jdbc.update("delete from en_prq where ueId = ?", ueId);
		}
	}
}
