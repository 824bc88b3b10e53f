package com.quatetro.logging;

/**
 * A named log of a module. Two families of methods:
 * <ul>
 * <li>plain objects (debug, info(Object)), written as given;</li>
 * <li>message codes with positional parameters (info, warn, error, fatal): the line shows the
 * code and its parameters. A free text passed as a code shows as it is.</li>
 * </ul>
 * The level and the output of the lines come from the configuration of LogFactory.
 */
public interface Log {

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

	boolean isFatalEnabled();

	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	/**
	 * A call info("text") with no parameters resolves to info(Object) and is written as given.
	 * Only with parameters does the text count as a message code.
	 */
	void info(String messageID, Object... params);

	void info(String messageID, Throwable t, Object... params);

	void warn(String messageID, Object... params);

	void warn(String messageID, Throwable t, Object... params);

	void error(String messageID, Object... params);

	void error(String messageID, Throwable t, Object... params);

	void fatal(String messageID, Object... params);

	void fatal(String messageID, Throwable t, Object... params);
}
