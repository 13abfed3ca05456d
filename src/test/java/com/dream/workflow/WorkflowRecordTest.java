package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.common.dao.SqlDao;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.rsk.domain.RskDO;

/**
 * Workflow records (/workflow): made on the start node of the published design, opened, edited, listed,
 * the transitions the user may run, removed.
 */
class WorkflowRecordTest extends RskDesign {

	@Autowired
	private SqlDao sqlDao;

	/**
	 * Runs even when a test fails, so the design a test builds never lingers into the next test.
	 */
	@AfterEach
	void cleanUp() throws Exception {
		removeDesign();
	}

	@Test
	void records() throws Exception {
		buildDesign(true);
		// Two records share the design: Flood moves on past Assess, while Fire stays on A for the
		// refused saves and the removal.
		String flood = move("", "S", "T1", "A", "name", "Flood").getString("objectId");
		String fire = move("", "S", "T1", "A", "name", "Fire").getString("objectId");
		RskDO record = hqlDao.getObject(RskDO.class, flood);
		assertEquals("Flood", record.getName());
		assertEquals(instanceId, record.getInstanceId());
		assertTrue(record.getCode().startsWith("RSK"));
		assertEquals("A", nodeOf(flood));
		// The creator's relation row carries the creator role for this record.
		assertEquals("WFROLE_RSK_CR", hqlDao.getObjectByHql("select roleId from WfRelateObject where objectId = ? and userId = '1'", flood));

		// opened on its node, and in the edit page with its code
		assertTrue(page("/workflow/addOrEditWorkflow/" + flood, "objectType", "RSK").contains("node: <span>" + id("A")));
		assertTrue(page("/workflow/addOrEditWorkflow/" + flood, "objectType", "RSK", "isEdit", "Y").contains(record.getCode()));
		// the creator may approve on Assess; a save from a node the record has left is refused
		JSONArray<Object> trans = new JSONArray<Object>(text("/workflow/getLoadData", "objectId", flood, "objectType",
				"RSK", "currentNodeId", id("A")));
		// Only T2 leaves Assess for the creator, so exactly one transition comes back.
		assertEquals(1, trans.length());
		assertEquals(id("T2"), trans.getJSONObject(0).getString("id"));
		// Fire sits on A, not B, so a move claiming B is refused with code 500 and the node stays
		// A.
		JSONObject stale = move(fire, "B", "T3", "E", "name", "Fire");
		assertEquals(500, stale.getInt("code"));
		assertEquals("A", nodeOf(fire));
		// saved on the edit page: the record keeps its node
		post("/workflow/saveMyWorkflow", "objectId", fire, "objectType", "RSK", "workflowId", instanceId, "EDIT_PAGE", "Y",
				"name", "Forest fire");
		assertEquals("Forest fire", hqlDao.getObject(RskDO.class, fire).getName());
		// a save of a record that is not there is refused
		assertEquals(500, post("/workflow/saveMyWorkflow", "objectId", "no-such-record", "objectType", "RSK", "workflowId",
				instanceId, "EDIT_PAGE", "Y", "name", "Ghost").getInt("code"));
		// A refused save of a missing record leaves the other records on their nodes.
		assertEquals("A", nodeOf(fire));

		// the lists of my workflows: Flood waits for its creator on Assess, until it is approved
		String waiting = "select hasOperateFun from wf_myreceive where objectId = ? and userId = '1'";
		// The flag is Y while the record waits on a node the user can act on, and turns N once T2
		// moves it on.
		assertEquals(List.of("Y"), sqlDao.getAllBySql(waiting, flood));
		move(flood, "A", "T2", "D", "name", "Flood");
		assertEquals(List.of("N"), sqlDao.getAllBySql(waiting, flood));
		assertEquals(2, sqlDao.getTotalCountBySql("select count(1) from v_Wf_BaseWorkflow where instanceId = ?", instanceId));
		assertTrue(page("/workflow/myWorkflowList", "objectType", "RSK").contains("PAGE_RSK_LIST"));
		assertTrue(page("/workflow/myWorkflow").contains("objectType=RSK"));
		assertFalse(text("/workflow/getWorkflowMenuOperate", "id", "RSK").contains("fa-trash"));

		assertEquals(0, post("/workflow/removeData", "ids", fire, "objectType", "RSK").getInt("code"));
		assertNull(hqlDao.getObject(RskDO.class, fire));
		assertEquals(0, hqlDao.getTotalCountByHql("select count(1) from WfRelateObject where objectId = ?", fire));
		// its operate records are kept under its name, apart from any record
		assertEquals(2, hqlDao.executeByHql("delete from WfOperateRecord where objectId = '' and name = ?", "Forest fire"));
	}
}
