/*
 * Sends messages over a plain, unencrypted socket. createSocketFactory hands the inherited server,
 * port and timeout to a new SimpleSocketFactory on each call. Nothing here holds a connection, and
 * checkConfiguration adds no checks beyond the parent's.
 */
package com.quatetro.openhr.socket;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;

/**
 * Envoie un message via une socket simple, non cryptée.
 *
 */
public class SocketMessageSender extends AbstractMessageSender {
	
	/**
	 * Does nothing, because no connection or stream is stored in this class.
	 */
	public void close() {
	
		// Rien à fermer
		
	}

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.socket.AbstractMessageSender#createSocketFactory()
	 */
	@Override
	protected ISocketFactory createSocketFactory() {
		
		SimpleSocketFactory socketFactory = new SimpleSocketFactory();
		socketFactory.setPort(this.getPort());
		socketFactory.setServer(this.getServer());
		socketFactory.setTimeOut(this.getTimeout());
		
		return socketFactory;
		
	}

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.socket.AbstractMessageSender#checkConfiguration(org.apache.commons.configuration.Configuration, java.lang.String)
	 */
	@Override
	protected void checkConfiguration(Configuration configuration, String prefix) throws ConfigurationException {
		
		super.checkConfiguration(configuration, prefix);
		
	}
	
}
