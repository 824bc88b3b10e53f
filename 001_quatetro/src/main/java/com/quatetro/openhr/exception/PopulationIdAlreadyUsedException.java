package com.quatetro.openhr.exception;

/**
 * Thrown if the population identifier is already used in the current session.
 */
public class PopulationIdAlreadyUsedException extends PopulationException
{
	private static final long serialVersionUID = 5973610788877929856L;
	private String populationId;

	/**
	 * Construct thew exception for the given population identifier
	 * 
	 * @param populationId the already used identifier
	 */
	public PopulationIdAlreadyUsedException(String populationId)
	{
		// Leaves the message null; the identifier is reachable only through getPopulationId.
		this.populationId = populationId;
	}

	/**
	 * Same as above, but also carries a message that the caller supplies.
	 */
	public PopulationIdAlreadyUsedException(String msg, String populationId)
	{
		super(msg);
		this.populationId = populationId;
	}

	/**
	 * @return the already used identifier
	 */
	public String getPopulationId()
	{
		return populationId;
	}

}
