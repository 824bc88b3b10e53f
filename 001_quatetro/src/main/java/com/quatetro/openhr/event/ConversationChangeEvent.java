package com.quatetro.openhr.event;

import java.util.EventObject;

/**
* This class represent an event that occur when a conversation is changing its state.
*/
public class ConversationChangeEvent extends EventObject
{
	/**
	 * Bumping this value makes instances written by the older class unreadable when they are
	 * deserialized.
	 */
	private static final long serialVersionUID = -1756183534629316294L;

	/**
	 * Constructor.
	 * @param source The source of the event.
	 */
	public ConversationChangeEvent(Object source)
    {
        super(source);
    }
}
