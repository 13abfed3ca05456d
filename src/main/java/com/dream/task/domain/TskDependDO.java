/*
 * A JPA entity for one link between two tasks of a plan, stored in en_tskdepend. The four-argument
 * constructor gives the link a fresh id and leaves lag null until setLag is called.
 */
package com.dream.task.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: a dependency between two tasks of a plan (gantt link)
 * </pre>
 */
@Entity
@Table(name = "en_tskdepend")
public class TskDependDO {

	/**
	 * The id has no generation strategy, so a link built with the no-argument constructor needs
	 * setId before it is saved.
	 */
	@Id
	private String id;
	private String planId;
	private String fromTaskId;
	private String toTaskId;
	/** link type of the gantt: 0 start-start, 1 start-end, 2 end-start, 3 end-end */
	private Integer type;
	/** lag in days */
	private Integer lag;

	public TskDependDO() {
	}

	/**
	 * type uses the codes in the field comment. For example, 2 makes an end-start link from
	 * fromTaskId to toTaskId.
	 */
	public TskDependDO(String planId, String fromTaskId, String toTaskId, Integer type) {
		this.id = ConstantUtils.getID();
		this.planId = planId;
		this.fromTaskId = fromTaskId;
		this.toTaskId = toTaskId;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getFromTaskId() {
		return fromTaskId;
	}

	public void setFromTaskId(String fromTaskId) {
		this.fromTaskId = fromTaskId;
	}

	public String getToTaskId() {
		return toTaskId;
	}

	public void setToTaskId(String toTaskId) {
		this.toTaskId = toTaskId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLag() {
		return lag;
	}

	public void setLag(Integer lag) {
		this.lag = lag;
	}
}
