package com.dream.entity.vo;

/**
 * <pre>
 * Description: one folder of a folder tree, with the id of its parent folder
 * </pre>
 */
public class TreeVo {

	private String id;
	private String parent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
