/*
 * JPA entity for rows of com_attachment, each linking an uploaded file to the record named by
 * objectId and objectType. JPA uses the no-argument constructor to load rows. The other
 * constructor builds a new row ready to save, taking its id from ConstantUtils.getID and its
 * creator and modifier from the signed-in user. Later edits go through the setters, and nothing
 * here keeps modifyId or modifyTime current.
 */
package com.dream.common.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.ShiroUtils;

/**
 * <pre>
 * Description: a file attached to a record: a link to a document (DocumentDO) that holds the file
 * </pre>
 */
@Entity
@Table(name = "com_attachment")
public class AttachmentDO {

	/**
	 * No generated value is declared, so the id must be set before saving; the full constructor
	 * does this.
	 */
	@Id
	private String id;
	/** the record the file is attached to */
	private String objectId;
	private String objectType;
	/** file name without extension */
	private String name;
	/** file extension */
	private String extendName;
	/** the document holding the file */
	private String docId;
	/** content type */
	private String fileType;
	/** size in bytes */
	private Double fileSize;
	/** path of the file under the upload folder */
	private String address;
	/** 'Y' valid, 'N' removed */
	private String isValid;
	/**
	 * creatorId and createdTime describe the creation only; modifyId and modifyTime start equal to
	 * them.
	 */
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;

	/**
	 * Leaves every field null; JPA needs this constructor to create instances when reading rows.
	 */
	public AttachmentDO() {
	}

	/** a new attachment, made by the signed-in user now */
	public AttachmentDO(String objectId, String objectType, String name, String extendName, String docId, String fileType,
			Double fileSize, String address) {
		// One Date serves both times, so a new row's createdTime and modifyTime are equal.
		Date now = new Date();
		// The user id is read once for both creator and modifier; where ShiroUtils gives null, as
		// WebSocketConfig allows for, both stay null.
		String userId = ShiroUtils.getUserId();
		this.id = ConstantUtils.getID();
		this.objectId = objectId;
		this.objectType = objectType;
		this.name = name;
		this.extendName = extendName;
		this.docId = docId;
		this.fileType = fileType;
		this.fileSize = fileSize;
		this.address = address;
		// New rows always start valid ('Y').
		this.isValid = Constant.VALID_Y;
		this.creatorId = userId;
		this.createdTime = now;
		this.modifyId = userId;
		this.modifyTime = now;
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

	public String getExtendName() {
		return extendName;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Double getFileSize() {
		return fileSize;
	}

	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getModifyId() {
		return modifyId;
	}

	public void setModifyId(String modifyId) {
		this.modifyId = modifyId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
}
