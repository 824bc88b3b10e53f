/*
 * Holds the fixed name strings that identify dispatcher services, grouped by purpose; all are
 * static final, so the class keeps no state.
 */
package com.quatetro.openhr.msg;

/**
 * Dispatcher service names
 * 
 * 
 */
public class DispatcherServices {

	public static final String GET_PROGRAM_FIXES = "*FIXMON";
	public static final String GET_SERVER_FIXES = "*FIXBHR";
	public static final String GET_VERSION = "*VERSION";
	public static final String GET_STATE = "*STATE";
	public static final String GET_BLOBS = "*GETBLOB";
	
	/**
	 * Login and logout names begin with two asterisks, while every other name here has one.
	 */
	public static final String LOGIN = "**LOGIN";
	public static final String LOGOUT = "**LOGOUT";
	
	public static final String CALL_REMOTE_SERVICE = "*CALLSRV";
	public static final String GET_SERVICE_SECURITY = "*SRVSEC";
	
	public static final String ARCHIVE_FILES = "*ARCHIV";
	public static final String EXECUTE_REQUEST = "*EXECRQ";
	
	public static final String TRACE = "*TRACE";
	
	public static final String PING = "*PING";
	
	public static final String GET_COMPRESSION_SETTINGS = "*CMPCFG";

}
