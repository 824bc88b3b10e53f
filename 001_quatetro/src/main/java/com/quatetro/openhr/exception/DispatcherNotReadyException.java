/*
 * A SessionConnectionException subtype with no state of its own; its four constructors pass the
 * message and cause straight to the superclass.
 */
package com.quatetro.openhr.exception;

public class DispatcherNotReadyException extends SessionConnectionException 
{
	private static final long serialVersionUID = -1768406687332442391L;
	
	public DispatcherNotReadyException()
	{
		super();
	}
	
	public DispatcherNotReadyException(String message) 
	{
		super(message);
	}

	public DispatcherNotReadyException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public DispatcherNotReadyException(Throwable cause) 
	{
		super(cause);
	}
}
