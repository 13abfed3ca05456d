/*
 * A JPA entity in en_tsp_tsc that assigns one test case of a test plan to a tester. TspServiceImpl
 * finds a row by the tspId and tscId pair, and it leaves testerId null when no tester is given.
 */
package com.dream.tsp.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a test case of a test plan and its tester
 * </pre>
 */
@Entity
@Table(name = "en_tsp_tsc")
public class TspTscDO {

	/**
	 * The id is not generated, so the caller sets it before saving.
	 */
	@Id
	private String id;
	private String tspId;
	private String tscId;
	private String testerId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTspId() {
		return tspId;
	}

	public void setTspId(String tspId) {
		this.tspId = tspId;
	}

	public String getTscId() {
		return tscId;
	}

	public void setTscId(String tscId) {
		this.tscId = tscId;
	}

	public String getTesterId() {
		return testerId;
	}

	public void setTesterId(String testerId) {
		this.testerId = testerId;
	}
}
