package com.quatetro.openhr.exception;

/**
 * Exception thrown when the given result class (for iterator or dynamic classes) is not a subtype of the expected
 * result type
 * 
 */
public class InvalidResultTypeException extends ResultException
{
	private static final long serialVersionUID = 4038363261303730630L;

	/**
	 * Result exception; each constructor passes its arguments unchanged to
	 * ResultException.
	 */
	public InvalidResultTypeException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public InvalidResultTypeException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public InvalidResultTypeException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public InvalidResultTypeException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
