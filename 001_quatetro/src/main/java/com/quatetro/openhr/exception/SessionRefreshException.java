/*
 * Exception type under HRException that carries nothing beyond its parent; the four constructors
 * simply forward no arguments, a message, a message and cause, or a cause.
 */
package com.quatetro.openhr.exception;

public class SessionRefreshException extends HRException
{
	private static final long serialVersionUID = -7254333521733419629L;

	public SessionRefreshException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public SessionRefreshException(String message)
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public SessionRefreshException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public SessionRefreshException(Throwable cause)
	{
		super(cause);
	}

}
