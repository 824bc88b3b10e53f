package com.quatetro.openhr.service;

/**
 * Checked exception of a remote service call; it is serialized by the server and travels back in
 * the result of the call.
 */
public class ServiceException extends Exception {

    /**
     * Kept fixed so client and server can deserialize each other's instances across builds.
     */
    private static final long serialVersionUID = -3127548105369721174L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
