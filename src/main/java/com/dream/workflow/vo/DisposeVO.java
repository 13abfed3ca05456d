package com.dream.workflow.vo;

/**
 * <pre>
 * Description: the outcome of saving a workflow record
 * </pre>
 */
public class DisposeVO {

	private boolean success;
	/** stop before saving */
	private boolean nowReturn;
	/** saved without moving the record */
	private boolean onlySave;
	private String tipMsg;
	private String pageTo;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isNowReturn() {
		return nowReturn;
	}

	public void setNowReturn(boolean nowReturn) {
		this.nowReturn = nowReturn;
	}

	public boolean isOnlySave() {
		return onlySave;
	}

	public void setOnlySave(boolean onlySave) {
		this.onlySave = onlySave;
	}

	public String getTipMsg() {
		return tipMsg;
	}

	public void setTipMsg(String tipMsg) {
		this.tipMsg = tipMsg;
	}

	public String getPageTo() {
		return pageTo;
	}

	public void setPageTo(String pageTo) {
		this.pageTo = pageTo;
	}
}
