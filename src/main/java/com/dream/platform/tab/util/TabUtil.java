package com.dream.platform.tab.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.StringUtils;
import com.dream.platform.util.ExtendUtil;

/**
 * <pre>
 * Description: the tabs of a record's page. A tab is the detail tab or a tab page (PageDO, sub type LINK: a page
 * at extPageUrl, CONTAIN: the content made by the extension class extPageCls, which has a method
 * String getContent(String objectType, String objectId, String userId)). The tabs of the documents, requirements and
 * test cases of a project or product have fixed ids, which the roles' tab rights name.
 * </pre>
 */
public class TabUtil {

	/** the detail tab (the record's own form) */
	public static final String TAB_DETAIL = "TAB_DETAIL";
	/** the tab of the documents */
	public static final String TAB_DOC = "TAB_DOC";
	/** the tab of the requirements */
	public static final String TAB_DEMAND = "TAB_DEMAND";
	/** the tab of the test cases */
	public static final String TAB_TEST = "TAB_TEST";

	/**
	 * the rights (tab.perm.*, comma separated) that a role may be given on a tab: those of the records the tab lists
	 * (as MenuServiceImpl gives them on a menu), none on the other tabs
	 */
	public static String getTabRights(String tabId, String objectType) {
		String listType = TAB_DOC.equals(tabId) ? "DOC" : TAB_DEMAND.equals(tabId) ? "PRQ" : TAB_TEST.equals(tabId) ? "TSC" : null;
		if (listType == null) {
			return "";
		}
		return "ADD,EDIT,EXP," + (StringUtils.isEntity(listType) ? "CHECK" : "CHANGE") + ",DEL";
	}

	/**
	 * the content of a tab of a record: the content of the tab's class, else the tab's page in a frame
	 */
	public String getTabContent(String tabUrl, String tabCls, String objectType, String objectId, String userId) {
		if (StringUtils.isNotEmpty(tabCls)) {
			try {
				Class<?> c = ExtendUtil.loader.loadClass(tabCls.trim());
				Object content = c.getMethod("getContent", String.class, String.class, String.class)
						.invoke(c.getDeclaredConstructor().newInstance(), objectType, objectId, userId);
				return content == null ? "" : String.valueOf(content);
			} catch (ReflectiveOperationException e) {
				LoggerUtils.error(TabUtil.class, "tab class " + tabCls + " cannot be run", e);
				return "";
			}
		}
		if (StringUtils.isEmpty(tabUrl)) {
			return "";
		}
		String url = tabUrl + (tabUrl.contains("?") ? "&" : "?") + "objectType=" + encode(objectType) + "&objectId=" + encode(objectId);
		return "<iframe src=\"" + StringUtils.enCodeHtml(url) + "\" width=\"100%\" height=\"100%\" frameborder=\"0\"></iframe>";
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
