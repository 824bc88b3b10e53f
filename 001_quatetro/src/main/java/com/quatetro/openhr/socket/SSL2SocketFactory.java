/*
 * Opens TLS client sockets that present a client certificate from one key store and check the
 * server against a second trust store. On the first call, createSocket has getSocketFactory build
 * an SSL socket factory and caches it in socketFactory. Every later call reuses that factory to
 * connect to the server and port, attach the parent's handshake listener and set the read timeout.
 * getSocketFactory loads the key store from certificateFilename and the trust store from the
 * parent's CA certificate file, then uses both to initialise one TLS context. Since the factory is
 * built only once, setters must run before the first createSocket.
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

/**
 * Crée une socket SSL 2 à l'aide d'un certificat.
 *
 */
public class SSL2SocketFactory extends SSL1SocketFactory {

	/**
	 * When null, getSocketFactory falls back to KeyManagerFactory.getDefaultAlgorithm().
	 */
	private String keyManagementAlgorithm = null;

	/**
	 * getSocketFactory reads this field to get the password that opens the trust store.
	 */
	private String caCertificatePassword;

	/**
	 * Used twice: to check the key store's integrity when it is loaded, and to recover its private
	 * keys in keyManagerFactory.init.
	 */
	private String certificatePassword = null;

	private String certificateFilename = null;

	/**
	 * Null until the first createSocket, then kept for the life of this object.
	 */
	private SocketFactory socketFactory;

	@Override
	public String getCaCertificatePassword() {
		return caCertificatePassword;
	}

	@Override
	public void setCaCertificatePassword(String caCertificatePassword) {
		this.caCertificatePassword = caCertificatePassword;
	}

	public String getCertificateFilename() {
		return certificateFilename;
	}

	public void setCertificateFilename(String certificateFilename) {
		this.certificateFilename = certificateFilename;
	}

	public String getCertificatePassword() {
		return certificatePassword;
	}

	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}

	public String getKeyManagementAlgorithm() {
		return keyManagementAlgorithm;
	}

	public void setKeyManagementAlgorithm(String keyManagementAlgorithm) {
		this.keyManagementAlgorithm = keyManagementAlgorithm;
	}

	/**
	 * Builds a new factory on each call, so only createSocket calls it, and only while the cache
	 * is empty.
	 */
	private synchronized SocketFactory getSocketFactory() throws GeneralSecurityException, FileNotFoundException, IOException {

		if (logger.isDebugEnabled()) {
			logger.debug("Creating SSL context with protocol TLS ...");
		}

		SSLContext context = SSLContext.getInstance("TLS");
		// A null password makes KeyStore.load skip the integrity check, and only store types that
		// allow it will then load.
		char[] certificatePasswordChars = null;
		if (this.certificatePassword != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Using the configured certificate password ...");
			}
			certificatePasswordChars = this.certificatePassword.toCharArray();
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("There is no defined certificate password");
			}
		}

		char[] caCertificatePasswordChars = null;
		if (this.caCertificatePassword != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Using the configured CA certificate password ...");
			}
			caCertificatePasswordChars = this.caCertificatePassword.toCharArray();
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("There is no defined CA certificate password");
			}
		}

		// Example: with no configured algorithm, the key manager uses the platform default.
		String algorithmName = (this.keyManagementAlgorithm == null) ? KeyManagerFactory
				.getDefaultAlgorithm()
				: this.keyManagementAlgorithm;

		// The trust manager algorithm comes from the parent's CA setting, not from
		// keyManagementAlgorithm.
		String caAlgorithmName = (this.getCaKeyManagementAlgorithm() == null) ? TrustManagerFactory
				.getDefaultAlgorithm()
				: this.getCaKeyManagementAlgorithm();

		if (logger.isDebugEnabled()) {
			logger.debug("Creating key manager factory from key management algorithm <" + algorithmName + "> ...");
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithmName);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Creating trust manager factory from key management algorithm <" + caAlgorithmName + "> ...");
		}
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(caAlgorithmName);

		if (logger.isDebugEnabled()) {
			logger.debug("Creating key store ...");
		}
		// Both stores use the platform's default key store type, so both files must be in that
		// format.
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		
		if (logger.isDebugEnabled()) {
			logger.debug("Creating trust key store ...");
		}
		KeyStore trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

		if (logger.isDebugEnabled()) {
			logger.debug("Loading key store from file <" + this.certificateFilename + "> ...");
		}
		FileInputStream keyStoreInputStream = null;
		try {
			// If certificateFilename is null, the FileInputStream constructor throws
			// NullPointerException before any load happens.
			keyStoreInputStream = new FileInputStream(this.certificateFilename);
			keyStore.load(keyStoreInputStream, certificatePasswordChars);
		} finally {
			if (keyStoreInputStream != null) {
				// closeQuietly ignores errors on close, so any load failure reaches the caller
				// unchanged.
				IOUtils.closeQuietly(keyStoreInputStream);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Loading trust key store from file <" + this.getCaCertificateFilename() + "> ...");
		}
		FileInputStream trustKeyStoreInputStream = null;
		try {
			trustKeyStoreInputStream = new FileInputStream(this.getCaCertificateFilename());
			trustKeyStore.load(trustKeyStoreInputStream, caCertificatePasswordChars);
		} finally {
			if (trustKeyStoreInputStream != null) {
				IOUtils.closeQuietly(trustKeyStoreInputStream);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Initializing key manager factory ...");
		}
		// Private keys must be protected by the same password as the store itself.
		keyManagerFactory.init(keyStore, certificatePasswordChars);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Initializing trust manager factory ...");
		}
		// The certificates in the trust store become the anchors used to check the server's chain.
		trustManagerFactory.init(trustKeyStore);

		if (logger.isDebugEnabled()) {
			logger.debug("Initializing SSL context ...");
		}
		// A null SecureRandom lets the context use the default source.
		context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

		if (logger.isDebugEnabled()) {
			logger.debug("Creating SSL socket factory ...");
		}
		return context.getSocketFactory();

	}

	@Override
	public synchronized Socket createSocket() throws IOException, GeneralSecurityException {

		if (this.socketFactory == null) {

			this.socketFactory = this.getSocketFactory();

		}

		if (logger.isDebugEnabled()) {
			logger.debug("Connecting to server with SSL 2 (Host=" + getServer() + " - Port=" + getPort() + " - Timeout=" + getTimeOut() + ") ...");
		}

		// Connects right away. getTimeOut is applied afterwards, as a read timeout only.
		Socket socket = this.socketFactory.createSocket(getServer(), getPort());
		((SSLSocket) socket).addHandshakeCompletedListener(new SSL1SocketFactory.HandshakeCompletedListenerImpl());
		// Value in milliseconds; 0 means reads block with no limit.
		socket.setSoTimeout(this.getTimeOut());

		return socket;

	}

}
