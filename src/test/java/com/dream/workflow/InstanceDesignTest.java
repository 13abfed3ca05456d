/*
 * Takes one version of the RSK workflow design through its whole life with the RskDesign helpers.
 * The version starts as a draft with its editor model, gets drawn and published, then is viewed,
 * copied and made default through its copy, and finally the copy is removed. copyId keeps the
 * copy's id so cleanUp can remove it when an assertion stops the test midway; cleanUp then removes
 * the design, its records and its model.
 */
package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.dream.workflow.domain.InstanceDO;

/**
 * Design versions of a workflow (/instance): a draft, its editor model, publishing, view, copy, default, remove.
 */
class InstanceDesignTest extends RskDesign {

	/**
	 * Set once the copy exists and reset to null after the test removes it, so cleanUp removes it
	 * at most once.
	 */
	private String copyId;

	@AfterEach
	void cleanUp() throws Exception {
		if (copyId != null) {
			post("/instance/remove", "ids", copyId);
		}
		removeDesign();
	}

	@Test
	void designVersions() throws Exception {
		draft();
		// draft() opened step 2 of the form, so the stored step is 2, and the Activiti model is
		// keyed by the design id.
		InstanceDO draft = hqlDao.getObject(InstanceDO.class, instanceId);
		assertEquals("IN", draft.getStatus());
		assertEquals("2", draft.getStep());
		assertEquals(instanceId, repositoryService.getModel(modelId).getKey());
		assertTrue(page("/instance/addOrEditInstance/" + instanceId, "step", "1").contains("value=\"Risk " + p + "\""));
		// The editor call answers with a redirect that carries the model and the design.
		String redirect = call(MockMvcRequestBuilders.get("/instance/editorModel"), "objectId", instanceId, "objectType", "RSK",
				"status", "IN", "modelId", modelId).getRedirectedUrl();
		assertTrue(redirect.contains("modelId=" + modelId + "&objectId=" + instanceId));

		// Draws the chart, saves pages, roles and branches, then deploys; after that the model
		// JSON holds the drawn shapes and the status is RN.
		buildDesign(true);
		String drawn = page("/model/" + modelId + "/json");
		assertTrue(drawn.contains("\"modelId\":\"" + modelId + "\"") && drawn.contains(id("A")) && drawn.contains("Assess"), drawn);
		assertEquals("RN", hqlDao.getObject(InstanceDO.class, instanceId).getStatus());
		assertTrue(page("/instance/view/" + instanceId).contains("Published"));

		// The copy form proposes the original name with "_COPY" appended.
		assertTrue(page("/instance/copy/" + instanceId).contains("value=\"Risk " + p + "_COPY\""));
		assertEquals(0, post("/instance/saveCopy", "id", instanceId, "name", "Copy " + p, "preId", instanceId).getInt("code"));
		// The copy is found by its new name: it is not default, has no deployment and has its own
		// model; its 5 nodes are the five nodes drawn in the chart.
		InstanceDO copy = (InstanceDO) hqlDao.getObjectByHql("from InstanceDO where name = ?", "Copy " + p);
		copyId = copy.getId();
		assertEquals("N", copy.getIsDefault());
		assertNull(copy.getDeploymentId());
		assertNotEquals(modelId, copy.getModelId());
		assertEquals(5, hqlDao.getTotalCountByHql("select count(1) from NodeDO where workflowId = ?", copyId));
		// Copying an unknown design answers 500.
		assertEquals(500, post("/instance/saveCopy", "id", "no-such-design", "name", "x").getInt("code"));

		// The default RSK design must be a published one, and a department with no default of its
		// own falls back to the same design.
		String defaultId = post("/instance/getDefaultInstanceByBelongId", "objectType", "RSK").getString("instanceId");
		InstanceDO defaultDesign = hqlDao.getObject(InstanceDO.class, defaultId);
		assertEquals("RSK", defaultDesign.getObjectType());
		assertNotEquals("IN", defaultDesign.getStatus());
		assertEquals(defaultId, post("/instance/getDefaultInstanceByBelongId", "objectType", "RSK", "belongId", "no-such-dept",
				"belongType", "DEPT").getString("instanceId"));
		// the copy made the default: it alone is default
		assertEquals(0, post("/instance/saveOrUpdate", "id", copyId, "objectType", "RSK", "name", "Copy " + p, "isDefault", "Y").getInt("code"));
		assertEquals("Y", hqlDao.getObject(InstanceDO.class, copyId).getIsDefault());
		assertEquals(1, hqlDao.getTotalCountByHql("select count(1) from InstanceDO where objectType = 'RSK' and isDefault = 'Y'"));

		// Removing deletes the design row, its nodes and its Activiti model.
		assertEquals(0, post("/instance/remove", "ids", copyId).getInt("code"));
		assertNull(hqlDao.getObject(InstanceDO.class, copyId));
		assertEquals(0, hqlDao.getTotalCountByHql("select count(1) from NodeDO where workflowId = ?", copyId));
		assertNull(repositoryService.getModel(copy.getModelId()));
		// Already removed, so cleanUp must not remove it again.
		copyId = null;
	}
}
