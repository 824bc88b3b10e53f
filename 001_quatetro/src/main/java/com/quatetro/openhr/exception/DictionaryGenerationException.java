/*
 * Describes a dictionary generation failure through the element where it happened and its context:
 * type, name, previous and parent names, the raw blocks read and the entities read so far. The
 * code that throws fills the public fields directly, and getDescription turns them into a
 * multi-line indented report. DataDictionaryException overrides that report to add its own fields.
 */
package com.quatetro.openhr.exception;

import com.quatetro.util.TString;

public class DictionaryGenerationException extends DictionaryException 
{
	private static final long serialVersionUID = -5355013938449937841L;
	
	public String elementName;
	public String elementType;
	public String previousElementName;
	public String parentElementName;
	public String previousParentElementName;
	public String elementsReadList;
	/**
	 * May stay null; getDescription then prints no block lines.
	 */
	public String[] readBlocks;
	
	public String getDescription()
	{
		// Each entry is followed by TString.appendLine, so every field gets its own line; fields
		// left unset print as null.
		StringBuffer bufEntities = new StringBuffer();
		
		TString.appendIndent(bufEntities, "Generation Dictionary Exception. Cause :  ", 0).append(getMessage());
		TString.appendLine(bufEntities);
		TString.appendIndent(bufEntities, "Error Description:  ", 0);
		TString.appendLine(bufEntities);
		TString.appendIndent(bufEntities, "Invalid Element type = ", 1).append(elementType);
		TString.appendLine(bufEntities);
		TString.appendIndent(bufEntities, "Invalid Element Name = ", 2).append(elementName);
		TString.appendLine(bufEntities);
		TString.appendIndent(bufEntities, "Invalid Previous Element Name = ", 2).append(previousElementName);
		TString.appendLine(bufEntities);
		TString.appendIndent(bufEntities, "Invalid Parent Element Name = ", 2).append(parentElementName);
		TString.appendLine(bufEntities);
		TString.appendIndent(bufEntities, "Invalid Previous Parent Element Name = ", 2).append(previousParentElementName);
		TString.appendLine(bufEntities);
		TString.appendIndent(bufEntities, "Message blocks : ", 1);
		TString.appendLine(bufEntities);
		// The null check runs before the length check, so a null array ends the loop at once
		// instead of failing.
		for (int i = 0; readBlocks != null && i < readBlocks.length; i++)
		{
			TString.appendIndent(bufEntities, "<", 2).append(readBlocks[i]).append(">");
			TString.appendLine(bufEntities);
		}
		TString.appendIndent(bufEntities, "Valid Entities read = ", 1).append(elementsReadList);
		TString.appendLine(bufEntities);
		
		return bufEntities.toString();
	}
	
	public DictionaryGenerationException()
	{
		super();
	}

	public DictionaryGenerationException(String message) 
	{
		super(message);
	}

	public DictionaryGenerationException(Throwable cause) 
	{
		super(cause);
	}

	public DictionaryGenerationException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public String getElementName() 
	{
		return elementName;
	}

	public String getElementsReadList() 
	{
		return elementsReadList;
	}

	
	public String getElementType() 
	{
		return elementType;
	}

	public String getParentElementName() 
	{
		return parentElementName;
	}

	public String getPreviousElementName() 
	{
		return previousElementName;
	}
	
	public String getPreviousParentElementName()
	{
		return previousParentElementName;
	}
}
