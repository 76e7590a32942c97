/*
 * Chooses a logback configuration file when the servlet context starts and shuts logging down when
 * it stops. The directory comes from midas.config.path and the profile from
 * spring.profiles.active, and the result is stored as the logbackConfigLocation init parameter for
 * initLogging to read.
 */
package com.kt.midas.frw.util;

import ch.qos.logback.ext.spring.web.WebLogbackConfigurer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogbackConfigListener implements ServletContextListener {

	private static Logger logger = LoggerFactory.getLogger(LogbackConfigListener.class);
	private static final String LOCAL_CONFIG_PATH = "/WEB-INF/classes";

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		WebLogbackConfigurer.shutdownLogging(servletContextEvent.getServletContext());

	}

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		String path = System.getProperty("midas.config.path", LOCAL_CONFIG_PATH);
		String profiles = System.getProperty("spring.profiles.active", "local");

		Matcher m = Pattern.compile("(local|dev|tb|real|stage|stg)").matcher(profiles);
		if(m.find()) {
			// The pattern has one group, so this takes the first listed name found, e.g.
			// "real,monitor" gives "real"; with no match the whole value is kept.
			profiles = m.group(m.groupCount());
		}

		if(!LOCAL_CONFIG_PATH.equals(path)) {
			path = "file:" + path;
		}

		// This is set before initLogging; e.g. path /opt/cfg, profile dev gives
		// file:/opt/cfg/logs/logback-dev.xml.
		servletContextEvent.getServletContext().setInitParameter("logbackConfigLocation", path + "/logs/logback-" + profiles + ".xml");

		if(logger.isInfoEnabled())
			logger.info(">> CONFIG_LOCATION : [{}]", servletContextEvent.getServletContext().getInitParameter("logbackConfigLocation"));

		try {
			WebLogbackConfigurer.initLogging(servletContextEvent.getServletContext());
		} catch (Exception e) {
			if(logger.isWarnEnabled())
				logger.warn(e.getMessage(), e);
		}
	}

}
