package com.dream.common.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Description: where users reach the program (links in mails); setting dream.url, by default this machine's port
 * </pre>
 */
@Component
public class ServerConfig {

	@Value("${dream.url:http://localhost:${server.port:8080}}")
	private String url;

	public String getUrl() {
		return url;
	}
}
