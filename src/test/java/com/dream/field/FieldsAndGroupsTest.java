/*
 * Checks the field pages and services of a system object type end to end: the product type's field
 * list, view and edit pages, the name and order look-ups and the filter conditions, then saving
 * fields and sending edit forms back unchanged. Tests that change product fields post the old
 * settings back in a finally block, because listViewFormAndLookUps expects the stored show name
 * "Name" and text length 256. The group and form tests save their own field rows directly through
 * hqlDao under the test object types FLDT_GRP and FLDT_FORM and remove them afterwards, so they do
 * not depend on product data.
 */
package com.dream.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.field.domain.FieldNumDO;

/**
 * The fields of a system object: list, view, edit form, look-ups, filter conditions, saving a field.
 */
class FieldsAndGroupsTest extends FieldJobTest {

	@Test
	void listViewFormAndLookUps() throws Exception {
		// By order number, the four product fields used here are code, name, typeId and ownerId.
		String code = fieldId("PRD", "code"), name = fieldId("PRD", "name"), type = fieldId("PRD", "typeId");
		assertTrue(page("/field/fieldList", "type", "PRD").contains(name));
		String view = page("/field/view/" + name);
		// The view of a field also names the field placed before it, so the name field's page
		// shows the code field.
		assertTrue(view.contains("<h1>Name</h1>") && view.contains("Code</span>"), "the field and the one before it");
		assertTrue(page("/field/addOrEditField/" + name).contains("name=\"textLength\" value=\"256\""));
		assertEquals("Code,Name", text("/field/getFieldNames", "ids", code + "," + name));
		// With selectId set to the type field, only that entry comes back checked, and the list
		// follows the fields' order.
		JSONArray<Object> pre = list("/field/getPreFieldList", "objectType", "PRD", "selectId", type);
		assertEquals(List.of(code, name, type, fieldId("PRD", "ownerId")), values(pre, "id"));
		assertEquals(List.of("false", "false", "true", "false"), values(pre, "checked"));
		JSONArray<Object> fields = list("/field/getFieldList", "objectType", "PRD");
		assertEquals(List.of("1", "2", "3", "4"), values(fields, "orderNum"));
		// Index 2 is the type field, the third by order, and its default JSON carries its option
		// list.
		assertTrue(fields.getJSONObject(2).getString("defaultJson").contains("TYPE_PRD"), "the type options");
		JSONObject select = new JSONObject(text("/field/getFieldFilterCondition", "id", type, "objectType", "PRD"));
		assertEquals("SELECT", select.getString("htmlType"));
		// A select field offers only equal and not-equal, while the text field below adds two more
		// operators.
		assertEquals(List.of("EQ", "NE"), values(select.getJSONArray("filterList"), "value"));
		assertEquals(List.of("TYPE_PRD"), values(select.getJSONArray("optionList"), "id"));
		JSONObject text = new JSONObject(text("/field/getFieldFilterCondition", "id", name, "objectType", "PRD"));
		assertEquals(List.of("EQ", "NE", "I", "NI"), values(text.getJSONArray("filterList"), "value"));
	}

	@Test
	void savingASystemFieldKeepsItsColumn() throws Exception {
		String name = fieldId("PRD", "name");
		// The finally block posts the old settings back, so reads of this field elsewhere see
		// "Name" and length 256 again even when an assertion here fails.
		try {
			JSONObject answer = post("/field/update", "id", name, "objectType", "PRD", "isCommon", "N", "showName",
					"Product name", "colName", "name", "htmlType", "TEXT", "layout", "F", "isRequired", "Y",
					"textLength", "128", "remark", "On every form");
			assertEquals(0, answer.getInt("code"));
			String view = page("/field/view/" + name);
			assertTrue(view.contains("<h1>Product name</h1>") && view.contains("On every form"));
			// colName is sent as "name", and after the update the view must still show that
			// column.
			assertTrue(view.contains("Column: <span>name</span>"));
			assertTrue(page("/field/addOrEditField/" + name).contains("name=\"textLength\" value=\"128\""));
		} finally {
			post("/field/update", "id", name, "objectType", "PRD", "isCommon", "N", "showName", "Name", "colName", "name",
					"htmlType", "TEXT", "layout", "F", "isRequired", "Y", "textLength", "256");
		}
	}

	@Test
	void aSavedSelectFieldKeepsItsOptionsInTheFilter() throws Exception {
		String type = fieldId("PRD", "typeId");
		// An empty selectSource must not drop the options: the filter still lists TYPE_PRD, as it
		// does in listViewFormAndLookUps.
		assertEquals(0, post("/field/update", "id", type, "objectType", "PRD", "isCommon", "N", "showName", "Type", "colName",
				"typeId", "htmlType", "SELECT", "layout", "T", "displayWidth", "150", "setCascade", "N", "selectSource", "").getInt("code"));
		JSONObject select = new JSONObject(text("/field/getFieldFilterCondition", "id", type, "objectType", "PRD"));
		assertEquals(List.of("TYPE_PRD"), values(select.getJSONArray("optionList"), "id"));
	}

	@Test
	void aGroupFormPostsItsMembersBack() throws Exception {
		// One group and two members, each member pointing at the group through parentId.
		String group = field("FLDT_GRP_G", null), a = field("FLDT_GRP_A", group), b = field("FLDT_GRP_B", group);
		try {
			submit("/field/addOrEditGroup/" + group);
			// Sorted by id, the members come back as A then B, so a lost or extra member fails the
			// test.
			assertEquals(List.of(a, b), hqlDao.getAllByHql("select id from FieldDO where parentId = ? order by id", group));
		} finally {
			// Removing the group and both members under FLDT_GRP keeps reruns from clashing on the
			// fixed ids.
			post("/field/remove", "ids", String.join(",", group, a, b), "objectType", "FLDT_GRP");
		}
	}

	@Test
	void fieldAndGroupFormsSentBackUnchangedKeepEverySetting() throws Exception {
		// Navy is saved with Red as its parent, so the option source has two levels for the
		// cascading select below.
		String source = post("/field/saveSource", "objectType", FORM, "name", "Colours").getString("id");
		String red = post("/field/saveOption", "dataBaseId", source, "name", "Red", "parentId", "", "preId", "").getString("id");
		String navy = post("/field/saveOption", "dataBaseId", source, "name", "Navy", "parentId", red, "preId", "").getString("id");
		String group = formField("GROUP", "", "\"signDefaultRule\":\"ZDY\",\"isShowed\":\"Y\"");
		// One field per html type with the group first; index 2 is the AREA field that is changed
		// after the loop.
		List<String> fields = List.of(group, formField("TEXT", "abc", "\"textLength\":\"40\""),
				formField("AREA", "def", "\"areaRows\":\"3\",\"areaIsLimit\":\"N\",\"areaLength\":\"2048\""),
				formField("FORMATAREA", "<p>Hi</p>", ""),
				formField("SELECT", navy, "\"setCascade\":\"Y\",\"isSeached\":\"Y\",\"selectSource\":\"" + source + "\""),
				formField("RADIO", red, "\"radioSource\":\"" + source + "\""),
				formField("CHECKBOX", red + "," + navy, "\"checkboxSource\":\"" + source + "\""),
				formField("NUMBER", "7", "\"numberFormat\":\"D\",\"numberMin\":\"0\",\"numberMax\":\"100\",\"numberPrecision\":\"1\","
						+ "\"unitId\":\"0b7d0935-7d9e-40cc-9dfd-69cccunit001\""),
				formField("DATE", "3", "\"dateDefaultRule\":\"PD\",\"dateFormatRule\":\"YMD\",\"periodDateText\":\"3 days\",\"periodDateLevelValue\":\"D\""),
				formField("USER", "R1", "\"userDefaultRule\":\"SR\",\"userIsMul\":\"Y\",\"userDefaultText\":\"Testers\""),
				formField("DEPT", "D1", "\"deptDefaultRule\":\"FD\",\"deptDefaultText\":\"Dept one\""), formField("PJT", "P1", ""),
				formField("SIGN", "S1", "\"signDefaultRule\":\"NONE\",\"isShowed\":\"Y\",\"bgColor\":\"#fff\",\"fColor\":\"#000\""));
		try {
			for (String id : fields) {
				String before = formRow(id);
				// The group goes through the group form and every other field through the field
				// form, and each must save with code 0.
				assertEquals(0, submit("/field/" + (id.equals(group) ? "addOrEditGroup/" : "addOrEditField/") + id).getInt("code"));
				// The id is the assertion message, so a failure names the html type whose settings
				// changed.
				assertEquals(before, formRow(id), id);
			}
			// Only areaRows is overridden, and the stored rule must then read areaRows=5, the
			// key=value form that formRow's sorted map prints.
			submit("/field/addOrEditField/" + fields.get(2), "areaRows", "5");
			assertTrue(formRow(fields.get(2)).contains("areaRows=5"), "a changed setting is stored");
		} finally {
			post("/field/remove", "ids", String.join(",", fields), "objectType", FORM);
			post("/field/removeSource", "id", source);
			// The options are deleted by query as well as the source, so nothing of the Colours
			// source is left.
			hqlDao.executeByHql("delete from DataOptionDO where dataBaseId = ?", source);
		}
	}

	/**
	 * Test object type of the form fields; each field id is this type plus its html type, as in
	 * FLDT_FORM_TEXT.
	 */
	private static final String FORM = "FLDT_FORM";

	/** the stored settings of a field, its rule's keys sorted */
	private String formRow(String id) {
		// Fourteen columns are read, with defaultRule last at index 13.
		Object[] row = hqlDao.getObjectByHql("select defaultValue, displayWidth, layout, showMobile, extendClass, yellowLight, isFilter, "
				+ "isSort, isReaded, isReseted, isDefaultSort, remark, parentId, defaultRule from FieldDO where id = ?", id);
		// The rule JSON is parsed into a TreeMap, so two rows compare equal whatever order the
		// keys were written in.
		row[13] = new java.util.TreeMap<>(new org.json.JSONObject((String) row[13]).toMap());
		// Arrays.toString turns the row into one string, so assertEquals shows every differing
		// column at once.
		return Arrays.toString(row);
	}

	/** a system field of a test type with a value in every setting, in the group of that type when not the group */
	private String formField(String htmlType, String defaultValue, String rule) {
		FieldDO field = new FieldDO();
		field.setId(FORM + "_" + htmlType);
		field.setColName(htmlType.toLowerCase());
		field.setShowName(htmlType);
		field.setObjectType(FORM);
		// Only GROUP becomes a group field with no parent; every other type is a system field
		// under FLDT_FORM_GROUP, which is why the group is made first.
		field.setFieldType(htmlType.equals("GROUP") ? FieldDO.FIELD_TYPE_GROUP : FieldDO.FIELD_TYPE_SYSTEM);
		field.setHtmlType(htmlType);
		field.setParentId(htmlType.equals("GROUP") ? null : FORM + "_GROUP");
		field.setDefaultValue(defaultValue);
		// isRequired and isRecorded are always set and the given rule is appended, so TEXT with
		// "textLength":"40" gives {"isRequired":"Y","isRecorded":"Y","textLength":"40"}.
		field.setDefaultRule("{\"isRequired\":\"Y\",\"isRecorded\":\"Y\"" + (rule.isEmpty() ? "" : "," + rule) + "}");
		field.setDisplayWidth(222d);
		field.setLayout(FieldDO.LAYOUT_T);
		// SIGN alone gets an empty extend class, and every other field gets "ext".
		field.setExtendClass(htmlType.equals("SIGN") ? "" : "ext");
		field.setYellowLight("5");
		field.setRemark("Remark");
		field.setShowMobile("Y");
		field.setIsFilter("Y");
		field.setIsSort("Y");
		field.setIsReaded("Y");
		field.setIsReseted("Y");
		field.setIsDefaultSort("Y");
		hqlDao.saveObject(field);
		// A FieldNumDO with the same id and object type is saved next to each field, as field()
		// does too.
		FieldNumDO num = new FieldNumDO();
		num.setId(field.getId());
		num.setFieldId(field.getId());
		num.setObjectType(FORM);
		hqlDao.saveObject(num);
		return field.getId();
	}

	/** a field of a test type: a group, or a member of the group (new ones stop at the licence gate) */
	private String field(String id, String groupId) {
		FieldDO field = new FieldDO();
		field.setId(id);
		field.setShowName(id);
		field.setObjectType("FLDT_GRP");
		field.setParentId(groupId);
		// A null groupId makes a custom group, and any other id makes a text system field in that
		// group.
		field.setFieldType(groupId == null ? FieldDO.FIELD_TYPE_GROUP : FieldDO.FIELD_TYPE_SYSTEM);
		field.setHtmlType(groupId == null ? FieldDO.FIELD_TYPE_CUSTOM_GROUP : FieldDO.FIELD_TYPE_TEXT);
		hqlDao.saveObject(field);
		FieldNumDO num = new FieldNumDO();
		num.setId(id);
		num.setFieldId(id);
		num.setObjectType("FLDT_GRP");
		hqlDao.saveObject(num);
		return id;
	}
}
