package com.dream.common.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Description: one node of a tree (menus, departments, options, folders ...), built by BuildTree
 * </pre>
 */
public class Tree<T> {

	/** a heading row of a drop-down tree */
	public static final String TYPE_HEAD = "HEAD";
	/** a separator line of a drop-down tree */
	public static final String TYPE_LINE = "LINE";

	private String id;
	private String text;
	private String name;
	private String type;
	private Map<String, Object> state;
	private boolean checked = false;
	private Map<String, Object> attributes;
	private List<Tree<T>> children = new ArrayList<Tree<T>>();
	private String parentId;
	private boolean hasParent = false;
	private boolean hasChildren = false;
	private String bgColor;
	private String fColor;
	/** indent of the node in a flat option list, in pixels */
	private Integer pad;
	/** object type of the menu node */
	private String objectType;
	/** 'Y' when the menu's records can be limited by filter fields */
	private String filterField;
	/** the filter fields set for the node, comma separated */
	private String filterFieldId;
	private String filterFieldName;
	/** 'Y' when the node's children are read from the database on demand */
	private String isSearchDB;

	public Tree() {
	}

	public Tree(String id, String text, boolean checked) {
		this.id = id;
		this.text = text;
		this.checked = checked;
	}

	public Tree(String id, String text, String type) {
		this.id = id;
		this.text = text;
		this.type = type;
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

	public Map<String, Object> getState() {
		return state;
	}

	public void setState(Map<String, Object> state) {
		this.state = state;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public List<Tree<T>> getChildren() {
		return children;
	}

	public void setChildren(List<Tree<T>> children) {
		this.children = children;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isHasParent() {
		return hasParent;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getfColor() {
		return fColor;
	}

	public void setfColor(String fColor) {
		this.fColor = fColor;
	}

	public Integer getPad() {
		return pad;
	}

	public void setPad(Integer pad) {
		this.pad = pad;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getFilterField() {
		return filterField;
	}

	public void setFilterField(String filterField) {
		this.filterField = filterField;
	}

	public String getFilterFieldId() {
		return filterFieldId;
	}

	public void setFilterFieldId(String filterFieldId) {
		this.filterFieldId = filterFieldId;
	}

	public String getFilterFieldName() {
		return filterFieldName;
	}

	public void setFilterFieldName(String filterFieldName) {
		this.filterFieldName = filterFieldName;
	}

	public String getIsSearchDB() {
		return isSearchDB;
	}

	public void setIsSearchDB(String isSearchDB) {
		this.isSearchDB = isSearchDB;
	}
}
