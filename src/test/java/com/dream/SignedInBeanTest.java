package com.dream;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * A service job run as the program runs it: the real beans of the whole program on the test database, the
 * administrator signed in on the test thread, each test rolled back. The context of the job tests, whose requests it
 * may make too: the program keeps its one context in a static (SpringUtils), so a second context would serve another
 * pool.
 */
@Transactional
public abstract class SignedInBeanTest extends JobTest {

	@Autowired
	private SecurityManager securityManager;

	@BeforeEach
	void signIn() {
		ThreadContext.bind(securityManager);
		SecurityUtils.getSubject().login(new UsernamePasswordToken("admin", "admin123"));
	}

	@AfterEach
	void signOut() {
		SecurityUtils.getSubject().logout();
		ThreadContext.unbindSubject();
		ThreadContext.unbindSecurityManager();
	}
}
