/*
 * Asks the dispatcher for its current state. It has no parameters, so doWrite writes only the
 * S_DISPATCHER header, and doCreateResult supplies the HRResultGetDispatcherState for the reply.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * This message retrieves the OpenHR Dispatcher current state
 */
public class HRMsgGetDispatcherState extends AbstractDispatcherMessage {

	/**
	 * The serial UID
	 */
	private static final long serialVersionUID = -9175972580412769388L;

	public HRMsgGetDispatcherState() {
		super();
	}

	protected HRResult doCreateResult() {
		return new HRResultGetDispatcherState();
	}

	public String getExecutableCode() {
		return "*STATE";
	}

	/**
	 * The description is only the one-line resume, since there are no fields to list.
	 */
	public String getDescription() {
		return TString.addIndentLine(this.resume(), 0);
	}
	
	/**
	 * Final, so subclasses cannot enable attributes.
	 */
	protected final boolean isAttributeEnabled() {
		return false;
	}
	
	protected String getDispatcherServiceName() {
		return "GET_DISPATCHER_STATE";
	}
	
	protected void doWrite() throws MessageException, IOException {
		this.addHeaderWithoutInstance(MessageDescription.S_DISPATCHER.getCode());
	}
}
