/*
 * Exception type under HRException with no fields of its own; each of its four constructors passes
 * its arguments unchanged to the matching HRException constructor, including the message-and-cause
 * form.
 */
package com.quatetro.openhr.exception;

public class SessionConnectionException extends HRException
{
	private static final long serialVersionUID = 4314325385415673387L;

	public SessionConnectionException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public SessionConnectionException(String message)
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public SessionConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public SessionConnectionException(Throwable cause)
	{
		super(cause);
	}

}
