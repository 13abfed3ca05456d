/*
 * Sets up STOMP over the /websocket endpoint and names each socket session after the Shiro user id
 * seen during the handshake. Server code can then push to one user by id through Spring's simple
 * in-memory broker.
 */
package com.dream.common.config;

import java.security.Principal;
import java.util.Map;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.server.support.DefaultHandshakeHandler;

import com.dream.common.utils.ShiroUtils;

/**
 * <pre>
 * Description: the message socket: a signed-in user connects to /websocket (STOMP) and receives the messages
 * sent to him (convertAndSendToUser(userId, "/message", msg)) on /user/message
 * </pre>
 */
@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

	@Override
	public void registerStompEndpoints(StompEndpointRegistry registry) {
		registry.addEndpoint("/websocket").setHandshakeHandler(new DefaultHandshakeHandler() {
			@Override
			protected Principal determineUser(ServerHttpRequest request, WebSocketHandler handler,
					Map<String, Object> attributes) {
				// The id is taken once, at handshake; with no signed-in user the session gets no
				// principal, and user-addressed messages never reach it.
				String userId = ShiroUtils.getUserId();
				return userId == null ? null : () -> userId;
			}
		});
	}

	@Override
	public void configureMessageBroker(MessageBrokerRegistry registry) {
		registry.enableSimpleBroker("/message");
		// convertAndSendToUser(userId, "/message", ...) is resolved against this prefix, so
		// clients subscribe to /user/message and the broker delivers on /message.
		registry.setUserDestinationPrefix("/user");
	}
}
