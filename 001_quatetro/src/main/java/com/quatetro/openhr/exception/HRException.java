/*
 * Checked base exception that directly extends Exception; its four constructors forward an
 * optional message and cause unchanged.
 */
package com.quatetro.openhr.exception;

public class HRException extends Exception 
{
	private static final long serialVersionUID = -1935874968523777970L;
	
	public HRException()
	{
		
	}
	
	public HRException(String message) 
	{
		super(message);
	}

	public HRException(Throwable cause) 
	{
		super(cause);
	}

	public HRException(String message, Throwable cause) 
	{
		super(message, cause);
	}
}
