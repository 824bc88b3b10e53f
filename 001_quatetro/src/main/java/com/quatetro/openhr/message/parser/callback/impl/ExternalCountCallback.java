/*
 * Callback carrying a process string and an extended flag between caller and handler, each read
 * and written through its own unchecked getter and setter.
 */
package com.quatetro.openhr.message.parser.callback.impl;

import com.quatetro.openhr.message.parser.callback.ICallback;

/**
 * {@link ICallback} implementation carrying the process of an external count.
 *
 */
public class ExternalCountCallback implements ICallback {

	private String process;
	/**
	 * Starts true until setExtended(false) is called.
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
