/*
 * Maps a row of en_verrelease as a JPA entity linking a record (objectId of objectType) to the
 * version made from it (releaseId).
 */
package com.dream.entity.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a release or check-out: the version (releaseId) made from a record (objectId)
 * </pre>
 */
@Entity
@Table(name = "en_verrelease")
public class VerReleaseDO {

	/**
	 * No generator is declared and this class never sets the id, so callers must assign it before
	 * saving.
	 */
	@Id
	private String id;
	private String objectType;
	private String objectId;
	private String releaseId;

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

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(String releaseId) {
		this.releaseId = releaseId;
	}
}
