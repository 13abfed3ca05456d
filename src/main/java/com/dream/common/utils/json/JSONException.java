package com.dream.common.utils.json;

/**
 * <pre>
 * Description: the project's JSON error (unchecked, like org.json's)
 * </pre>
 */
public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
