package com.dream.common.utils;

import java.util.ArrayList;
import java.util.List;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.platform.tab.util.TabUtil;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.UserDO;

/**
 * <pre>
 * Description: the tabs of a page and the list view a user looks at
 * </pre>
 */
public class PageUtils {

	/**
	 * the tabs of the object type: the detail tab and the tab pages (sub type LINK or CONTAIN); unless all are
	 * asked, only those whose ids the page's mapField (a JSON array of tab ids) names, when it names any
	 */
	@SuppressWarnings("unchecked")
	public static List<PageDO> getPageTabList(String objectType, String mapField, boolean isAll) {
		List<PageDO> tabs = new ArrayList<PageDO>();
		PageDO detail = new PageDO();
		detail.setId(TabUtil.TAB_DETAIL);
		detail.setName("详细信息");
		detail.setObjectType(objectType);
		tabs.add(detail);
		tabs.addAll((List<PageDO>) DaoConstant.getDao().getAllByHql("from PageDO where isValid = 'Y' and objectType = ? and subType in (?, ?)"
				+ " order by orderNum", objectType, PageDO.SUB_TYPE_LINK, PageDO.SUB_TYPE_CONTAIN));
		if (isAll || StringUtils.isEmpty(mapField)) {
			return tabs;
		}
		List<Object> tabIds = new JSONArray<Object>(mapField).toList();
		tabs.removeIf(tab -> !tabIds.contains(tab.getId()));
		return tabs;
	}

	/**
	 * the tabs of a page, as a JSON array of {id, name, url, cls}
	 */
	public static String getPageTabs(String objectType, String mapField, boolean isAll) {
		JSONArray<Object> array = new JSONArray<Object>();
		for (PageDO tab : getPageTabList(objectType, mapField, isAll)) {
			JSONObject json = new JSONObject();
			json.put("id", tab.getId());
			json.put("name", tab.getName());
			json.put("url", tab.getExtPageUrl());
			json.put("cls", tab.getExtPageCls());
			array.addItem(json);
		}
		return array.toString();
	}

	/**
	 * {view type, view (page) id} of the list of the object type that the user last looked at (kept in the
	 * user's memory), else the list view type and the default list page
	 */
	public static String[] getViewTypeAndIdByUserId(String objectType, String userId) {
		String viewType = "", viewId = "";
		UserDO user = ConstantUtils.getUserById(userId);
		if (user != null && StringUtils.isNotEmpty(user.getMemory())) {
			JSONObject json = new JSONObject(user.getMemory());
			viewType = json.optString(StringUtils.getViewTypeKey(objectType));
			viewId = json.optString(StringUtils.getViewIdKey(objectType));
			PageDO page = ConstantUtils.getPageByIdFromCache(viewId);
			if (page == null || StringUtils.isNotEquals(page.getObjectType(), objectType)) {
				viewId = "";
			}
		}
		if (StringUtils.isEmpty(viewType)) {
			viewType = Constant.VIEW_TYPE_LIST;
		}
		if (StringUtils.isEmpty(viewId)) {
			viewId = ServiceConstant.getPageService().getDefaultPageIdByType(objectType);
		}
		return new String[] { viewType, viewId };
	}
}
