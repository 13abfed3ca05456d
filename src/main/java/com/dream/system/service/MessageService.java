/*
 * Declares the user message and mail operations: sending a mail, listing, opening and deleting
 * messages, marking them read per user, and counting a user's messages.
 */
package com.dream.system.service;

import java.util.List;

import com.dream.message.domain.MessageDO;

/**
 * <pre>
 * Description: messages of the users, and mail
 * </pre>
 */
public interface MessageService {

	String sendMail(MessageDO email);

	List<MessageDO> getMessageList(String type, String status, String userId);

	void openMessage(String id);

	void delMessage(String id, String type, String userId);

	void markAsRead(String type, String userId);

	int getMessageCount(String userId);
}
