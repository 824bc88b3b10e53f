/*
 * Declares a leveled logging contract with debug, info, warn, error and fatal calls, whose
 * overloads pair a message with an optional Throwable and either one parameter or an array of
 * parameters, plus one enabled check for each of the five levels.
 */
package com.quatetro.openhr;

/**
 * <p>Defines a logging facility for use by OpenHR.</p>
 */
public interface IHRLogger {
	/**
	 * Unlike the other levels, debug takes an Object message and has no parameter overloads.
	 */
	void debug(final Object msg);

	void debug(final Object msg, final Throwable t);
	
	void warn(final String message, final Object param);

	void warn(final String message, final Throwable t, final Object param);

	void warn(final String message, final Throwable t, final Object[] params);

	void warn(final String message, final Object[] params);

	void warn(final String message);

	void warn(final String message, final Throwable t);

	void info(final String message, final Object param);

	void info(final String message, final Object[] params);

	void info(final String message);

	/**
	 * This is the only overload that logs a Throwable with no message text.
	 */
	void info(final Throwable t);

	void error(final String message, final Object param);

	void error(final String message, final Throwable t, final Object param);

	void error(final String message, final Throwable t, final Object[] params);

	void error(final String message, final Object[] params);

	void error(final String message);

	void error(final String message, final Throwable t);

	void fatal(final String message, final Object param);

	void fatal(final String message, final Throwable t, final Object param);

	void fatal(final String message, final Throwable t, final Object[] params);

	void fatal(final String message, final Object[] params);

	void fatal(final String message);

	void fatal(final String message, final Throwable t);
	
	/**
	 * The enabled checks let a caller skip building a message for a level that is switched off.
	 */
	boolean isDebugEnabled();

	boolean isErrorEnabled();

	boolean isFatalEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();
}
