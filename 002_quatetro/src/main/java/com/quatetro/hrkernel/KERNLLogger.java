package com.quatetro.hrkernel;

import com.quatetro.logging.Log;
import com.quatetro.logging.LogFactory;

/**
 * Holds the log instances for the kernel module (base io and util classes). All of them are
 * created once, when the class is loaded.
 */
public class KERNLLogger {
	// Module name for the kernel.
	public static final String MODULEID = "kernel";

	// Log names within the module.
	public static final String IOID = "io";
	/**
	 * The full log names become "kernel.io" and "kernel.blockIO".
	 */
	public static final String BLOCKIOID = "blockIO";

	public static final Log main;
	public static final Log io;
	public static final Log blockIO;

	static {
		// The module must be initialised before any getLog call below.
		LogFactory.initModule(MODULEID, KERNLLogger.class.getClassLoader());
		// Fetching these once is enough: each line looks the config up again, so they follow a
		// later change of logging system.
		main = LogFactory.getLog(MODULEID);
		io = LogFactory.getLog(MODULEID, IOID);
		blockIO = LogFactory.getLog(MODULEID, BLOCKIOID);
	}

	// Private constructor prevents instantiation.
	private KERNLLogger() {}
}
