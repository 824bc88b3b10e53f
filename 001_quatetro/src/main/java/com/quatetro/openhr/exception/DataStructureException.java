/*
 * A DictionaryException subtype for data structure errors, with no fields of its own; its four
 * constructors forward message and cause unchanged.
 */
package com.quatetro.openhr.exception;

public class DataStructureException extends DictionaryException 
{
	private static final long serialVersionUID = -3263921639408848125L;

	public DataStructureException() 
	{
		super();
	}

	public DataStructureException(String message) 
	{
		super(message);
	}

	public DataStructureException(Throwable cause) 
	{
		super(cause);
	}

	public DataStructureException(String message, Throwable cause) 
	{
		super(message, cause);
	}
}
