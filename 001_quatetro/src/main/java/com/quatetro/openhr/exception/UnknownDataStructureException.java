/*
 * Subtype of DataStructureException that declares no fields or behaviour; its four constructors
 * pass the empty, message, cause or message-and-cause arguments unchanged to the parent class.
 */
package com.quatetro.openhr.exception;

public class UnknownDataStructureException extends DataStructureException
{
	private static final long serialVersionUID = 1787687066207214265L;

	public UnknownDataStructureException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public UnknownDataStructureException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public UnknownDataStructureException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public UnknownDataStructureException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
