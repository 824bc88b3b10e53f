package com.quatetro.openhr.message.parser;

/**
 * Exception thrown when a trace file can't be filtered.
 */
public class FilterException extends Exception {

	private static final long serialVersionUID = -2748305993147618012L;

	/**
	 * The detail message becomes cause.toString(), as for any Exception built from a cause.
	 */
	public FilterException(Throwable cause) {
		super(cause);
	}

	public FilterException(String message, Throwable cause) {
		super(message, cause);
	}

}
