/*
 * Checked exception that a callback raises when it fails; each constructor passes its optional
 * message and cause straight to Exception.
 */
package com.quatetro.openhr.message.parser.callback;

/**
 * Exception thrown by a callback. 
 *
 */
public class CallbackException extends Exception {

	private static final long serialVersionUID = -8856521562795514790L;

	public CallbackException() {
		super();
	}

	public CallbackException(String message) {
		super(message);
	}

	public CallbackException(Throwable cause) {
		super(cause);
	}

	public CallbackException(String message, Throwable cause) {
		super(message, cause);
	}

}
