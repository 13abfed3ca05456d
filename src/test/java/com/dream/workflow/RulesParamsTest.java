package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dream.common.utils.json.JSONObject;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;

/**
 * The rules of a design version: roles of transitions, reject and mail roles of nodes, branch conditions,
 * node and transition parameters, AOP classes, and the data mapping of a transition.
 */
class RulesParamsTest extends RskDesign {

	@AfterEach
	void cleanUp() throws Exception {
		removeDesign();
	}

	@Test
	void rulesParamsAopAndMapping() throws Exception {
		// The design is not published, so its rules are edited on a draft.
		buildDesign(false);
		// the parameters set while drawing, read back as role values
		JSONObject review = post("/instance/getNodeOrTranById", "id", "sid-" + id("B"), "objectType", "RSK", "workflowId",
				instanceId, "nodeOrTranType", "state");
		assertEquals("OR", review.getString("emailRole"));
		assertEquals("CR", review.getString("rejectRole"));
		// B's rejectRole made exactly one REJECT transition from B.
		assertEquals(1, hqlDao.getTotalCountByHql("select count(1) from TransitionDO where nodeId = ? and type = 'REJECT'", id("B")));
		// Step 4 lists the node Review.
		assertTrue(page("/instance/addOrEditInstance/" + instanceId, "step", "4").contains("<li><span>Review</span>"));
		// a transition's roles all taken away while drawing
		params("T1", "common", "{\"operateRole\":\"\"}");
		// An empty operateRole removes every role of the transition.
		assertEquals(0, hqlDao.getTotalCountByHql("select count(1) from AuthorizationRoleDO where transitionId = ?", id("T1")));

		// the rule page: transition roles, node rules (reject moves from B to A), branch conditions
		post("/instance/saveTransitionOrNodeRule", "id", instanceId, "objectType", "RSK",
				"operateRule", "[{\"id\":\"" + id("T3") + "\",\"opearteRole\":\"WFROLE_RSK_RR\",\"synCondition\":\"\",\"pageTo\":\"3\","
						+ "\"isSaveNodeUser\":\"N\",\"hasSave\":\"Y\"}]",
				"statusRule", "[{\"id\":\"" + id("A") + "\",\"emailRole\":\"\",\"notifyRole\":\"WFROLE_RSK_AC\",\"rejectRole\":"
						+ "\"WFROLE_RSK_OR\",\"canUpdateFile\":\"Y\",\"canUpdateRelate\":\"N\"},{\"id\":\"" + id("B") + "\",\"emailRole\":"
						+ "\"\",\"notifyRole\":\"\",\"rejectRole\":\"\",\"canUpdateFile\":\"N\",\"canUpdateRelate\":\"N\"}]",
				"forkingRule", "[{\"id\":\"" + id("F1") + "\",\"isDefaultForking\":\"Y\",\"forkingCondition\":\"\"}]");
		// The rule page replaces T3's roles: OR and CR give way to RR alone.
		List<String> t3Roles = hqlDao.getAllByHql("select roleId from AuthorizationRoleDO where transitionId = ?", id("T3"));
		assertEquals(List.of("WFROLE_RSK_RR"), t3Roles);
		TransitionDO t3 = hqlDao.getObject(TransitionDO.class, id("T3"));
		assertEquals("3", t3.getPageTo());
		assertEquals("Y", t3.getHasSave());
		assertEquals("WFROLE_RSK_AC", hqlDao.getObject(NodeDO.class, id("A")).getNotifyRole());
		// A's rejectRole made a REJECT transition from A that carries that role.
		assertEquals("WFROLE_RSK_OR", hqlDao.getObjectByHql("select a.roleId from AuthorizationRoleDO a, TransitionDO t"
				+ " where a.transitionId = t.id and t.nodeId = ? and t.type = 'REJECT'", id("A")));
		// B's empty rejectRole removed its REJECT transition.
		assertEquals(0, hqlDao.getTotalCountByHql("select count(1) from TransitionDO where nodeId = ? and type = 'REJECT'", id("B")));
		// F1 is now the default branch.
		assertEquals("Y", hqlDao.getObject(TransitionDO.class, id("F1")).getIsDefaultForking());

		// AOP classes of nodes and transitions
		post("/instance/saveNodeOrTranAop", "id", instanceId, "objectType", "RSK", id("A"), "com.example.AssessAop",
				id("T3"), "com.example.CloseAop");
		// AOP classes are posted keyed by the node or transition id.
		assertEquals("com.example.AssessAop", hqlDao.getObject(NodeDO.class, id("A")).getExeCls());
		// Step 6 shows the transition's AOP class.
		assertTrue(page("/instance/addOrEditInstance/" + instanceId, "step", "6").contains("value=\"com.example.CloseAop\""));

		// what a transition may derive, and the fields it maps to a derived task
		String objects = text("/instance/getEntityOrWorkflowObject", "id", instanceId, "objectType", "RSK");
		// A transition of RSK may derive a record of RSK or of TSK.
		assertTrue(objects.contains("\"id\":\"RSK\"") && objects.contains("\"id\":\"TSK\""));
		assertEquals(0, post("/instance/saveDataMapping", "id", id("T2"), "fieldMapping",
				"{\"deriveType\":\"TSK\",\"mappingField\":\"name:name\"}").getInt("code"));
		assertTrue(page("/instance/dataMapping", "id", id("T2"), "objectType", "RSK", "deriveType", "TSK")
				.contains("Name (name) from [code, name], mapped: [name]"));
	}
}
