/*
 * Reads a TCP port from a connector element after checking that it is non-null and has the TCP
 * connector tag; a blank or missing TCPPort leaves the port at 0.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.ITcpConnector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

public class TcpConnector implements ITcpConnector {

	private int tcpPort;

	TcpConnector(Element connectorElement) {

		Validate.isTrue(connectorElement != null, "The given connector element is null");
		Validate.isTrue(Tags.TAG_TCP_CONNECTOR.equals(connectorElement.getTagName()), "The given element should be named <" + Tags.TAG_TCP_CONNECTOR + ">");

		// A non-numeric TCPPort makes parseInt throw NumberFormatException.
		if (!StringUtils.isBlank(connectorElement.getAttribute("TCPPort")))
			this.tcpPort = Integer.parseInt(connectorElement.getAttribute("TCPPort"));
	}

	public int getTcpPort() {

		return tcpPort;
	}
}
