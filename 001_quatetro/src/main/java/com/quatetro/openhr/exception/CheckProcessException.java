/*
 * Adds to HRException the name of the check process that failed, stored next to the message and
 * optional cause and returned by getProcessName.
 */
package com.quatetro.openhr.exception;

/**
 * Exception thrown when an error occurs while running a check process.
 */
public class CheckProcessException extends HRException
{
	private static final long serialVersionUID = -823519671695553245L;
	
	/**
	 * Stored as given; a null name is accepted.
	 */
	private String m_sProcessName;

	public CheckProcessException(String _sProcessName, String _sMsg)
	{
		super(_sMsg);
		
		m_sProcessName = _sProcessName;
	}
	
	public CheckProcessException(String _sProcessName,
								 String _sMsg, 
							  	 Throwable _thCause)
	{
		super(_sMsg, _thCause);
		
		m_sProcessName = _sProcessName;
	}
	
	public String getProcessName()
	{
		return m_sProcessName;
	}
}
