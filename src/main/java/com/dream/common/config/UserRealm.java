/*
 * Shiro realm that finds a user by name among valid users and leaves the password check to an MD5
 * hashed-credentials matcher. The submitted password is hashed with the user name as salt for
 * MD5Utils.HASH_ITERATIONS rounds and must equal the stored hash, so stored passwords have to be
 * made the same way. Authorization grants nothing.
 */
package com.dream.common.config;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.crypto.hash.Md5Hash;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.ByteSource;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.MD5Utils;
import com.dream.system.domain.UserDO;

/**
 * <pre>
 * Description: signs users in against sys_user (password kept as MD5Utils makes it); the principal is the UserDO
 * </pre>
 */
public class UserRealm extends AuthorizingRealm {

	private final HqlDao hqlDao;

	public UserRealm(HqlDao hqlDao) {
		HashedCredentialsMatcher matcher = new HashedCredentialsMatcher(Md5Hash.ALGORITHM_NAME);
		matcher.setHashIterations(MD5Utils.HASH_ITERATIONS);
		setCredentialsMatcher(matcher);
		this.hqlDao = hqlDao;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		String username = ((UsernamePasswordToken) token).getUsername();
		UserDO user = hqlDao.getObjectByHql("from UserDO where username = ? and isValid = 'Y'", username);
		if (user == null) {
			// A name with no row, or only with a row whose isValid is not 'Y', fails here before
			// any password is compared.
			throw new UnknownAccountException(username);
		}
		// The whole UserDO becomes the principal, and the name's bytes are the salt the matcher
		// mixes in.
		return new SimpleAuthenticationInfo(user, user.getPassword(), ByteSource.Util.bytes(username), getName());
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		return new SimpleAuthorizationInfo();
	}
}
