package com.dream.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dream.common.domain.Tree;
import com.dream.field.domain.FieldDO;
import com.dream.task.domain.TskDO;

/**
 * The common rules the jobs rest on: tables and classes by object type, dates, trees, request values onto records.
 */
class CommonRulesTest {

	@Test
	void namesTablesAndClassesByObjectType() {
		assertEquals("en_tsk", StringUtils.getTableNameByType("TSK"));
		assertEquals("en_tsk_ext", StringUtils.getExtTableNameByType("TSK"));
		assertEquals("TskDO", StringUtils.getEntityName("TSK"));
		assertEquals(TskDO.class, StringUtils.getEntityClass("TSK"));
		assertTrue(StringUtils.isEntity("DOC") && !StringUtils.isWorkflow("DOC") && StringUtils.isWorkflow("RSK"));
		assertEquals("TskRecDO", StringUtils.getEntityRecordName("TSK"));
		assertEquals("ZHANGSAN2", StringUtils.getPingYin("张 三2"));
	}

	@Test
	void parsesFormatsAndCountsDates() {
		assertEquals("2026-12-11", DateUtils.getDateStr(DateUtils.getDate("2026-12-11 08:30:00")));
		// Friday 2026-12-11 to Monday 2026-12-14: two work days, four days
		assertEquals(2, DateUtils.getWorkDays(DateUtils.getDate("2026-12-11"), DateUtils.getDate("2026-12-14")));
		assertEquals(4, DateUtils.getDays(DateUtils.getDate("2026-12-11"), DateUtils.getDate("2026-12-14")));
	}

	@Test
	void nestsTreeNodesUnderTheirParents() {
		Tree<Object> root = node("1", ""), child = node("2", "1"), grandChild = node("3", "2"), other = node("4", "");
		List<Tree<Object>> top = BuildTree.buildList(Arrays.asList(grandChild, child, root, other), "");
		assertEquals(Arrays.asList(root, other), top);
		assertEquals(Arrays.asList(child), root.getChildren());
		assertEquals(Arrays.asList(grandChild), child.getChildren());
		assertEquals("-1", BuildTree.build(Arrays.asList(node("1", ""), node("4", ""))).getId());
	}

	@Test
	void copiesRequestValuesOntoARecordByType() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", new String[] { "Write the plan" });
		params.put("planStartDate", "2026-12-11");
		params.put("copRate", "");
		Map<String, FieldDO> fields = new HashMap<String, FieldDO>();
		for (String col : new String[] { "name", "planStartDate", "copRate", "remark" }) {
			fields.put(col, new FieldDO());
		}
		TskDO task = new TskDO();
		task.setRemark("kept");
		PropertyUtil.setObjectPropertyValue(task, params, fields);
		assertEquals("Write the plan", task.getName());
		assertEquals("2026-12-11", DateUtils.getDateStr(task.getPlanStartDate()));
		assertEquals("kept", task.getRemark());
		assertNull(task.getCopRate());
	}

	private static Tree<Object> node(String id, String parentId) {
		Tree<Object> tree = new Tree<Object>();
		tree.setId(id);
		tree.setParentId(parentId);
		return tree;
	}
}
