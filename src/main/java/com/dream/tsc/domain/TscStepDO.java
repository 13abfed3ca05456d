/*
 * A JPA entity in en_tscstep for one step of a test case. It is linked to the case by objectId and
 * placed within the case by orderNum.
 */
package com.dream.tsc.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * <pre>
 * Description: one step of a test case
 * </pre>
 */
@Entity
@Table(name = "en_tscstep")
public class TscStepDO {

	/**
	 * The id has no generation strategy, so it must be set before the step is saved.
	 */
	@Id
	private String id;
	/** the test case */
	private String objectId;
	/**
	 * This is the step's position within its case. Nothing here keeps the numbers unique or
	 * gap-free.
	 */
	private Integer orderNum;
	/** what to do */
	@Lob
	private String step;
	/** the expected result */
	@Lob
	private String expect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getExpect() {
		return expect;
	}

	public void setExpect(String expect) {
		this.expect = expect;
	}
}
