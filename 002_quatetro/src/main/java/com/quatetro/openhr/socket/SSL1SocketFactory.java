/*
 * Builds SSL client sockets that verify the server against CA certificates loaded from a key store
 * file, without presenting a client certificate. Settings arrive through setters; the first
 * createSocket builds an SSLContext from them and caches its socket factory, so later changes to
 * the settings don't affect it. Each socket gets the inherited server, port and read timeout, plus
 * a listener that logs the negotiated cipher suite and the peer certificate chain once the
 * handshake completes.
 */
package com.quatetro.openhr.socket;

import com.quatetro.openhr.OPHRCLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.cert.X509Certificate;

import org.apache.commons.io.IOUtils;

public class SSL1SocketFactory extends SimpleSocketFactory
{
	/**
	 * Also used by SSL2SocketFactory; it only logs, so the handshake outcome does not depend on
	 * it.
	 */
	protected static class HandshakeCompletedListenerImpl implements HandshakeCompletedListener
	{
		public void handshakeCompleted(HandshakeCompletedEvent event)
		{
			OPHRCLogger.ssl.debug("SSL Handshake completed successfully");
			OPHRCLogger.ssl.debug("Used cypher = " + event.getCipherSuite());
			try
			{
				// Reading the chain can throw SSLPeerUnverifiedException when the peer wasn't
				// authenticated; that is logged as 9999 and the handshake itself is not affected.
				X509Certificate[] cert = event.getPeerCertificateChain();
				for (int i = 0; i < cert.length; i++)
				{
					OPHRCLogger.ssl.debug("Certificate number " + i);
					OPHRCLogger.ssl.debug("IssuerDN = " + cert[i].getIssuerDN());
					OPHRCLogger.ssl.debug("Not After Date = " + cert[i].getNotAfter());
					OPHRCLogger.ssl.debug("Not Before Date = " + cert[i].getNotBefore());
					OPHRCLogger.ssl.debug("Serial Number = " + cert[i].getSerialNumber());
					OPHRCLogger.ssl.debug("Signature Algorithm OID = " + cert[i].getSigAlgOID());
					OPHRCLogger.ssl.debug("DER-Encoded Signature = " + cert[i].getSigAlgParams());
					OPHRCLogger.ssl.debug("Subject DN= " + cert[i].getSubjectDN());
					OPHRCLogger.ssl.debug("Version = " + cert[i].getVersion());
				}
			}
			catch (SSLPeerUnverifiedException e)
			{
				OPHRCLogger.ssl.error("9999", e, new Object[0]);
			}
		}
	}

	private String				caCertificateFilename;
	private String				caCertificatePassword;
	private String				caKeyManagementAlgorithm;
	private String				securityProtocol;
	/**
	 * Built lazily by createSocket and then reused for every connection.
	 */
	private SocketFactory	socketFactory;

	private synchronized SocketFactory getSocketFactory() throws GeneralSecurityException, FileNotFoundException,
			IOException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating SSL context with protocol " + securityProtocol + " ...");
		}
		// The protocol string (for example TLS) goes straight to SSLContext.getInstance, which
		// throws NoSuchAlgorithmException, a GeneralSecurityException, if the protocol is unknown.
		SSLContext context = SSLContext.getInstance(securityProtocol);
		// Stays null when no password is configured, which KeyStore.load accepts.
		char[] caCertificatePasswordChars = null;
		if (caCertificatePassword != null)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Using the configured CA certificate password ...");
			}
			caCertificatePasswordChars = caCertificatePassword.toCharArray();
		}
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("There is no defined CA certificate password");
			}
		}
		String algorithmName;
		// A null algorithm falls back to the platform default trust manager algorithm.
		if (caKeyManagementAlgorithm == null)
		{
			algorithmName = TrustManagerFactory.getDefaultAlgorithm();
		}
		else
		{
			algorithmName = caKeyManagementAlgorithm;
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating trust manager factory from key management algorithm <" + algorithmName + "> ...");
		}
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithmName);
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating trust key store ...");
		}
		// The store type is the platform default, so the CA file must be in that format.
		KeyStore trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		if (logger.isDebugEnabled())
		{
			logger.debug("Loading trust key store from file <" + caCertificateFilename + "> ...");
		}
		FileInputStream fileInputStream = null;
		try
		{
			// The file is opened on each context build and closed even if loading fails; a missing
			// file surfaces as FileNotFoundException.
			fileInputStream = new FileInputStream(caCertificateFilename);
			trustKeyStore.load(fileInputStream, caCertificatePasswordChars);
		}
		finally
		{
			if (fileInputStream != null)
			{
				IOUtils.closeQuietly(fileInputStream);
			}
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("Initializing trust manager factory ...");
		}
		trustManagerFactory.init(trustKeyStore);
		if (logger.isDebugEnabled())
		{
			logger.debug("Initializing SSL context ...");
		}
		// Only trust managers are supplied: null key managers means no client certificate is
		// presented, and null randomness lets the context use its default source.
		context.init(null, trustManagerFactory.getTrustManagers(), null);
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating SSL socket factory ...");
		}
		return context.getSocketFactory();
	}

	public synchronized Socket createSocket() throws IOException, GeneralSecurityException
	{
		// Synchronized, so concurrent first calls build the context only once.
		if (socketFactory == null)
		{
			socketFactory = getSocketFactory();
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("Connecting to server with SSL (Host=" + getServer() + " - Port=" + getPort() + " - Timeout="
									 + getTimeOut() + ") ...");
		}
		// This overload returns an already connected socket, so the timeout set below bounds reads
		// only, not the connect.
		Socket socket = socketFactory.createSocket(getServer(), getPort());
		((SSLSocket) socket).addHandshakeCompletedListener(new HandshakeCompletedListenerImpl());
		socket.setSoTimeout(getTimeOut());
		// Disables Nagle's algorithm so small request blocks are sent without delay.
		socket.setTcpNoDelay(true);
		return socket;
	}

	public String getCaCertificateFilename()
	{
		return caCertificateFilename;
	}

	public void setCaCertificateFilename(String fileName)
	{
		caCertificateFilename = fileName;
	}

	public String getCaCertificatePassword()
	{
		return caCertificatePassword;
	}

	public void setCaCertificatePassword(String password)
	{
		// Used only as the password when loading the CA trust store.
		caCertificatePassword = password;
	}

	public String getCaKeyManagementAlgorithm()
	{
		return caKeyManagementAlgorithm;
	}

	/**
	 * Configuration : the trust manager factory algorithm.
	 * 
	 * @param algorithm
	 *          the algorithm name, or null for the default one
	 */
	public void setCaKeyManagementAlgorithm(String algorithm)
	{
		caKeyManagementAlgorithm = algorithm;
	}

	public String getSecurityProtocol()
	{
		return securityProtocol;
	}

	/**
	 * Configuration : The protocol to use (SSL or TLS generally).
	 * 
	 * @param protocol
	 *          the SSL context protocol
	 */
	public void setSecurityProtocol(String protocol)
	{
		securityProtocol = protocol;
	}
}
