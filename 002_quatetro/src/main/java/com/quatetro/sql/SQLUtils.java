package com.quatetro.sql;

/**
 * SQL text helpers.
 */
public final class SQLUtils {

	/**
	 * No constructor is needed
	 */
	private SQLUtils() {
		// empty
	}

	/**
	 * Doubles every quote character in the value, so that it stays one literal once put between
	 * quotes, e.g. <code>O'Neil</code> with <code>'</code> gives <code>O''Neil</code>. The
	 * surrounding quotes are not added.
	 */
	public static String escapeValue(String value, char quote) {
		// The value must not be null; only the given quote character is doubled, and every other
		// character is left as is.
		String quoteString = String.valueOf(quote);
		return value.replace(quoteString, quoteString + quoteString);
	}
}
