/*
 * Subtype of DictionaryException with no state of its own; its four constructors forward an empty,
 * message, cause or message-and-cause argument set to the matching parent constructor.
 */
package com.quatetro.openhr.exception;

public class UnknownDirectoryException extends DictionaryException
{
	private static final long serialVersionUID = 8680990651783789045L;

	public UnknownDirectoryException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public UnknownDirectoryException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public UnknownDirectoryException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public UnknownDirectoryException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
