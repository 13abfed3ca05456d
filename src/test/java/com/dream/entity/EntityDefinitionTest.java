package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.JobTest;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.service.EntityService;

/**
 * Object definitions (list, base info, add at the licence gate, edit of a system object).
 */
class EntityDefinitionTest extends JobTest {

	@Autowired
	EntityService entityService;

	@Test
	void listShowsTheSystemObjects() throws Exception {
		String html = page("/entity");
		for (String type : new String[] { "TSK", "PJT", "DOC", "PRQ", "TSC", "TSP", "PLN", "MST", "PRD", "MDL" }) {
			assertTrue(html.contains("objectType=" + type), type);
		}
		assertTrue(html.contains("Test plan"));
	}

	@Test
	void newCustomObjectStopsAtTheLicence() throws Exception {
		assertTrue(page("/entity/baseInfoAdd").contains("EN001"));
		Integer order = entityService.getEntityByType("PJT").getOrderNum();
		JSONObject answer = post("/entity/saveOrUpdate", "objectType", "EN001", "name", "Custom", "bigEdition", "0",
				"editionConnect", "0", "smallEdition", "2", "codeSign", "CU", "codeSuffix", "SN");
		assertEquals(500, answer.getInt("code"));
		assertEquals(I18nUtils.getMessage("lsn.entityAdd.maxSum"), answer.getString("msg"));
		assertEquals("EN001", entityService.generateCustomEnType());
		assertEquals(order, entityService.getEntityByType("PJT").getOrderNum());
	}

	@Test
	void editingASystemObjectSavesNameAndRules() throws Exception {
		EntityDO old = entityService.getEntityByType("MDL");
		try {
			JSONObject answer = post("/entity/saveOrUpdate", "id", "MDL", "objectType", "MDL", "name", "Module renamed",
					"preEntityId", old.getPreEntityId(), "bigEdition", "2", "editionConnect", "2", "smallEdition", "3",
					"codeSign", "MD", "codeSuffix", "SN");
			assertEquals(0, answer.getInt("code"));
			EntityDO saved = entityService.getEntityByType("MDL");
			assertEquals("Module renamed", saved.getName());
			assertEquals(old.getOrderNum(), saved.getOrderNum());
			String html = page("/entity/baseInfo", "objectType", "MDL");
			assertTrue(html.contains("Module renamed"));
			assertTrue(html.contains("1-01"), "edition rule");
			assertTrue(html.contains("MD000001"), "code rule");
		} finally {
			JSONObject rules = new JSONObject(old.getEditionRule());
			JSONObject code = new JSONObject(old.getCodeRule());
			post("/entity/saveOrUpdate", "id", "MDL", "name", old.getName(), "preEntityId", old.getPreEntityId(),
					"bigEdition", rules.getString("bigEdition"), "editionConnect", rules.getString("editionConnect"),
					"smallEdition", rules.getString("smallEdition"), "codeSign", code.getString("codeSign"),
					"codeSuffix", code.getString("codeSuffix"));
		}
	}
}
