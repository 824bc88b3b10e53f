package com.quatetro.logging.impl;

import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import com.quatetro.logging.LogConfig;

/**
 * The log4j 1.2 logging system: each log is the log4j logger of the same name (e.g.
 * ophrc.msgDesc), and the settings are a log4j properties configuration.
 */
public class Log4JConfig extends LogConfig {

	/**
	 * Indexed by LogConfig level 1 to 5; the ALL slot at index 0 only fills the table.
	 */
	private static final Level[] LEVELS = { Level.ALL, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL };

	protected void apply(Properties properties) {
		// The properties take log4j's own keys, such as log4j.rootLogger.
		PropertyConfigurator.configure(properties);
	}

	public boolean isEnabled(String logName, int level) {
		return Logger.getLogger(logName).isEnabledFor(LEVELS[level]);
	}

	public void write(String logName, int level, String message, Throwable t) {
		Logger.getLogger(logName).log(LEVELS[level], message, t);
	}
}
