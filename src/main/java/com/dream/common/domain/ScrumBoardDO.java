package com.dream.common.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: one column of the scrum (task) board: the task statuses it shows and its width
 * </pre>
 */
@Entity
@Table(name = "com_scrumboard")
public class ScrumBoardDO {

	@Id
	private String id;
	private String name;
	/** the object type whose board it is */
	private String objectType;
	/** ids of the statuses shown in the column, comma separated */
	private String rltStatus;
	/** width of the column */
	private Integer displayWidth;
	private String remark;
	private Integer orderNum;
	/** 'Y' valid, 'N' removed */
	private String isValid;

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

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getRltStatus() {
		return rltStatus;
	}

	public void setRltStatus(String rltStatus) {
		this.rltStatus = rltStatus;
	}

	public Integer getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(Integer displayWidth) {
		this.displayWidth = displayWidth;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
}
