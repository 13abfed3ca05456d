package com.dream.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;

/**
 * Job 10: the fields of a system object: list, view, edit form, look-ups, filter conditions, saving a field.
 */
class FieldsAndGroupsTest extends FieldJobTest {

	@Test
	void listViewFormAndLookUps() throws Exception {
		String code = fieldId("PRD", "code"), name = fieldId("PRD", "name"), type = fieldId("PRD", "typeId");
		assertTrue(page("/field/fieldList", "type", "PRD").contains(name));
		String view = page("/field/view/" + name);
		assertTrue(view.contains("<h1>Name</h1>") && view.contains("Code</span>"), "the field and the one before it");
		assertTrue(page("/field/addOrEditField/" + name).contains("name=\"textLength\" value=\"256\""));
		assertEquals("Code,Name", text("/field/getFieldNames", "ids", code + "," + name));
		JSONArray<Object> pre = list("/field/getPreFieldList", "objectType", "PRD", "selectId", type);
		assertEquals(List.of(code, name, type, fieldId("PRD", "ownerId")), values(pre, "id"));
		assertEquals(List.of("false", "false", "true", "false"), values(pre, "checked"));
		JSONArray<Object> fields = list("/field/getFieldList", "objectType", "PRD");
		assertEquals(List.of("1", "2", "3", "4"), values(fields, "orderNum"));
		assertTrue(fields.getJSONObject(2).getString("defaultJson").contains("TYPE_PRD"), "the type options");
		JSONObject select = new JSONObject(text("/field/getFieldFilterCondition", "id", type, "objectType", "PRD"));
		assertEquals("SELECT", select.getString("htmlType"));
		assertEquals(List.of("EQ", "NE"), values(select.getJSONArray("filterList"), "value"));
		assertEquals(List.of("TYPE_PRD"), values(select.getJSONArray("optionList"), "id"));
		JSONObject text = new JSONObject(text("/field/getFieldFilterCondition", "id", name, "objectType", "PRD"));
		assertEquals(List.of("EQ", "NE", "I", "NI"), values(text.getJSONArray("filterList"), "value"));
	}

	@Test
	void savingASystemFieldKeepsItsColumn() throws Exception {
		String name = fieldId("PRD", "name");
		try {
			JSONObject answer = post("/field/update", "id", name, "objectType", "PRD", "isCommon", "N", "showName",
					"Product name", "colName", "name", "htmlType", "TEXT", "layout", "F", "isRequired", "Y",
					"textLength", "128", "remark", "On every form");
			assertEquals(0, answer.getInt("code"));
			String view = page("/field/view/" + name);
			assertTrue(view.contains("<h1>Product name</h1>") && view.contains("On every form"));
			assertTrue(view.contains("Column: <span>name</span>"));
			assertTrue(page("/field/addOrEditField/" + name).contains("name=\"textLength\" value=\"128\""));
		} finally {
			post("/field/update", "id", name, "objectType", "PRD", "isCommon", "N", "showName", "Name", "colName", "name",
					"htmlType", "TEXT", "layout", "F", "isRequired", "Y", "textLength", "256");
		}
	}
}
