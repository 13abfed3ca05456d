/*
 * JPA entity for the wf_authorizationoperate table; each row ties one operation right to a
 * transition through transitionId.
 */
package com.dream.workflow.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: an operation right granted on a transition
 * </pre>
 */
@Entity
@Table(name = "wf_authorizationoperate")
public class AuthorizationOperateDO {

	/**
	 * No generator is declared, so the caller must assign the id before persisting.
	 */
	@Id
	private String id;
	private String transitionId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTransitionId() {
		return transitionId;
	}

	public void setTransitionId(String transitionId) {
		this.transitionId = transitionId;
	}
}
