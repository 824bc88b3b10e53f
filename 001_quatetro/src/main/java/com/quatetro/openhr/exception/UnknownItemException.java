package com.quatetro.openhr.exception;

/**
 * Thrown when a named item doesn't exist in its data section; each constructor passes its arguments
 * unchanged to DictionaryException.
 */
public class UnknownItemException extends DictionaryException
{
	/**
	 * Keep this value stable so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 5313207448815283370L;

	/**
	 * Unchecked through DictionaryException, so looking up an item needs no throws clause.
	 */
	public UnknownItemException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public UnknownItemException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public UnknownItemException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public UnknownItemException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
