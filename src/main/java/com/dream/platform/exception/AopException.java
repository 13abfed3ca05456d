package com.dream.platform.exception;

/**
 * <pre>
 * Description: an AOP check before or after an operation refused it; the operation's changes are rolled back
 * </pre>
 */
public class AopException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AopException(String message) {
		super(message);
	}
}
