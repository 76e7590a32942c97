/*
 * Runs LogbackConfigListener against a mock servlet context and reads the logbackConfigLocation
 * init parameter it sets. Worked cases: with no profile the location is the local file on the
 * classpath, profiles "api,stg" select the stg file, and a config path turns the location into a
 * file: URL under that directory.
 */
package com.kt.midas.frw.util;

import static org.junit.Assert.assertEquals;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class LogbackConfigListenerTest {

	/**
	 * System properties are JVM-wide, so both are cleared to keep later tests from inheriting
	 * them.
	 */
	@After
	public void clearProperties() {
		System.clearProperty("spring.profiles.active");
		System.clearProperty("midas.config.path");
	}

	/**
	 * Each call uses a fresh context, so the returned parameter reflects only the current system
	 * properties.
	 */
	private String location() {
		MockServletContext context = new MockServletContext();
		new LogbackConfigListener().contextInitialized(new ServletContextEvent(context));
		return context.getInitParameter("logbackConfigLocation");
	}

	@Test
	public void locationFollowsProfileAndConfigPath() {
		assertEquals("/WEB-INF/classes/logs/logback-local.xml", location());
		System.setProperty("spring.profiles.active", "api,stg");
		assertEquals("/WEB-INF/classes/logs/logback-stg.xml", location());
		System.setProperty("midas.config.path", "/opt/midas");
		assertEquals("file:/opt/midas/logs/logback-stg.xml", location());
	}
}
