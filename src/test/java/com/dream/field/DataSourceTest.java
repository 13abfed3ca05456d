/*
 * Creates three data sources of a test object type through the field endpoints. It checks their
 * order by predecessor, renaming, the predecessor select lists, and the saving, editing and
 * removal of options. The finally block removes all three sources, and the options of Sizes, even
 * when an assertion fails partway.
 */
package com.dream.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dream.common.utils.json.JSONArray;

/**
 * Data sources of an object and their options: saved, ordered, shown, edited and removed.
 */
class DataSourceTest extends FieldJobTest {

	static final String TYPE = "FLDT_DS";

	@Test
	void sourcesAndOptions() throws Exception {
		String grades = post("/field/saveSource", "objectType", TYPE, "name", "Grades").getString("id");
		String zones = post("/field/saveSource", "objectType", TYPE, "name", "Zones").getString("id");
		// Sizes is saved after Grades, so the list reads Grades Sizes Zones.
		String sizes = post("/field/saveSource", "objectType", TYPE, "name", "Sizes", "preSourceId", grades).getString("id");
		try {
			assertEquals(List.of("Grades", "Sizes", "Zones"), values(list("/field/getSourceList", "objectType", TYPE), "name"));
			assertTrue(page("/field/dataSourceList", "objectType", TYPE).contains("Sizes</a>"));
			assertTrue(page("/field/addOrEditSource/" + zones, "objectType", TYPE)
					.contains("value=\"" + sizes + "\" selected=\"selected\""), "shown after the source before it");
			// Renames Zones to Regions and keeps it after Sizes.
			post("/field/saveSource", "id", zones, "name", "Regions", "preSourceId", sizes);
			assertTrue(page("/field/dataSource/" + zones).contains("<h1>Regions</h1>"));
			// Both spellings of the predecessor list path answer the same ids; selectId marks
			// Sizes, the second of three, as checked.
			JSONArray<Object> pre = list("/field/getPreSourcleList", "objectType", TYPE, "selectId", sizes);
			assertEquals(List.of("false", "true", "false"), values(pre, "checked"));
			assertEquals(values(pre, "id"), values(list("/field/getPreSourceList", "objectType", TYPE, "selectId", sizes), "id"));

			// Empty parentId and preId make Small a first, top-level option; Large then follows
			// it.
			String small = post("/field/saveOption", "dataBaseId", sizes, "name", "Small", "parentId", "", "preId", "").getString("id");
			String large = post("/field/saveOption", "dataBaseId", sizes, "name", "Large", "parentId", "", "preId", small).getString("id");
			assertEquals(List.of("Small", "Large"), values(list("/field/getOptionList", "sourceId", sizes), "name"));
			// The edit sends the same preId again and adds a background colour, which the form
			// then shows.
			post("/field/saveOption", "id", large, "dataBaseId", sizes, "name", "Big", "parentId", "", "preId", small, "bgColor", "#f00");
			String form = page("/field/addOrEditOption/" + large, "objectType", TYPE);
			assertTrue(form.contains("value=\"Big\"") && form.contains("value=\"#f00\""));
			assertEquals(0, post("/field/removeOption", "id", small).getInt("code"));
			assertEquals(List.of("Big"), values(list("/field/getOptionList", "sourceId", sizes), "name"));
			// An empty sourceId answers an empty list.
			assertEquals(List.of(), values(list("/field/getOptionList", "sourceId", ""), "name"));

			assertEquals(0, post("/field/removeSource", "id", zones).getInt("code"));
			assertEquals(List.of("Grades", "Sizes"), values(list("/field/getSourceList", "objectType", TYPE), "name"));
		} finally {
			// One comma-separated id list removes all three sources; the options of Sizes are
			// deleted with HQL as well.
			post("/field/removeSource", "id", grades + "," + zones + "," + sizes);
			hqlDao.executeByHql("delete from DataOptionDO where dataBaseId = ?", sizes);
		}
	}
}
