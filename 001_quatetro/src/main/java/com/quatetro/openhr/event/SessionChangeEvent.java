package com.quatetro.openhr.event;

import java.util.EventObject;

/**
* This class represents an events that occurs when a session is changing its state.
*/
public class SessionChangeEvent extends EventObject
{
	/**
	 * Bumping this value makes instances written by the older class unreadable when they are
	 * deserialized.
	 */
	private static final long serialVersionUID = -3503760212125581971L;

	public SessionChangeEvent(Object source)
    {
        super(source);
    }
}
