/*
 * Signals that a client version is below the required minimum, building its message from the
 * minimum and current versions and keeping all three version strings for callers.
 */
package com.quatetro.openhr.exception;

public class ClientVersionTooLowException extends HRException 
{
	private static final long serialVersionUID = 7561240759091112264L;
	
	private String m_sServerVersion;
	private String m_sCurrentClientVersion;
	private String m_sMinimumClientVersion;
	
	public ClientVersionTooLowException(String _sServerVersion,
										String _sCurrentClientVersion,
										String _sMinimumClientVersion)
	{
		// The server version is stored but left out of the message; minimum 5.2 and current 5.0
		// give a message ending in (current version is 5.0 ).
		super("The client's version must be higher or equals to " + _sMinimumClientVersion + " (current version is " + _sCurrentClientVersion + " )");
		m_sServerVersion = _sServerVersion;
		m_sCurrentClientVersion = _sCurrentClientVersion;
		m_sMinimumClientVersion = _sMinimumClientVersion;
	}
	
	public String getServerVersion()
	{
		return m_sServerVersion;
	}
	
	public String getCurrentClientVersion()
	{
		return m_sCurrentClientVersion;
	}
	
	public String getMinimumClientVersion()
	{
		return m_sMinimumClientVersion;
	}
}
