package com.quatetro.openhr.message.parser;

/**
 * Exception thrown when a message (or a trace file) can't be parsed.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 4417233866519502261L;

	/**
	 * Used without a cause, e.g. when a data structure's definition can't be retrieved.
	 */
	public ParseException(String message) {
		super(message);
	}

	public ParseException(Throwable cause) {
		super(cause);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
