/*
 * Reports a failed authentication and can carry a list of Authentication.Error entries, which
 * hasError tests and getErrorMessage joins into one text.
 */
package com.quatetro.openhr.exception;

import com.quatetro.openhr.security.Authentication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This exception is thrown when user authentication fails.
 * Contains a list of {@link Authentication.Error} that describes the nature of problem in details.
 *
 */
public class AuthenticationException extends SecurityException 
{
	/**
	 * Starts as an empty list, so hasError is false until errors are set; setErrors may also put
	 * null here, which hasError treats as no error.
	 */
	private List<Authentication.Error> errors = new ArrayList<Authentication.Error>();

	private static final long serialVersionUID = 9060095776493231233L;
	
	public AuthenticationException() {}

	
	public AuthenticationException(String message) 
	{
		super(message);
	}


	public AuthenticationException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public List<Authentication.Error> getErrors() {
		return errors;
	}


	public void setErrors(List<Authentication.Error> errors) {
		this.errors = errors;
	}
	
	public boolean hasError()
	{
		return (errors != null && !errors.isEmpty());
	}
	
	/**
	 * Puts the platform line separator between messages and none after the last; errors A and B
	 * give A, separator, B, and no errors give an empty string.
	 */
	public String getErrorMessage()
	{
		StringBuffer sbMessage = new StringBuffer(512);
		if (hasError())
		{
			boolean bFirst = true;
			Iterator<Authentication.Error> iErrors = errors.iterator();
			while (iErrors.hasNext())
			{
				Authentication.Error curError = iErrors.next();
				
				if (!bFirst)
				{
					sbMessage.append(System.getProperty("line.separator"));
				}
				sbMessage.append(curError.getMessage());
				
				bFirst = false;
			}
		}
		
		return sbMessage.toString();
	}

}
