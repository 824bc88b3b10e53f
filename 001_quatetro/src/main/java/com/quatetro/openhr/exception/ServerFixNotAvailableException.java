package com.quatetro.openhr.exception;

/**
 * This exception occurs when a required BHR server fix is not available on the connected server.
 */
public class ServerFixNotAvailableException extends SessionConnectionException
{
	private static final long serialVersionUID = 5511195004216768050L;

	/**
	 * Name of the missing fix
	 */
	private String m_sFixName;

	/**
	 * Constructor
	 * 
	 * @param _sFixName name of the missing fix.
	 */
	public ServerFixNotAvailableException(String _sFixName)
	{
		// Puts the fix name into the message, so a null name is shown as 'null'.
		super("The server fix '" + _sFixName + "' is not available");
		m_sFixName = _sFixName;
	}

	/**
	 * Returns the name of the missing fix.
	 * 
	 * @return name of the missing fix.
	 */
	public String getServerFixName()
	{
		return m_sFixName;
	}
}
