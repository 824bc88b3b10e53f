/*
 * Serializable ping service reply whose text is always the constant PONG.
 */
package com.quatetro.openhr.service.ping;

import com.quatetro.openhr.service.IServiceResponse;

public class PingServiceResponse implements IServiceResponse {

	private static final long serialVersionUID = 2428024193680974710L;

	public final String getText() {
		return "PONG";
	}
	
}
