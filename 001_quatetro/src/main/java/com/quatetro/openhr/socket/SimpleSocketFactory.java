package com.quatetro.openhr.socket;

import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

/**
 * Socket factory for plain (unencrypted) connections to the server; the SSL factories extend it and keep its server,
 * port and time-out.
 */
public class SimpleSocketFactory implements ISocketFactory {

    protected static final Log logger = OPHRCLogger.socketDesc;

    private String server;
    private int port;
    /**
     * Read time-out in milliseconds, where 0 means none.
     */
    private int timeOut;

    /**
     * Each call opens a new connection; the caller owns the socket and must close it.
     */
    public Socket createSocket() throws IOException, GeneralSecurityException {
        if (logger.isDebugEnabled()) {
            logger.debug("Connecting to server (Host=" + getServer() + " - Port=" + getPort() + " - Timeout="
                    + getTimeOut() + ") ...");
        }

        // The connect itself has no time-out here; only reads after it are bounded by timeOut.
        Socket socket = new Socket(getServer(), getPort());
        socket.setSoTimeout(getTimeOut());
        // Disables Nagle's algorithm so small request messages are sent without waiting.
        socket.setTcpNoDelay(true);

        return socket;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
