/*
 * Extends the dictionary generation error with data details: the process name, the expected size,
 * format and decimals, and the error origin. getDescription renders all of these, together with
 * the inherited element fields, as one indented text report.
 */
package com.quatetro.openhr.exception;

import com.quatetro.util.TString;

public class DataDictionaryException extends DictionaryGenerationException 
{
	private static final long serialVersionUID = -6187346349801243765L;
	
	/**
	 * Labels that exceptionOrigin can hold; getDescription prints exceptionOrigin as stored,
	 * whatever its value.
	 */
	public static final String TYPE_MESSAGE_DATA_REQUEST	  = "Request Data Exception";
	public static final String TYPE_MESSAGE_DATA_UPDATE 	  = "Update Data Exception";
	public static final String TYPE_MESSAGE_USER_ERROR		  = "User Error Exception";
	public static final String TYPE_MESSAGE_MESSAGE_TO_CLIENT = "MTC Exception";
	
	/**
	 * Public fields are set directly by the code that throws; unset object fields print as null in
	 * the report, while entitySize and entityDecimal print 0.
	 */
	public String processName;
	public int entitySize = 0;
	public String entityFormat;
	public int entityDecimal;
	public String exceptionOrigin;
	
	public DataDictionaryException()
	{
		super();
	}

	public DataDictionaryException(String message) 
	{
		super(message);
	}

	public DataDictionaryException(Throwable cause) 
	{
		super(cause);
	}

	public DataDictionaryException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	@Override
	public String getDescription()
	{
		// Builds the report one entry per line: the cause and heading at indent 0, then origin and
		// process at level 1, element details at level 2, each read block in angle brackets, and
		// finally the list of entities read.
		StringBuffer buffer = new StringBuffer();
		TString.appendIndent(buffer, "Data Dictionary Exception. Cause :  ", 0).append(getMessage());
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Error Description:  ", 0);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Error Type = ", 1).append(exceptionOrigin);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Invalid Process = ", 1).append(processName);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Invalid Element type = ", 1).append(elementType);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Invalid Element Name = ", 2).append(elementName);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Expected Element Size = ", 2).append(entitySize);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Expected Element Format = ", 2).append(entityFormat);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Expected Element decimal = ", 2).append(entityDecimal);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Invalid Previous Element Name = ", 2).append(previousElementName);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Invalid Parent Element Name = ", 2).append(parentElementName);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Invalid Previous Parent Element Name = ", 2).append(previousParentElementName);
		TString.appendLine(buffer);
		TString.appendIndent(buffer, "Message blocks = ", 1);
		TString.appendLine(buffer);
		// The null test comes before length, so a missing readBlocks array is skipped; blocks
		// {"A","B"} add the two lines <A> and <B>.
		for (int i = 0; readBlocks != null && i < readBlocks.length; i++)
		{
			TString.appendIndent(buffer, "<", 2).append(readBlocks[i]).append(">");
			TString.appendLine(buffer);
		}
		TString.appendIndent(buffer, "Valid entities read = ", 1).append(elementsReadList);
		TString.appendLine(buffer);
		
		return buffer.toString();
	}
}
