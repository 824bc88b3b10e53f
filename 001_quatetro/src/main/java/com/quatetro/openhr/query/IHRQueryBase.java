package com.quatetro.openhr.query;

/** 
 * Interface of objects which can be run in report creation service.
 */

public interface IHRQueryBase {
	
	/**
	 * Get the parameters count.
	 * @return the parameters count.
	 **/
    public int getParametersCount();
    
	/**
	 * Get a parameter from a zero-based index.
	 * @param index The zero-based index of parameter to get 
	 * @return the parameter.
	 * @throws <code>IndexOutOfBoundsException</code>
	 **/
    public HRQParameter getParameter(int index) throws IndexOutOfBoundsException;
    
	/**
	 * Get a parameter from its name.
	 * @param name The name of the parameter to retrieve.
	 * @return the parameter or null.
	 **/

	public HRQParameter getParameterFromName(String name);
}
