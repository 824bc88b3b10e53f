/*
 * Enumerates four logging back ends as constants; the private constructor limits instances to
 * these four, and toString returns the identifier each was created with.
 */
package com.quatetro.openhr;

public class HRLoggingSystem {

	public static final HRLoggingSystem LOG4J = new HRLoggingSystem("log4j");

	public static final HRLoggingSystem COMMONS_LOGGING = new HRLoggingSystem("commons-logging");
	
	public static final HRLoggingSystem STANDARD = new HRLoggingSystem("standard");
	
	public static final HRLoggingSystem JDK_LOGGING = new HRLoggingSystem("jdk-logging");
	
	private String id;
	
	private HRLoggingSystem(String id) {
		this.id = id;
	}
	
	public String toString() {
		return this.id;
	}

}
