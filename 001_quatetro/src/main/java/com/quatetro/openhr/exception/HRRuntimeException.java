package com.quatetro.openhr.exception;

/**
 * Tag Hanger For All HRCICS Unchecked Exceptions
 *
 */
public class HRRuntimeException extends RuntimeException
{

	private static final long serialVersionUID = 740434603114242629L;

	/**
	 * Default constructor
	 */
	public HRRuntimeException()
	{
		// Base of the unchecked exceptions in this package; callers are not forced to catch or
		// declare these exceptions.
		super();
	}

	/**
	 * Construct is based on message
	 * 
	 * @param message
	 */
	public HRRuntimeException(String message)
	{
		super(message);
	}

	/**
	 * Construct based on another exception
	 * 
	 * @param e
	 */
	public HRRuntimeException(Throwable e)
	{
		super(e);
	}

	/**
	 * Construct using both message and exception
	 * 
	 * @param message
	 * @param cause
	 */
	public HRRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
