/*
 * Carries an array of HRResult.MessageToClient entries to listeners; the constructor keeps the
 * array reference as given and the getter returns that same reference.
 */
package com.quatetro.openhr.event;

import com.quatetro.openhr.msg.HRResult;

import java.util.EventObject;

public class MessageToClientEvent extends EventObject
{
	private static final long serialVersionUID = 7919459932401494039L;
	
	private HRResult.MessageToClient[] messagesToClient;
	
	public MessageToClientEvent(Object source, HRResult.MessageToClient[] messagesToClient)
	{
        super(source);
        this.messagesToClient = messagesToClient;	
	}
	
	public HRResult.MessageToClient[] getMessagesToClient()
	{
		return this.messagesToClient;
	}
}
