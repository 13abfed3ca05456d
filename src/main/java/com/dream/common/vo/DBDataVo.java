package com.dream.common.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Description: the field values of one record, each kept as {identity (stored value), display value}
 * </pre>
 */
public class DBDataVo {

	private Map<String, Object[]> properties = new HashMap<String, Object[]>();

	public void setProperty(String key, Object[] value) {
		properties.put(key, value);
	}

	/** the stored value of the field */
	public String getIdentity(String key) {
		Object[] value = properties.get(key);
		if (value == null || value.length == 0 || value[0] == null) {
			return null;
		}
		return String.valueOf(value[0]);
	}

	/** the display value of the field */
	public Object getValue(String key) {
		Object[] value = properties.get(key);
		if (value == null || value.length < 2) {
			return null;
		}
		return value[1];
	}
}
