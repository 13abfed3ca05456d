/*
 * Links a common field, stored with an empty object type, to the project object and unlinks it in
 * three ways, checking after each step the field's object type, its place in the field list and
 * its column in the object's ext table. The field and its FieldNumDO row are saved directly. The
 * order numbers of every PJT and PRQ field are read first and written back in the finally block,
 * since linking moves the other fields' places.
 */
package com.dream.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.common.dao.SqlDao;
import com.dream.field.domain.FieldDO;
import com.dream.field.domain.FieldNumDO;
import com.dream.field.service.FieldService;

/**
 * A common field linked to an object and unlinked again (its column in the object's ext table follows).
 */
class LinkFieldTest extends FieldJobTest {

	/**
	 * A fixed id, removed under COM at the end so that a rerun starts clean.
	 */
	static final String ID = "FLDT_COMMON_LINK";
	/**
	 * The column the field gets in an ext table, and the exact name hasColumn looks for.
	 */
	static final String COLUMN = "com_t_09901";

	@Autowired
	SqlDao sqlDao;
	@Autowired
	FieldService fieldService;

	@Test
	void linkAndUnlinkACommonField() throws Exception {
		// a common field as a licensed install has one (a new one stops at the licence gate)
		FieldDO field = new FieldDO();
		field.setId(ID);
		field.setColName(COLUMN);
		field.setShowName("Shared note");
		field.setObjectType("");
		field.setFieldType(FieldDO.FIELD_TYPE_COMMON);
		field.setHtmlType(FieldDO.FIELD_TYPE_TEXT);
		field.setIsCommon("Y");
		field.setDataType("varchar");
		hqlDao.saveObject(field);
		FieldNumDO num = new FieldNumDO();
		num.setId(ID);
		num.setFieldId(ID);
		num.setObjectType("COM");
		num.setOrderNum(1);
		hqlDao.saveObject(num);
		// A snapshot of the PJT and PRQ order numbers, restored row by row in the finally block.
		List<FieldNumDO> orders = hqlDao.getAllByHql("from FieldNumDO where objectType in ('PJT', 'PRQ')");
		try {
			String code = fieldId("PJT", "code");
			// preId is the code field, so the linked field must land second, between code and
			// name.
			assertEquals(0, post("/field/saveOrDelLinkField", "objectType", "PJT", "selectIds", ID, "preId", code).getInt("code"));
			assertEquals("PJT", fieldService.get(ID).getObjectType());
			assertTrue(page("/field/linkEntity/" + ID, "objectType", "PJT").contains(ID));
			assertEquals(List.of(code, ID, fieldId("PJT", "name")),
					values(list("/field/getFieldList", "objectType", "PJT"), "id").subList(0, 3));
			assertTrue(hasColumn());
			assertEquals(0, post("/field/saveOrDelLinkField", "objectType", "PJT", "delIds", ID).getInt("code"));
			// Unlinking with delIds sets the object type back to empty and drops the column from
			// en_pjt_ext.
			assertEquals("", fieldService.get(ID).getObjectType());
			assertFalse(hasColumn() || page("/field/linkEntity/" + ID, "objectType", "PJT").contains(ID));

			post("/field/saveOrDelLinkField", "objectType", "PJT", "selectIds", ID);
			// Linked without a preId, the field goes first in the list.
			assertEquals(ID, values(list("/field/getFieldList", "objectType", "PJT"), "id").get(0));
			assertEquals(0, post("/field/cancelLink", "objectType", "PJT", "ids", ID).getInt("code"));
			assertEquals("", fieldService.get(ID).getObjectType());
			assertFalse(hasColumn() || values(list("/field/getFieldList", "objectType", "PJT"), "id").contains(ID));

			// removed from one of two objects: the other keeps it, its place and its column
			post("/field/saveOrDelLinkField", "objectType", "PJT", "selectIds", ID);
			post("/field/saveOrDelLinkField", "objectType", "PRQ", "selectIds", ID);
			// Removing it under PJT while PRQ still links it leaves PRQ as its object type and
			// keeps the en_prq_ext column.
			assertEquals(0, post("/field/remove", "ids", ID, "objectType", "PJT").getInt("code"));
			assertEquals("PRQ", fieldService.get(ID).getObjectType());
			assertTrue(values(list("/field/getFieldList", "objectType", "PRQ"), "id").contains(ID));
			assertTrue(hasColumn("en_prq_ext") && !hasColumn());
		} finally {
			post("/field/remove", "ids", ID, "objectType", "COM");
			for (FieldNumDO order : orders) {
				hqlDao.executeByHql("update FieldNumDO set orderNum = ? where id = ?", order.getOrderNum(), order.getId());
			}
		}
	}

	private boolean hasColumn() {
		return hasColumn("en_pjt_ext");
	}

	private boolean hasColumn(String table) {
		// Counts the column in information_schema for the current database(), a MySQL function, so
		// true means the ext table has the column now.
		return sqlDao.getTotalCountBySql("select count(*) from information_schema.columns where table_schema = database()"
				+ " and table_name = ? and column_name = ?", table, COLUMN) > 0;
	}
}
