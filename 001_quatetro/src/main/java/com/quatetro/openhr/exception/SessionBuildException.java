/*
 * Exception type under HRException that adds no state; its four constructors only forward an
 * empty, message, message-and-cause or cause argument set to the matching parent constructor.
 */
package com.quatetro.openhr.exception;

public class SessionBuildException extends HRException
{
	private static final long serialVersionUID = -3210382401359232929L;

	public SessionBuildException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public SessionBuildException(String message)
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public SessionBuildException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public SessionBuildException(Throwable cause)
	{
		super(cause);
	}

}
