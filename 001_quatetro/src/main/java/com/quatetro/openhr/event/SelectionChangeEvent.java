package com.quatetro.openhr.event;

import java.util.EventObject;

/**
* This class represent an event that occur when the selection of a {@link com.quatetro.datasource.TRecordManager} is changing.
*/
public class SelectionChangeEvent extends EventObject
{
	/**
	 * Bumping this value makes instances written by the older class unreadable when they are
	 * deserialized.
	 */
	private static final long serialVersionUID = 4715903755484454512L;

	/**
	 * Constructor.
	 * @param source The source of the event.
	 */
	public SelectionChangeEvent(Object source)
    {
        super(source);
    }
}
