package com.quatetro.logging.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.quatetro.logging.LogConfig;
import com.quatetro.logging.LogFactory;

/**
 * The standard logging system: lines go to the standard output (or error) stream or to a file.
 * Settings:
 * <ul>
 * <li>level: 1 debug, 2 info, 3 warn, 4 error, 5 fatal, or the name of the level (default warn);</li>
 * <li>level.&lt;log name&gt;: the level of one log and its sub-logs, e.g. level.ophrc.msgDesc=debug;</li>
 * <li>output: stdout (default), stderr or a file name; a file without a directory goes to the
 * default log output directory of LogFactory.</li>
 * </ul>
 */
public class StdConfig extends LogConfig {

	/**
	 * Indexed by level, so the name of a level sits at its number; slot 0 is a filler.
	 */
	private static final String[] LEVEL_NAMES = { "", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

	private int level = WARN;

	private final Map<String, Integer> levels = new HashMap<String, Integer>();

	private String output = "stdout";

	private PrintStream file;

	protected synchronized void apply(Properties properties) {
		// Set first because per-log settings with an unreadable value fall back to it.
		level = toLevel(properties.getProperty("level"), WARN);
		levels.clear();
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith("level.")) {
				// For example, the key "level.ophrc.msgDesc" sets the log "ophrc.msgDesc".
				levels.put(key.substring("level.".length()), toLevel(properties.getProperty(key), level));
			}
		}
		output = properties.getProperty("output", "stdout").trim();
		// The previous file is closed even when the new output is a file again.
		if (file != null) {
			file.close();
			file = null;
		}
		if (!output.equalsIgnoreCase("stdout") && !output.equalsIgnoreCase("stderr")) {
			File f = new File(output);
			// "app.log" goes to the default directory, while "logs/app.log" stays relative to the
			// working directory.
			if (f.getParentFile() == null && LogFactory.getDefaultLogOutput() != null) {
				f = new File(LogFactory.getDefaultLogOutput(), output);
			}
			try {
				// Appends to an existing file and flushes each line.
				file = new PrintStream(new FileOutputStream(f, true), true);
			} catch (IOException e) {
				System.err.println("Log output file can't be opened: " + f + " (" + e + "), standard output used");
				output = "stdout";
			}
		}
	}

	/** A number or a level name; anything else gives the default. */
	private static int toLevel(String value, int defaultLevel) {
		if (value == null) {
			return defaultLevel;
		}
		value = value.trim();
		// Names are checked first. A number outside 1 to 5 is kept as it is: 9 lets no line
		// through, and 0 lets every line through.
		for (int i = 1; i < LEVEL_NAMES.length; i++) {
			if (LEVEL_NAMES[i].equalsIgnoreCase(value)) {
				return i;
			}
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultLevel;
		}
	}

	public synchronized boolean isEnabled(String logName, int lineLevel) {
		// The most precise setting wins: the log itself, then its parents, then the global level.
		for (String name = logName; name != null; name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : null) {
			// For "ophrc.msgDesc.x" the lookup tries that name, then "ophrc.msgDesc", then
			// "ophrc". A name starting with a dot is looked up only as itself.
			Integer logLevel = levels.get(name);
			if (logLevel != null) {
				return lineLevel >= logLevel.intValue();
			}
		}
		return lineLevel >= level;
	}

	public synchronized void write(String logName, int lineLevel, String message, Throwable t) {
		// "stderr" is matched regardless of case, as in apply.
		PrintStream out = file != null ? file : output.equalsIgnoreCase("stderr") ? System.err : System.out;
		// A line holds the time to the millisecond, the level name, the log name in brackets and
		// the message.
		out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date()) + " "
				+ LEVEL_NAMES[lineLevel] + " [" + logName + "] " + message);
		if (t != null) {
			t.printStackTrace(out);
		}
	}
}
