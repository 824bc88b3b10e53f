package com.quatetro.stubs.appserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Test fixture: the stand-in application server on free ports, and the example session settings
 * pointed at it.
 */
public final class AppServerFixture {

	private AppServerFixture() {
	}

	/** Starts the stand-in with its settings file, on three free ports. */
	public static AppServer start() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("stubs/appserver.properties")) {
			settings.load(in);
		}
		settings.setProperty("appserver.ports", "0,0,0");
		AppServer server = new AppServer(settings);
		server.start();
		return server;
	}

	/** example/openhr.properties with the ports of the server and a work directory of its own. */
	public static PropertiesConfiguration configuration(AppServer server, File workDirectory) throws Exception {
		PropertiesConfiguration configuration = new PropertiesConfiguration(new File("example", "openhr.properties"));
		String[] senders = { "normal", "sensitive", "privilegied" };
		for (int i = 0; i < senders.length; i++) {
			configuration.setProperty(senders[i] + "_message_sender.port", String.valueOf(server.getPorts()[i]));
		}
		configuration.setProperty("session.work_directory", workDirectory.getPath());
		configuration.setProperty("session.cache_directory", new File(workDirectory, "cache").getPath());
		return configuration;
	}
}
