/*
 * Unchecked exception that TAssert throws; without a message it reads "Assert failed".
 */
package com.quatetro.util;

public class TAssertException extends IllegalStateException
{
	private static final long serialVersionUID = -152151258028988769L;

	public TAssertException()
	{
		super("Assert failed");
	}

	public TAssertException(String message)
	{
		super(message);
	}
}
