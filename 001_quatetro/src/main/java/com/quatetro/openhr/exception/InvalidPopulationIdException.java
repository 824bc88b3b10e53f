package com.quatetro.openhr.exception;

/**
 * Thrown if the given population identifier is unknown in the current session
 */
public class InvalidPopulationIdException extends PopulationException
{
	private static final long serialVersionUID = -1618535902178275389L;
	private String populationId;

	/**
	 * Construct a new exception for the given population identifier
	 *
	 * @param populationId the unknown population identifier
	 */
	public InvalidPopulationIdException(String populationId)
	{
		// Leaves the message null; the identifier is reachable only through getPopulationId.
		this.populationId = populationId;
	}

	/**
	 * Same as above, but also carries a message that the caller supplies.
	 */
	public InvalidPopulationIdException(String msg, String populationId)
	{
		super(msg);
		this.populationId = populationId;
	}

	/**
	 * @return the unknown population identifier
	 */
	public String getPopulationId()
	{
		return populationId;
	}
}
