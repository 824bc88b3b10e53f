/*
 * Immutable serializable request carrying the text that the ping service compares against PING.
 */
package com.quatetro.openhr.service.ping;

import com.quatetro.openhr.service.IServiceRequest;

public class PingServiceRequest implements IServiceRequest {

	private static final long serialVersionUID = -6750914661885152928L;
	
	private final String text;
	
	public PingServiceRequest(String text) {
		this.text = text;
	}
	
	public String getText() {
		return this.text;
	}

}
