/*
 * Read-only view of a JDBC connection setting: driver, URL and credentials, plus optional named
 * profiles that each carry their own user and password.
 */
package com.quatetro.openhr.topology;

import java.util.Set;

public interface IJdbcConnector
{

    public interface Profile
    {

        public abstract String getId();

        public abstract String getUser();

        public abstract String getPassword();
    }

    public abstract String getDriverClass();

    public abstract String getURL();

    public abstract String getUser();

    public abstract String getPassword();

    public abstract Set<Profile> getProfiles();

    public abstract Profile getProfile(String id);

    public abstract Profile getDefaultProfile();

    /**
     * Id under which the default profile is looked up.
     */
    public static final String DEFAULT_PROFILE_ID = "DEFAULT";

}
