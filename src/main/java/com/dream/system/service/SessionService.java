package com.dream.system.service;

import java.util.List;

/**
 * <pre>
 * Description: who is online, i.e. connected to the message socket
 * </pre>
 */
public interface SessionService {

	List<String> onlineUserIdList();
}
