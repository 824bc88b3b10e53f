package com.quatetro.openhr.exception;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Exception thrown when the given virtual session identifier is invalid
 * 
 */
public class InvalidVirtualSessionException extends HRRuntimeException
{
	private static final long serialVersionUID = 832288555365273971L;
	private final String virtualSessionId;

	/**
	 * Construct a new exception for the given virtual session
	 * 
	 * @param virtualSessionId the invalid virtual session identifier
	 */
	public InvalidVirtualSessionException(String virtualSessionId)
	{
		// Builds the default message from the identifier; a blank identifier still fails
		// validation in the delegated constructor.
		this(virtualSessionId, "The given virtual session ID <" + virtualSessionId + "> is invalid");
	}

	/**
	 * Construct a new exception for the given virtual session
	 * 
	 * @param virtualSessionId the invalid virtual session identifier
	 * @param message the message
	 */
	protected InvalidVirtualSessionException(String virtualSessionId, String message)
	{
		super(message);
		// Rejects a null, empty or whitespace-only identifier with IllegalArgumentException, so
		// getVirtualSessionId never returns a blank value.
		Validate.isTrue(!StringUtils.isBlank(virtualSessionId), "The given virtual session ID <" + virtualSessionId
				+ "> is blank");
		this.virtualSessionId = virtualSessionId;
	}

	/**
	 * @return the invalid virtual session identifier
	 */
	public String getVirtualSessionId()
	{
		return virtualSessionId;
	}
}
