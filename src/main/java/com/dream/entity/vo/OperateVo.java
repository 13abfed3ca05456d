package com.dream.entity.vo;

/**
 * <pre>
 * Description: one operation (button) offered on a business record
 * </pre>
 */
public class OperateVo {

	/** operation number (RuleUtil) or lifecycle transition id */
	private String id;
	private String name;
	/** kind of operation (Constant.OP_DEFAULT for the built-in ones) */
	private String type;
	/** the built-in operation ids it was chosen from */
	private String defaultIds;
	/** whether a separator line shows before it */
	private boolean showLine;

	public OperateVo() {
	}

	public OperateVo(String id, String name, String type, String defaultIds) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.defaultIds = defaultIds;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultIds() {
		return defaultIds;
	}

	public void setDefaultIds(String defaultIds) {
		this.defaultIds = defaultIds;
	}

	public boolean isShowLine() {
		return showLine;
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}
}
