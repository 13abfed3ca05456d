package com.dream.message.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <pre>
 * Description: a mail server setting (one row per type), read when a mail is sent
 * </pre>
 */
@Entity
@Table(name = "sys_mail")
public class MailDO {

	/** the type of the row that holds the e-mail server */
	public static final String MAIL_TYPE_EMAIL = "EMAIL";

	@Id
	private String id;
	private String type;
	private String host;
	private Integer port;
	/** the account: user name and sender address */
	private String sender;
	private String password;
	/** text put under every mail */
	private String footer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}
}
