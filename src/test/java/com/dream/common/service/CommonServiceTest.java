package com.dream.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.ExtendedModelMap;

import com.dream.SignedInBeanTest;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.pjt.domain.PjtDO;

/**
 * Comments, relations, operate records and counts of a record (CommonService).
 */
class CommonServiceTest extends SignedInBeanTest {

	@Autowired
	CommonService commonService;

	@Test
	void commentsRelatesRecordsAndCounts() throws Exception {
		PjtDO bridge = project("svc1-pjt-bridge", "svc1 Bridge"), tunnel = project("svc1-pjt-tunnel", "svc1 Tunnel");

		commonService.saveComment("PJT", bridge.getId(), "Start next week", null, null);
		String topId = hqlDao.getObjectByHql("select id from EntityCmntDO where objectId = ?", bridge.getId());
		commonService.saveComment("PJT", bridge.getId(), "Agreed", topId, "1");
		JSONObject comments = new JSONObject(commonService.getComment(bridge.getId(), "PJT", "1"));
		assertEquals(2, comments.getInt("totals"));
		JSONObject top = comments.getJSONArray("list").getJSONObject(0);
		assertEquals("Start next week", top.getString("remark"));
		JSONObject answer = top.getJSONArray("children").getJSONObject(0);
		assertEquals("Agreed", answer.getString("remark"));
		assertEquals("Administrator", answer.getString("replayName"));
		commonService.removeComment(topId, "PJT");
		assertEquals(0, new JSONObject(commonService.getComment(bridge.getId(), "PJT", "1")).getInt("totals"));

		commonService.saveOrDelRelateObject(bridge.getId(), "PJT", tunnel.getId(), null, "PJT");
		assertEquals(tunnel.getId(), commonService.getRelateObjectIds(bridge.getId(), null));
		assertEquals(bridge.getId(), commonService.getRelateObjectIds(tunnel.getId(), null));
		SearchVo vo = new SearchVo();
		vo.setObjectId(bridge.getId());
		vo.setTargetPage(1);
		vo.setPageSize(10);
		JSONObject relates = commonService.getRelateData(vo, new ExtendedModelMap());
		assertEquals(1, relates.getInt("totals"));
		assertTrue(relates.getJSONArray("data").getJSONObject(0).getString("name").contains("svc1 Tunnel"));

		// the relation is a dynamic of the project, listed and counted with its operate records
		JSONObject records = new JSONObject(commonService.getOpreateRecord(bridge.getId(), "PJT", null));
		assertEquals(1, records.getInt("totals"));
		assertEquals("Relate object", records.getJSONArray("list").getJSONObject(0).getString("operate"));
		assertEquals(1, new JSONObject(commonService.getTabTrCount(bridge.getId(), "PJT")).getInt("operateCount"));

		// a name another valid project has is taken; a project's own name is not
		assertTrue(commonService.verifyValueExists("name", "svc1 Tunnel", bridge.getId(), "PJT", null, null));
		assertFalse(commonService.verifyValueExists("name", "svc1 Tunnel", tunnel.getId(), "PJT", null, null));
	}

	private PjtDO project(String id, String name) {
		PjtDO project = new PjtDO();
		project.setId(id);
		project.setUeId(id);
		project.setName(name);
		project.setObjectType("PJT");
		project.setIsValid("Y");
		hqlDao.saveObject(project);
		return project;
	}
}
