/*
 * Edits the nodes and transitions of a draft RSK design through the /instance endpoints, then
 * checks the stored rows with hqlDao. Each saved node brings its own status and VIEW page, and
 * these follow the node when it is renamed or removed. A transition gets a default role, moves its
 * end in place and gets a new row when its start moves. cleanUp removes the design whether or not
 * the test passed.
 */
package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dream.common.utils.json.JSONObject;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.StatusDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;

/**
 * The nodes and transitions of a design version: added with their status and page, renamed, re-linked,
 * read for the editor, removed.
 */
class NodeTransitionTest extends RskDesign {

	@AfterEach
	void cleanUp() throws Exception {
		// Runs after every test, even a failed one, because the design is not rolled back.
		removeDesign();
	}

	@Test
	void nodesAndTransitions() throws Exception {
		draft();
		// Each saveNode answers the new node's id, used below to link and edit.
		String check = post("/instance/saveNode", "workflowId", instanceId, "name", "Check", "type", "state", "objectType", "RSK")
				.getString("id");
		String fix = post("/instance/saveNode", "workflowId", instanceId, "name", "Fix", "type", "state", "objectType", "RSK")
				.getString("id");
		// A node with an empty name is refused with code 500.
		assertEquals(500, post("/instance/saveNode", "workflowId", instanceId, "name", "", "type", "state").getInt("code"));
		NodeDO node = hqlDao.getObject(NodeDO.class, check);
		assertEquals("Check", hqlDao.getObject(StatusDO.class, node.getLinkedStatusId()).getName());
		assertEquals("VIEW", hqlDao.getObject(PageDO.class, node.getWorkflowPageId()).getSubType());
		// Nodes are numbered in the order they are saved, so Fix comes right after Check.
		assertEquals(node.getOrderNum() + 1, (int) hqlDao.getObject(NodeDO.class, fix).getOrderNum());

		String tran = post("/instance/saveTransition", "name", "Recheck", "from", fix, "end", check, "objectType", "RSK",
				"workflowId", instanceId).getString("id");
		// A new transition gets one authorization role row, WFROLE_RSK_OR.
		assertEquals("WFROLE_RSK_OR", hqlDao.getObjectByHql("select roleId from AuthorizationRoleDO where transitionId = ?", tran));
		// isNode Y makes the rename reach the node's linked status and page as well.
		post("/instance/updateItemName", "id", check, "name", "Double check", "isNode", "Y");
		assertEquals("Double check", hqlDao.getObject(StatusDO.class, node.getLinkedStatusId()).getName());
		assertEquals("Double check", hqlDao.getObject(PageDO.class, node.getWorkflowPageId()).getName());

		// the end of the transition moves; a new start makes a new transition that keeps the roles
		post("/instance/updateTransition", "tranId", tran, "nodeId", fix, "isBegin", "N");
		assertEquals(fix, hqlDao.getObject(TransitionDO.class, tran).getToNodeId());
		// The answer's id is that of the replacement row; the old row is deleted.
		String moved = post("/instance/updateTransition", "tranId", tran, "nodeId", check, "isBegin", "Y").getString("id");
		assertNotEquals(tran, moved);
		assertNull(hqlDao.getObject(TransitionDO.class, tran));
		assertEquals(check, hqlDao.getObject(TransitionDO.class, moved).getNodeId());
		assertEquals(instanceId, hqlDao.getObject(TransitionDO.class, moved).getWorkflowId());
		assertEquals("RSK", hqlDao.getObject(TransitionDO.class, moved).getObjectType());

		// the editor reads a shape: the transition with its role values; a new shape becomes a node
		JSONObject read = post("/instance/getNodeOrTranById", "id", "sid-" + moved, "objectType", "RSK", "workflowId", instanceId,
				"nodeOrTranType", "common");
		assertEquals("OR", read.getString("operateRole"));
		// No node with id N exists yet; reading the shape as end-state creates it with the fixed
		// end name checked below.
		post("/instance/getNodeOrTranById", "id", "sid-" + id("N"), "objectType", "RSK", "workflowId", instanceId,
				"nodeOrTranType", "end-state");
		assertEquals("结束", hqlDao.getObject(NodeDO.class, id("N")).getName());
		// The step comes back as plain text and is still 2, as draft() left it.
		assertEquals("2", text("/instance/getInstanceStep", "id", instanceId));

		// isNode N removes a transition; isNode Y then removes the node with its status and page,
		// whose ids come from the node loaded earlier.
		post("/instance/removeItem", "workflowType", "RSK", "id", moved, "isNode", "N");
		assertNull(hqlDao.getObject(TransitionDO.class, moved));
		post("/instance/removeItem", "workflowType", "RSK", "id", check, "isNode", "Y");
		assertNull(hqlDao.getObject(NodeDO.class, check));
		assertNull(hqlDao.getObject(StatusDO.class, node.getLinkedStatusId()));
		assertNull(hqlDao.getObject(PageDO.class, node.getWorkflowPageId()));
	}
}
