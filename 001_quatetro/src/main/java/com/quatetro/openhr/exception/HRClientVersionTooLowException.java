/*
 * A SessionConnectionException raised when the client version is below the required minimum; the
 * message is built from the minimum and current versions, and all three version strings are kept
 * for callers.
 */
package com.quatetro.openhr.exception;

public class HRClientVersionTooLowException extends SessionConnectionException 
{
	private static final long serialVersionUID = 3865230527882648550L;
	
	private String m_sServerVersion;
	private String m_sCurrentClientVersion;
	private String m_sMinimumClientVersion;
	
	public HRClientVersionTooLowException(String _sServerVersion,
										String _sCurrentClientVersion,
										String _sMinimumClientVersion)
	{
		// The server version is stored but left out of the message; minimum 3.1 and current 3.0
		// give text ending in (current version is 3.0 ).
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
