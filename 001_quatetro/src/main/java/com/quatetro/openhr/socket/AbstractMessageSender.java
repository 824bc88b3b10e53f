/*
 * Base for senders that deliver each HRMessage over a fresh socket and read its HRResult back.
 * configure must run first: it validates the server and port properties, loads server, port, block
 * size, encoding and timeout, then asks the subclass for the ISocketFactory that every send uses.
 * The first public sendMessage call probes the server once with a compression-settings message and
 * caches whether compression works. After that, every message is framed into blocks, compressed if
 * the probe succeeded, written, and answered by a result object that the message creates itself.
 */
package com.quatetro.openhr.socket;

import com.quatetro.commons.io.CompressedBlockInputStream;
import com.quatetro.commons.io.CompressedBlockOutputStream;
import com.quatetro.io.SocketBlockReader;
import com.quatetro.io.SocketBlockWriter;
import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.msg.HRMessage;
import com.quatetro.openhr.msg.HRMsgGetCompressionSettings;
import com.quatetro.openhr.msg.HRResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractMessageSender implements IMessageSender {

    protected static final Log logger = OPHRCLogger.comDesc;
    private int blockSize;
    private String encoding;
    private int port;
    private String server;
    private int timeOut;
    private ISocketFactory socketFactory;

    /**
     * Indicates whether or not the compression is enabled.
     */
    private Boolean compressionEnabled = null;

    /**
     * Handles the given configuration.
     *
     * @param configuration    the configuration.
     * @param propertiesPrefix the properties prefix.
     * @throws ConfigurationException if a configuration error occurs.
     */
    protected void handleConfiguration(Configuration configuration,
            String propertiesPrefix) throws ConfigurationException {

        if (logger.isDebugEnabled()) {
            logger.debug("Handling configuration with prefix <"
                    + propertiesPrefix + "> ...");
        }

        // Only the port is read under the caller's prefix; server, block size, encoding and
        // timeout always come from the fixed openhr_server keys.
        this.server = configuration.getString("openhr_server.server");
        this.blockSize = configuration.getInt("openhr_server.block_size", 8000);
        this.encoding = configuration.getString("openhr_server.encoding",
                "UTF-8");
        // The property is in seconds and is stored in milliseconds, so 30 becomes 30000; the
        // default 0 stays 0.
        this.timeOut = 1000 * configuration.getInt("openhr_server.timeout", 0);
        // The key is the prefix plus ".port", so prefix sender reads sender.port; through
        // configure the 0 default is not reached, because checkConfiguration rejects a blank port
        // first.
        this.port = configuration.getInt(propertiesPrefix + "."
                + "port", 0);
    }

    /**
     * Checks the given configuration.
     *
     * @param configuration    the configuration.
     * @param propertiesPrefix the properties prefix.
     * @throws ConfigurationException if a configuration error occurs.
     */
    @SuppressWarnings("SameParameterValue")
    protected void checkConfiguration(Configuration configuration,
            String propertiesPrefix) throws ConfigurationException {

        if (logger.isDebugEnabled()) {
            logger.debug("Checking configuration with prefix <"
                    + propertiesPrefix + "> ...");
        }

        // Only non-blank values are required here; whether the port parses as an integer is left
        // to handleConfiguration.
        String value = configuration.getString("openhr_server.server");

        if (StringUtils.isBlank(value)) {
            throw new ConfigurationException(
                    "The remote OpenHR server (property <openhr_server.server>) hasn't been defined");
        }

        value = configuration.getString(propertiesPrefix + "."
                + "port");

        if (StringUtils.isBlank(value)) {
            throw new ConfigurationException("The message sender port (property <"
                    + propertiesPrefix + "."
                    + "port"
                    + ">) hasn't been defined");
        }
    }

    /**
     * Creates a socket factory.
     *
     * @return the socket factory.
     */
    protected abstract ISocketFactory createSocketFactory();

    /**
     * Order matters: the check runs before any field is assigned, so a rejected configuration
     * leaves the sender unchanged, and the factory is created last so createSocketFactory can read
     * the new values through the getters.
     */
    public final void configure(Configuration configuration,
            String propertiesPrefix)
            throws ConfigurationException {

        checkConfiguration(configuration, propertiesPrefix);
        handleConfiguration(configuration, propertiesPrefix);

        if (logger.isDebugEnabled()) {
            logger.debug("Creating socket factory for message sender <"
                    + propertiesPrefix + "> ...");
        }

        this.socketFactory = createSocketFactory();
    }

    protected int getBlockSize() {
        return this.blockSize;
    }

    protected String getEncoding() {
        return this.encoding;
    }

    protected int getPort() {
        return this.port;
    }

    protected String getServer() {
        return this.server;
    }

    public int getTimeout() {
        return this.timeOut;
    }

    /**
     * The value is stored as given, without the seconds-to-milliseconds conversion that
     * handleConfiguration applies.
     */
    public void setTimeout(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Indicates whether or not the compression is enabled.
     *
     * @return true is the compression is enabled, else false.
     */
    private synchronized boolean isCompressionEnabled() {
        // The answer is cached after the first probe, true or false, and never tested again; the
        // method is synchronized so concurrent first sends run only one probe.
        if (this.compressionEnabled != null) {
            return this.compressionEnabled;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Testing whether remote server supports compression ...");
        }

        try {
            // The probe forces compression and a 2-second read timeout, so a server that cannot
            // answer in compressed form either fails the exchange or times out, and ends in the
            // catch below.
            this.sendMessage(new HRMsgGetCompressionSettings(), true, true);

            if (logger.isDebugEnabled()) {
                logger.debug("Remote server supports compression");
            }

            this.compressionEnabled = true;
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Remote server doesn't support compression");
            }

            this.compressionEnabled = false;
        }

        return this.compressionEnabled;
    }

    public final HRResult sendMessage(HRMessage message) throws IOException,
            MessageException {

        // Regular messages never get the 2-second read timeout; only the compression probe uses
        // it.
        return sendMessage(message, this.isCompressionEnabled(), false);
    }

    /**
     * Sends the given message.
     *
     * @param message           the message.
     * @param enableCompression true if the compression must be enabled, else false.
     * @param enableTimeout     true if the timeout must be enabled, else false.
     * @return the result.
     * @throws IOException      if an I/O error occurs.
     * @throws MessageException if an OPHR message error occurs.
     */
    private final HRResult sendMessage(HRMessage message,
            boolean enableCompression, boolean enableTimeout)
            throws IOException, MessageException {

        // Everything starts as null so that the finally block can close whatever was opened before
        // a failure.
        Socket socket = null;
        InputStream inputStream = null;
        CompressedBlockInputStream cbis = null;
        Reader reader = null;
        SocketBlockReader socketBlockReader = null;
        OutputStream outputStream = null;
        CompressedBlockOutputStream cbos = null;
        Writer writer = null;
        SocketBlockWriter socketBlockWriter = null;

        try {
            // Each message opens its own connection; nothing is pooled or reused between calls.
            socket = this.socketFactory.createSocket();

            if (enableTimeout) {
                socket.setSoTimeout(2000);
            }

            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // Creating socket writer and reader
            if (enableCompression) {
                cbis = new CompressedBlockInputStream(inputStream);
                // Output is compressed in 4096-byte blocks, independent of the configured
                // blockSize used for message framing below.
                cbos = new CompressedBlockOutputStream(outputStream, 4096);

                // A blank encoding falls back to the platform default charset; otherwise the
                // configured name, UTF-8 by default, is used in both directions.
                if (!StringUtils.isBlank(this.encoding)) {
                    writer = new OutputStreamWriter(cbos, this.encoding);
                } else {
                    writer = new OutputStreamWriter(cbos);
                }

                if (!StringUtils.isBlank(this.encoding)) {
                    reader = new InputStreamReader(cbis, this.encoding);
                } else {
                    reader = new InputStreamReader(cbis);
                }
            } else {
                if (!StringUtils.isBlank(this.encoding)) {
                    writer = new OutputStreamWriter(outputStream, this.encoding);
                } else {
                    writer = new OutputStreamWriter(outputStream);
                }

                if (!StringUtils.isBlank(this.encoding)) {
                    reader = new InputStreamReader(inputStream, this.encoding);
                } else {
                    reader = new InputStreamReader(inputStream);
                }
            }

            socketBlockReader = new SocketBlockReader(reader);
            // Message text is split into blocks of the configured size, which is 8000 by default.
            socketBlockWriter = new SocketBlockWriter(this.blockSize, writer);

            if (logger.isDebugEnabled()) {
                logger.debug("Sending message to server ...");
            }

            message.write(socketBlockWriter);
            // The writer is closed right after the message is written and before any reply is
            // read.
            socketBlockWriter.close();

            // reading the response
            HRResult result = message.createResult();

            // The message itself creates its result, so each message type decides its result
            // class; the session and conversation are copied from the request onto the result only
            // when set, and before the reply is parsed.
            if (message.getSession() != null) {
                result.setSession(message.getSession());
            }

            if (message.getConversation() != null) {
                result.setConversation(message.getConversation());
            }

            // The request is passed along so that parsing can depend on what was sent.
            result.read(socketBlockReader, message);

            return result;
        } catch (ConnectException e) {
            // A refused connection is logged with code 3001 together with server and port, then
            // rethrown unchanged as an IOException.
            OPHRCLogger.comDesc.error("3001", new Object[]{this.getServer(),
                    Integer.toString(this.getPort())});
            throw e;
        } catch (GeneralSecurityException e) {
            // Security errors can only come from socket creation; wrapping them means callers see
            // just IOException or MessageException.
            throw new MessageException("Error when creating socket", e);
        } finally {
            // Each layer is closed separately and quietly, null ones included, so a failure while
            // closing one neither stops the rest nor hides the original exception.
            IOUtils.closeQuietly(socketBlockReader);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(cbis);
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(socketBlockWriter);
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(cbos);
            IOUtils.closeQuietly(outputStream);

            if (socket != null) {
                try {
                    // Errors while closing the socket are ignored for the same reason.
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
