package com.quatetro.dbnav;

/**
 * Interface for populate data in dbnav-data.
 * 
 */

public interface IPopulateData {

	/**
	 * Direction for reading next navigator.
	 */
	public final static int DIRECTION_NEXT = 1;

	/**
	 * Direction for reading previous navigator.
	 */
	public final static int DIRECTION_PREVIOUS = -1;

	/**
	 * Populate data into corresponding cursor.
	 * 
	 * @param cursor
	 *            The cursor for populating.
	 * @return {@code true} if the data is populated.
	 */
	boolean populate(TDBNavCursor cursor);

}
