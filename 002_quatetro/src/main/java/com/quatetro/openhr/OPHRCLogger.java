/*
 * Registers one logging module and exposes its logs as static constants that other code reads
 * directly. The static block initializes the module with this class's class loader, then fetches
 * the module's main log and one sub-log for each name constant. The first use of any field runs
 * the whole block, so every log is ready before it is read.
 */
package com.quatetro.openhr;

import com.quatetro.logging.Log;
import com.quatetro.logging.LogFactory;

public class OPHRCLogger {
	// Module name for openHR.
	public static final String MODULEID = "ophrc";
	
	// Log names within the module.
	public static final String PGENID = "pGen";
	/**
	 * Each name constant is passed to LogFactory together with MODULEID, so changing a value
	 * changes which sub-log is looked up.
	 */
	public static final String MSGDESCID = "msgDesc";
	public static final String DATASOURCEDESCID = "datasourceDesc";
	public static final String CONNECTIONID = "connection";
	public static final String SOCKETDESCID = "socketDesc";
	public static final String COMDESCID = "comDesc";
	public static final String DOSSIERID = "dossier";
	public static final String RULESYSTEMID = "rulesystem";
	public static final String SSLID = "ssl";
	public static final String BLOB_ID = "blob";
	public static final String DICTIONARY_ID = "dictionary";
	public static final String TEMPLATE_ID = "template";
	
	/**
	 * Unlike the other fields, main is fetched with the module id alone, without a log name.
	 */
	public static final Log main;
	public static final Log pGen;
	public static final Log msgDesc;
	public static final Log datasourceDesc;
	public static final Log connection;
	public static final Log socketDesc;
	public static final Log comDesc;
	public static final Log dossier;
	public static final Log rulesystem;
	public static final Log ssl;
	public static final Log blob;
	public static final Log dictionary;
	public static final Log template;
	
	
	static {
		// The module is initialized before any of its logs are requested.
		LogFactory.initModule(MODULEID, OPHRCLogger.class.getClassLoader());
		main = LogFactory.getLog(MODULEID);
		pGen = LogFactory.getLog(MODULEID, PGENID);
		msgDesc = LogFactory.getLog(MODULEID, MSGDESCID);
		datasourceDesc = LogFactory.getLog(MODULEID, DATASOURCEDESCID);
		connection = LogFactory.getLog(MODULEID, CONNECTIONID);
		socketDesc = LogFactory.getLog(MODULEID, SOCKETDESCID);
		comDesc = LogFactory.getLog(MODULEID, COMDESCID);
		dossier = LogFactory.getLog(MODULEID, DOSSIERID);
		rulesystem = LogFactory.getLog(MODULEID, RULESYSTEMID);
		ssl = LogFactory.getLog(MODULEID, SSLID);
		blob = LogFactory.getLog(MODULEID, BLOB_ID);
		dictionary = LogFactory.getLog(MODULEID, DICTIONARY_ID);
		// Adding a log takes a name constant, a final field and an assignment here; a static final
		// field left unassigned does not compile.
		template = LogFactory.getLog(MODULEID, TEMPLATE_ID);
	}

	// Private constructor prevents instantiation.
	private OPHRCLogger() {}
}
