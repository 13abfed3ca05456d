package com.dream.entity.vo;

/**
 * <pre>
 * Description: what a save of a business record does (new, edit, check-out, release ...) and for whom
 * </pre>
 */
public class EntityVo {

	private String loginUserId;
	private String objectId;
	private String objectType;
	/** a new record is saved */
	private boolean isNew;
	/** a one-off version of the record is made */
	private boolean newOneOff;
	/** an existing record is edited */
	private boolean edit;
	/** the record is checked out */
	private boolean checkout;
	/** the record is checked in */
	private boolean checkin;
	/** a check-out is cancelled */
	private boolean cancelCheckout;
	/** the record is released */
	private boolean release;
	/** the record is renamed */
	private boolean rename;
	/** the record is saved as a copy */
	private boolean saveAs;
	/** the lifecycle phase is set */
	private boolean setPhase;
	/** the version given is kept */
	private boolean noChangeVersion;

	public EntityVo(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isNewOneOff() {
		return newOneOff;
	}

	public void setNewOneOff(boolean newOneOff) {
		this.newOneOff = newOneOff;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isCheckout() {
		return checkout;
	}

	public void setCheckout(boolean checkout) {
		this.checkout = checkout;
	}

	public boolean isCheckin() {
		return checkin;
	}

	public void setCheckin(boolean checkin) {
		this.checkin = checkin;
	}

	public boolean isCancelCheckout() {
		return cancelCheckout;
	}

	public void setCancelCheckout(boolean cancelCheckout) {
		this.cancelCheckout = cancelCheckout;
	}

	public boolean isRelease() {
		return release;
	}

	public void setRelease(boolean release) {
		this.release = release;
	}

	public boolean isRename() {
		return rename;
	}

	public void setRename(boolean rename) {
		this.rename = rename;
	}

	public boolean isSaveAs() {
		return saveAs;
	}

	public void setSaveAs(boolean saveAs) {
		this.saveAs = saveAs;
	}

	public boolean isSetPhase() {
		return setPhase;
	}

	public void setSetPhase(boolean setPhase) {
		this.setPhase = setPhase;
	}

	public boolean isNoChangeVersion() {
		return noChangeVersion;
	}

	public void setNoChangeVersion(boolean noChangeVersion) {
		this.noChangeVersion = noChangeVersion;
	}
}
