/*
 * Persists a message to a single user (userId), with its subject, body, sender, receiver and copy
 * lists, and flags for whether it has been pushed and read. The username is filled only for
 * display and is never stored. Instances can be duplicated with clone.
 */
package com.dream.message.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a message to one user (system notice, reminder or contact message), also sent by mail
 * </pre>
 */
@Entity
@Table(name = "sys_message")
public class MessageDO implements Cloneable {

	@Id
	private String id;
	/** the receiver */
	private String userId;
	/** SYS, TNR, OTR, TM, CNT */
	private String type;
	private String objectId;
	private String objectType;
	private String subject;
	/**
	 * Mapped to a text column so the body is not bound by the default string column length; tos
	 * and cc below are mapped the same way.
	 */
	@Column(columnDefinition = "text")
	private String content;
	/** receiver user ids, comma separated */
	@Column(columnDefinition = "text")
	private String tos;
	/** copied user ids, comma separated */
	@Column(columnDefinition = "text")
	private String cc;
	/** the sender user id */
	private String form;
	/** pushed to the user yet */
	private String isSend = "N";
	/**
	 * Starts as "N" like isSend, so a new instance is unread until set otherwise; clone copies the
	 * current value.
	 */
	private String isRead = "N";
	private Date createdTime;
	/** the sender's name, for the page */
	@Transient
	private String username;

	/**
	 * Shallow copy through Object.clone: the copy keeps the same id and shares the createdTime
	 * Date object, so changing that Date in place affects both instances.
	 */
	@Override
	public MessageDO clone() {
		try {
			return (MessageDO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; wrapping it lets clone declare
			// no checked exception.
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTos() {
		return tos;
	}

	public void setTos(String tos) {
		this.tos = tos;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getIsSend() {
		return isSend;
	}

	public void setIsSend(String isSend) {
		this.isSend = isSend;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
