/*
 * Exception type under HRException that adds no state; each of its four constructors forwards no
 * arguments, a message, a cause, or both, to the matching HRException constructor.
 */
package com.quatetro.openhr.exception;

public class UserConnectionException extends HRException
{
	private static final long serialVersionUID = 2858926522640075528L;

	public UserConnectionException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public UserConnectionException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public UserConnectionException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public UserConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
