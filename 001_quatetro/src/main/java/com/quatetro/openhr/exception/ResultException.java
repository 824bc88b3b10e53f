package com.quatetro.openhr.exception;

/**
 * Message exception thrown when a result received from the server doesn't have the expected content.
 */
public class ResultException extends MessageException
{
	private static final long serialVersionUID = -4120532941802365917L;

	/**
	 * Handlers of MessageException or IOException also catch a result with unexpected content.
	 */
	public ResultException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public ResultException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public ResultException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ResultException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
