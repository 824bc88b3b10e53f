/*
 * Checked exception that ContentType's parsing constructors throw when a base type lacks a slash
 * or a parameter is malformed; its constructors only pass their arguments to Exception.
 */
package com.quatetro.io;

public class ContentTypeFormatException extends Exception
{
	private static final long serialVersionUID = 4214809542045238293L;
	
	public ContentTypeFormatException()
	{
		super();
	}
	
	public ContentTypeFormatException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public ContentTypeFormatException(String message)
	{
		super(message);
	}
	
	public ContentTypeFormatException(Throwable cause)
	{
		super(cause);
	}
}
