/*
 * Drives the workflow endpoints end to end against a design built for each test, and checks the
 * results in the database and in Activiti's history. processing moves a record through its nodes,
 * rolls it back, changes its owner, hands it over, then closes and reopens the RSK workflow.
 * workflowThreads saves a lamp field, a document and a derive transition, then uses waitFor to
 * poll for rows that are written in the background. Both tests start with buildDesign(true) and
 * addBob, and cleanUp deletes their rows by the same ids, so any id changed in one place must be
 * changed in the other.
 */
package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.activiti.engine.HistoryService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.doc.domain.DocumentDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.field.domain.FieldDO;
import com.dream.rsk.domain.RskDO;
import com.dream.system.domain.UserDO;
import com.dream.workflow.domain.LifecycleTransitionDO;
import com.dream.workflow.domain.WorkflowDO;

/**
 * Processing workflow records (/workflow): the process page and list, roll back, change of people, hand-over,
 * close and restart; and the workflow threads that run after a move (drive the object a record was derived from,
 * overtime reminder, mail to the node's mail roles).
 */
class WorkflowProcessTest extends RskDesign {

	/**
	 * Used only to read the end activity of the finished process instance.
	 */
	@Autowired
	private HistoryService historyService;

	private final String bob = p + "-bob";

	/**
	 * Runs after each test even when an assertion fails, so the fixed ids are free again before
	 * the next save.
	 */
	@AfterEach
	void cleanUp() throws Exception {
		removeDesign();
		hqlDao.executeByHql("delete from UserDO where id = ?", bob);
		hqlDao.executeByHql("delete from FieldDO where id = ?", p + "-lamp");
		// Drops the cached lampSign field along with its row, so later tests do not see the field
		// from the cache.
		ConstantUtils.fieldCacheMap.remove(StringUtils.getCombKey("RSK", "lampSign"));
		hqlDao.executeByHql("delete from DocumentRecDO where objectId = ?", p + "-doc");
		hqlDao.executeByHql("delete from DocumentDO where id = ?", p + "-doc");
		hqlDao.executeByHql("delete from LifecyclePhaseDO where id = ?", p + "-phase");
		hqlDao.executeByHql("delete from LifecycleTransitionDO where id = ?", p + "-derive");
	}

	/**
	 * Saved as a valid user so that Bob can be made owner, receive the hand-over and be sent mail.
	 */
	private void addBob() {
		UserDO user = new UserDO();
		user.setId(bob);
		user.setUsername(bob);
		user.setName("Bob " + p);
		user.setIsValid("Y");
		hqlDao.saveObject(user);
	}

	/**
	 * Joins with commas the ids of the users linked to the record in the given role; after the
	 * hand-over, WFROLE_RSK_OR gives just Bob's id.
	 */
	private String objectUsers(String record, String role) {
		return StringUtils.getStringFromList(hqlDao.getAllByHql("select userId from WfRelateObject where objectId = ? and roleId = ?",
				record, role), ",");
	}

	@Test
	void processing() throws Exception {
		buildDesign(true);
		addBob();
		// An empty objectId makes the move from the start node create the record, and the reply
		// carries the new record's id.
		String flood = move("", "S", "T1", "A", "name", "Flood high").getString("objectId");
		assertTrue(page("/workflow/workflowProcess/" + flood, "objectType", "RSK", "workflowId", instanceId, "currentNodeId", id("A"),
				"toNodeId", id("D"), "tranId", id("T2")).contains("name=\"transitionId\" value=\"" + id("T2") + "\""));
		move(flood, "A", "T2", "D", "auditRemark", "looks bad");
		JSONObject process = new JSONObject(text("/workflow/getWorkflowProcessList", "objectId", flood, "workflowId",
				instanceId, "objectType", "RSK"));
		// T2 leads into the decision D, and the design sends "Flood high" on to B.
		assertEquals(id("B"), process.getString("curNodeId"));
		assertTrue(process.getJSONArray("processList").toString().contains("looks bad"));

		// roll back from Review to Assess
		assertTrue(page("/workflow/rollBack", "objectId", flood, "objectType", "RSK").contains("value=\"" + id("A") + "\""));
		post("/workflow/skipAnyNode", "objectId", flood, "objectType", "RSK", "currentNodeId", id("B"), "toNodeId", id("A"),
				"auditRemark", "redo");
		// The roll back from B to A changes the node stored on the record.
		assertEquals("A", nodeOf(flood));

		// the administrator is made owner, then hands the record over to Bob
		post("/workflow/saveChangeUser", "objectId", flood, "objectType", "RSK", "ownerIds", "1", "ownerFieldName", "ownerIds",
				"remark", "mine now");
		// "1" is the administrator's user id.
		assertEquals("1", objectUsers(flood, "WFROLE_RSK_OR"));
		assertTrue(page("/workflow/changeUser", "objectId", flood, "objectType", "RSK").contains("name=\"ownerIds\" value=\"1\""));
		assertTrue(page("/workflow/transmitWorkflow", "objectId", flood, "objectType", "RSK").contains("Flood high"));
		// A TM hand-over replaces the owners both in the role links and in the record's ownerIds
		// field.
		post("/workflow/saveTransmitWorkflow", "objectId", flood, "objectType", "RSK", "tos", bob, "content", "yours", "type", "TM");
		assertEquals(bob, objectUsers(flood, "WFROLE_RSK_OR"));
		assertEquals(bob, hqlDao.getObject(RskDO.class, flood).getOwnerIds());

		// on to the end: the process is over
		move(flood, "A", "T2", "D");
		// From B, T3 leads to E, the end node, which closes the Activiti process instance.
		move(flood, "B", "T3", "E");
		assertEquals("E", nodeOf(flood));
		// Activiti prefixes each node id with "sid-" to form its activity id.
		assertEquals("sid-" + id("E"), historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(flood)
				.singleResult().getEndActivityId());

		post("/workflow/closeOrRestartEntity", "ids", "RSK", "isClose", "Y");
		assertEquals("Y", hqlDao.getObject(WorkflowDO.class, "RSK").getIsClose());
		// Reopens the workflow so that it is left open for the tests that follow.
		post("/workflow/closeOrRestartEntity", "ids", "RSK", "isClose", "N");
		assertEquals("N", hqlDao.getObject(WorkflowDO.class, "RSK").getIsClose());
	}

	@Test
	void workflowThreads() throws Exception {
		buildDesign(true);
		addBob();
		// a red light after about a second on a node
		FieldDO lamp = new FieldDO();
		lamp.setId(p + "-lamp");
		lamp.setObjectType("RSK");
		lamp.setColName("lampSign");
		lamp.setHtmlType("NUMBER");
		lamp.setDefaultRule("{\"numberFormat\":\"L\",\"redLight\":\"0.0003\"}");
		lamp.setIsValid("Y");
		hqlDao.saveObject(lamp);
		// a document whose lifecycle transition derives a risk and moves on when the risk ends
		DocumentDO doc = new DocumentDO();
		doc.setId(p + "-doc");
		doc.setUeId(doc.getId());
		doc.setName("Spec");
		doc.setObjectType("DOC");
		doc.setIsValid("Y");
		hqlDao.saveObject(doc);
		LifecyclePhaseDO phase = new LifecyclePhaseDO();
		phase.setId(p + "-phase");
		phase.setPhaseId(p + "-approved");
		phase.setObjectType("DOC");
		hqlDao.saveObject(phase);
		LifecycleTransitionDO derive = new LifecycleTransitionDO();
		derive.setId(p + "-derive");
		derive.setName("Derive a risk");
		derive.setLastLcPhaseId(phase.getId());
		derive.setType("DERIVE");
		derive.setToWorkflowType("RSK");
		derive.setToWorkflowId(instanceId);
		// The derived risk is created on the page of the start node S.
		derive.setDerivePageId(pages.get("S"));
		hqlDao.saveObject(derive);
		assertTrue(page("/workflow/workflowProcess/" + doc.getId(), "objectType", "DOC", "tranId", derive.getId())
				.contains("name=\"relateId\" value=\"" + derive.getId() + "\""));

		// The src and relateId fields link the new risk to the document and to the derive
		// transition that made it.
		String spec = move("", "S", "T1", "A", "name", "Spec risk", "srcWorkflowType", "DOC", "srcObjectId", doc.getId(),
				"relateId", derive.getId()).getString("objectId");
		// The reminder is written by a thread, so the test polls for it rather than reading it
		// once.
		assertTrue(waitFor(() -> hqlDao.getTotalCountByHql("select count(1) from MessageDO where objectId = ? and type = 'OTR'"
				+ " and userId = '1'", spec) > 0), "overtime reminder");
		move(spec, "A", "T2", "D");
		// "Spec risk" takes the other branch of D and ends on E, which should drive the document
		// on.
		assertEquals("E", nodeOf(spec));
		// The document's phase id is compared with the id of the phase row, not with its phaseId.
		assertTrue(waitFor(() -> phase.getId().equals(hqlDao.getObject(DocumentDO.class, doc.getId()).getLcPhaseId())),
				"document driven");

		// Bob owns the record on Review; rolled back and moved back there, he is mailed by the thread and the request
		String flood = move("", "S", "T1", "A", "name", "Flood high").getString("objectId");
		move(flood, "A", "T2", "D");
		post("/workflow/saveChangeUser", "objectId", flood, "objectType", "RSK", "ownerIds", bob, "ownerFieldName", "ownerIds");
		// Rolling back and then moving forward again brings the record back onto Review, so the
		// mail to Review's owners is sent a second time.
		post("/workflow/skipAnyNode", "objectId", flood, "objectType", "RSK", "currentNodeId", id("B"), "toNodeId", id("A"));
		post("/workflow/skipAnyNode", "objectId", flood, "objectType", "RSK", "currentNodeId", id("A"), "toNodeId", id("B"));
		assertEquals(bob, objectUsers(flood, "WFROLE_RSK_OR"));
		// Exactly two are required, so a missing mail or a duplicate one fails the test.
		assertTrue(waitFor(() -> hqlDao.getTotalCountByHql("select count(1) from MessageDO where objectId = ? and userId = ?"
				+ " and type = 'TNR' and subject like '[%'", flood, bob) == 2), "mail to the owners of Review");
		// one overtime reminder to the creator for this stay on Review
		String otr = "select count(1) from MessageDO m, RskDO r where r.id = ? and m.objectId = r.id and m.type = 'OTR'"
				+ " and m.userId = '1' and m.createdTime >= r.nodeEnterTime";
		// The createdTime filter counts only reminders made since the record last entered its
		// node.
		assertTrue(waitFor(() -> hqlDao.getTotalCountByHql(otr, flood) > 0), "overtime reminder on Review");
		// The wait is longer than the red-light time, so a second reminder for the same stay would
		// appear within it.
		Thread.sleep(1500);
		assertEquals(1, hqlDao.getTotalCountByHql(otr, flood));
	}
}
