package com.quatetro.openhr.exception;

/**
 * This exception occurs when the required BHR fix is not available on the connected server.
 */
public class RequiredFixNotAvailableException extends HRException
{
	private static final long serialVersionUID = -3188679137322289771L;

	/**
	 * Name of the missing fix
	 */
	private String m_sFixName;

	/**
	 * Constructor
	 * 
	 * @param _sFixName name of the missing fix.
	 */
	public RequiredFixNotAvailableException(String _sFixName)
	{
		// No message is passed to the parent, so getMessage does not include the fix name; use
		// getFixName.
		m_sFixName = _sFixName;
	}

	/**
	 * Returns the name of the missing fix.
	 * 
	 * @return name of the missing fix.
	 */
	public String getFixName()
	{
		return m_sFixName;
	}
}
