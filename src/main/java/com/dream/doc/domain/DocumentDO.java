/*
 * A JPA entity mapped to en_doc that adds a stored file's path, extension, size, download count
 * and search text to the shared BaseEntity columns, and gives a typed shallow clone.
 */
package com.dream.doc.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: a document (business object DOC): one stored file and what describes it
 * </pre>
 */
@Entity
@Table(name = "en_doc")
public class DocumentDO extends BaseEntity implements Cloneable {

	/** the file path under the upload folder */
	private String address;
	/** the file extension */
	private String extendName;
	/** bytes */
	private Integer fileSize;
	/**
	 * A boxed Integer, so it is null until set or when the column is null.
	 */
	private Integer downLoadCount;
	private String projectId;
	/** the project type whose template documents hold it */
	private String belongTypeId;
	private String keyWords;
	/**
	 * A text column, so summary and remark are not bound by a varchar length.
	 */
	@Column(columnDefinition = "text")
	private String summary;
	@Column(columnDefinition = "text")
	private String remark;

	/**
	 * Object.clone gives a shallow copy: the copy keeps the same id and ueId and refers to the
	 * same extend object as the original.
	 */
	@Override
	public DocumentDO clone() {
		try {
			return (DocumentDO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; wrapping it unchecked spares
			// callers a try block.
			throw new IllegalStateException(e);
		}
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getExtendName() {
		return extendName;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}

	public Integer getDownLoadCount() {
		return downLoadCount;
	}

	public void setDownLoadCount(Integer downLoadCount) {
		this.downLoadCount = downLoadCount;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getBelongTypeId() {
		return belongTypeId;
	}

	public void setBelongTypeId(String belongTypeId) {
		this.belongTypeId = belongTypeId;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
