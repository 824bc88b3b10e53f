package com.quatetro.openhr.event;

import java.util.EventObject;

/**
 * This class represents an event which occurs when a user is changing its state.
 */
public class UserChangeEvent extends EventObject
{
	/**
	 * Bumping this value makes instances written by the older class unreadable when they are
	 * deserialized.
	 */
	private static final long serialVersionUID = -2113053788707007701L;

	/**
	 * Constructor.
	 * @param source The source of the event.
	 */
	public UserChangeEvent(Object source)
    {
        super(source);
    }
}
