package com.dream.common.config;

import com.dream.platform.util.SpringUtils;

/**
 * <pre>
 * Description: the program's beans, by type (hands on to SpringUtils)
 * </pre>
 */
public class ApplicationContextRegister {

	public static <T> T getBean(Class<T> clazz) {
		return SpringUtils.getBean(clazz);
	}
}
