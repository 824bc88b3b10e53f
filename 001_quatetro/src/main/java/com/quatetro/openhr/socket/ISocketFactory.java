/*
 * Supplies a new connected socket for each message a sender transmits.
 */
package com.quatetro.openhr.socket;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

public interface ISocketFactory {

    Socket createSocket() throws IOException, GeneralSecurityException;
}
