package com.quatetro.openhr.msg;

/**
 * Message that will be dispatched to an OpenHR dispatcher service
 * 
 * 
 */
public abstract class AbstractDispatcherMessage extends HRAnonymousMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public String resume() {
		// For example a service name of *PING gives the base resume followed by " (*PING)".
		return super.resume() + " (" + getDispatcherServiceName() + ")";
	}

	@Override
	public final MessageDescription getMessageDescription() {
		return MessageDescription.S_DISPATCHER;
	}

	protected abstract String getDispatcherServiceName();

}
