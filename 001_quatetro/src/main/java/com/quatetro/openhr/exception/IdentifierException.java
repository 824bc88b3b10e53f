/*
 * Unchecked exception type built on HRRuntimeException; each of its four constructors hands the
 * empty, message, cause or message-and-cause arguments straight to the parent constructor.
 */
package com.quatetro.openhr.exception;

public class IdentifierException extends HRRuntimeException
{
	private static final long serialVersionUID = -8273477638221876680L;

	public IdentifierException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public IdentifierException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public IdentifierException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public IdentifierException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
