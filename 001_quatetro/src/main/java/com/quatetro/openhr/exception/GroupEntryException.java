package com.quatetro.openhr.exception;

import java.util.Vector;

/**
 * Exception raised when a problem occurs in the group management
 */
public class GroupEntryException extends HRException 
{
	private static final long serialVersionUID = 2646623230317995694L;
	
	/** Error type concerning Group Entry */
	public static final int ERROR_NUDOSS_DOUBLES = 0;
	/**
	 * Error types run from 0 to 1; isErrorOfType rejects any other value.
	 */
	public static final int ERROR_NUDOSS_SOLVE   = 1;
	
	private Vector<Integer> errorNudosses;
	/**
	 * Left at 0, the value of ERROR_NUDOSS_DOUBLES, by the constructors that take no type.
	 */
	private int errorType;
	
	/**
	 * Constructor
	 */
	public GroupEntryException()
	{
	}
	
	/**
	 * Constructor with a custom error String
	 * @param message The custom error String
	 */
	public GroupEntryException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructor with the type of the problem and related dossiers
	 * @param errorType The type of the error
	 * @param nudosses The related nudosses (dossiers)
	 */
	public GroupEntryException(int errorType, Vector<Integer> nudosses)
	{
		super();
		this.errorType = errorType;
		this.errorNudosses = nudosses;
	}
	
	/**
	 * Return the error nudosses
	 * @return Vector of Integer
	 */
	public Vector<Integer> getErrorNudosses()
	{
		return errorNudosses;
	}
	
	/**
	 * Return the current error type
	 * @return the error type
	 */
	public int getErrorType()
	{
		return errorType;
	}
	
	/**
	 * Return if current error is of given Type (using Constants)
	 * @param errorType the given errorType
	 * @return true if errortype is the current error type
	 * @throws IllegalArgumentException if errorType is not a valid error type
	 */
	public boolean isErrorOfType(int errorType) throws IllegalArgumentException
	{
		// Range check against the two constants; adding a type means widening this bound.
		if (errorType < ERROR_NUDOSS_DOUBLES || errorType > ERROR_NUDOSS_SOLVE)
			throw new IllegalArgumentException("The given error type is invalid. Expected values are [" + ERROR_NUDOSS_DOUBLES + "," + ERROR_NUDOSS_SOLVE + "]");
		
		return (this.errorType == errorType);
	}
	
}
