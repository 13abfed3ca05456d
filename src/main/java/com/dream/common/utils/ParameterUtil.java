package com.dream.common.utils;

import java.util.Date;
import java.util.Map;

/**
 * <pre>
 * Description: reads request parameters and save parameters as text
 * </pre>
 */
public class ParameterUtil {

	/**
	 * the value of the key as text: several values (String[] of a request) comma separated, dates as
	 * yyyy-MM-dd HH:mm:ss, null when absent
	 */
	@SuppressWarnings("rawtypes")
	public static String getParameterValue(String key, Map params) {
		Object value = params == null ? null : params.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof String[]) {
			return String.join(",", (String[]) value);
		}
		if (value instanceof Date) {
			return DateUtils.formatDefaultTime(value);
		}
		return String.valueOf(value);
	}
}
