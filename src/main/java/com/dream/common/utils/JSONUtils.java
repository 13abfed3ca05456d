/*
 * Converts objects to JSON text and JSON text back to beans or maps through fastjson. Each method
 * returns null without calling the library when its input is null or empty. stringToJsonByFastjson
 * wraps one key/value pair in a map and passes it to beanToJson with no date format.
 */
package com.dream.common.utils;

import java.util.HashMap;
import java.util.Map;

public class JSONUtils {


	/**
	 * 根据对象转为json字符串
	 * 
	 * @param object
	 *            对象
	 * @return json字符串
	 */
	public static String beanToJson(Object object, String dataFormatString) {
		String json = null;
		if (object != null) {
			// An empty or null pattern falls back to plain serialization; otherwise fastjson
			// writes date values with the given pattern, e.g. "yyyy-MM-dd".
			if (com.alibaba.druid.util.StringUtils.isEmpty(dataFormatString)) {
				json = com.alibaba.fastjson.JSONObject.toJSONString(object);
			} else {
				json = com.alibaba.fastjson.JSON.toJSONStringWithDateFormat(object, dataFormatString);
			}
		}
		return json;
	}

	/**
	 * 根据对象转为json字符串
	 * 
	 * @param object
	 *            对象
	 * @return json字符串
	 */
	public static String beanToJson(Object object) {
		String json = null;
		if (object != null) {
			json = com.alibaba.fastjson.JSON.toJSONString(object);
		}
		return json;
	}

	/**
	 * 根据key value 转为json字符串
	 */
	public static String stringToJsonByFastjson(String key, String value) {
		// If either the key or the value is empty, the method returns null rather than a one-entry
		// object.
		if (com.alibaba.druid.util.StringUtils.isEmpty(key) || com.alibaba.druid.util.StringUtils.isEmpty(value)) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>(16);
		map.put(key, value);
		// A null format takes the plain toJSONString branch, so ("k","v") gives {"k":"v"}.
		return beanToJson(map, null);
	}

	/**
	 * json转为javabean
	 * 
	 * @param clazz
	 *            对象类型
	 * @param json
	 *            json字符串
	 * @return javabean对象
	 */
	public static Object jsonToBean(String json, Object clazz) {
		if (com.alibaba.druid.util.StringUtils.isEmpty(json) || clazz == null) {
			return null;
		}
		// clazz may be a Class or an instance; an instance stands for its runtime class, so
		// passing Foo.class or new Foo() parses to the same type.
		return com.alibaba.fastjson.JSON.parseObject(json, clazz instanceof Class ? (Class<?>) clazz : clazz.getClass());
	}

	/**
	 * json转为Map
	 * 
	 * @param json
	 *            json字符串
	 * @return Map<String,Object>
	 */
	@SuppressWarnings({ "unchecked" })
	public static Map<String, Object> jsonToMap(String json) {
		if (com.alibaba.druid.util.StringUtils.isEmpty(json)) {
			return null;
		}

		return com.alibaba.fastjson.JSON.parseObject(json, Map.class);
	}
}
