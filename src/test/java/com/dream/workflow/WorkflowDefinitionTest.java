package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.dream.JobTest;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.workflow.domain.WorkflowDO;

/**
 * Job 23: workflow definitions (/workflow): their pages, editing the built-in RSK, the licence gate on a new custom
 * workflow, removing a custom one.
 */
class WorkflowDefinitionTest extends JobTest {

	@Test
	void definitions() throws Exception {
		assertTrue(page("/workflow").contains("Workflows"));
		assertTrue(page("/workflow/add").contains("/workflow/saveOrUpdate"));
		assertTrue(page("/workflow/edit/RSK").contains("value=\"RSK\""));
		assertTrue(page("/workflow/baseInfo", "objectType", "RSK").contains("RSK000001"));
		assertTrue(page("/workflow/baseInfoAdd").contains("WF0"));
		assertTrue(page("/workflow/baseInfoEdit", "objectType", "RSK").contains("name=\"codeSign\" value=\"RSK\""));
		assertTrue(page("/workflow/fieldList", "objectType", "RSK").contains("auditRemark"));
		for (String list : new String[] { "statusList", "pageList", "instanceList", "advance" }) {
			assertTrue(page("/workflow/" + list, "objectType", "RSK").contains("RSK"));
		}

		// the built-in workflow is edited; a new custom one, posted as its add page is filled in, stops at the licence
		// gate, and nothing is made
		WorkflowDO rsk = hqlDao.getObject(WorkflowDO.class, "RSK");
		String[] form = { "id", "RSK", "objectType", "RSK", "name", rsk.getName(), "simpleName", "", "scope", rsk.getScope(),
				"codeSign", "RSK", "codeSuffix", "SN", "remark", "edited by a test" };
		assertEquals("RSK", post("/workflow/saveOrUpdate", form).getString("id"));
		assertEquals("edited by a test", hqlDao.getObject(WorkflowDO.class, "RSK").getRemark());
		form[form.length - 1] = "";
		post("/workflow/saveOrUpdate", form);
		int workflows = hqlDao.getTotalCountByHql("select count(1) from WorkflowDO");
		List<String> add = new ArrayList<String>();
		Matcher input = Pattern.compile("<input (?:type=\"hidden\" )?name=\"(\\w+)\"(?: value=\"([^\"]*)\")?").matcher(page("/workflow/baseInfoAdd"));
		while (input.find()) {
			add.add(input.group(1));
			add.add(input.group(1).equals("name") ? "Purchase" : input.group(2) == null ? "" : input.group(2));
		}
		add.add("codeSuffix");
		add.add("SN");
		JSONObject refused = post("/workflow/saveOrUpdate", add.toArray(new String[0]));
		assertEquals(500, refused.getInt("code"));
		assertEquals(I18nUtils.getMessage("lsn.workflowAdd.maxSum"), refused.getString("msg"));
		assertEquals(workflows, hqlDao.getTotalCountByHql("select count(1) from WorkflowDO"));

		// a custom workflow (made before the licence ran out) is removed; the built-in one keeps its menu of operations
		WorkflowDO custom = new WorkflowDO();
		custom.setId("wfdef-test");
		custom.setName("Old custom");
		custom.setObjectType("WF099");
		custom.setIsSystem("N");
		custom.setIsValid("Y");
		hqlDao.saveObject(custom);
		assertEquals(0, post("/workflow/remove", "ids", "wfdef-test").getInt("code"));
		assertNull(hqlDao.getObject(WorkflowDO.class, "wfdef-test"));
		assertEquals(500, post("/workflow/remove", "ids", "").getInt("code"));
	}
}
