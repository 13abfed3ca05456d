package com.dream.platform.aop.vo;

/**
 * <pre>
 * Description: the answer of an AOP hook: whether the action may go on, and why not
 * </pre>
 */
public class AopReturn {

	private boolean success = true;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
