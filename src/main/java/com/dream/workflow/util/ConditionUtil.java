package com.dream.workflow.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.platform.util.FilterUtil;

/**
 * <pre>
 * Description: filter conditions, as FilterUtil reads them (a JSON array of {"f": column, "o": operator,
 * "v": value}, all to hold): merging two of them, and testing the values of a record against one
 * (the conditions of the branches of a decision node)
 * </pre>
 */
public class ConditionUtil {

	/**
	 * one condition holding the items of both (either may be empty)
	 */
	public static String mergeConditions(String first, String second) {
		if (StringUtils.isEmpty(second)) {
			return StringUtils.isEmpty(first) ? "" : first;
		}
		if (StringUtils.isEmpty(first)) {
			return second;
		}
		JSONArray<Object> merged = new JSONArray<Object>(first);
		JSONArray<Object> items = new JSONArray<Object>(second);
		for (int i = 0; i < items.length(); i++) {
			merged.put(items.getJSONObject(i));
		}
		return merged.toString();
	}

	/**
	 * true when the values of a record (by column name) hold every item of the condition, read as
	 * FilterUtil puts it into a query; an empty condition holds
	 */
	public static boolean isMatch(String condition, String objectType, Map<String, Object> values, String userId) {
		if (StringUtils.isEmpty(condition)) {
			return true;
		}
		JSONArray<Object> items = new JSONArray<Object>(condition);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String column = item.optString("f");
			String value = item.optString("v");
			if (StringUtils.isEmpty(column) || StringUtils.isEmpty(value)) {
				continue;
			}
			FieldDO field = ConstantUtils.getFieldByColNameFromCache(objectType, column);
			Object recordValue = values.get(column);
			boolean isDate = field != null
					&& StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_DATE, FieldDO.FIELD_TYPE_TIME);
			boolean match = isDate ? isDateMatch(DateUtils.getDate(recordValue), item.optString("o"), value)
					: isValueMatch(StringUtils.isEmpty(recordValue) ? null : String.valueOf(recordValue),
							item.optString("o"), FilterUtil.getValues(value, userId));
			if (!match) {
				return false;
			}
		}
		return true;
	}

	private static boolean isValueMatch(String recordValue, String operator, List<String> values) {
		String value = String.join(",", values);
		if ("I".equals(operator) || "NI".equals(operator)) {
			boolean contains = recordValue != null && recordValue.contains(value);
			return "I".equals(operator) ? contains : !contains;
		}
		if (StringUtils.isEqualsOne(operator, "GT", "LT", "LTE")) {
			if (recordValue == null) {
				return false;
			}
			int compare = StringUtils.isNumber(recordValue) && StringUtils.isNumber(value)
					? new BigDecimal(recordValue).compareTo(new BigDecimal(value))
					: recordValue.compareTo(value);
			return "GT".equals(operator) ? compare > 0 : "LT".equals(operator) ? compare < 0 : compare <= 0;
		}
		boolean in = recordValue != null && values.contains(recordValue);
		return "NE".equals(operator) ? !in : in;
	}

	/** the date against a day or a period [from, to) */
	private static boolean isDateMatch(Date date, String operator, String value) {
		if (date == null) {
			return false;
		}
		Date[] period = FilterUtil.getPeriod(value);
		Date from = period[0], to = period[1];
		if ("LTE".equals(operator)) {
			return date.before(to);
		}
		if ("GT".equals(operator)) {
			return !date.before(to);
		}
		if ("LT".equals(operator)) {
			return date.before(from);
		}
		boolean in = !date.before(from) && date.before(to);
		return "NE".equals(operator) ? !in : in;
	}
}
