package com.quatetro.openhr.query;

/** 
 * Report query exception.
 * Exception thrown during query execution.
 * 
 */
public class TPQueryException extends HRQueryException {

	/**
	 * Fixed so serialized instances keep matching across client and server builds.
	 */
	private static final long serialVersionUID = 5261703151389617079L;

	/**
	 * Public constructor.
	 * @param message A human readable message describing the error.
	 * @param cause The exception which caused the QueryException.
	 **/
	public TPQueryException(String message, Throwable cause) { 
		super(message,cause); 
	}

	/**
	 * Public constructor.
	 * @param message A human readable message describing the error.
	 **/
	public TPQueryException(String message) { 
		super(message); 
	}

	/**
	 * Public constructor.
	 * @param cause The exception which caused the QueryException.
	 **/
	public TPQueryException(Throwable cause) {
		// Gives cause-only failures a default message instead of the cause's text.
		super("Error during query execution",cause);
	}
}
