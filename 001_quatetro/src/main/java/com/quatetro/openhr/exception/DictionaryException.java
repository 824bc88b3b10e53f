package com.quatetro.openhr.exception;

/**
 * Unchecked base class of the data dictionary exceptions (data structures, data sections, items,
 * directories and dictionary generation).
 */
public class DictionaryException extends HRRuntimeException
{
	/**
	 * Keep this value stable so serialized instances stay readable.
	 */
	private static final long serialVersionUID = -2329771306624085128L;

	/**
	 * Unchecked, so dictionary code can throw it without a throws clause.
	 */
	public DictionaryException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public DictionaryException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public DictionaryException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public DictionaryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
