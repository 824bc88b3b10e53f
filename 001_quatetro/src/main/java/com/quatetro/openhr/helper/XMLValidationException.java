package com.quatetro.openhr.helper;

/**
 * XML validation exception.
 * 
 */
public class XMLValidationException extends Exception {

	/** Serial version UID. */
	private static final long serialVersionUID = 4248107981101447274L;

	/**
	 * Creates a new instance of {@link XMLValidationException}.
	 * 
	 */
	public XMLValidationException() {
		// This class only forwards its arguments to Exception, adding no state of its own.
		super();
	}

	/**
	 * Creates a new instance of {@link XMLValidationException}.
	 * 
	 * @param message
	 *            exception message
	 */
	public XMLValidationException(String message) {
		super(message);
	}

	/**
	 * Creates a new instance of {@link XMLValidationException}.
	 * 
	 * @param cause
	 *            cause
	 */
	public XMLValidationException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates a new instance of {@link XMLValidationException}.
	 * 
	 * @param message
	 *            exception message
	 * @param cause
	 *            cause
	 */
	public XMLValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
