package com.dream.common.domain;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * <pre>
 * Description: the columns of a comment on a record; each object type keeps its comments in a table of its own (StringUtils.getCmntTableNameByType), whose entity extends this class
 * </pre>
 */
@MappedSuperclass
public class CommentDO {

	@Id
	private String id;
	/** the record commented on */
	private String objectId;
	/** the comment this one answers, empty for a top comment */
	private String parentId;
	/** the user answered to */
	private String replyId;
	/** the comment text */
	private String remark;
	/** 'Y' valid, 'N' removed */
	private String isValid;
	private String creatorId;
	private Date createdTime;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
}
