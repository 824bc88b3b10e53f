package com.quatetro.openhr.msg;

/**
 * Result from an OpenHR dispatcher service
 * 
 * 
 */
public abstract class AbstractDispatcherResult extends HRResult {

	private static final long serialVersionUID = 1L;

	@Override
	public final MessageDescription getMessageDescription() {
		return MessageDescription.R_DISPATCHER;
	}

	/**
	 * Get the OpenHR dispatcher service name that return the result
	 */
	protected abstract String getDispatcherServiceName();

	@Override
	public String resume() {
		// Appends the service name so results from different dispatcher services can be told apart
		// in logs.
		return super.resume() + " (" + getDispatcherServiceName() + ")";
	}
}
