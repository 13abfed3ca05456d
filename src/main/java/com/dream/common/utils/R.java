package com.dream.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Description: the JSON answer of a POST call: code 0 and msg on success, code 500 and msg on error, plus any data put
 * </pre>
 */
public class R extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public R() {
		put("code", 0);
		put("msg", "操作成功");
	}

	public static R ok() {
		return new R();
	}

	public static R ok(String msg) {
		return new R().put("msg", msg);
	}

	public static R ok(Map<String, Object> map) {
		R r = new R();
		r.putAll(map);
		return r;
	}

	public static R error() {
		return error("操作失败");
	}

	public static R error(String msg) {
		return new R().put("code", 500).put("msg", msg);
	}

	@Override
	public R put(String key, Object value) {
		super.put(key, value);
		return this;
	}
}
