package com.dream.platform.exception;

/**
 * <pre>
 * Description: a refusal of the platform with a message for the user (e.g. a licence limit reached)
 * </pre>
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}
