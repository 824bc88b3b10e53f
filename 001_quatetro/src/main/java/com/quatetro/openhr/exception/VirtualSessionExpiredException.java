package com.quatetro.openhr.exception;

/**
 * Exception thrown if the given virtual session identifier represents a valid virtual identifier but the virtual
 * session expired.
 * 
 */
public class VirtualSessionExpiredException extends InvalidVirtualSessionException
{
	private static final long serialVersionUID = 3075222030155031321L;

	/**
	 * Construct a new exception for the given virtual session
	 * 
	 * @param virtualSessionId the EXPIRED virtual session identifier
	 */
	public VirtualSessionExpiredException(String virtualSessionId)
	{
		// Reuses the parent's blank check, so an expired identifier must still be non-blank.
		super(virtualSessionId, "The virtual session <" + virtualSessionId + "> expired");
	}

}
