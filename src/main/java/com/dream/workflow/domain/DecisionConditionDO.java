/*
 * JPA entity for wf_decisioncondition; each row holds the condition text for one transition along
 * with the node it belongs to.
 */
package com.dream.workflow.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * <pre>
 * Description: the condition of a transition that leaves a decision node
 * </pre>
 */
@Entity
@Table(name = "wf_decisioncondition")
public class DecisionConditionDO {

	/**
	 * No generator is declared, so the id must be set before persisting.
	 */
	@Id
	private String id;
	private String transitionId;
	private String nodeId;
	@Lob
	private String conditionValue;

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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getConditionValue() {
		return conditionValue;
	}

	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}
}
