package com.dream.system.service;

import java.util.Map;

import com.dream.system.domain.UserDO;

/**
 * <pre>
 * Description: the users (sys_user), their memory of the pages and the cache of the users
 * </pre>
 */
public interface UserService {

	/**
	 * saves a user from a row of the user import (the one of the same user name is updated)
	 * @return an error message, empty when saved
	 */
	String saveOrUpdate(Map<String, Object> params);

	/**
	 * one value of the user's memory, empty when not kept
	 */
	String getUserMemory(String userId, String key);

	/**
	 * puts the values of the map into the user's memory
	 */
	void updateUserMemory(String userId, Map<String, Object> map);

	/**
	 * puts the user into the cache of the users (isUpdate), or takes it out
	 */
	void updateUserCacheMap(UserDO user, boolean isUpdate);
}
