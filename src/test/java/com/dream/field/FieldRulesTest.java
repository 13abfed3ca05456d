/*
 * Saves fields of a test object type, with their order rows, directly through the DAO. It then
 * checks how order numbers change when a field is moved after another, when fields are put into a
 * group, and when the group is removed. It also checks the option tree of a data source. Finally,
 * saving a new custom or group field on PRD answers the licence message and adds no rows.
 */
package com.dream.field;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.field.domain.FieldNumDO;

/**
 * The rules the field jobs rest on: field order numbers, option lists of a data source, the licence gate.
 */
class FieldRulesTest extends FieldJobTest {

	static final String TYPE = "FLDT_RULE";

	@Test
	void fieldOrderWhenMovedAfterAnotherGroupedOrRemoved() throws Exception {
		// fields of a test type: a, b, c and group g (new ones stop at the licence gate)
		String a = fixture("a", 1, "TEXT"), b = fixture("b", 2, "TEXT"), c = fixture("c", 3, "TEXT");
		// An empty colName makes fixture save a group field, FLDT_RULE_4, with order 4.
		String g = fixture("", 4, FieldDO.FIELD_TYPE_CUSTOM_GROUP);
		try {
			// Moving c after a gives it 2 and shifts b to 3 and g to 5, leaving a gap at 4.
			post("/field/update", "id", c, "objectType", TYPE, "showName", "c", "colName", "c", "htmlType", "TEXT",
					"isAllowSort", "Y", "preFieldId", a);
			assertEquals(List.of(a, c, b, g), values(list("/field/getFieldList", "objectType", TYPE), "id"));
			assertEquals(List.of("1", "2", "3", "5"), values(list("/field/getFieldList", "objectType", TYPE), "orderNum"));

			// Moving g after a with groupFieldIds b nests b under g: the top level reads a g c,
			// numbered 1 2 3, and b takes 4 inside the group's childrenList.
			post("/field/update", "id", g, "objectType", TYPE, "showName", "g", "isAllowSort", "Y", "preFieldId", a,
					"groupFieldIds", b);
			JSONArray<Object> fields = list("/field/getFieldList", "objectType", TYPE);
			assertEquals(List.of(a, g, c), values(fields, "id"));
			assertEquals(List.of("1", "2", "3"), values(fields, "orderNum"));
			assertEquals(List.of(b), values(fields.getJSONObject(1).getJSONArray("childrenList"), "id"));
			assertEquals(List.of("4"), values(fields.getJSONObject(1).getJSONArray("childrenList"), "orderNum"));

			// Removing the group puts b back on the top level after c, keeping its 4; the numbers
			// read 1 3 4.
			assertEquals(0, post("/field/remove", "ids", g, "objectType", TYPE).getInt("code"));
			assertEquals(List.of(a, c, b), values(list("/field/getFieldList", "objectType", TYPE), "id"));
			assertEquals(List.of("1", "3", "4"), values(list("/field/getFieldList", "objectType", TYPE), "orderNum"));
		} finally {
			post("/field/remove", "ids", String.join(",", a, b, c, g), "objectType", TYPE);
		}
	}

	@Test
	void optionListsOfADataSource() throws Exception {
		String source = post("/field/saveSource", "objectType", TYPE, "name", "Priority").getString("id");
		try {
			String high = option(source, "High", "", "");
			// Low and Medium both follow High, and Medium, saved later, goes right after High,
			// giving High Medium Low. Urgent has High as its parent, so it becomes High's child.
			String low = option(source, "Low", "", high);
			String medium = option(source, "Medium", "", high);
			String urgent = option(source, "Urgent", high, "");
			JSONArray<Object> tree = list("/field/getOptionList", "sourceId", source);
			assertEquals(List.of("High", "Medium", "Low"), values(tree, "name"));
			assertEquals(List.of("Urgent"), values(tree.getJSONObject(0).getJSONArray("children"), "name"));
			// With type 2 and selectId High the answer holds only Urgent; without type it lists
			// the top level with Low checked.
			assertEquals(List.of(urgent), values(list("/field/getPreOptionList", "sourceId", source, "selectId", high, "type", "2"), "id"));
			JSONArray<Object> level = list("/field/getPreOptionList", "sourceId", source, "selectId", low);
			assertEquals(List.of(high, medium, low), values(level, "id"));
			assertEquals(List.of("false", "false", "true"), values(level, "checked"));

			// renewSort with an empty preId answers 0, and afterwards the select list reads Low
			// before High.
			assertEquals("0", text("/field/renewSort", "id", low, "preId", ""));
			assertEquals(0, post("/field/removeOption", "id", medium).getInt("code"));
			assertEquals(List.of("Low", "High"), values(list("/field/getOptionList", "sourceId", source, "isSelect", "Y"), "name"));
		} finally {
			post("/field/removeSource", "id", source);
			hqlDao.executeByHql("delete from DataOptionDO where dataBaseId = ?", source);
		}
	}

	@Test
	void aNewFieldStopsAtTheLicenceGate() throws Exception {
		// Comparing the counts before and after shows that the refused saves add no PRD fields.
		int before = hqlDao.getTotalCountByHql("select count(1) from FieldDO where objectType = ?", "PRD");
		JSONObject custom = post("/field/save", "objectType", "PRD", "isCommon", "N", "fieldType", "C", "showName", "Budget",
				"htmlType", "NUMBER");
		assertEquals(500, custom.getInt("code"));
		assertEquals(I18nUtils.getMessage("lsn.fieldAdd.maxSum"), custom.getString("msg"));
		JSONObject group = post("/field/save", "objectType", "PRD", "isCommon", "N", "fieldType", "G", "showName", "Basics");
		assertEquals(I18nUtils.getMessage("lsn.fieldAdd.maxSum"), group.getString("msg"));
		assertEquals(before, hqlDao.getTotalCountByHql("select count(1) from FieldDO where objectType = ?", "PRD"));
	}

	/**
	 * Saves a field and its order row under the same id, FLDT_RULE_ followed by orderNum. An empty
	 * colName makes it a group field, and any other colName makes it a system field.
	 */
	private String fixture(String colName, int orderNum, String htmlType) {
		FieldDO field = new FieldDO();
		field.setId("FLDT_RULE_" + orderNum);
		field.setColName(colName);
		field.setShowName(colName);
		field.setObjectType(TYPE);
		field.setHtmlType(htmlType);
		field.setFieldType(colName.isEmpty() ? FieldDO.FIELD_TYPE_GROUP : FieldDO.FIELD_TYPE_SYSTEM);
		hqlDao.saveObject(field);
		FieldNumDO num = new FieldNumDO();
		num.setId(field.getId());
		num.setFieldId(field.getId());
		num.setObjectType(TYPE);
		num.setOrderNum(orderNum);
		hqlDao.saveObject(num);
		return field.getId();
	}

	private String option(String source, String name, String parentId, String preId) throws Exception {
		return post("/field/saveOption", "dataBaseId", source, "name", name, "parentId", parentId, "preId", preId).getString("id");
	}
}
