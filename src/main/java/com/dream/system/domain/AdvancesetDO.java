package com.dream.system.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * <pre>
 * Description: an advanced setting (name/value) of an object type, e.g. maxFileNum, sendType
 * </pre>
 */
@Entity
@Table(name = "sys_advanceset")
public class AdvancesetDO {

	@Id
	private String id;
	/** object type the setting belongs to */
	private String objectType;
	/** setting key */
	private String name;
	/** setting value (plain or JSON) */
	@Lob
	private String val;
	/** optional number that goes with the value */
	private Integer num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}
}
