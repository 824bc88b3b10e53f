/*
 * Builds TLS client sockets that trust only the certificates held in a configured key store file.
 * The first createSocket call loads the store, with its optional password, into a trust manager
 * factory, initializes a TLS context without client keys and caches the resulting socket factory
 * for reuse. Each socket connects to the inherited server and port and gets the inherited read
 * timeout. It also carries a listener that logs the cipher and the peer certificate details once
 * the handshake finishes.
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

/**
 * Socket factory for SSL connections.
 */
public class SSL1SocketFactory extends SimpleSocketFactory {

    /**
     * Path of the key store file used as the trust store; it must be set before the first
     * createSocket, because loading happens there.
     */
    private String caCertificateFilename;
    /**
     * Optional; when null, the store is loaded without a password.
     */
    private String caCertificatePassword;
    /**
     * Trust manager algorithm name; null means the platform default is used.
     */
    private String caKeyManagementAlgorithm;
    /**
     * Built by the first createSocket and kept for all later sockets, so changes made through the
     * setters after that point have no effect.
     */
    private SocketFactory socketFactory;

    /**
     * HandshakeCompletedListener logging the details of the completed SSL
     * handshake.
     */
    protected static class HandshakeCompletedListenerImpl implements
            HandshakeCompletedListener {

        /**
         * Called by the TLS layer after each successful handshake; it only logs and never affects
         * the connection.
         */
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            OPHRCLogger.ssl.debug("SSL Handshake completed successfully");
            OPHRCLogger.ssl.debug("Used cypher = " + event.getCipherSuite());

            try {
                // Uses the older javax.security.cert certificate view; if the peer is unverified,
                // the exception is logged with code 9999 instead of being passed on.
                X509Certificate cert[] = event.getPeerCertificateChain();

                for (int i = 0; i < cert.length; i++) {
                    OPHRCLogger.ssl.debug("Certificate number " + i);
                    OPHRCLogger.ssl.debug("IssuerDN = "
                            + cert[i].getIssuerDN());
                    OPHRCLogger.ssl.debug("Not After Date = "
                            + cert[i].getNotAfter());
                    OPHRCLogger.ssl.debug("Not Before Date = "
                            + cert[i].getNotBefore());
                    OPHRCLogger.ssl.debug("Serial Number = "
                            + cert[i].getSerialNumber());
                    OPHRCLogger.ssl.debug("Signature Algorithm OID = "
                            + cert[i].getSigAlgOID());
                    OPHRCLogger.ssl.debug("DER-Encoded Signature = "
                            + cert[i].getSigAlgParams());
                    OPHRCLogger.ssl.debug("Subject DN= "
                            + cert[i].getSubjectDN());
                    OPHRCLogger.ssl.debug("Version = " + cert[i].getVersion());
                }
            } catch (SSLPeerUnverifiedException e) {
                OPHRCLogger.ssl.error("9999", e, new Object[0]);
            }
        }
    }

    /**
     * Returns a socket factory based on the configured CA certificate
     * parameters.
     *
     * @return a socket factory.
     * @throws GeneralSecurityException if an error occurs with the SSL engine.
     * @throws FileNotFoundException    if the certificate file is not found.
     * @throws IOException              if an I/O error occurs in configuration.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private synchronized SocketFactory getSocketFactory()
            throws GeneralSecurityException, FileNotFoundException, IOException {

        if (logger.isDebugEnabled()) {
            logger.debug("Creating SSL context with protocol TLS ...");
        }

        // TLS is requested generically, so the provider chooses the protocol version.
        SSLContext context = SSLContext.getInstance("TLS");

        // Password of CA Certificate if any
        char caCertificatePasswordChars[] = null;

        // Per the KeyStore contract, a null password still loads the store but skips its integrity
        // check.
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

        String algorithmName = (this.caKeyManagementAlgorithm == null) ? TrustManagerFactory.getDefaultAlgorithm()
                : this.caKeyManagementAlgorithm;

        if (logger.isDebugEnabled()) {
            logger.debug("Creating trust manager factory from key management algorithm <"
                    + algorithmName + "> ...");
        }

        TrustManagerFactory kmf = TrustManagerFactory.getInstance(algorithmName);

        if (logger.isDebugEnabled()) {
            logger.debug("Creating trust key store ...");
        }

        // The file must be in the platform's default key store type, otherwise load fails.
        KeyStore trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        if (logger.isDebugEnabled()) {
            logger.debug("Loading trust key store from file <"
                    + this.caCertificateFilename + "> ...");
        }

        FileInputStream fileInputStream = null;

        try {
            // A missing file throws FileNotFoundException, and the stream is closed in every case
            // once loading ends.
            fileInputStream = new FileInputStream(this.caCertificateFilename);
            trustKeyStore.load(fileInputStream, caCertificatePasswordChars);
        } finally {
            if (fileInputStream != null) {
                IOUtils.closeQuietly(fileInputStream);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Initializing trust manager factory ...");
        }

        kmf.init(trustKeyStore);

        if (logger.isDebugEnabled()) {
            logger.debug("Initializing SSL context ...");
        }

        // No key managers are given, so the client presents no certificate of its own, and the
        // null random source leaves the default in use.
        context.init(null, kmf.getTrustManagers(), null);

        if (logger.isDebugEnabled()) {
            logger.debug("Creating SSL socket factory ...");
        }

        return context.getSocketFactory();
    }

    /**
     * Synchronized together with getSocketFactory, so concurrent first calls build the factory
     * only once.
     */
    public synchronized Socket createSocket() throws IOException,
            GeneralSecurityException {

        if (this.socketFactory == null) {
            this.socketFactory = getSocketFactory();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Connecting to server with SSL (Host=" + this.getServer()
                    + " - Port=" + this.getPort() + " - Timeout="
                    + this.getTimeOut() + ") ...");
        }

        // Host and port come from the inherited getters; the TLS handshake starts on the first
        // read or write, which is what later fires the listener.
        Socket socket = socketFactory.createSocket(this.getServer(),
                this.getPort());
        ((SSLSocket) socket).addHandshakeCompletedListener(new HandshakeCompletedListenerImpl());
        // A read timeout of 0 from getTimeOut means reads wait without limit.
        socket.setSoTimeout(this.getTimeOut());

        return socket;
    }

    public String getCaCertificateFilename() {
        return this.caCertificateFilename;
    }

    /**
     * Sets the CA certificate filename.
     *
     * @param caCertificateFilename the CA certificate filename.
     */
    public void setCaCertificateFilename(String caCertificateFilename) {
        this.caCertificateFilename = caCertificateFilename;
    }

    public String getCaCertificatePassword() {
        return this.caCertificatePassword;
    }

    /**
     * Sets the CA certificate password.
     *
     * @param caCertificatePassword the CA certificate password.
     */
    public void setCaCertificatePassword(String caCertificatePassword) {
        this.caCertificatePassword = caCertificatePassword;
    }

    public String getCaKeyManagementAlgorithm() {
        return this.caKeyManagementAlgorithm;
    }

    /**
     * Sets the CA key management algorithm.
     *
     * @param caKeyManagementAlgorithm the CA key management algorithm.
     */
    public void setCaKeyManagementAlgorithm(String caKeyManagementAlgorithm) {
        this.caKeyManagementAlgorithm = caKeyManagementAlgorithm;
    }
}
