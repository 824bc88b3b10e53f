/*
 * Stand-in application server (stubs/), not project code: a system error it answers with.
 */
package com.quatetro.stubs.appserver;

/**
 * Thrown by a handler that can't answer the request: the server then replies with a system error
 * ("98") carrying the code and the text that MESSAGE_TEXT gives for it.
 */
final class SystemError extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final Object[] parameters;

	SystemError(String code, Object... parameters) {
		super(code);
		this.code = code;
		this.parameters = parameters;
	}

	String getCode() {
		return code;
	}

	Object[] getParameters() {
		return parameters;
	}
}
