package com.dream.platform.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;

/**
 * <pre>
 * Description: the rights of a user on a record, and the saved filters of the list views.
 * A filter condition is a JSON array of {"f": column, "o": operator, "v": value}: operators EQ, NE (values comma
 * separated), I, NI (contains, does not contain), GT, LT, LTE; a date value is yyyy-MM-dd or a period (CD today,
 * CW this week, CM this month, CQ this quarter, CY this year, LY last year); the value CU is the signed-in user.
 * </pre>
 */
public class FilterUtil {

	/** the signed-in user, as a filter value */
	public static final String CURRENT_USER = "CU";

	/**
	 * the right (Constant.OP_*) the user has on the record: none ("") outside the user's data scope; in it the
	 * highest right of the perms OBJECTTYPE:RIGHT of the user's menus (DEL delete, EDIT or CHANGE update, CHECK read),
	 * at least scan; the administrator has all (delete)
	 */
	public static String getRights(String objectType, String id, String userId) throws Exception {
		if (Constant.ADMIN_ID.equals(userId)) {
			return String.valueOf(Constant.OP_DELETE);
		}
		List<Object> params = new ArrayList<Object>();
		params.add(id);
		String sql = "select count(1) from " + StringUtils.getTableNameByType(objectType) + " t where t.id = ?"
				+ ConstantUtils.getSqlQueryConditionByRolePerm(userId, objectType, null, params);
		if (DaoConstant.getSqlDao().getTotalCountBySql(sql, params.toArray()) == 0) {
			return "";
		}
		Set<String> perms = ServiceConstant.getMenuService().listPerms(userId);
		if (perms.contains(objectType + ":DEL")) {
			return String.valueOf(Constant.OP_DELETE);
		}
		if (perms.contains(objectType + ":EDIT") || perms.contains(objectType + ":CHANGE")) {
			return String.valueOf(Constant.OP_UPDATE);
		}
		if (perms.contains(objectType + ":CHECK")) {
			return String.valueOf(Constant.OP_READ);
		}
		return String.valueOf(Constant.OP_SCAN);
	}

	/**
	 * appends the conditions of a saved filter on the records (alias) of the type to the query, with their
	 * parameters; a custom field is read from the type's ext table
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void combineSearchHQLByUser(StringBuffer hql, List params, String filterCondition, String lcType,
			String userId, String alias) {
		if (StringUtils.isEmpty(filterCondition)) {
			return;
		}
		JSONArray<Object> conditions = new JSONArray<Object>(filterCondition);
		for (int i = 0; i < conditions.length(); i++) {
			JSONObject condition = conditions.getJSONObject(i);
			String column = condition.optString("f");
			String value = condition.optString("v");
			// column names only: they are written into the query
			if (!column.matches("\\w+") || StringUtils.isEmpty(value)) {
				continue;
			}
			boolean isCustom = FieldUtil.isCustomField(column);
			String col = (isCustom ? "e." : alias + ".") + column;
			FieldDO field = ConstantUtils.getFieldByColNameFromCache(lcType, column);
			String sql;
			if (field != null && StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_DATE, FieldDO.FIELD_TYPE_TIME)) {
				sql = getDateCondition(col, condition.optString("o"), value, params);
			} else {
				sql = getCondition(col, condition.optString("o"), getValues(value, userId), params);
			}
			if (isCustom) {
				sql = "exists(select 1 from " + StringUtils.getExtTableNameByType(lcType) + " e where e.objectId = " + alias + ".id and " + sql + ")";
			}
			hql.append(" and ").append(sql);
		}
	}

	private static String getCondition(String col, String operator, List<String> values, List<Object> params) {
		String value = String.join(",", values);
		if ("I".equals(operator) || "NI".equals(operator)) {
			params.add("%" + value + "%");
			return "I".equals(operator) ? col + " like ?" : "(" + col + " is null or " + col + " not like ?)";
		}
		if (StringUtils.isEqualsOne(operator, "GT", "LT", "LTE")) {
			params.add(value);
			return col + ("GT".equals(operator) ? " > ?" : "LT".equals(operator) ? " < ?" : " <= ?");
		}
		params.addAll(values);
		String in = col + " in (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
		return "NE".equals(operator) ? "(" + col + " is null or not " + in + ")" : in;
	}

	/** the condition on a date column: the value is a day or a period [from, to) */
	private static String getDateCondition(String col, String operator, String value, List<Object> params) {
		Date[] period = getPeriod(value);
		Date from = period[0], to = period[1];
		if ("LTE".equals(operator)) {
			params.add(to);
			return col + " < ?";
		}
		if ("GT".equals(operator)) {
			params.add(to);
			return col + " >= ?";
		}
		if ("LT".equals(operator)) {
			params.add(from);
			return col + " < ?";
		}
		params.add(from);
		params.add(to);
		return "NE".equals(operator) ? "(" + col + " < ? or " + col + " >= ?)" : "(" + col + " >= ? and " + col + " < ?)";
	}

	/** the values of a condition item (comma separated), the signed-in user mark replaced */
	public static List<String> getValues(String value, String userId) {
		List<String> values = StringUtils.getListFromString(value, ",");
		Collections.replaceAll(values, CURRENT_USER, userId);
		return values;
	}

	/** a date value: the day, or the period (CD, CW, CM, CQ, CY, LY), as [from, to) */
	public static Date[] getPeriod(String value) {
		Date today = DateUtils.getYMDDate(new Date());
		Date from, to;
		if ("CD".equals(value)) {
			from = today;
			to = DateUtils.getAddDayDate(today, 1);
		} else if ("CW".equals(value)) {
			from = DateUtils.getFirstDayOfWeek(today);
			to = DateUtils.getAddDayDate(DateUtils.getLastDayOfWeek(today), 1);
		} else if ("CM".equals(value)) {
			from = DateUtils.getFirstDayOfMonth(today);
			to = DateUtils.getAddMonthDate(from, 1);
		} else if ("CQ".equals(value)) {
			from = DateUtils.getFirstDateOfQuarter(today);
			to = DateUtils.getAddMonthDate(from, 3);
		} else if ("CY".equals(value)) {
			from = DateUtils.getFirstDayOfYear(today);
			to = DateUtils.getAddYearDate(from, 1);
		} else if ("LY".equals(value)) {
			to = DateUtils.getFirstDayOfYear(today);
			from = DateUtils.getAddYearDate(to, -1);
		} else {
			from = DateUtils.getYMDDate(DateUtils.getDate(value));
			to = DateUtils.getAddDayDate(from, 1);
		}
		return new Date[] { from, to };
	}
}
