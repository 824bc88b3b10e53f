package com.quatetro.logging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Configuration of one logging system, as chosen by LogFactory.getFactory().setLogConfigClass.
 * It reads its settings from a properties file (by name or URL) or from given Properties, and
 * writes the lines of every Log.
 */
public abstract class LogConfig {

	/** Levels, from the lowest. */
	public static final int DEBUG = 1;
	/**
	 * The implementations use these values as indexes into their level tables, so a new level
	 * needs a slot in each.
	 */
	public static final int INFO = 2;
	public static final int WARN = 3;
	public static final int ERROR = 4;
	public static final int FATAL = 5;

	/**
	 * volatile because LogFactory reads it under its own lock while configure may run on another
	 * thread.
	 */
	private volatile boolean configured;

	/**
	 * Reads the settings from a properties file. A name that is no file is looked up as a
	 * resource of the initialised modules. A file that can't be read is reported on the standard
	 * error stream and changes nothing.
	 */
	public void configure(String filename) {
		File file = new File(filename);
		try {
			// An existing file takes precedence over a resource of the same name.
			URL url = file.exists() ? file.toURI().toURL() : LogFactory.findResource(filename);
			if (url == null) {
				System.err.println("Log configuration file not found: " + filename);
				return;
			}
			configure(url);
		} catch (IOException e) {
			System.err.println("Log configuration file not readable: " + filename + " (" + e + ")");
		}
	}

	/** Reads the settings from the properties at the URL. */
	public void configure(URL url) {
		Properties properties = new Properties();
		try (InputStream in = url.openStream()) {
			properties.load(in);
		} catch (IOException e) {
			System.err.println("Log configuration not readable: " + url + " (" + e + ")");
			return;
		}
		configure(properties);
	}

	/** Takes the settings from the properties. */
	public final void configure(Properties properties) {
		// Marked before apply, so a config stays counted as configured even if apply fails.
		// LogFactory then keeps it when the default file changes.
		configured = true;
		apply(properties);
	}

	/** True once settings were taken from a file or properties. */
	final boolean isConfigured() {
		return configured;
	}

	/** Hands the settings on to the logging system. */
	protected abstract void apply(Properties properties);

	/** True when a line of the level is written for the log of that name. */
	public abstract boolean isEnabled(String logName, int level);

	/** Writes one line (and the stack trace of t, if any) for the log of that name. */
	public abstract void write(String logName, int level, String message, Throwable t);
}
