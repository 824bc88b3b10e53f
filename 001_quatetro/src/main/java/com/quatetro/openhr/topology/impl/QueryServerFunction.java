/*
 * Builds the query-server part of the topology from DOM elements. The constructor reads the host,
 * the RMI port and the service port. It also reads two required connector children, turning one
 * into a TcpConnector and the other into an FtpLink. createNode is the hook that turns each node
 * element into a QueryServerNode. Each node reads its host and ports from attributes, and reads
 * its SMTP settings from the node parameters first, falling back to attributes. A blank numeric
 * attribute leaves the port at 0, while a non-numeric one makes Integer.parseInt throw
 * NumberFormatException and aborts the load.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFtpLink;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.INode;
import com.quatetro.openhr.topology.IQueryServerFunction;
import com.quatetro.openhr.topology.IQueryServerNode;
import com.quatetro.openhr.topology.ITcpConnector;
import com.quatetro.wutil.xml.WXMLTools;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

public class QueryServerFunction extends Function implements IQueryServerFunction {

	/**
	 * One node of the function; every value is read once in the constructor and the getters only
	 * return it.
	 */
	private static class QueryServerNode extends FunctionNode implements IQueryServerNode {

		/**
		 * Parameter keys checked before the matching SMTPHost, SMTPPort and SenderAddress
		 * attributes; a present key wins even over a non-blank attribute.
		 */
		private static final String PROPERTY_SMTP_SENDER_ADDRESS = "message.mail.smtp.sender_address";

		private static final String PROPERTY_SMTP_PORT = "message.mail.smtp.port";

		private static final String PROPERTY_SMTP_HOST = "message.mail.smtp.host";

		private int		tcpPort;
		private String	hostName;
		private int 	adminPort;
		private String	smtpHost;
		private int		smtpPort;
		private String	mailSenderAddress;

		QueryServerNode(IFunction function, Element element) {

			super(function, element);
			// Throws IllegalArgumentException when the element is not named with the query node
			// tag, so elements of other node kinds are rejected here.
			Validate.isTrue(Tags.TAG_NODE_QUERY.equals(element.getTagName()), "The given node element should be named <" + Tags.TAG_NODE_QUERY + ">");

			// Get administration configuration
			this.hostName = element.getAttribute("HostName");
			// DOM getAttribute returns an empty string for a missing attribute, so the blank check
			// keeps an absent port at 0 instead of failing in parseInt.
			if (!StringUtils.isBlank(element.getAttribute("AdminPort")))
				this.adminPort = Integer.parseInt(element.getAttribute("AdminPort"));
			if (!StringUtils.isBlank(element.getAttribute("TCPPort")))
				this.tcpPort = Integer.parseInt(element.getAttribute("TCPPort"));

			// Parameters come from the base class; the three SMTP settings below prefer them over
			// the element's attributes.
			Map<String, String> parameters = getParameters();

			if (parameters.containsKey(PROPERTY_SMTP_HOST))
				this.smtpHost = parameters.get(PROPERTY_SMTP_HOST);
			else
				this.smtpHost = element.getAttribute("SMTPHost");

			// If the key exists but its value is blank, smtpPort stays 0 and the SMTPPort
			// attribute is not consulted: a key set to "" with SMTPPort="25" gives 0.
			if (parameters.containsKey(PROPERTY_SMTP_PORT)) {
				String value = parameters.get(PROPERTY_SMTP_PORT);
				if (!StringUtils.isBlank(value))
					this.smtpPort = Integer.parseInt(value);
			}
			else if (!StringUtils.isBlank(element.getAttribute("SMTPPort")))
				this.smtpPort = Integer.parseInt(element.getAttribute("SMTPPort"));

			if (parameters.containsKey(PROPERTY_SMTP_SENDER_ADDRESS))
				this.mailSenderAddress = parameters.get(PROPERTY_SMTP_SENDER_ADDRESS);
			else
				this.mailSenderAddress = element.getAttribute("SenderAddress");
		}

		public String getHostName() {

			return (this.hostName);
		}

		public int getAdminPort() {

			return adminPort;
		}

		public int getTcpPort() {

			return tcpPort;
		}

		public String getMailSenderAddress() {

			return mailSenderAddress;
		}

		public String getSmtpHost() {

			return smtpHost;
		}

		public int getSmtpPort() {

			return smtpPort;
		}
	}


	private String			hostName;
	private int				rmiPort;
	private ITcpConnector	tcpConnector;
	private int				tpQueryServicePort;
	private IFtpLink		ftpLink;

	QueryServerFunction(IEnvironment environment, Element functionElement) throws Exception {

		super(environment, functionElement);

		this.hostName = functionElement.getAttribute("HostName");

		if (!StringUtils.isBlank(functionElement.getAttribute("RMIPort")))
			this.rmiPort = Integer.parseInt(functionElement.getAttribute("RMIPort"));
		if (!StringUtils.isBlank(functionElement.getAttribute("TPQueryServicePort")))
			this.tpQueryServicePort = Integer.parseInt(functionElement.getAttribute("TPQueryServicePort"));

		// Get TCP connector configuration
		Element connectorElement = WXMLTools.getUniqueChildElement(functionElement, Tags.TAG_TCP_CONNECTOR);
		// Both connector children are required; a missing one throws a RuntimeException naming the
		// expected element.
		if (connectorElement == null)
			throw new RuntimeException("The given <" + getFunctionElementName() + "> element should have a <" + Tags.TAG_TCP_CONNECTOR + "> child element");
		this.tcpConnector = new TcpConnector(connectorElement);

		// Get Ftp link configuration
		Element ftpConnectorElement = WXMLTools.getUniqueChildElement(functionElement, Tags.TAG_FTP_CONNECTOR);
		if (ftpConnectorElement == null)
			throw new RuntimeException("The given <" + getFunctionElementName() + "> element should have a <" + Tags.TAG_FTP_CONNECTOR + "> child element");
		// Defaults to 21 when ConnectionPort is blank or absent; a value such as "2121" replaces
		// it.
		int port = 21;
		String connectionPort = ftpConnectorElement.getAttribute("ConnectionPort");
		if (!StringUtils.isBlank(connectionPort))
			port = Integer.parseInt(connectionPort);

		// The FTP link targets the function's own HostName attribute, not a host from the FTP
		// connector element; the other settings are passed as raw attribute strings, empty when
		// missing.
		this.ftpLink = new FtpLink(
			functionElement.getAttribute("HostName"),
			port,
			ftpConnectorElement.getAttribute("ConnectionMode"),
			ftpConnectorElement.getAttribute("CommunicationMode"),
			ftpConnectorElement.getAttribute("ConnectionPath"),
			ftpConnectorElement.getAttribute("ConnectionUser"),
			ftpConnectorElement.getAttribute("ConnectionPswd"));
	}

	@Override
	protected final String getFunctionElementName() {

		return Tags.TAG_FUNCTION_QUERY;
	}

	@Override
	protected String getNodeElementName() {

		return Tags.TAG_NODE_QUERY;
	}

	/**
	 * Each node element becomes a QueryServerNode, whose constructor checks the tag name.
	 */
	@Override
	protected INode createNode(Element nodeElement) {

		return new QueryServerNode(this, nodeElement);
	}

	public final Type getType() {

		return IFunction.Type.QUERY_SERVER;
	}

	/**
	 * Reports the function as clusterable regardless of how many nodes were configured.
	 */
	public final boolean isClusterable() {

		return true;
	}

	public String getHostName() {
		return hostName;
	}

	public int getRmiPort() {
		return rmiPort;
	}

	public ITcpConnector getTcpConnector() {
		return tcpConnector;
	}

	public int getTPQueryServicePort() {

		return tpQueryServicePort;
	}

	public IFtpLink getFtpLink() {
		return ftpLink;
	}
}
