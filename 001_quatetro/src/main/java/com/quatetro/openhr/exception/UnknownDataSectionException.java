/*
 * Subtype of DataSectionException that declares no fields or behaviour; its four constructors pass
 * the empty, message, cause or message-and-cause arguments unchanged to the parent class.
 */
package com.quatetro.openhr.exception;

public class UnknownDataSectionException extends DataSectionException
{
	private static final long serialVersionUID = 831727333235735275L;

	public UnknownDataSectionException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public UnknownDataSectionException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public UnknownDataSectionException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public UnknownDataSectionException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
