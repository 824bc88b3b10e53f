package com.quatetro.logging.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import com.quatetro.logging.LogConfig;

/**
 * The java.util.logging system: each log is the JDK logger of the same name (e.g. ophrc.msgDesc),
 * and the settings are a logging.properties configuration read by the LogManager. Debug is FINE;
 * error and fatal are both SEVERE.
 */
public class JdkConfig extends LogConfig {

	/**
	 * Indexed by LogConfig level, so a level must be 1 to 5; the ALL slot at index 0 only fills
	 * the table.
	 */
	private static final Level[] LEVELS = { Level.ALL, Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE, Level.SEVERE };

	protected void apply(Properties properties) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Stored to bytes because readConfiguration takes a stream. It replaces the whole JDK
			// logging configuration of the JVM.
			properties.store(buffer, null);
			LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(buffer.toByteArray()));
		} catch (IOException e) {
			System.err.println("JDK logging configuration not applied (" + e + ")");
		}
	}

	public boolean isEnabled(String logName, int level) {
		return Logger.getLogger(logName).isLoggable(LEVELS[level]);
	}

	public void write(String logName, int level, String message, Throwable t) {
		// The log name stands as the source of the record.
		Logger.getLogger(logName).logp(LEVELS[level], logName, null, message, t);
	}
}
