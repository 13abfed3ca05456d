/*
 * Exercises the type controller over HTTP, one transaction per test. The tests cover types ordered
 * by predecessor and by parent, a project's milestone nodes with their publish and stop flow,
 * milestones with no dates, and role trees. The overridden call runs nextRequest before every
 * request, so each call sees what the earlier calls of the same test saved. values and texts
 * reduce a JSON list answer to one space-separated string of a key, so each order check is a
 * single string comparison.
 */
package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

import com.dream.JobTest;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.TypeDO;
import com.dream.pjt.domain.MstDO;
import com.dream.system.domain.RoleDO;

/**
 * Object types, milestone nodes of a project, role types (TypeController).
 */
@Transactional
class TypeJobsTest extends JobTest {

	/** each request reads the database afresh, as it does in its own transaction when the program runs */
	@Override
	protected MockHttpServletResponse call(MockHttpServletRequestBuilder request, String... params) throws Exception {
		nextRequest();
		return super.call(request, params);
	}

	/** the values of key in a JSON list, in order */
	private String values(String json, String key) {
		JSONArray<Object> array = new JSONArray<Object>(json);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			// Each value is followed by a space and the end is trimmed, so [{text:A},{text:B}]
			// gives "A B" and an empty list gives "".
			sb.append(array.getJSONObject(i).get(key)).append(' ');
		}
		return sb.toString().trim();
	}

	private String texts(String json) {
		return values(json, "text");
	}

	@Test
	void typeSavedAfterItsPredecessorReadBackAndRemoved() throws Exception {
		// Alpha's code rule has sign AL and an SN suffix, so its view shows the first serial code,
		// AL000001.
		String a = post("/type/save", "objectType", "TJT", "name", "Alpha", "codeSign", "AL", "codeSuffix", "SN").getString("id");
		String b = post("/type/save", "objectType", "TJT", "name", "Beta", "preId", a).getString("id");
		String c = post("/type/save", "objectType", "TJT", "name", "Gamma", "preId", a).getString("id");
		// Beta and Gamma both follow Alpha. Gamma, saved later, goes directly after Alpha and
		// pushes Beta down, giving Alpha Gamma Beta.
		assertEquals("Alpha Gamma Beta", texts(text("/type/getPreTypeList", "objectType", "TJT")));
		assertTrue(page("/type/view/" + a).contains("AL000001"));
		// After that shift, Beta's edit form preselects Gamma as its predecessor.
		assertTrue(page("/type/addOrEditType/" + b, "objectType", "TJT").contains("value=\"" + c + "\" selected"));
		assertEquals(0, post("/type/remove", "ids", b).getInt("code"));
		// Removal is soft: the row stays with isValid N, and it drops out of the predecessor list.
		assertEquals("N", hqlDao.getObject(TypeDO.class, b).getIsValid());
		assertEquals("Alpha Gamma", texts(text("/type/getPreTypeList", "objectType", "TJT")));
		assertTrue(page("/type/typeEntityList", "objectId", a, "objectType", "TYPE", "module", "PRQ").contains("PAGE_PRQ_LIST"));
	}

	@Test
	void subTypesKeepTheirOwnOrderUnderTheirParent() throws Exception {
		String top = post("/type/save", "objectType", "TJS", "name", "Top").getString("id");
		String s1 = post("/type/save", "objectType", "TJS", "name", "S1", "parentId", top).getString("id");
		// S0 has no preId, so it comes first among Top's children, ahead of S1.
		post("/type/save", "objectType", "TJS", "name", "S0", "parentId", top);
		String s2 = post("/type/save", "objectType", "TJS", "name", "S2", "parentId", top, "preId", s1).getString("id");
		// only the parent's children, in order; the type itself is no predecessor of its own
		assertEquals("S0 S1 S2", texts(text("/type/getPreTypeList", "objectType", "TJS", "parentId", top)));
		// Without parentId, only the top-level type is listed.
		assertEquals("Top", texts(text("/type/getPreTypeList", "objectType", "TJS")));
		String edit = page("/type/addOrEditType/" + s2, "objectType", "TJS");
		assertTrue(edit.contains("value=\"" + s1 + "\" selected") && !edit.contains("<option value=\"" + s2 + "\""));
	}

	@Test
	void milestoneNodesSavedInOrderPublishedThenStopped() throws Exception {
		String pjt = post("/entity/saveMyEntity", "objectType", "PJT", "name", "Milestone project", "typeId", "TYPE_PJT").getString("id");
		String m1 = post("/type/saveMstNode", "projectId", pjt, "isTemplete", "N", "name", "M1", "planEndDate", "2030-03-01").getString("id");
		// a single node has no time span: still listed
		assertEquals("M1", values(new JSONObject(text("/type/mstData", "objectId", pjt, "objectType", "PJT")).get("data").toString(), "name"));
		post("/type/saveMstNode", "projectId", pjt, "isTemplete", "N", "name", "M3", "planEndDate", "2030-05-01", "preId", m1);
		String m2 = post("/type/saveMstNode", "projectId", pjt, "isTemplete", "N", "name", "M2", "planEndDate", "2030-04-01", "preId", m1).getString("id");
		assertEquals("M1 M2 M3", texts(text("/type/getPreMstNodeList", "projectId", pjt)));
		// For M2, an end of 2030-02-01 falls before M1's 2030-03-01, so the answer names M1;
		// 2030-04-15 falls after it and the answer is empty.
		assertTrue(text("/type/judgePlanEndDate", "projectId", pjt, "preId", m1, "id", m2, "planEndDate", "2030-02-01").contains("M1"));
		assertEquals("", text("/type/judgePlanEndDate", "projectId", pjt, "preId", m1, "id", m2, "planEndDate", "2030-04-15"));

		// Publishing answers the milestone's id and version, and mstData then reports the same
		// version with isPublish Y.
		JSONObject published = post("/type/publishMile", "projectId", pjt);
		String mile = published.getString("id");
		JSONObject data = new JSONObject(text("/type/mstData", "objectId", pjt, "objectType", "PJT"));
		assertEquals("Y", data.getString("isPublish"));
		assertEquals(published.getString("version"), data.getString("version"));
		assertTrue(page("/type/mileTypeList", "objectId", pjt, "objectType", "PJT").contains("M3"));
		assertTrue(page("/type/addOrEditMile/" + m2, "objectId", pjt, "objectType", "PJT").contains("value=\"" + m1 + "\" selected"));
		// Of M1, M2 and M3, only the current node, M2, comes back checked.
		assertEquals("false true false", values(text("/type/getTaskMileNodeList", "projectId", pjt, "curMileId", m2), "checked"));

		// Stopping locks the published milestone and clears isPublish, while its version stays on
		// the history page.
		post("/type/stopMile", "mileId", mile, "projectId", pjt);
		assertEquals("Y", hqlDao.getObject(MstDO.class, mile).getIsLock());
		assertEquals("N", new JSONObject(text("/type/mstData", "objectId", pjt, "objectType", "PJT")).getString("isPublish"));
		assertTrue(page("/type/milestoneHisVersion", "objectId", pjt).contains(published.getString("version")));

		post("/type/deleteMstNode", "id", m2);
		assertEquals("M1 M3", texts(text("/type/getPreMstNodeList", "projectId", pjt)));
	}

	@Test
	void milestonesWithoutPlannedDatesListed() throws Exception {
		// A type's template node uses typeId with isTemplete Y, and a project's node uses
		// projectId with N; neither has a planEndDate, yet both are listed.
		String type = post("/type/save", "objectType", "TJM", "name", "Undated").getString("id");
		post("/type/saveMstNode", "typeId", type, "isTemplete", "Y", "name", "Kick-off");
		assertEquals("Kick-off", values(new JSONObject(text("/type/mstData", "objectId", type, "objectType", "TYPE")).get("data").toString(), "name"));
		String pjt = post("/entity/saveMyEntity", "objectType", "PJT", "name", "Undated project", "typeId", "TYPE_PJT").getString("id");
		post("/type/saveMstNode", "projectId", pjt, "isTemplete", "N", "name", "Go-live");
		assertTrue(page("/type/mileTypeList", "objectId", pjt, "objectType", "PJT").contains("Go-live"));
	}

	@Test
	void roleTypesListed() throws Exception {
		RoleDO lead = role("Lead", null, 1);
		RoleDO member = role("Member", null, 2);
		RoleDO deputy = role("Deputy", lead.getId(), 1);
		// selectId marks Member, the second root, as checked; Deputy appears only as Lead's child.
		String tree = text("/type/getPreRoleList", "objectType", "TYPE", "objectId", "TYPE_TJR", "selectId", member.getId());
		JSONArray<Object> roots = new JSONArray<Object>(tree);
		assertEquals("Lead Member", texts(tree));
		assertEquals("Deputy", texts(roots.getJSONObject(0).get("children").toString()));
		assertTrue(roots.getJSONObject(1).getBoolean("checked"));
		assertTrue(page("/type/roleList", "objectId", "TYPE_TJR", "objectType", "TYPE").contains("TYPE_TJR"));
		String edit = page("/type/addOrEditRole/" + deputy.getId(), "objectType", "TYPE", "objectId", "TYPE_TJR");
		assertTrue(edit.contains("<h1>Deputy</h1>") && edit.contains("<li>Lead</li>"));
		// its own sub-role is neither its parent nor the role it is shown after
		String leadEdit = page("/type/addOrEditRole/" + lead.getId(), "objectType", "TYPE", "objectId", "TYPE_TJR");
		assertTrue(leadEdit.contains("<li>Member</li>") && !leadEdit.contains("<li>Deputy</li>"));
	}

	/**
	 * Saves a TYPE_TJR role through the DAO with a fixed TJR_ id, so the tests can refer to it by
	 * name.
	 */
	private RoleDO role(String name, String parentId, int orderNum) {
		RoleDO role = new RoleDO();
		role.setId("TJR_" + name);
		role.setRoleName(name);
		role.setObjectType("TYPE");
		role.setObjectId("TYPE_TJR");
		role.setParentId(parentId);
		role.setOrderNum(orderNum);
		role.setDataScope(RoleDO.DATASCOPE_ALL);
		hqlDao.saveObject(role);
		return role;
	}
}
