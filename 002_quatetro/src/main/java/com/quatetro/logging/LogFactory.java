package com.quatetro.logging;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.quatetro.logging.impl.StdConfig;
import com.quatetro.util.TString;

/**
 * Creates the logs of the modules and holds the configuration of the chosen logging system
 * (standard streams, log4j, commons-logging or java.util.logging). A log handed out once follows
 * a later change of the logging system.
 */
public class LogFactory {

	/** Set when the application has chosen its logging system; the session then keeps it. */
	public static boolean initFlag = false;

	/** Module name of the application log. */
	private static final String APPLICATION_MODULE = "application";

	/**
	 * Created when the class loads. Its monitor guards the fields below, through synchronized
	 * methods and synchronized(factory).
	 */
	private static final LogFactory factory = new LogFactory();

	private Class<? extends LogConfig> configClass = StdConfig.class;

	/**
	 * volatile so that getLogConfig can read it without the lock; createConfig checks it again
	 * under the lock.
	 */
	private volatile LogConfig config;

	private String defaultConfigurationFile;

	private String defaultLogOutput;

	private String appLogMsgFilename;

	private String defaultAppLogMsgFilename;

	/** Message definitions of the application, read from the message file when first needed. */
	private Properties appMessages;

	/** Class loaders of the initialised modules, by module. */
	private final Map<String, ClassLoader> modules = new LinkedHashMap<String, ClassLoader>();

	private final Map<String, Log> logs = new HashMap<String, Log>();

	// Only the singleton exists.
	private LogFactory() {}

	public static LogFactory getFactory() {
		return factory;
	}

	/**
	 * Chooses the logging system. A new config starts from the default configuration file when one
	 * is set.
	 */
	public synchronized void setLogConfigClass(Class<? extends LogConfig> logConfigClass) {
		// Choosing the current class while a config exists changes nothing. Otherwise the new
		// config is created at once and reads the default file.
		if (logConfigClass != configClass || config == null) {
			configClass = logConfigClass;
			config = null;
			getLogConfig();
		}
	}

	/** Returns the configuration of the chosen logging system. */
	public static LogConfig getLogConfig() {
		// Fast path without the lock. Threads that race here meet in createConfig, which creates
		// only one config.
		LogConfig current = factory.config;
		return current != null ? current : factory.createConfig();
	}

	private synchronized LogConfig createConfig() {
		if (config == null) {
			try {
				// The config class needs a no-argument constructor; an inaccessible one ends in
				// IllegalStateException.
				LogConfig created = configClass.getDeclaredConstructor().newInstance();
				if (defaultConfigurationFile != null) {
					// Runs while holding the lock, before the config is published, so other
					// threads wait instead of logging through an unconfigured config. findResource
					// takes the same lock again, which is allowed because it is reentrant.
					created.configure(defaultConfigurationFile);
				}
				config = created;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Log configuration class can't be created: " + configClass.getName(), e);
			}
		}
		return config;
	}

	/**
	 * Registers a module; its class loader serves the configuration files given by a name that is
	 * no file.
	 */
	public static void initModule(String module, ClassLoader classLoader) {
		synchronized (factory) {
			// Registering a module again replaces its loader but keeps its original place in the
			// search order.
			factory.modules.put(module, classLoader);
		}
	}

	/** Looks a resource up through the class loaders of the modules, then this class's loader. */
	static URL findResource(String name) {
		synchronized (factory) {
			// Searched in registration order and the first hit wins; a null loader is skipped.
			for (ClassLoader loader : factory.modules.values()) {
				URL url = loader == null ? null : loader.getResource(name);
				if (url != null) {
					return url;
				}
			}
		}
		return LogFactory.class.getClassLoader().getResource(name);
	}

	/** Returns the main log of the module. */
	public static Log getLog(String module) {
		return getLog(module, null);
	}

	/** Returns the named log of the module (the main log when the name is null). */
	public static Log getLog(String module, String name) {
		// For example, "kernel" with "io" gives "kernel.io". Logs are cached by full name, so the
		// same name always returns the same instance.
		String fullName = name == null ? module : module + "." + name;
		synchronized (factory) {
			Log log = factory.logs.get(fullName);
			if (log == null) {
				// Every log of the application module, named sub-logs included, gets the message
				// texts.
				log = new LogImpl(fullName, APPLICATION_MODULE.equals(module));
				factory.logs.put(fullName, log);
			}
			return log;
		}
	}

	/** Returns the log of the application, whose codes are defined in its message file. */
	public static Log getApplicationLogger() {
		return getLog(APPLICATION_MODULE);
	}

	/** Sets the properties file holding the log messages of the application. */
	public static void setAppLogMsgFilename(String filename) {
		synchronized (factory) {
			factory.appLogMsgFilename = filename;
			// Cleared so the next message reads the new file.
			factory.appMessages = null;
		}
	}

	/** Sets the message file used when the application sets none. */
	public static void setDefaultAppLogMsgFilename(String filename) {
		synchronized (factory) {
			factory.defaultAppLogMsgFilename = filename;
			factory.appMessages = null;
		}
	}

	/**
	 * Sets the configuration file used when the logging system is not configured otherwise; a
	 * current config not configured yet is dropped, and the next one reads the file when a log is
	 * next used (after the default log output is set).
	 */
	public static void setDefaultConfigurationFile(String filename) {
		synchronized (factory) {
			factory.defaultConfigurationFile = filename;
			// A config that already took settings keeps them. Only an unconfigured one is dropped,
			// so the next one reads this file.
			if (factory.config != null && !factory.config.isConfigured()) {
				factory.config = null;
			}
		}
	}

	/** Sets the directory of the log files named without a directory. */
	public static void setDefaultLogOutput(String directory) {
		factory.defaultLogOutput = directory;
	}

	public static String getDefaultLogOutput() {
		return factory.defaultLogOutput;
	}

	/** Returns the text of an application message code, or null when none is defined. */
	private synchronized String getAppMessage(String code) {
		// Read once. An unreadable file leaves the table empty, so codes show without texts until
		// a new file name is set.
		if (appMessages == null) {
			appMessages = new Properties();
			String filename = appLogMsgFilename != null ? appLogMsgFilename : defaultAppLogMsgFilename;
			if (filename != null) {
				// A plain file path here, with no resource lookup as for the configuration file.
				try (InputStream in = new FileInputStream(filename)) {
					appMessages.load(in);
				} catch (IOException e) {
					System.err.println("Log message file not readable: " + filename + " (" + e + ")");
				}
			}
		}
		return appMessages.getProperty(code);
	}

	/**
	 * A log of the factory: each line goes to the config of the moment. A message code shows with
	 * its parameters; only the application log has texts for its codes (from its message file).
	 */
	private static final class LogImpl implements Log {

		private final String name;

		private final boolean application;

		LogImpl(String name, boolean application) {
			this.name = name;
			this.application = application;
		}

		private boolean enabled(int level) {
			return getLogConfig().isEnabled(name, level);
		}

		private void write(int level, Object message, Throwable t) {
			// Fetched once, so the check and the write go to the same config even if it changes in
			// between.
			LogConfig current = getLogConfig();
			if (current.isEnabled(name, level)) {
				// A null message is written as "null".
				current.write(name, level, String.valueOf(message), t);
			}
		}

		private void write(int level, String messageID, Throwable t, Object[] params) {
			LogConfig current = getLogConfig();
			if (current.isEnabled(name, level)) {
				current.write(name, level, message(messageID, params), t);
			}
		}

		private String message(String messageID, Object[] params) {
			String text = application ? factory.getAppMessage(messageID) : null;
			if (text != null) {
				// The code stays at the head of the line, followed by its formatted text.
				return messageID + " " + TString.format(text, params);
			}
			// Without a text, the parameters follow the code as a list; without parameters, the
			// code stands alone.
			return params == null || params.length == 0 ? messageID : messageID + " " + TString.toString(params);
		}

		public boolean isDebugEnabled() {
			return enabled(LogConfig.DEBUG);
		}

		public boolean isInfoEnabled() {
			return enabled(LogConfig.INFO);
		}

		public boolean isWarnEnabled() {
			return enabled(LogConfig.WARN);
		}

		public boolean isErrorEnabled() {
			return enabled(LogConfig.ERROR);
		}

		public boolean isFatalEnabled() {
			return enabled(LogConfig.FATAL);
		}

		public void debug(Object message) {
			write(LogConfig.DEBUG, message, null);
		}

		public void debug(Object message, Throwable t) {
			write(LogConfig.DEBUG, message, t);
		}

		public void info(Object message) {
			write(LogConfig.INFO, message, null);
		}

		public void info(String messageID, Object... params) {
			write(LogConfig.INFO, messageID, null, params);
		}

		public void info(String messageID, Throwable t, Object... params) {
			write(LogConfig.INFO, messageID, t, params);
		}

		public void warn(String messageID, Object... params) {
			write(LogConfig.WARN, messageID, null, params);
		}

		public void warn(String messageID, Throwable t, Object... params) {
			write(LogConfig.WARN, messageID, t, params);
		}

		public void error(String messageID, Object... params) {
			write(LogConfig.ERROR, messageID, null, params);
		}

		public void error(String messageID, Throwable t, Object... params) {
			write(LogConfig.ERROR, messageID, t, params);
		}

		public void fatal(String messageID, Object... params) {
			write(LogConfig.FATAL, messageID, null, params);
		}

		public void fatal(String messageID, Throwable t, Object... params) {
			write(LogConfig.FATAL, messageID, t, params);
		}
	}
}
