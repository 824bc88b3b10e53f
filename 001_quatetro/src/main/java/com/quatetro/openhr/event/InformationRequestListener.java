package com.quatetro.openhr.event;

import java.util.EventListener;

/**
 * This class represents a listener which listens for {@link InformationRequestEvent}
 */
public interface InformationRequestListener extends EventListener
{
	/**
	 * Called when an event of type {@link InformationRequestEvent} occurs.
	 */
	public void onInformationRequest(InformationRequestEvent evt);
}
