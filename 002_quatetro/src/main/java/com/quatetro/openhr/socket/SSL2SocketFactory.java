/*
 * Extends the CA-only SSL socket factory with a client certificate, so both ends of a connection
 * can be authenticated. Its getSocketFactory loads two key stores, one with the client key and
 * certificate and one with trusted CA certificates, feeds them to key and trust manager factories
 * and builds the SSLContext from both. createSocket is overridden to build and cache this context
 * on first use, so this class does not use the parent's private builder or cached factory. The CA
 * password lives in this class's own field through overridden accessors, while the CA file name,
 * CA algorithm and protocol come from the parent's getters.
 */
package com.quatetro.openhr.socket;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;

public class SSL2SocketFactory extends SSL1SocketFactory
{
	/**
	 * Null selects KeyManagerFactory's default algorithm.
	 */
	private String				keyManagementAlgorithm	= null;
	/**
	 * Has the same name as the parent's field; the overridden get and set below read and write
	 * this one, and getSocketFactory here reads it directly.
	 */
	private String				caCertificatePassword;
	/**
	 * Used both to open the client key store and to recover its private keys.
	 */
	private String				certificatePassword			= null;
	private String				certificateFilename			= null;
	/**
	 * Separate from the parent's cached factory; filled on the first createSocket call in this
	 * class.
	 */
	private SocketFactory	socketFactory;

	public String getCaCertificatePassword()
	{
		return caCertificatePassword;
	}

	public void setCaCertificatePassword(String password)
	{
		caCertificatePassword = password;
	}

	public String getCertificateFilename()
	{
		return certificateFilename;
	}

	public void setCertificateFilename(String fileName)
	{
		certificateFilename = fileName;
	}

	public String getCertificatePassword()
	{
		return certificatePassword;
	}

	public void setCertificatePassword(String password)
	{
		certificatePassword = password;
	}

	public String getKeyManagementAlgorithm()
	{
		return keyManagementAlgorithm;
	}

	/**
	 * Configuration : the key manager factory algorithm, or null for the
	 * default one.
	 */
	public void setKeyManagementAlgorithm(String algorithm)
	{
		keyManagementAlgorithm = algorithm;
	}

	/**
	 * Private, so it doesn't override the parent's builder; only this class's createSocket calls
	 * it.
	 */
	private synchronized SocketFactory getSocketFactory() throws GeneralSecurityException, FileNotFoundException,
			IOException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating SSL context with protocol " + getSecurityProtocol() + " ...");
		}
		SSLContext context = SSLContext.getInstance(getSecurityProtocol());
		char[] certificatePasswordChars = null;
		// A null password stays null through to KeyStore.load, and the same array is later used to
		// unlock the keys.
		if (certificatePassword != null)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Using the configured certificate password ...");
			}
			certificatePasswordChars = certificatePassword.toCharArray();
		}
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("There is no defined certificate password");
			}
		}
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
		// Each algorithm falls back to its own platform default when unset.
		if (keyManagementAlgorithm == null)
		{
			algorithmName = KeyManagerFactory.getDefaultAlgorithm();
		}
		else
		{
			algorithmName = keyManagementAlgorithm;
		}
		String caAlgorithmName;
		if (getCaKeyManagementAlgorithm() == null)
		{
			caAlgorithmName = TrustManagerFactory.getDefaultAlgorithm();
		}
		else
		{
			caAlgorithmName = getCaKeyManagementAlgorithm();
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating key manager factory from key management algorithm <" + algorithmName + "> ...");
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithmName);
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating trust manager factory from key management algorithm <" + caAlgorithmName + "> ...");
		}
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(caAlgorithmName);
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating key store ...");
		}
		// Both stores use the platform default key store type, so both files must be in that
		// format.
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating trust key store ...");
		}
		KeyStore trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		if (logger.isDebugEnabled())
		{
			logger.debug("Loading key store from file <" + certificateFilename + "> ...");
		}
		FileInputStream inputStream1 = null;
		try
		{
			// The client store is loaded first, so a bad client file fails before the CA file is
			// touched; each stream is closed even if its load throws.
			inputStream1 = new FileInputStream(certificateFilename);
			keyStore.load(inputStream1, certificatePasswordChars);
		}
		finally
		{
			if (inputStream1 != null)
			{
				IOUtils.closeQuietly(inputStream1);
			}
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("Loading trust key store from file <" + getCaCertificateFilename() + "> ...");
		}
		FileInputStream inputStream2 = null;
		try
		{
			inputStream2 = new FileInputStream(getCaCertificateFilename());
			trustKeyStore.load(inputStream2, caCertificatePasswordChars);
		}
		finally
		{
			if (inputStream2 != null)
			{
				IOUtils.closeQuietly(inputStream2);
			}
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("Initializing key manager factory ...");
		}
		// The private key entries must be protected by the same password as the store, since one
		// array serves both.
		keyManagerFactory.init(keyStore, certificatePasswordChars);
		if (logger.isDebugEnabled())
		{
			logger.debug("Initializing trust manager factory ...");
		}
		trustManagerFactory.init(trustKeyStore);
		if (logger.isDebugEnabled())
		{
			logger.debug("Initializing SSL context ...");
		}
		// Supplying key managers lets the context present the client certificate when the server
		// asks for one; the null third argument selects the default random source.
		context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating SSL socket factory ...");
		}
		return context.getSocketFactory();
	}

	public synchronized Socket createSocket() throws IOException, GeneralSecurityException
	{
		// Synchronized together with the lazy build, so the context is created once per factory.
		if (socketFactory == null)
		{
			socketFactory = getSocketFactory();
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("Connecting to server with SSL 2 (Host=" + getServer() + " - Port=" + getPort() + " - Timeout="
									 + getTimeOut() + ") ...");
		}
		// This overload returns a connected socket; the configured timeout bounds reads only.
		Socket socket = socketFactory.createSocket(getServer(), getPort());
		((SSLSocket) socket).addHandshakeCompletedListener(new SSL1SocketFactory.HandshakeCompletedListenerImpl());
		// Same per-socket settings as the parent: read timeout and no Nagle delay.
		socket.setSoTimeout(getTimeOut());
		socket.setTcpNoDelay(true);
		return socket;
	}
}
