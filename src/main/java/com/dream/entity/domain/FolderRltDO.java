/*
 * Maps a row of en_folderrlt that files one record (objectId) in one FolderDO (folderId).
 */
package com.dream.entity.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.utils.ConstantUtils;

/**
 * <pre>
 * Description: a record filed in a folder
 * </pre>
 */
@Entity
@Table(name = "en_folderrlt")
public class FolderRltDO {

	@Id
	private String id;
	/** the record filed */
	private String objectId;
	private String folderId;

	/**
	 * JPA needs a no-argument constructor to build the entity when it loads a row.
	 */
	public FolderRltDO() {
	}

	/**
	 * Each call draws a new id from ConstantUtils.getID, so filing the same record in the same
	 * folder twice gives two rows.
	 */
	public FolderRltDO(String objectId, String folderId) {
		this.id = ConstantUtils.getID();
		this.objectId = objectId;
		this.folderId = folderId;
	}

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

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
}
