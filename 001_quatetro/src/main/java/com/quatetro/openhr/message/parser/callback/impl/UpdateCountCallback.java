/*
 * Callback holding a process string and an extended flag for an update count, exposed through
 * plain getters and setters without validation.
 */
package com.quatetro.openhr.message.parser.callback.impl;

import com.quatetro.openhr.message.parser.callback.ICallback;

/**
 * {@link ICallback} implementation carrying the process of an update count.
 *
 */
public class UpdateCountCallback implements ICallback {

	private String process;
	/**
	 * Begins as true; only setExtended changes it.
	 */
	private boolean extended = true;

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

}
