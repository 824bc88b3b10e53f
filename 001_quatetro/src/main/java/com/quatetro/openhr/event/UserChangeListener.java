package com.quatetro.openhr.event;

import java.util.EventListener;

/**
 * This class represents an listener which listens for {@link UserChangeEvent}.
 */
public interface UserChangeListener extends EventListener
{
	/**
	 * Called when a user is changing it's state.
	 * @param evt A {@link UserChangeEvent} that represents the occurred event.
	 */
	public void userStateChanged(UserChangeEvent evt);
	
	/**
	 * Called when the user's language changes; every implementation must provide it along with
	 * userStateChanged.
	 */
	public void userLanguageChanged(UserChangeEvent evt);
}
