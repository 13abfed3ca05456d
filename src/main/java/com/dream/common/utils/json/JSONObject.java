package com.dream.common.utils.json;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * <pre>
 * Description: the project's JSON object, a view on an org.json object; nested values come back as the project's types
 * </pre>
 */
public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String source) {
		this(parse(source));
	}

	public JSONObject(Map<?, ?> map) {
		this(new org.json.JSONObject(map));
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	private static org.json.JSONObject parse(String source) {
		try {
			return new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** the project's type for a value read from org.json */
	@SuppressWarnings("rawtypes")
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	/** the org.json value for a value to be stored (the project's types, Gson values) */
	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray<?>) value).json;
		}
		if (value instanceof com.google.gson.JsonElement) {
			return new org.json.JSONTokener(value.toString()).nextValue();
		}
		return value;
	}

	/** the value, or null when the key is missing (FormUtils reads flags such as "ro" that a caller may not have put) */
	public Object get(String key) {
		return wrap(json.opt(key));
	}

	public String getString(String key) {
		try {
			Object value = json.get(key);
			return value == org.json.JSONObject.NULL ? null : String.valueOf(value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String key) {
		try {
			return json.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean getBoolean(String key) {
		try {
			return json.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) {
		Object value = get(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
	}

	@SuppressWarnings("unchecked")
	public JSONArray<Object> getJSONArray(String key) {
		Object value = get(key);
		if (value instanceof JSONArray) {
			return (JSONArray<Object>) value;
		}
		throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public Enumeration<String> keys() {
		return Collections.enumeration(json.keySet());
	}

	public java.util.Set<String> keySet() {
		return json.keySet();
	}

	public String optString(String key) {
		return json.optString(key);
	}

	public int length() {
		return json.length();
	}

	public JSONObject put(String key, Object value) {
		json.put(key, unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
