package com.quatetro.openhr.event;

import java.util.EventListener;

/**
* This class represents a listener that listens to {@link SessionChangeEvent}.
*/
public interface SessionChangeListener extends EventListener
{
	/**
	 * Called when a session is changing its state.
	 * @param evt A {@link SessionChangeEvent} that represents the occurred event.
	 */
	public void sessionStateChanged(SessionChangeEvent evt);
}
