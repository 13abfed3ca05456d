package com.dream.platform.core.util;

import java.util.ArrayList;

/**
 * <pre>
 * Description: the licence gate. No licence ships with this program, and none is read from any file, setting
 * or date: it answers as an unlicensed install.
 * </pre>
 */
public class EasyUtil {

	/** licensed counts: 2 custom fields of an object, 3 custom objects, 4 custom workflows */
	public static int doUec(int item) {
		return 0;
	}

	/** what the licence grants a user of a kind ("MENU": the licensed menus) */
	public static Object doEasy(String kind, String userId) {
		return new ArrayList<Object>();
	}
}
