package com.quatetro.openhr;

import org.apache.commons.lang.StringUtils;

/**
 * A {@link IHRSessionUser} represents a user within a virtual session. The user
 * is not necessary part of the database
 */
public interface IHRSessionUser extends IHRUser
{
    /**
     * The value of the anonymous virtual session id.
     */
    public static final String VIRTUAL_SESSION_ID = StringUtils.repeat( "0", IHRVirtualSession.ID_LENGTH );

    /**
     * The current role of the session user. The current role represents the
     * connected user role to the expected process.
     */
    public IHRRole getRole();

}
