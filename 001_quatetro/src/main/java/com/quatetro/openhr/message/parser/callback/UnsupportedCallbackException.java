package com.quatetro.openhr.message.parser.callback;

/**
 * Exception thrown when an instance of {@link ICallback} received by an implementation of {@link ICallbackHandler#handle(ICallback[])}
 * is not supported by the implementation.  
 *
 */
public class UnsupportedCallbackException extends Exception {

	/**
	 * Fixed serial version id, so a change here breaks deserialization of exceptions already
	 * written in the old form.
	 */
	private static final long serialVersionUID = 1685200945242087971L;

	public UnsupportedCallbackException() {
		super();
	}

	public UnsupportedCallbackException(String message) {
		super(message);
	}

	public UnsupportedCallbackException(Throwable cause) {
		super(cause);
	}

	public UnsupportedCallbackException(String message, Throwable cause) {
		super(message, cause);
	}

}
