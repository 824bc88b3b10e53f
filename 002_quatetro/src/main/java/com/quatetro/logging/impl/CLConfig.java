package com.quatetro.logging.impl;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.quatetro.logging.LogConfig;

/**
 * The commons-logging system: each log is the commons-logging log of the same name (e.g.
 * ophrc.msgDesc). The settings are those commons-logging reads from the system properties
 * (org.apache.commons.logging.Log for the implementation, org.apache.commons.logging.simplelog.*
 * for SimpleLog); the other keys are left to the underlying system.
 */
public class CLConfig extends LogConfig {

	private static final String PREFIX = "org.apache.commons.logging.";

	protected void apply(Properties properties) {
		for (String key : properties.stringPropertyNames()) {
			// Only commons-logging keys are copied. System properties are global, so they reach
			// every commons-logging user in the JVM.
			if (key.startsWith(PREFIX)) {
				System.setProperty(key, properties.getProperty(key));
			}
		}
		// The logs made so far keep their old settings: drop them so the next ones read the new.
		LogFactory.releaseAll();
	}

	public boolean isEnabled(String logName, int level) {
		// This is the commons-logging LogFactory, not the one of this package.
		Log log = LogFactory.getLog(logName);
		switch (level) {
		case DEBUG:
			return log.isDebugEnabled();
		case INFO:
			return log.isInfoEnabled();
		case WARN:
			return log.isWarnEnabled();
		case ERROR:
			return log.isErrorEnabled();
		// Covers FATAL and any other number.
		default:
			return log.isFatalEnabled();
		}
	}

	public void write(String logName, int level, String message, Throwable t) {
		Log log = LogFactory.getLog(logName);
		switch (level) {
		case DEBUG:
			log.debug(message, t);
			break;
		case INFO:
			log.info(message, t);
			break;
		case WARN:
			log.warn(message, t);
			break;
		case ERROR:
			log.error(message, t);
			break;
		default:
			log.fatal(message, t);
		}
	}
}
