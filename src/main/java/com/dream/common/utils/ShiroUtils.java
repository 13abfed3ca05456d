package com.dream.common.utils;

import org.apache.shiro.SecurityUtils;

import com.dream.system.domain.UserDO;

/**
 * <pre>
 * Description: the signed-in user of the current request
 * </pre>
 */
public class ShiroUtils {

	public static UserDO getUser() {
		// null when nobody is signed in
		return (UserDO) SecurityUtils.getSubject().getPrincipal();
	}

	public static String getUserId() {
		UserDO user = getUser();
		// null when nobody is signed in
		return user == null ? null : user.getId();
	}
}
