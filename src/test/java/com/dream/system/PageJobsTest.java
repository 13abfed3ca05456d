/*
 * Drives the page layout controller through the HTTP helpers of JobTest, each test rolled back. A
 * layout is saved with its fields as a JSON array in pageFieldParams, and its id is then used to
 * read back its fields, settings page, listing, type, view and tabs. List layouts carry paging,
 * ordering and a column array built by listView. Tabs are LINK layouts named through mapField, and
 * getViewData stores a draft under a signKey that tempView renders.
 */
package com.dream.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.transaction.annotation.Transactional;

import com.dream.JobTest;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;

/**
 * Page layouts of an object, their views and tabs (PageController /page).
 */
@Transactional
class PageJobsTest extends JobTest {

	/**
	 * Field ids of the PJT object; the pages show them as Name (name) and Owner (ownerId).
	 */
	static final String NAME = "FLD_PJT_NAME________________________";
	static final String OWNER = "FLD_PJT_OWNERID_____________________";

	/**
	 * Posts to /page/save, requires code 0 and returns the saved layout's id.
	 */
	String save(String... params) throws Exception {
		JSONObject r = post("/page/save", params);
		assertEquals(0, r.getInt("code"));
		return r.getString("id");
	}

	/**
	 * A one-column list view on the given field: 20 rows a page, ordered by name descending, with
	 * no query.
	 */
	String listView(String fieldId) {
		return "{\"pageSize\":\"20\",\"orderBy\":\"name\",\"orderByType\":\"desc\",\"query\":\"\",\"view\":[{\"f\":\"name\","
				+ "\"a\":\"left\",\"w\":\"150px\",\"t\":\"TEXT\",\"r\":\"\",\"s\":true,\"h\":true,\"i\":\"" + fieldId + "\"}]}";
	}

	@Test
	void pageLayouts() throws Exception {
		// The field flags r and ro come back as isRequired and isReaded, so NAME is required and
		// OWNER is read-only.
		String form = save("name", "Test form", "objectType", "PJT", "pageType", "FORM", "subType", "EDIT", "pageFieldParams",
				"[{\"i\":\"" + NAME + "\",\"r\":\"Y\",\"ro\":\"N\",\"l\":\"F\"},{\"i\":\"" + OWNER + "\",\"r\":\"N\",\"ro\":\"Y\",\"l\":\"T\"}]");
		JSONArray<Object> fields = new JSONArray<Object>(text("/page/getRefPageFieldList", "pageId", form, "objectType", "PJT"));
		assertEquals(2, fields.length());
		assertEquals("name", fields.getJSONObject(0).getString("colName"));
		assertEquals("Y", fields.getJSONObject(0).getString("isRequired"));
		assertEquals("Y", fields.getJSONObject(1).getString("isReaded"));
		assertTrue(page("/page/pageSet/" + form, "objectType", "PJT").contains("Name (name)</li><li>Owner (ownerId)</li></ul>"));
		assertTrue(page("/page/pageList", "type", "PJT").contains("Test form"));
		page("/page/addOrEditPage/" + form, "objectType", "PJT");

		String list = save("name", "Test list", "objectType", "PJT", "pageType", "LIST", "pageFieldParams", listView(NAME));
		assertEquals("LIST", text("/page/getPageType", "pageId", list));
		assertTrue(text("/page/getRefPageFieldList", "pageId", list, "objectType", "PJT", "isListView", "Y").contains(NAME));
		// PAGE_PJT_LIST is a list layout that is not created here, and its columns start with
		// Code.
		assertTrue(page("/page/pageSet/PAGE_PJT_LIST", "objectType", "PJT").contains("Columns:</p>\n<ul><li>Code (code)</li>"));
		assertTrue(text("/page/getPageList", "objectType", "PJT", "pageType", "LIST").contains(list));

		// the fields of a workflow node page matched to the workflow's roles
		String node = save("name", "Test node", "objectType", "RSK", "pageType", "FORM", "subType", "ADD", "isSaveTranOrNodePage", "Y",
				"owerFieldIds", "FLD_RSK_NAME________________________", "pageFieldParams", "[{\"i\":\"FLD_RSK_NAME________________________\"}]");
		assertEquals("[[\"WFROLE_RSK_OR\",\"Owner\",\"OR\",\"FLD_RSK_NAME________________________\"]]",
				text("/page/getRefPageRoleList", "pageId", node, "objectType", "RSK"));

		// Both layouts are deleted in one comma-separated call.
		assertEquals(0, post("/page/delPage", "ids", form + "," + list).getInt("code"));
		String left = text("/page/getPageList", "objectType", "PJT");
		assertFalse(left.contains(form) || left.contains(list));
	}

	@Test
	void aPageWithoutFieldsIsNotInUse() throws Exception {
		// A layout saved without fields is left out of getPageList; saving it again with the same
		// id and one field makes it listed.
		String empty = save("name", "Test empty", "objectType", "PJT", "pageType", "FORM", "subType", "EDIT");
		assertFalse(text("/page/getPageList", "objectType", "PJT").contains(empty));
		save("id", empty, "name", "Test empty", "objectType", "PJT", "pageType", "FORM", "subType", "EDIT", "pageFieldParams",
				"[{\"i\":\"" + NAME + "\"}]");
		assertTrue(text("/page/getPageList", "objectType", "PJT").contains(empty));
	}

	@Test
	void viewsAndTabs() throws Exception {
		// A LINK tab with an external URL and an empty field list.
		String tab = save("name", "Test tab", "objectType", "PJT", "subType", "LINK", "extPageUrl", "/test/tab", "pageFieldParams", "[]");
		assertTrue(page("/page/addOrEditTab/" + tab).contains("value=\"/test/tab\""));
		String form = save("name", "Test form", "objectType", "PJT", "pageType", "FORM", "subType", "VIEW", "mapField",
				"[\"" + tab + "\"]", "pageFieldParams", "[{\"i\":\"" + NAME + "\",\"r\":\"Y\"}]");
		String view = page("/page/view/" + form);
		// The view embeds its settings as HTML-escaped JSON, so the quotes appear as &quot;.
		assertTrue(view.contains("&quot;cl&quot;:&quot;name&quot;") && view.contains("&quot;url&quot;:&quot;/test/tab&quot;"));
		assertFalse(view.contains("TAB_DETAIL"));
		// The tab content is an iframe on the tab URL with objectType and objectId appended and
		// the ampersand escaped.
		assertEquals("<iframe src=\"/test/tab?objectType=PJT&amp;objectId=P1\" width=\"100%\" height=\"100%\" frameborder=\"0\"></iframe>",
				text("/page/getTabContent", "tabUrl", "/test/tab", "objectType", "PJT", "objectId", "P1"));

		String list = save("name", "Test list", "objectType", "PJT", "pageType", "LIST", "pageFieldParams", listView(NAME));
		assertTrue(page("/page/view/" + list).contains("&quot;text&quot;:&quot;Name&quot;"));

		// a layout previewed before it is saved
		assertEquals(0, post("/page/getViewData", "signKey", "PAGE_TEST", "pageType", "FORM", "pageParams", "[{\"i\":\"" + OWNER + "\"}]",
				"tabParams", "[\"" + tab + "\"]").getInt("code"));
		String preview = page("/page/tempView", "signKey", "PAGE_TEST", "pageType", "FORM", "objectType", "PJT");
		assertTrue(preview.contains("&quot;cl&quot;:&quot;ownerId&quot;") && preview.contains("/test/tab"));
		// The same signKey takes a LIST draft, and tempView picks the draft by pageType.
		assertEquals(0, post("/page/getViewData", "signKey", "PAGE_TEST", "pageType", "LIST", "pageParams", listView(OWNER)).getInt("code"));
		assertTrue(page("/page/tempView", "signKey", "PAGE_TEST", "pageType", "LIST", "objectType", "PJT").contains("&quot;text&quot;:&quot;Owner&quot;"));
	}
}
