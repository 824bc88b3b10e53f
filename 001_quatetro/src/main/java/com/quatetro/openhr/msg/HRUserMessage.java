package com.quatetro.openhr.msg;

/**
 * Abstract base class for user messages.
 */
public abstract class HRUserMessage extends HRMessage {
	/**
	 * Declares no members of its own.
	 */
	private static final long serialVersionUID = 1L;
}
