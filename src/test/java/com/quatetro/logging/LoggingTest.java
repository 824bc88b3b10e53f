/*
 * Checks the logging systems chosen through HRApplication. For each of four systems, logAt writes
 * a properties file in that system's own format and applies it with configureLogs. It then logs
 * one debug line and one coded info message, and returns what reached the log file and standard
 * error. The info message must show its code followed by its parameter in brackets, and the debug
 * line must appear only at debug level. A second test checks that a session takes its log output
 * from its work directory. restore undoes the global changes after every test.
 */
package com.quatetro.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.logging.LogManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.quatetro.logging.impl.StdConfig;
import com.quatetro.openhr.HRApplication;
import com.quatetro.openhr.HRLoggingSystem;
import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRLogger;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

/**
 * Each logging system is chosen through HRApplication and configured from a properties
 * file; a debug line appears only when the level allows it, and a message shows its code and
 * parameters.
 */
public class LoggingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void restore() throws IOException {
		// Global state is reset in this order: the commons-logging system properties and cached
		// factories, then the JDK logging configuration reread from its defaults, then the
		// standard system chosen again.
		System.clearProperty("org.apache.commons.logging.Log");
		System.clearProperty("org.apache.commons.logging.simplelog.defaultlog");
		org.apache.commons.logging.LogFactory.releaseAll();
		LogManager.getLogManager().readConfiguration();
		HRApplication.setLoggingSystem(HRLoggingSystem.STANDARD);
	}

	@Test
	public void eachSystemWritesDebugByLevel() throws IOException {
		HRLoggingSystem[] systems = { HRLoggingSystem.STANDARD, HRLoggingSystem.LOG4J,
				HRLoggingSystem.COMMONS_LOGGING, HRLoggingSystem.JDK_LOGGING };
		for (HRLoggingSystem system : systems) {
			// At info level the coded message must show as code then bracketed parameter, and the
			// debug line must be filtered out.
			String atInfo = logAt(system, false);
			assertTrue(system + ": " + atInfo, atInfo.contains("1004 [p1]"));
			assertFalse(system + ": " + atInfo, atInfo.contains("debug line"));
			String atDebug = logAt(system, true);
			assertTrue(system + ": " + atDebug, atDebug.contains("debug line"));
		}
	}

	/** A session reads the ophrc_log.properties of its work directory: a log file named there is written in it. */
	@Test
	public void sessionLogsInItsWorkDirectory() throws Exception {
		File work = tmp.newFolder();
		FileUtils.writeStringToFile(new File(work, "ophrc_log.properties"), "level = debug\noutput = session.log\n", "UTF-8");
		String output = LogFactory.getDefaultLogOutput();
		HRApplication.setLoggingSystem(HRLoggingSystem.JDK_LOGGING);
		// With initFlag cleared and no default output, the session's own ophrc_log.properties
		// decides where the log goes, instead of the setup already in place.
		LogFactory.getFactory().setLogConfigClass(StdConfig.class); // a config not configured yet, as at start
		LogFactory.initFlag = false;
		LogFactory.setDefaultLogOutput(null);
		AppServer server = AppServerFixture.start();
		try {
			HRSessionFactory.getFactory().createSession(AppServerFixture.configuration(server, work)).disconnect();
		} finally {
			server.close();
			LogFactory.setDefaultConfigurationFile(null);
			LogFactory.setDefaultLogOutput(output);
			HRApplication.setLoggingSystem(HRLoggingSystem.JDK_LOGGING); // restore() then starts a new standard config
		}
		// A non-empty session.log inside the work directory shows that the output name from
		// ophrc_log.properties was resolved against that directory.
		assertTrue(new File(work, "session.log").length() > 0);
	}

	/** Configures the system at debug or info level, logs two lines, returns what was written. */
	private String logAt(HRLoggingSystem system, boolean debug) throws IOException {
		File out = tmp.newFile();
		Properties p = new Properties();
		if (system == HRLoggingSystem.STANDARD) {
			// The standard system takes a numeric level: 1 when debug lines are wanted, 2
			// otherwise.
			p.setProperty("level", debug ? "1" : "2");
			p.setProperty("output", out.getPath());
		} else if (system == HRLoggingSystem.LOG4J) {
			// The root logger at DEBUG or INFO writes through appender F into the temporary file;
			// the pattern puts the level and the category before the message.
			p.setProperty("log4j.rootLogger", (debug ? "DEBUG" : "INFO") + ", F");
			p.setProperty("log4j.appender.F", "org.apache.log4j.FileAppender");
			p.setProperty("log4j.appender.F.File", out.getPath());
			p.setProperty("log4j.appender.F.layout", "org.apache.log4j.PatternLayout");
			p.setProperty("log4j.appender.F.layout.ConversionPattern", "%p [%c] %m%n");
		} else if (system == HRLoggingSystem.COMMONS_LOGGING) {
			// SimpleLog writes to the standard error stream, captured below.
			p.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
			p.setProperty("org.apache.commons.logging.simplelog.defaultlog", debug ? "debug" : "info");
		} else {
			// For JDK logging the root level decides, FINE when debug is wanted; the handler
			// itself is set to ALL so it never filters.
			p.setProperty("handlers", "java.util.logging.FileHandler");
			p.setProperty(".level", debug ? "FINE" : "INFO");
			p.setProperty("java.util.logging.FileHandler.pattern", out.getPath());
			p.setProperty("java.util.logging.FileHandler.level", "ALL");
			p.setProperty("java.util.logging.FileHandler.formatter", "java.util.logging.SimpleFormatter");
		}
		File conf = tmp.newFile();
		try (OutputStream o = new FileOutputStream(conf)) {
			p.store(o, null);
		}

		HRApplication.setLoggingSystem(system);
		HRApplication.configureLogs(conf.getPath());
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard error is captured only while the two lines are logged, to collect SimpleLog's
		// output, and is restored in finally.
		System.setErr(new PrintStream(captured, true));
		try {
			IHRLogger logger = HRApplication.getLogger();
			logger.debug("debug line");
			// This is an info call with code 1004 and one parameter; the assertions expect it
			// rendered as 1004 [p1].
			logger.info("1004", "p1");
		} finally {
			System.setErr(err);
		}
		// This is done before the file is read so that the FileHandler's output is flushed into
		// it. The result is the file's text followed by whatever was captured from standard error.
		LogManager.getLogManager().reset(); // closes the JDK file handler
		return FileUtils.readFileToString(out, "UTF-8") + captured;
	}
}
