package com.quatetro.openhr.exception;

/**
 * Checked base class of the errors returned when a population is stored on the server.
 */
public class PopulationException extends HRException
{
	private static final long serialVersionUID = -6752036154290317318L;

	/**
	 * Checked: code that stores a population must catch or declare it.
	 */
	public PopulationException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public PopulationException(String message)
	{
		super(message);
	}

}
