package com.quatetro.openhr.exception;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.msg.HRResultSystemError;

import java.io.Reader;

/**
 * Exception thrown when an expected proBHR RESULTS was not succesfully received.
 */
public class HRResultSYSTEMERRORException extends HRRuntimeException
{
	private static final long serialVersionUID = 7428310654194128340L;

	/**
	 * The result.
	 */
	private HRResultSystemError result;

	/**
	 * The indicator checking if the exception is fatal or not (see {@link #checkFatal()} for details).
	 */
	private boolean fatal;

	/**
	 * Constructor.
	 * 
	 * @param aResult the proBHR result.
	 */
	public HRResultSYSTEMERRORException(HRResultSystemError aResult)
	{
		result = aResult;
		checkFatal();
	}

	/**
	 * Builds the result by parsing the given reader; if reading fails, the error is only logged
	 * and the exception keeps an empty result and a non-fatal flag.
	 */
	public HRResultSYSTEMERRORException(Reader err)
	{
		result = new HRResultSystemError();
		try
		{
			result.read(err, null);
			// Runs after the read so the fatal flag reflects the parsed codes, not the empty
			// initial ones.
			checkFatal();
		}
		catch (Exception e)
		{
			OPHRCLogger.main.error("3088", e, new Object[0]);
		}
	}

	/**
	 * Get the proBHR error.
	 * 
	 * @return the result.
	 */
	public HRResultSystemError getResult()
	{
		return result;
	}

	/**
	 * Get the fatal indicator of the exception
	 * 
	 * @return <code>true</code> in case of fatal error, <code>false</code> instead.
	 */
	public boolean isFatalError()
	{
		return fatal;
	}

	/**
	 * Check if the exception is fatal.<br>
	 * The error is fatal when it matches the following description :<br>
	 * - The CDFONC code is 'IN'<br>
	 * - The CDSFCT code is 'IT'<br>
	 * - The CDPROG code is 'BHR'
	 */
	private void checkFatal()
	{
		// All three codes must match exactly and case-sensitively; a null code counts as no match
		// rather than raising an error.
		if ((this.result.cdfonc != null && this.result.cdfonc.equals("IN"))
				&& (this.result.cdsfct != null && this.result.cdsfct.equals("IT"))
				&& (this.result.cdprog != null && this.result.cdprog.equals("BHR")))
		{
			this.fatal = true;
		}
		else
		{
			this.fatal = false;
		}
	}

	@Override
	public String getMessage()
	{
		String sMessage = "QuateTro system error";

		// Both constructors leave result set, so the details are appended whenever a result was
		// given; null fields print as "null".
		if (result != null)
		{
			// The label CDSFTC is written here for the cdsfct field.
			sMessage += new StringBuffer(128).append(" [TYERRE='").append(result.tyerre).append("',TYORDR='")
					.append(result.tyordr).append("',CDPROG='").append(result.cdprog).append("',CDFONC='")
					.append(result.cdfonc).append("',CDSFTC='").append(result.cdsfct).append("',ZOERR1='")
					.append(result.zoerr1).append("',ZOERR2='").append(result.zoerr2).append("',ZOERR3='")
					.append(result.zoerr3).append("',ZOERR4='").append(result.zoerr4).append("',ZOERR5='")
					.append(result.zoerr5).append("',MSG='").append(result.msg).append("']").toString();
		}

		return sMessage;
	}
}
