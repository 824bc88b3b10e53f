package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Represents a <code>R_DISPATCHER</code> answer with the dispatcher
 * <code>ARCHIVE_FILES</code>.
 */
public class HRResultArchiveFiles extends AbstractDispatcherResult
{
	// MEMBERS -----------------------------------------------------------------

	public static final String RETURN_CODE_SUCCESS = "00";

	/**
	 * The only code after which an error message follows on the stream.
	 */
	public static final String RETURN_CODE_ERROR = "99";
	
	private static final long serialVersionUID = 3201350590851260388L;

	private String returnCode;
	private String errorMessage;

	// METHODS -----------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRResult#doRead
	 */
	protected void doRead(HRMessage request) throws IOException
	{
		// Dispatcher services share the R_DISPATCHER code, so the code alone does not identify
		// this service.
		checkCode(MessageDescription.R_DISPATCHER.getCode());
		
		// Read the return code
		returnCode = getString(2);
		
		// Check that the return code is a known one
		if(!RETURN_CODE_ERROR.equals(returnCode)
			&& !RETURN_CODE_SUCCESS.equals(returnCode))
		{
			// Any code other than "00" or "99" aborts the read with an unchecked exception, which
			// read() logs and rethrows.
			throw new HRRuntimeException(
				"The server returned an unexpected return code <" + returnCode
				+ ">. Expected return codes are" 
				+ " [" + RETURN_CODE_SUCCESS + "," + RETURN_CODE_ERROR + "]");
		}
		
		// Read the error message if any
		if(RETURN_CODE_ERROR.equals(returnCode))
		{
			// 3-char length prefix, then the message. On success errorMessage stays null.
			errorMessage = getVariableString(3);
		}
	}

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRBaseMessage#getDescription
	 */
	public String getDescription()
	{
		StringBuffer buffer = 
			new StringBuffer(128).append(
				TString.addIndentLine(resume(), 0));

		buffer.append(
			TString.addIndentLine(
				"Return code = " +  quoteValue(returnCode), 1));

		// Mirrors doRead: the message exists only for the error code.
		if(RETURN_CODE_ERROR.equals(returnCode))
		{
			buffer.append(
				TString.addIndentLine(
					"Error message = " + quoteValue(errorMessage), 
					1));
		}
		
		return buffer.toString();
	}

	// PUBLIC METHODS ----------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.AbstractDispatcherResult
	 */
	protected String getDispatcherServiceName()
	{
		return "ARCHIVE_FILES";
	}
	
	/**
	 * @return Returns the returnCode.
	 */
	public String getReturnCode()
	{
		return this.returnCode;
	}
	
	/**
	 * @return <code>true</code> if the server returned a successful return code
	 */
	public boolean isSuccess()
	{
		return RETURN_CODE_SUCCESS.equals(this.returnCode);
	}

	/**
	 * @return <code>true</code> if the server returned an error return code
	 */
	public boolean isError()
	{
		return RETURN_CODE_ERROR.equals(this.returnCode);
	}

	/**
	 * @return Returns the errorMessage when {@link #isError} return
	 * <code>true</code>
	 */
	public String getErrorMessage()
	{
		return this.errorMessage;
	}
}
