package com.quatetro.openhr.exception;

/**
 * An error occurred when executing a data section from
 * the Data Dictionary.
 *
 */
public class DataSectionException extends DictionaryException 
{
	private static final long serialVersionUID = -3474514637405252139L;
	
	/**
	 * Reports a failure while running a data section from the data dictionary.
	 */
	public DataSectionException() 
	{
		super();
	}

	public DataSectionException(String message) 
	{
		super(message);
	}

	public DataSectionException(Throwable cause) 
	{
		super(cause);
	}

	public DataSectionException(String message, Throwable cause) 
	{
		super(message, cause);
	}
}
