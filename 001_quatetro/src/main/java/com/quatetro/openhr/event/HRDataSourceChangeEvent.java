package com.quatetro.openhr.event;

import java.util.EventObject;

/**
 * This class represent an event that occur when a data source is changing its state.
 */
public class HRDataSourceChangeEvent extends EventObject
{
	/**
	 * Bumping this value makes instances written by the older class unreadable when they are
	 * deserialized.
	 */
	private static final long serialVersionUID = -7373431269234378844L;
	
	/**
	 * Constructor.
	 * @param source The source of the event.
	 */
	public HRDataSourceChangeEvent(Object source)
    {
        super(source);
    }
}
