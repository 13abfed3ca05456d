/*
 * Sets up Shiro so every request must carry HTTP Basic credentials, which UserRealm checks against
 * the users in the database through HqlDao.
 */
package com.dream.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.dream.common.dao.HqlDao;

/**
 * <pre>
 * Description: sign-in: HTTP Basic on every URL, users from the database
 * </pre>
 */
@Configuration
public class ShiroConfig {

	@Bean
	public DefaultWebSecurityManager securityManager(HqlDao hqlDao) {
		return new DefaultWebSecurityManager(new UserRealm(hqlDao));
	}

	@Bean
	public ShiroFilterFactoryBean shiroFilterFactoryBean(DefaultWebSecurityManager securityManager) {
		ShiroFilterFactoryBean factory = new ShiroFilterFactoryBean();
		factory.setSecurityManager(securityManager);
		Map<String, String> chain = new LinkedHashMap<String, String>();
		chain.put("/**", "authcBasic");
		factory.setFilterChainDefinitionMap(chain);
		return factory;
	}
}
