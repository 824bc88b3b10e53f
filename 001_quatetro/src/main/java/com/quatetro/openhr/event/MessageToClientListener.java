/*
 * Receives MessageToClientEvent notifications through its single callback, onMessageToClient.
 */
package com.quatetro.openhr.event;

import java.util.EventListener;

public interface MessageToClientListener extends EventListener
{
	public void onMessageToClient(MessageToClientEvent evt);
}
