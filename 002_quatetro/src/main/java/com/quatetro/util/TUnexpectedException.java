package com.quatetro.util;

/**
 * Non-validated error
 */

public class TUnexpectedException extends RuntimeException {

	private static final long serialVersionUID = 1115476456464131031L;
	private Exception cause = null;

	/**
	 * Constructor : Conversion of an Exception to an unexpected error
	 *
	 * @param root origin exception
	 */

	public TUnexpectedException(Exception root) {
		// The cause is passed to the superclass and also kept in its own field for
		// getCauseException.
		super(TString.format("Unexpected exception '%1'", root), root);
		this.cause = root;
	}

	/**
	 * Checking the existence of original exception
	 *
	 * @return boolean true if the original exception exists
	 */

	public boolean hasCauseException() {
		return cause != null;
	}
	
	/**
	 * Original exception
	 * 
	 * @return original exception
	 */

	public Exception getCauseException() {
		return cause;
	}
	
	/**
	 * This constructor leaves the cause null, so hasCauseException returns false.
	 */
	public TUnexpectedException(String msg) {
		super(msg);
	}
}
