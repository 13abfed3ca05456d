package com.dream.common.domain;

/**
 * <pre>
 * Description: one option of a drop-down list or a check list
 * </pre>
 */
public class Select implements Cloneable {

	private String id;
	private String text;
	/** kind of the option (field html type, role value ...) */
	private String type;
	private String tip;
	/** page sub type (add, edit, view) of a node or transition option */
	private String subType;
	/** page key of the option when several lists show the same ids */
	private String tempId;
	private boolean checked;

	public Select() {
	}

	public Select(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public Select(String id, String text, String type) {
		this.id = id;
		this.text = text;
		this.type = type;
	}

	@Override
	public Select clone() {
		try {
			return (Select) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
