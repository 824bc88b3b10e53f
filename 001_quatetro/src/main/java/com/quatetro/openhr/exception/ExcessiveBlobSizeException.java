/*
 * A MessageException that can also carry a file name; no constructor sets it, so it stays null
 * until setFileName is called after construction.
 */
package com.quatetro.openhr.exception;

public class ExcessiveBlobSizeException extends MessageException 
{
	private static final long serialVersionUID = 1478794192737686867L;
	private String fileName;
	
	public ExcessiveBlobSizeException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public ExcessiveBlobSizeException(String message) 
	{
		super(message);
	}

	public ExcessiveBlobSizeException(Throwable cause) 
	{
		super(cause);
	}

	public ExcessiveBlobSizeException() 
	{
		super();
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
