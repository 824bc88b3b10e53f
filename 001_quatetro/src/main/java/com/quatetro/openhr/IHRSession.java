package com.quatetro.openhr;

import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IUndoableBlobUpdateManager;
import com.quatetro.openhr.event.SessionChangeListener;
import com.quatetro.openhr.exception.AuthenticationException;
import com.quatetro.openhr.exception.CheckProcessException;
import com.quatetro.openhr.exception.FeatureNotAvailableException;
import com.quatetro.openhr.exception.SessionRefreshException;
import com.quatetro.openhr.exception.UserConnectionException;
import com.quatetro.openhr.exception.VirtualSessionExpiredException;
import com.quatetro.openhr.msg.HRAnonymousMessage;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.security.Precision;
import com.quatetro.openhr.security.UserDescription;
import com.quatetro.openhr.topology.ISystemTopologyProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

/**
 * Interface allowing to manage a HR-Access session.
 */
public interface IHRSession extends ISystemTopologyProvider
{
    /** The maximum length of an instance id. */
    public static final int INSTANCE_ID_LENGTH = 4;

    /** The maximum length of an application id. */
    public static final int APPLICATION_ID_LENGTH = 13;

    /**
     * Connects a user. This opens a new anonymous virtual session if needed.
     * 
     * @param userId User's identifier
     * @param password Password
     * @return The connected user instance
     */
    public IHRUser connectUser( String userId, String password ) throws UserConnectionException, AuthenticationException,
            IllegalStateException;

    /**
     * Connects a user. This opens a new anonymous virtual session if needed.
     * 
     * @param userId User's identifier
     * @param password Password (in clear)
     * @param pgp PassWord Generator Pattern
     * @return The connected user instance
     */
    public IHRUser connectUser( String userId, String password, String pgp ) throws UserConnectionException,
            AuthenticationException, IllegalStateException;

    /**
     * Connects a user. This opens a new anonymous virtual session if needed.
     * 
     * @param user The user description
     * @return The connected user instance
     */
    public IHRUser connectUser( UserDescription user ) throws UserConnectionException, AuthenticationException,
            IllegalStateException;

    /**
     * Connects a user. This opens a new anonymous virtual session if needed.
     * 
     * @param user The user description
     * @param password The password
     * @return The connected user instance
     */
    public IHRUser connectUser( UserDescription user, String password ) throws UserConnectionException,
            AuthenticationException, IllegalStateException;

    /**
     * Connects a user. This opens a new anonymous virtual session if needed.
     * 
     * @param user The user description
     * @param password The password
     * @param precision The requested role details precision
     * @return The connected user instance
     */
    public IHRUser connectUser( UserDescription user, String password, Precision precision )
            throws UserConnectionException, AuthenticationException, IllegalStateException;

    /**
     * Connects a user. This opens a new anonymous virtual session if needed.
     * 
     * @param user The user description
     * @param password The password
     * @param precision The requested role details precision
     * @param language The user language
     * @return The connected user instance
     */
    public IHRUser connectUser( UserDescription user, String password, Precision precision, char language )
            throws UserConnectionException, AuthenticationException, IllegalStateException;

    /**
     * Disconnects a user.
     * 
     * @param userId The user id
     * @return <code>true</code> if all users have been disconnected
     */
    public boolean disconnectUser( String userId ) throws UserConnectionException, IllegalStateException;

    /**
     * The user that effectively opened the session.
     */
    public IHRSessionUser getSessionUser() throws IllegalStateException;

    /**
     * The user that effectively opened the session in the context of the
     * expected user.
     * 
     * @param user The expected user
     */
    public IHRSessionUser getSessionUser( IHRUser user ) throws IllegalStateException;

    /**
     * The expected connected user.
     * 
     * @param userId The user id
     */
    public IHRUser retrieveUser( String userId ) throws IllegalStateException;

    /**
     * The connected users.
     */
    public List<IHRUser> getUsers();

    /**
     * The expected connected users.
     * 
     * @param mask Mask
     */
    public List<IHRUser> getUsers( String mask );

    /**
     * <code>true</code> if expected virtual session id is valid.
     * 
     * @param virtualSessionId Id of the virtual session
     */
    public boolean isValidVirtualSessionId( String virtualSessionId ) throws VirtualSessionExpiredException;

    /**
     * The application id.
     */
    public String getApplicationId();

    /**
     * The blob directory.
     */
    public File getBlobDirectory();

    /**
     * The cache directory.
     */
    public File getCacheDirectory();

    /**
     * The working directory.
     */
    public File getWorkDirectory();

    /**
     * The data base.
     */
    public HRDatabase getDatabase();

    /**
     * The data base decimal separator.
     */
    public char getDatabaseDecimalSeparator();

    /**
     * The data base id.
     */
    public int getDatabaseId();

    /**
     * The data base quote.
     */
    public char getDatabaseQuote();

    /**
     * The data base table prefix.
     */
    public String getDatabaseTablePrefix();

    /**
     * The dictionary.
     */
    public IHRDictionary getDictionary();

    /**
     * Get a new instance of dictionary.
     */
    public IHRDictionary newDictionary();

    /**
     * The name dictionary.
     */
    public String getDictionaryName();

    /**
     * The instance identifier.
     */
    public String getInstanceId();

    /**
     * The session language description.
     */
    public char getLanguage();

    /**
     * The latest available date.
     */
    public Date getHighestAllowedDate();

    /**
     * The earliest available date.
     */
    public Date getLowestAllowedDate();

    /**
     * The system date.
     */
    public Date getSystemDate();

    /**
     * The system timestamp.
     */
    public Date getSystemTimestamp();

    /**
     * The application name.
     */
    public String getName();

    /**
     * The associated platform name.
     */
    public String getPlatformName();

    /**
     * The associated platform language.
     */
    public char getPlatformLanguage();

    /**
     * The associated logical platform.
     */
    public String getLogicalPlatform();

    /**
     * The operating system.
     */
    public HROperatingSystem getOperatingSystem();

    /**
     * The available process matching expected data structure.
     */
    public HRProcess getProcessByDataStructure( String dataStructure ) throws IllegalArgumentException;

    /**
     * The available process matching expected process name.
     */
    public HRProcess getProcessByName( String processName );

    /**
     * The currencies.
     * 
     * @return Map of {@link HRCurrency}
     */
    public Map<String, HRCurrency> getCurrencies();

    /**
     * @param language the expected language
     * @return Map of {@link HRCurrency} in the expected language
     */
    public Map<String, HRCurrency> getCurrencies( char language );

    /**
     * The available processes.
     */
    public List<HRProcess> getProcesses();

    /**
     * The available processes (through a Map).
     */
    public Map<String, HRProcess> getProcessesAsMap();

    /**
     * <code>true</code> if the session is connected.
     */
    public boolean isConnected();

    /**
     * Restricts the availability of processes to the specified ones.
     */
    public void setProcessNames( Set<String> processNamesList );

    /**
     * Adds a session change listener.
     */
    public void addSessionChangeListener( SessionChangeListener listener );

    /**
     * Removes a session change listener.
     */
    public void removeSessionChangeListener( SessionChangeListener listener );

    /**
     * Disconnects all connected users.
     */
    public void disconnect() throws IllegalStateException;

    /**
     * The configuration used for establishing the session.
     */
    public Configuration getConfiguration();

    /**
     * The process names.
     */
    public Set<String> getProcessNames();

    /**
     * <code>true</code> if server is configured for cluster usage.
     */
    public boolean isClustered();

    /**
     * <code>true</code> if server is configured as standalone.
     */
    public boolean isStandAlone();

    /**
     * The server release description.
     */
    public HRServerRelease getServerRelease();

    /**
     * Refreshes session data.
     * 
     * @see #refresh(boolean)
     */
    public void refresh() throws SessionRefreshException, IllegalStateException;

    /**
     * Refreshes session data.
     * 
     * @param fromServer <code>true</code> for a full refresh, otherwise
     *            <code>false</code>
     */
    public void refresh( boolean fromServer ) throws SessionRefreshException, IllegalStateException;

    /**
     * Sends anonymous message to the server.
     */
    public HRResult sendMessage( HRAnonymousMessage request ) throws IllegalStateException;

    /**
     * Checks the consistency of the expected process.
     * 
     * @param processName The expected process
     * @param bufferSize The buffer size
     */
    public void checkProcess( String processName, int bufferSize ) throws CheckProcessException;

    /**
     * The mass update limit.
     */
    public int getMassUpdateLimit();

    /**
     * Sets the mass update limit.
     */
    public void setMassUpdateLimit( int massUpdateLimit );

    /**
     * A blob update manager associated to a new writing session. By default,
     * the writing session is opened.
     * 
     * @param blobName the blob name
     * @param conversation the conversation that handle the new blob update
     *            manager
     * @param role the role
     * @return the blob update manager associated to the new writing session
     */
    public IUndoableBlobUpdateManager newBlobUpdateManager( String blobName,
                                                            IHRConversation conversation,
                                                            IHRRole role );

    /** <code>true</code> if name is a valid process name. */
    public boolean isValidProcessName( String processName );

    /** Retrieve the provider of blobs. */
    public IBlobProvider getBlobProvider();

    /**
     * Returns the role template for the given id as its population stood at the given time.
     */
    public IHRRoleTemplate getRoleTemplate( String id, Date rolePopulationTime );

    /**
     * Check if the expected feature is available on the server.
     * 
     * @param feature the expected feature
     * @throws FeatureNotAvailableException
     * @throws IOException
     */
    public void checkFeature( HRFeature feature ) throws FeatureNotAvailableException, IOException,
            IllegalStateException;

    /**
     * Check if the expected feature is available on the server instance.
     * 
     * @param instanceId the expected HR-InstanceId
     * @param feature the expected feature
     * 
     * @deprecated use isFeatureInstalled(String instanceId, HRFeature feature)
     */
    @Deprecated
    public boolean isFeatureAvailable( String instanceId, HRFeature feature ) throws IOException, IllegalStateException;

    /**
     * Check if the expected feature is available on the server instance.
     * 
     * @param feature the expected feature
     * 
     * @deprecated use isFeatureInstalled(HRFeature feature)
     */
    @Deprecated
    public boolean isFeatureAvailable( HRFeature feature ) throws IOException, IllegalStateException;

    /**
     * Check if the expected feature is installed on the server instance.
     * 
     * 
     * @param instanceId the id of the instance on which to check the feature.
     * @param feature the expected feature
     */
    public boolean isFeatureInstalled( String instanceId, HRFeature feature );

    /**
     * Check if the expected feature is installed on the server instance.
     * 
     * 
     * @param feature the expected feature
     */
    public boolean isFeatureInstalled( HRFeature feature );
}
