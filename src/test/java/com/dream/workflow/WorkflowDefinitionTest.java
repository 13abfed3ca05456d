package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dream.JobTest;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.workflow.domain.WorkflowDO;

/**
 * Workflow definitions (/workflow): their pages, editing the built-in RSK, the licence gate on a new custom
 * workflow, removing a custom one.
 */
class WorkflowDefinitionTest extends JobTest {

	@Test
	void definitions() throws Exception {
		assertTrue(page("/workflow").contains("Workflows"));
		assertTrue(page("/workflow/add").contains("/workflow/saveOrUpdate"));
		assertTrue(page("/workflow/edit/RSK").contains("value=\"RSK\""));
		// The list shows the sample code of the built-in workflow.
		assertTrue(page("/workflow/baseInfo", "objectType", "RSK").contains("RSK000001"));
		// A new workflow is offered an object type beginning with WF0.
		assertTrue(page("/workflow/baseInfoAdd").contains("WF0"));
		assertTrue(page("/workflow/baseInfoEdit", "objectType", "RSK").contains("name=\"codeSign\" value=\"RSK\""));
		assertTrue(page("/workflow/fieldList", "objectType", "RSK").contains("auditRemark"));
		for (String list : new String[] { "statusList", "pageList", "instanceList", "advance" }) {
			assertTrue(page("/workflow/" + list, "objectType", "RSK").contains("RSK"));
		}

		// the built-in workflow is edited through its form, which keeps its code rule; a new custom one, posted as its add
		// page is filled in, stops at the licence gate, and nothing is made
		String codeRule = hqlDao.getObject(WorkflowDO.class, "RSK").getCodeRule();
		assertEquals("RSK", submit("/workflow/edit/RSK", "remark", "edited by a test").getString("id"));
		assertEquals("edited by a test", hqlDao.getObject(WorkflowDO.class, "RSK").getRemark());
		assertEquals(codeRule, hqlDao.getObject(WorkflowDO.class, "RSK").getCodeRule());
		// The remark is put back, since RSK is shared by other tests.
		submit("/workflow/edit/RSK", "remark", "");
		// The count is taken first to prove the refused add made nothing.
		int workflows = hqlDao.getTotalCountByHql("select count(1) from WorkflowDO");
		JSONObject refused = submit("/workflow/baseInfoAdd", "name", "Purchase");
		assertEquals(500, refused.getInt("code"));
		// The refusal message comes from the i18n key.
		assertEquals(I18nUtils.getMessage("lsn.workflowAdd.maxSum"), refused.getString("msg"));
		assertEquals(workflows, hqlDao.getTotalCountByHql("select count(1) from WorkflowDO"));

		// a custom workflow (made before the licence ran out) is removed; the built-in one keeps its menu of operations
		WorkflowDO custom = new WorkflowDO();
		custom.setId("wfdef-test");
		custom.setName("Old custom");
		// A custom object type, not RSK.
		custom.setObjectType("WF099");
		custom.setIsSystem("N");
		custom.setIsValid("Y");
		hqlDao.saveObject(custom);
		assertEquals(0, post("/workflow/remove", "ids", "wfdef-test").getInt("code"));
		assertNull(hqlDao.getObject(WorkflowDO.class, "wfdef-test"));
		// Empty ids are refused with code 500.
		assertEquals(500, post("/workflow/remove", "ids", "").getInt("code"));
	}
}
