package com.quatetro.openhr.message.parser.callback.impl;

import com.quatetro.openhr.message.parser.callback.ICallback;

/**
 * {@link ICallback} implementation telling whether error grouping is enabled for a process.
 *
 */
public class ErrorGroupEnabledCallback implements ICallback {

	private String process;
	/**
	 * Defaults to false: a handler that never calls setEnabled reports no error grouping.
	 */
	private boolean enabled = false;

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
