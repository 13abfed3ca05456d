package com.dream.common.utils;

import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Description: writes errors to the log of the class they occur in
 * </pre>
 */
public class LoggerUtils {

	public static void error(Class<?> clazz, Exception e) {
		LoggerFactory.getLogger(clazz).error(e.getMessage(), e);
	}

	public static void error(Class<?> clazz, String message, Exception e) {
		LoggerFactory.getLogger(clazz).error(message, e);
	}
}
