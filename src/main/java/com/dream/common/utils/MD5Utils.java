package com.dream.common.utils;

import org.apache.shiro.crypto.hash.Md5Hash;

/**
 * <pre>
 * Description: the stored form of a password: MD5, salted with the user name, hashed twice, in hex
 * </pre>
 */
public class MD5Utils {

	public static final int HASH_ITERATIONS = 2;

	public static String encrypt(String username, String password) {
		return new Md5Hash(password, username, HASH_ITERATIONS).toHex();
	}
}
