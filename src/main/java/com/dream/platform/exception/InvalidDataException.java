package com.dream.platform.exception;

/**
 * <pre>
 * Description: data (e.g. an imported sheet) that breaks a rule; the message says which
 * </pre>
 */
public class InvalidDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidDataException() {
		super();
	}

	public InvalidDataException(String message) {
		super(message);
	}
}
