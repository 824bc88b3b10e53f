package com.quatetro.openhr;

import com.quatetro.openhr.exception.VirtualSessionExpiredException;

import java.util.List;

/**
 * Interface used to manage an HR-Access virtual session.
 * <p>
 * The state induced by this call is not technically recorded in the data base
 * in which the expected process is installed.
 * <p>
 * Yet, the session effectively induces a connection on all specified processes.
 */
public interface IHRVirtualSession
{
    /** The length of a virtual session id. */
    public static final int ID_LENGTH = 64;

    /**
     * The roles available within the virtual session on the process on which it
     * has been opened.
     */
    public List<IHRRole> getRoles();

    /**
     * The user description managed by this virtual session.
     */
    public IHRUser.Description getUserDescription();

    /**
     * The virtual session id.
     */
    public String getVirtualSessionId();

    /**
     * The user id (not full).
     */
    public String getUserId();

    /**
     * <code>true</code> if virtual session is valid.
     */
    public boolean isValid() throws VirtualSessionExpiredException;

}
