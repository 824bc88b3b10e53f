package com.quatetro.openhr.exception;

import java.io.IOException;

/**
 * Exception thrown when a message can't be written or a result can't be read; an IOException, so
 * the senders report it with the socket errors.
 */
public class MessageException extends IOException
{
	/**
	 * Keep this value stable so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 2707314352215764178L;

	/**
	 * Any catch of IOException also catches this exception and its subclasses, such as
	 * ResultException.
	 */
	public MessageException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public MessageException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public MessageException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public MessageException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
