package com.dream.pjt.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a relation of a project phase, removed with the phase
 * </pre>
 */
@Entity
@Table(name = "en_pjtphaserlt")
public class PjtPhaseRltDO {

	@Id
	private String id;
	private String phaseId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(String phaseId) {
		this.phaseId = phaseId;
	}
}
