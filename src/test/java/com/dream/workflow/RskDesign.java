package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.activiti.engine.RepositoryService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.dream.JobTest;
import com.dream.common.utils.json.JSONObject;
import com.dream.workflow.domain.InstanceDO;

/**
 * A version of the RSK design built as a user builds it: the draft through /instance, the flow chart drawn in the
 * editor (/model save), a page per node and transition (/page/save), roles and branch conditions, published to Activiti.
 * Nodes: S start, A Assess, D decision, B Review, E end. Transitions: T1 S>A, T2 A>D, F1 D>B when the name holds
 * "high", F2 D>E (default), T3 B>E; B may be rejected by the creator and mails its owners.
 * Not transactional: the workflow threads read what the requests saved; removeDesign cleans up.
 */
abstract class RskDesign extends JobTest {

	/**
	 * Checks for the Activiti model and deletes it when removal of the design leaves it behind.
	 */
	@Autowired
	protected RepositoryService repositoryService;

	/** the prefix of this design's node and transition ids */
	protected final String p = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	/**
	 * Null until draft() runs; removeDesign does nothing while it is null.
	 */
	protected String instanceId;
	protected String modelId;
	/** page ids by node or transition key */
	protected final Map<String, String> pages = new HashMap<String, String>();

	/**
	 * For example id("A") is p + "A"; the editor shapes prefix this with "sid-".
	 */
	protected String id(String key) {
		return p + key;
	}

	/** a new draft design version of RSK with its Activiti model (made when the editor step is opened) */
	protected void draft() throws Exception {
		// The draft is saved at step 1 with status IN.
		instanceId = post("/instance/saveOrUpdate", "objectType", "RSK", "name", "Risk " + p, "status", "IN", "step", "1")
				.getString("id");
		// Opening step 2 forwards to the editor page, and fetching that page makes the model; its
		// id is then read back from the design.
		String editor = call(MockMvcRequestBuilders.get("/instance/addOrEditInstance/" + instanceId), "step", "2")
				.getForwardedUrl();
		call(MockMvcRequestBuilders.get(editor));
		modelId = hqlDao.getObject(InstanceDO.class, instanceId).getModelId();
	}

	/** draws the chart on the draft (made first when there is none), sets pages, roles and branches, publishes */
	protected void buildDesign(boolean publish) throws Exception {
		if (instanceId == null) {
			draft();
		}
		// Shapes stand 150 apart on a 1200-wide canvas. node and flow each end with a comma, so
		// the last shape leaves ",]".
		String chart = "{\"resourceId\":\"canvas\",\"stencil\":{\"id\":\"BPMNDiagram\"},\"properties\":{\"process_id\":\""
				+ instanceId + "\",\"name\":\"Risk\"},\"bounds\":" + bounds(0, 1200) + ",\"childShapes\":["
				+ node("S", "StartNoneEvent", "Start", 0, "T1") + flow("T1", "Submit", "A")
				+ node("A", "UserTask", "Assess", 150, "T2") + flow("T2", "Approve", "D")
				+ node("D", "ExclusiveGateway", "", 300, "F1", "F2") + flow("F1", "", "B") + flow("F2", "", "E")
				+ node("B", "UserTask", "Review", 450, "T3") + flow("T3", "Close", "E") + node("E", "EndNoneEvent", "End", 600, "")
				+ "]}";
		// The replace drops the trailing comma before the chart is saved.
		assertEquals(0, new JSONObject(call(MockMvcRequestBuilders.put("/model/" + modelId + "/save"), "name", "Risk",
				"json_xml", chart.replace(",]", "]"), "svg_xml", "<svg/>").getContentAsString()).getInt("code"));
		// Both fields are on every page; only the name field carries "r":"Y".
		String fields = "[{\"i\":\"FLD_RSK_NAME________________________\",\"r\":\"Y\",\"l\":\"F\"},"
				+ "{\"i\":\"FLD_RSK_AUDITREMARK_________________\",\"l\":\"F\"}]";
		// A one-letter key is a node. S gets the ADD page, the other nodes VIEW and the
		// transitions EDIT. D, F1 and F2 get no page.
		for (String key : new String[] { "S", "A", "B", "E", "T1", "T2", "T3" }) {
			boolean isNode = key.length() == 1;
			pages.put(key, post("/page/save", "objectType", "RSK", "workflowId", instanceId, isNode ? "nodeId" : "transitionId",
					id(key), "pageType", "FORM", "subType", "S".equals(key) ? "ADD" : isNode ? "VIEW" : "EDIT",
					"isSaveTranOrNodePage", "Y", "pageFieldParams", fields).getString("id"));
		}
		params("T1", "common", "{\"operateRole\":\"CR\"}");
		params("T2", "common", "{\"operateRole\":\"OR,CR\"}");
		params("T3", "common", "{\"operateRole\":\"OR,CR\"}");
		// The condition is a JSON string inside JSON inside a Java literal, so its quotes are
		// escaped twice.
		params("F1", "forking", "{\"forkingCondition\":\"[{\\\"f\\\":\\\"name\\\",\\\"o\\\":\\\"I\\\",\\\"v\\\":\\\"high\\\"}]\"}");
		params("F2", "forking", "{\"isDefaultForking\":\"Y\"}");
		params("B", "state", "{\"rejectRole\":\"CR\",\"emailRole\":\"OR\"}");
		if (publish) {
			// Publishing deploys to Activiti; without it the design stays a draft.
			assertEquals(0, post("/model/deploy/" + instanceId).getInt("code"));
		}
	}

	protected void params(String key, String type, String json) throws Exception {
		assertEquals(0, post("/instance/saveNodeOrTranParams", "id", id(key), "nodeOrTranType", type, "objectType", "RSK",
				"nodeOrTranParam", json).getInt("code"));
	}

	/**
	 * runs a transition on a record as the process page posts it (a new record when objectId is empty)
	 * @return the saveMyWorkflow answer: code, and in msg the record id, tip and where the page goes
	 */
	protected JSONObject move(String objectId, String from, String tran, String to, String... values) throws Exception {
		// Leaving S uses the S ADD page, any other move the transition's page. For example
		// move("", "S", "T1", "A") posts pages.get("S").
		String[] params = { "objectId", objectId, "objectType", "RSK", "workflowId", instanceId, "currentNodeId", id(from),
				"toNodeId", id(to), "transitionId", id(tran), "pageId", pages.get("S".equals(from) ? "S" : tran) };
		// The extra values are appended as name/value pairs after the fixed ones.
		String[] all = new String[params.length + values.length];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(values, 0, all, params.length, values.length);
		JSONObject r = post("/workflow/saveMyWorkflow", all);
		// msg is itself a JSON string. The code is copied into it so callers read a single object.
		JSONObject msg = new JSONObject(r.getString("msg"));
		msg.put("code", r.getInt("code"));
		return msg;
	}

	/** the status of a record: the node whose status it has */
	protected String nodeOf(String objectId) {
		List<String> nodes = hqlDao.getAllByHql("select n.id from NodeDO n, RskDO r where r.id = ? and n.linkedStatusId = r.statusId",
				objectId);
		// Strips the prefix, so p + "B" gives "B". Gives null when no node holds the record's
		// status.
		return nodes.isEmpty() ? null : nodes.get(0).substring(p.length());
	}

	/** removes the records, the design and its model */
	protected void removeDesign() throws Exception {
		if (instanceId == null) {
			return;
		}
		// Operate records are deleted directly first; the records themselves go through the
		// endpoint.
		List<String> records = hqlDao.getAllByHql("select id from RskDO where instanceId = ?", instanceId);
		for (String record : records) {
			hqlDao.executeByHql("delete from WfOperateRecord where objectId = ?", record);
			post("/workflow/removeData", "ids", record, "objectType", "RSK");
		}
		post("/instance/remove", "ids", instanceId);
		// Removing the design can delete the model already, so it is checked before it is deleted.
		if (modelId != null && repositoryService.getModel(modelId) != null) {
			repositoryService.deleteModel(modelId);
		}
	}

	private static String bounds(int x, int width) {
		// bounds(150, 100) spans x 150 to 250 at y 100 to 180.
		return "{\"upperLeft\":{\"x\":" + x + ",\"y\":100},\"lowerRight\":{\"x\":" + (x + width) + ",\"y\":180}}";
	}

	/**
	 * Empty outs are skipped, as for E, which has no outgoing flow; the rest are joined with
	 * commas.
	 */
	private String node(String key, String stencil, String name, int x, String... outs) {
		StringBuilder out = new StringBuilder();
		for (String o : outs) {
			if (!o.isEmpty()) {
				out.append(out.length() == 0 ? "" : ",").append("{\"resourceId\":\"sid-" + id(o) + "\"}");
			}
		}
		return "{\"resourceId\":\"sid-" + id(key) + "\",\"stencil\":{\"id\":\"" + stencil + "\"},\"properties\":{\"name\":\""
				+ name + "\"},\"childShapes\":[],\"dockers\":[],\"outgoing\":[" + out + "],\"bounds\":" + bounds(x, 100) + "},";
	}

	/**
	 * A flow's outgoing and target both name the same shape.
	 */
	private String flow(String key, String name, String to) {
		return "{\"resourceId\":\"sid-" + id(key) + "\",\"stencil\":{\"id\":\"SequenceFlow\"},\"properties\":{\"name\":\"" + name
				+ "\"},\"childShapes\":[],\"outgoing\":[{\"resourceId\":\"sid-" + id(to) + "\"}],\"target\":{\"resourceId\":\"sid-"
				+ id(to) + "\"},\"dockers\":[{\"x\":15,\"y\":15},{\"x\":50,\"y\":40}],\"bounds\":" + bounds(0, 10) + "},";
	}
}
