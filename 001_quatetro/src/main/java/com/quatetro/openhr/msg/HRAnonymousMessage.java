package com.quatetro.openhr.msg;

/**
 * Message that can be sent to OpenHR without being in the context of a user
 */
public abstract class HRAnonymousMessage extends HRMessage {
	/**
	 * Marker base class with no state of its own beyond HRMessage.
	 */
	private static final long serialVersionUID = 1L;
}
