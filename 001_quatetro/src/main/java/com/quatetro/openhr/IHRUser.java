package com.quatetro.openhr;

import com.quatetro.openhr.event.UserChangeListener;
import com.quatetro.openhr.exception.UserConnectionException;
import com.quatetro.openhr.exception.VirtualSessionExpiredException;
import com.quatetro.openhr.security.Authentication;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * A {@link IHRUser} represents a user of database that is connected within a
 * session.
 */
public interface IHRUser
{
    /**
     * The maximum length of an HRUserId.
     */
    public int ID_MAX_LENGTH = 25;

    /**
     * The maximum length of a user label.
     */
    public int LABEL_MAX_LENGTH = 100;

    /**
     * Retrieves the main conversation of the user.
     */
    public IHRConversation getMainConversation();

    /**
     * Creates a new conversation.
     */
    public IHRConversation createConversation() throws IllegalStateException;

    /**
     * Retrieves an existing conversation.
     * 
     * @param id id of the expected conversation
     */
    public IHRConversation retrieveConversation( String id ) throws IllegalStateException;

    /**
     * The current session.
     */
    public IHRSession getSession();

    /**
     * Adds an user change listener.
     */
    public void addUserChangeListener( UserChangeListener listener );

    /**
     * Clears all user change listeners.
     */
    public void clearUserChangeListeners();

    /**
     * Removes an user change listener.
     */
    public void removeUserChangeListener( UserChangeListener listener );

    /**
     * <code>true</code> if user is connected.
     */
    public boolean isConnected();

    /**
     * User's language (ISO8859 code).
     */
    public char getLanguage();

    /**
     * Sets user's language (ISO8859 code).
     */
    public void setLanguage( char language );

    /**
     * The user label.
     */
    public String getLabel();

    /**
     * The expected role.
     */
    public IHRRole getRole( String roleId );

    /**
     * The expected role.
     */
    public IHRRole getRole( String roleId, boolean includeFutureAndPastRoles );

    /**
     * The current role list.
     */
    public List<IHRRole> getRoles();

    /**
     * All roles, including past roles and future roles.
     */
    public List<IHRRole> getAllRoles();

    /**
     * The available role map.
     */
    public Map<String, IHRRole> getRoleMap();

    /**
     * The available role map, with the optional ability to include futur and
     * past roles (with validity date different to the current date).
     */
    public Map<String, IHRRole> getRoleMap( boolean includeFutureAndPastRoles );

    /**
     * The number of available roles (included futur and past roles when the
     * parameter is true).
     */
    public int getRoleCount( boolean includeFutureAndPastRoles );

    /**
     * The number of available roles used on expected process.
     */
    public int getRoleCount();

    /**
     * <code>true</code> if user possesses at least one role (included futur and
     * past roles when the parameter is true).
     */
    public boolean hasRole( boolean includeFutureAndPastRoles );

    /**
     * <code>true</code> if user possesses at least one role (a role for the
     * currentTime).
     */
    public boolean hasRole();

    /**
     * <code>true</code> if user possesses this specified role.
     */
    public boolean hasRole( IHRRole role );

    /**
     * <code>true</code> if user possesses this specified role (included futur
     * and past roles when the parameter is true).
     */
    public boolean hasRole( IHRRole role, boolean includeFutureAndPastRoles );

    /**
     * <code>true</code> if user possesses the role with the expected id.
     * 
     * @param roleId id of the expected role
     */
    public boolean hasRole( String roleId );

    /**
     * <code>true</code> if user possesses the role with the expected id
     * (included futur and past roles when the parameter is true).
     * 
     * @param roleId id of the expected role
     */
    public boolean hasRole( String roleId, boolean includeFutureAndPastRoles );

    /**
     * User id.
     */
    public String getUserId();

    /**
     * Disconnects user.
     */
    public void disconnect() throws UserConnectionException, IllegalStateException;

    /**
     * User warnings.
     */
    public List<Authentication.Warning> getWarnings();

    /** Get User description. */
    public Description getDescription();

    /** Get Virtual session id. */
    public String getVirtualSessionId();

    /** Check if the user is valid, throw an exception if it's not the case. */
    public boolean isValid() throws VirtualSessionExpiredException;

    /** Get blob directory of the user. */
    public File getBlobDirectory();

    /**
     * Describes user after connection.
     */
    public interface Description
    {
        /**
         * Label of the connected user, at most LABEL_MAX_LENGTH characters by the interface rule.
         */
        public String getLabel();

        public char getLanguage();

        public String getPgp();

        /**
         * Holds at most ID_MAX_LENGTH characters.
         */
        public String getUserId();

        public Timestamp getConnectionTimestamp();

        /**
         * Internal dossier number of the user's own dossier, read together with
         * getUserDossierDataStructure.
         */
        public int getUserDossierNudoss();

        public String getUserDossierDataStructure();

        public String getBuffer();
    }
}
