/*
 * Lists the names of the users that Spring's SimpUserRegistry knows as connected over the STOMP
 * message socket.
 */
package com.dream.system.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.user.SimpUser;
import org.springframework.messaging.simp.user.SimpUserRegistry;
import org.springframework.stereotype.Service;

import com.dream.system.service.SessionService;

/**
 * <pre>
 * Description: the ids of the users connected to the message socket
 * </pre>
 */
@Service
public class SessionServiceImpl implements SessionService {

	@Autowired
	private SimpUserRegistry simpUserRegistry;

	@Override
	public List<String> onlineUserIdList() {
		// The registry holds one SimpUser per user name, so a user with several sessions appears
		// once; each name is the Principal name of the connection.
		return simpUserRegistry.getUsers().stream().map(SimpUser::getName).collect(Collectors.toList());
	}
}
