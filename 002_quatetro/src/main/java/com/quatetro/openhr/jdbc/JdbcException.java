package com.quatetro.openhr.jdbc;

/**
 * Raised when the JDBC configuration cannot be resolved or a data source cannot be built.
 */
public class JdbcException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used when there is no underlying exception to chain.
	 */
	public JdbcException(String message)
	{
		super(message);
	}

	public JdbcException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
