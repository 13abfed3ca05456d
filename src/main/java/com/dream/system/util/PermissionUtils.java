package com.dream.system.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.ui.Model;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.PageUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.platform.tab.util.TabUtil;
import com.dream.platform.util.SpringUtils;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.RoleDO;

/**
 * <pre>
 * Description: the buttons and tabs a user may use on a page, put into the model as "btn_RIGHT" = "Y".
 * System rights are the perms "PREFIX:RIGHT" of the menus of the user's roles; the rights in a project or
 * product are the tab rights (tab id: "RIGHT,RIGHT") of the roles of that project or product the user is in.
 * </pre>
 */
public class PermissionUtils {

	/** prefix of the button attributes */
	private static final String BTN_PREFIX = "btn_";

	/**
	 * the rights on the definition pages (fields, pages, statuses) of an object type: perms EN:RIGHT of the
	 * custom objects, WF:RIGHT of the workflows
	 */
	public static void getMngPermsToModel(Model model, String objectType, String userId) {
		putMenuPerms(model.asMap(), StringUtils.isEntity(objectType) ? "EN" : "WF", userId);
	}

	/**
	 * the rights on the records of an object type: perms OBJECTTYPE:RIGHT
	 */
	public static void getPermsToModel(Model model, String objectType, String userId) {
		putMenuPerms(model.asMap(), objectType, userId);
	}

	/**
	 * the rights on the roles of the departments: perms DEPT:RIGHT
	 */
	public static void getDepartmentBtnPerms(Model model, String userId) {
		putMenuPerms(model.asMap(), "DEPT", userId);
	}

	/**
	 * the rights of the user on a tab (key) of a project or product
	 */
	public static void getProjectOrProductBtnPerms(Model model, String key, String belongId, String userId) {
		getProjectOrProductBtnPerms(model.asMap(), key, belongId, userId);
	}

	/**
	 * the rights of the user on a tab (key) of a project or product, put into the map
	 */
	public static void getProjectOrProductBtnPerms(Map<String, Object> map, String key, String belongId, String userId) {
		try {
			JSONObject tabRight = new JSONObject(String.valueOf(getProjectOrProductRolePerms(belongId, userId)[2]));
			if (tabRight.has(key)) {
				for (String right : StringUtils.getListFromString(tabRight.getString(key), ",")) {
					map.put(BTN_PREFIX + right, Constant.VALID_Y);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(PermissionUtils.class, e);
		}
	}

	/**
	 * the roles of the user in a project or product
	 * @return role ids, role names (both comma separated), and the tab rights of these roles together
	 *         (JSON: tab id to its comma separated rights)
	 */
	@SuppressWarnings("unchecked")
	public static Object[] getProjectOrProductRolePerms(String belongId, String userId) {
		List<String> roleIds = new ArrayList<String>();
		List<String> roleNames = new ArrayList<String>();
		JSONObject tabRights = new JSONObject();
		try {
			List<RoleDO> roleList = DaoConstant.getDao().getAllByHql("from RoleDO r where r.isValid = 'Y' and r.objectId = ?"
					+ " and exists (select 1 from UserRoleDO ur where ur.roleId = r.id and ur.userId = ?) order by r.orderNum",
					belongId, userId);
			for (RoleDO role : roleList) {
				roleIds.add(role.getId());
				roleNames.add(role.getRoleName());
				if (StringUtils.isEmpty(role.getTabRight())) {
					continue;
				}
				JSONObject tabJson = new JSONObject(role.getTabRight());
				if (tabJson.has("tabRight")) {
					tabJson = tabJson.getJSONObject("tabRight");
				}
				for (String tabId : tabJson.keySet()) {
					String rights = tabJson.getString(tabId);
					if (tabRights.has(tabId)) {
						rights = tabRights.getString(tabId) + "," + rights;
					}
					tabRights.put(tabId, rights);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(PermissionUtils.class, e);
		}
		return new Object[] { StringUtils.getStringFromList(roleIds, ","), StringUtils.getStringFromList(roleNames, ","),
				tabRights.toString() };
	}

	/**
	 * leaves on the page only the tabs the user has rights on in the project or product (the detail tab stays)
	 */
	public static void getProjectOrProductTabsPerms(PageDO page, String belongId, String userId) {
		try {
			// the page is changed for this request only: it must not be written back
			EntityManager em = EntityManagerFactoryUtils.getTransactionalEntityManager(SpringUtils.getBean(EntityManagerFactory.class));
			if (em != null && em.contains(page)) {
				em.detach(page);
			}
			JSONObject tabRights = new JSONObject(String.valueOf(getProjectOrProductRolePerms(belongId, userId)[2]));
			JSONArray<Object> tabIds = new JSONArray<Object>();
			for (PageDO tab : PageUtils.getPageTabList(page.getObjectType(), page.getMapField(), false)) {
				if (TabUtil.TAB_DETAIL.equals(tab.getId()) || tabRights.has(tab.getId())) {
					tabIds.put(tab.getId());
				}
			}
			page.setMapField(tabIds.toString());
		} catch (Exception e) {
			LoggerUtils.error(PermissionUtils.class, e);
		}
	}

	/**
	 * puts btn_RIGHT for each perm PREFIX:RIGHT of the user's menus
	 */
	private static void putMenuPerms(Map<String, Object> map, String prefix, String userId) {
		try {
			for (String perm : ServiceConstant.getMenuService().listPerms(userId)) {
				if (perm.startsWith(prefix + ":")) {
					map.put(BTN_PREFIX + perm.substring(prefix.length() + 1), Constant.VALID_Y);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(PermissionUtils.class, e);
		}
	}
}
