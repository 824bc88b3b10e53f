/*
 * Requests the current compression settings from the dispatcher. The message has no parameters, so
 * doWrite emits only the S_DISPATCHER header, and the reply is parsed by the
 * HRResultGetCompressionSettings built in doCreateResult.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * This message retrieves the OpenHR current compression settings
 */
public class HRMsgGetCompressionSettings extends AbstractDispatcherMessage {

	/**
	 * The serial UID
	 */
	private static final long serialVersionUID = 5767875801916930063L;

	public HRMsgGetCompressionSettings() {
		super();
	}

	protected HRResult doCreateResult() {
		return new HRResultGetCompressionSettings();
	}

	public String getExecutableCode() {
		return "*CMPCFG";
	}

	public String getDescription() {
		StringBuffer buffer = new StringBuffer(128);
		
		buffer.append(TString.addIndentLine(this.resume(), 0));
		
		return buffer.toString();
	}
	
	/**
	 * Declared final, so no subclass can turn attributes back on for this message.
	 */
	protected final boolean isAttributeEnabled() {
		return false;
	}
	
	protected String getDispatcherServiceName() {
		return "GET_COMPRESSION_SETTINGS";
	}
	
	/**
	 * Nothing follows the header, since the request carries no data.
	 */
	protected void doWrite() throws MessageException, IOException {
		this.addHeaderWithoutInstance(MessageDescription.S_DISPATCHER.getCode());
	}
}
