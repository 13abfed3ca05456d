package com.dream.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * <pre>
 * Description: the texts of the program, read from i18n/messages.properties (UTF-8) on the classpath
 * </pre>
 */
public class I18nUtils {

	private static final String MESSAGES = "i18n/messages.properties";

	private static final Properties PROPERTIES = load();

	private static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = I18nUtils.class.getClassLoader().getResourceAsStream(MESSAGES)) {
			if (in == null) {
				throw new IllegalStateException(MESSAGES + " is not on the classpath");
			}
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}

	/**
	 * the text of the key; the key itself when there is none
	 */
	public static String getMessage(String key) {
		return PROPERTIES.getProperty(key, key);
	}

	/**
	 * the column title of a field of a module: module.field (module in lower case), else
	 * common.field, else the field name itself (as the day columns 1 ... 31)
	 */
	public static String getCommonMessage(String module, String fieldName) {
		String text = PROPERTIES.getProperty(String.valueOf(module).toLowerCase() + "." + fieldName);
		return text != null ? text : PROPERTIES.getProperty("common." + fieldName, fieldName);
	}
}
