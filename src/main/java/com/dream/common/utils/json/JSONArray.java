package com.dream.common.utils.json;

/**
 * <pre>
 * Description: the project's JSON array, a view on an org.json array, with the item helpers the code uses
 * </pre>
 */
public class JSONArray<T> {

	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	public JSONArray(String source) {
		this(parse(source));
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	private static org.json.JSONArray parse(String source) {
		try {
			return new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int length() {
		return json.length();
	}

	/** the items as plain lists and maps */
	public java.util.List<Object> toList() {
		return json.toList();
	}

	public Object get(int index) {
		try {
			return JSONObject.wrap(json.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(int index) {
		return String.valueOf(get(index));
	}

	public JSONObject getJSONObject(int index) {
		Object value = get(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public JSONArray<T> put(Object value) {
		json.put(JSONObject.unwrap(value));
		return this;
	}

	/** appends an item */
	public JSONArray<T> addItem(Object item) {
		return put(item);
	}

	/** inserts an item at the index, moving the later items on */
	public JSONArray<T> addItem(Object item, int index) {
		for (int i = json.length(); i > index; i--) {
			json.put(i, json.opt(i - 1));
		}
		json.put(index, JSONObject.unwrap(item));
		return this;
	}

	/** the first object item whose key holds the value, or null */
	public JSONObject getItem(String key, String value) {
		for (int i = 0; i < json.length(); i++) {
			org.json.JSONObject item = json.optJSONObject(i);
			if (item != null && value != null && value.equals(item.optString(key, null))) {
				return new JSONObject(item);
			}
		}
		return null;
	}

	/** whether an object item's key holds the value */
	public boolean existItem(String key, String value) {
		return getItem(key, value) != null;
	}

	/** removes the item itself */
	public void removeItem(Object item) {
		Object stored = JSONObject.unwrap(item);
		for (int i = 0; i < json.length(); i++) {
			if (json.opt(i) == stored) {
				json.remove(i);
				return;
			}
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
