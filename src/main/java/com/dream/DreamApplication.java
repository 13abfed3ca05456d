/*
 * Boots the Spring application from this package, scanning it and its subpackages for beans, and
 * turns on annotation-driven caching.
 */
package com.dream;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

/**
 * <pre>
 * Description: the program's start
 * </pre>
 */
@SpringBootApplication
@EnableCaching
public class DreamApplication {

	public static void main(String[] args) {
		SpringApplication.run(DreamApplication.class, args);
	}
}
