package com.quatetro.openhr.query.web;

/**
 * Unchecked: raised when the HTTP query service of a function cannot be reached.
 */
public class TPQueryWebConnectionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; the cause keeps the underlying failure.
	 */
	public TPQueryWebConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
