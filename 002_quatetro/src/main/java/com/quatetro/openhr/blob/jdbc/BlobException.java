package com.quatetro.openhr.blob.jdbc;

/**
 * Raised when a BLOB cannot be read from the database or from the local cache.
 */
public class BlobException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause so the underlying failure stays in the stack trace.
	 */
	public BlobException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
