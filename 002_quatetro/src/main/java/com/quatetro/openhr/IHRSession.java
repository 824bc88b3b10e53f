package com.quatetro.openhr;

import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IManagedCacheBlobProvider;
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
 * Session against one HR system; it also acts as the topology provider, so topology lookups go
 * through the session.
 */
public interface IHRSession extends ISystemTopologyProvider {
	
	/**
	 * Fixed character length of the value returned by getInstanceId().
	 */
	public static final int INSTANCE_ID_LENGTH = 4;
	
	/**
	 * Fixed character length of the value returned by getApplicationId().
	 */
	public static final int APPLICATION_ID_LENGTH = 13;
	
	/**
	 * Each connectUser overload declares IllegalStateException, so callers must expect a session
	 * in the wrong state as well as authentication and connection failures.
	 */
	public IHRUser connectUser(String userId, String password)
		throws UserConnectionException, AuthenticationException, IllegalStateException;
	
	/**
	 * The extra virtual session identifier joins the user to an existing virtual session;
	 * isValidVirtualSessionId can report VirtualSessionExpiredException for such ids.
	 */
	public IHRUser connectUser(String userId, String password, String virtualSessionId)
		throws UserConnectionException, AuthenticationException, IllegalStateException;
	
	public IHRUser connectUser(UserDescription userDescription)
		throws UserConnectionException, AuthenticationException, IllegalStateException;
	
	public IHRUser connectUser(UserDescription userDescription, String password)
		throws UserConnectionException, AuthenticationException, IllegalStateException;
	
	/**
	 * Precision and language narrow the connection beyond the user description and password; the
	 * overloads with fewer arguments leave them out.
	 */
	public IHRUser connectUser(UserDescription userDescription, String password, Precision precision)
		throws UserConnectionException, AuthenticationException, IllegalStateException;
	
	public IHRUser connectUser(UserDescription userDescription, String password, Precision precision, char language)
		throws UserConnectionException, AuthenticationException, IllegalStateException;
	
	/**
	 * Returns a boolean rather than throwing when the user is not found; a connection failure
	 * during disconnection still throws UserConnectionException.
	 */
	public boolean disconnectUser(String userId) throws UserConnectionException, IllegalStateException;
	
	public IHRSessionUser getSessionUser() throws IllegalStateException;
	
	/**
	 * Variant bound to a given connected user rather than the default session user.
	 */
	public IHRSessionUser getSessionUser(IHRUser hrUser) throws IllegalStateException;
	
	public IHRUser retrieveUser(String userId) throws IllegalStateException;
	
	public List<IHRUser> getUsers();
	
	/**
	 * Takes a user id, so several connections of one user may be returned.
	 */
	public List<IHRUser> getUsers(String userId);
	
	/**
	 * Tells if a virtual session identifier is valid.
	 * 
	 * @param virtualSessionId the virtual session identifier.
	 * @return <code>true</code> if the virtual session identifier is valid.
	 */
	public boolean isValidVirtualSessionId(String virtualSessionId)
		throws VirtualSessionExpiredException;
	
	/**
	 * Get the identifier of the current application.
	 * An application identifier (or application UUID) identifies
	 * a set of session created by an application.
	 * 
	 * @return an identifier of the current application.
	 */
	public String getApplicationId();

	/**
	 * Blob, cache and work directories are separate; IHRUser also exposes its own blob directory.
	 */
	public File getBlobDirectory();

	public File getCacheDirectory();

	/**
	 * Get a directory dedicated to the session.
	 * 
	 * @return a directory dedicated to the session.
	 */
	public File getWorkDirectory();
	
	public HRDatabase getDatabase();

	/**
	 * The decimal separator and quote character belong to the database configuration; SQL built
	 * for this session must use them rather than fixed characters.
	 */
	public char getDatabaseDecimalSeparator();
	
	public int getDatabaseId();
	
	public char getDatabaseQuote();
	
	public IHRDictionary getDictionary();
	
	/**
	 * Get an identifier of the current openHR instance.
	 * 
	 * @return an identifier of the current openHR instance.
	 */
	public String getInstanceId();
	
	public char getLanguage();
	
	public char getDefaultLanguage();
	
	/**
	 * Get a set of all the languages used by the HR system.
	 * 
	 * @return a set of all the languages used by the HR system.
	 */
	public Set<Character> getLanguages();
	
	/**
	 * Highest and lowest allowed dates bound every date the HR system accepts.
	 */
	public Date getHighestAllowedDate();
	
	public Date getLowestAllowedDate();
	
	public String getName();
	
	public String getPlatformName();
	
	/**
	 * Platform language such as used for <code>fdParms</code> data structure.
	 * 
	 * @return the language used for <code>fdParms</code> data structure.
	 */
	public char getPlatformLanguage();
	
	/**
	 * Get identifier of the logical platform used for version management of OPenHR platform.
	 * 
	 * @return logical platform such as used in API configuration.
	 */
	public String getLogicalPlatform();
	
	/**
	 * Get an HR process given its data structure
	 * 
	 * @param dataStructure process data structure
	 * @return a HRProcess, null if process is not found
	 * @throws IllegalArgumentException
	 */
	public HRProcess getProcessByDataStructure(String dataStructure) 
		throws IllegalArgumentException;
	
	/**
	 * Get an HR process given its name.
	 * 
	 * @param name process name
	 * @return a HRProcess, null if process is not found
	 */
	public HRProcess getProcessByName(String name);
	
	public List<HRProcess> getProcesses();
	
	/**
	 * Get all processes as a Map where keys are process data structures.
	 * 
	 * @return all processes as a Map where keys are process data structures.
	 */
	public Map<String, HRProcess> getProcessesAsMap();
	
	public HRServerRelease getServerRelease();
	
	/**
	 * The dispatcher protocol version is distinct from the server release returned by
	 * getServerRelease().
	 */
	public HRProtocolVersion getDispatcherProtocolVersion();
	
	/**
	 * Clustered and stand-alone are reported separately, so callers should not derive one from the
	 * other.
	 */
	public boolean isClustered();
	
	public boolean isConnected();
	
	public boolean isStandAlone();
	
		
	/**
	 * Refreshes cached information controlled by <i>openHR</i> API.
	 * 
	 * @throws SessionRefreshException
	 */
	public void refresh() throws SessionRefreshException, IllegalStateException;
	
	
	/**
	 * Refreshes cached information from <i>openHR</i> Server.
	 * 
	 * @param force load information from processor even if it is believed to be recent.
	 * @throws SessionRefreshException
	 */
	public void refresh(boolean force) throws SessionRefreshException, IllegalStateException;
	
	/**
	 * Sends an anonymous message to the system.
	 * 
	 * @throws IllegalStateException
	 */
	public HRResult sendMessage(HRAnonymousMessage msg)
		throws IllegalStateException;
	
	
	
	
	
	/**
	 * Sets a set of process names to filter any request to modify information about those process (ex: language of process,
	 * projections, etc...).
	 * 
	 * @param processNames the process names.
	 */
	public void setProcessNames(Set<String> processNames);
	
	
	
	/**
	 * Adds listener to session change event.
	 * <p>
	 * @param listener - the listener instance.
	 */
	public void addSessionChangeListener(SessionChangeListener listener);
	
	
	/**
	 * Removes a session change event listener.
	 */
	public void removeSessionChangeListener(SessionChangeListener listener);
		
	/**
	 * Disconnects the current session.
	 */
	public void disconnect() throws IllegalStateException;
	
	/**
	 * Get session configuration.
	 * 
	 * @return session configuration.
	 */
	public Configuration getConfiguration();
	
	public Map<String, HRCurrency> getCurrencies();

	public Map<String, HRCurrency> getCurrencies(char language);
	
	/**
	 * Get a set of process names to filter any request to modify information about those process (ex: language of process,
	 * projections, etc...).
	 * 
	 * @return a set of process names to filter any request to modify information about those process
	 */
	public Set<String> getProcessNames();
	
	public HROperatingSystem getOperatingSystem();
	
	public String getDatabaseTablePrefix();
	
	public String getDictionaryName();
	
	/**
	 * Checks if the session is allowed to access a process in a given mode.
	 * 
	 * @param processName the given process name.
	 * @param accessType the access type.
	 * @throws CheckProcessException if the process is not found
	 * or if the access is not valid or permitted.
	 */
	public void checkProcess(String processName, int accessType) throws CheckProcessException;

	/**
	 * Row limit for mass updates, readable and writable at runtime through this pair.
	 */
	public int getMassUpdateLimit();
	
	public void setMassUpdateLimit(int value);
	
	/**
	 * Create a new blob update manager.
	 * 
	 * @param keyName the name of the key contained in the blob manager.
	 * @param conversation the conversation needed to create the role to store blobs.
	 * @param role the role to hold blobs.
	 * @return a new instance of {@link IUndoableBlobUpdateManager}.
	 */
	public IUndoableBlobUpdateManager newBlobUpdateManager(String keyName, IHRConversation conversation, IHRRole role);
	
	/**
	 * Checks if name is a valid process name that is supported by the API.
	 * 
	 * @param processName name of process to verify.
	 * @return <code>true</code> is process is valid; <code>false</code> otherwise.
	 */
	public boolean isValidProcessName(String processName);
	
	public IBlobProvider getBlobProvider();
	
	/**
	 * Get the {@link com.quatetro.openhr.blob.IManagedCacheBlobProvider} associated with the current session.
	 * 
	 * @return the {@link com.quatetro.openhr.blob.IManagedCacheBlobProvider} associated with the current session.
	 */
	public IManagedCacheBlobProvider getManagedCacheBlobProvider();
	
	/**
	 * Creates a new dictionary instance.
	 * 
	 * @return a new dictionary instance.
	 */
	public IHRDictionary newDictionary();
	
	/**
	 * Role template looked up by object name as of a given timestamp.
	 */
	public IHRRoleTemplate getRoleTemplate(String objectName, Date timestamp);
	
	/**
	 * Throws FeatureNotAvailableException instead of returning false; the deprecated
	 * isFeatureAvailable methods point callers here.
	 */
	public void checkFeature(HRFeature feature)
		throws FeatureNotAvailableException, IOException, IllegalStateException;
		
	/**
	 * Checks if a feature is available for a specific process.
	 *
	 * @param processName - the name of the process that may enable the features.
	 * @param feature - feature to lookup.
	 * @return true if feature is available.
	 * @throws IOException if an input/output error occurs.
	 * @throws IllegalStateException if session is not connected.
	 * @deprecated use {@link IHRSession#checkFeature(HRFeature)} instead.
	 */
	@Deprecated
	public boolean isFeatureAvailable(String processName, HRFeature feature)
		throws IOException, IllegalStateException;
	
	/**
	 * Checks if a feature is available.
	 *
	 * @param feature - feature to lookup.
	 * @return true if feature is available.
	 * @throws IOException if an input/output error occurs.
	 * @throws IllegalStateException if session is not connected.
	 * @deprecated use {@link #checkFeature(HRFeature)} insead.
	 */
	@Deprecated
	public boolean isFeatureAvailable(HRFeature feature)
		throws IOException, IllegalStateException;
	
	/**
	 * Checks if a feature is installed for a specific process.
	 * 
	 * @param processName the process name.
	 * @param feature the feature whose installation is checked.
	 * @return <code>true</code> if the feature is installed.
	 */
	public boolean isFeatureInstalled(String processName, HRFeature feature);
	
	/**
	 * Checks if a feature is installed.
	 * 
	 * @param feature the feature whose installation is checked.
	 * @see #isFeatureInstalled(String, HRFeature)
	 */
	public boolean isFeatureInstalled(HRFeature feature);
	
	/**
	 * Checks if a given server fix version is installed.
	 * 
	 * @param fixVersion server fix version to lookup.
	 * @return <code>true</code> if server fix version is installed.
	 * <code>false</code> otherwise.
	 * @see #isServerFixInstalled(String, String)
	 */
	public boolean isServerFixInstalled(String fixVersion);
	
	/**
	 * Checks if a given server fix version is installed for a given release.
	 * 
	 * @param version server release.
	 * @param fixVersion server fix version to lookup.
	 * @return <code>true</code> if server fix version is installed.
	 * <code>false</code> otherwise.
	 */
	public boolean isServerFixInstalled(String version, String fixVersion);
	
	/**
	 * Get the current server system date.
	 * 
	 * @return system date for server.
	 */
	public Date getSystemDate();
	
	/**
	 * Get the current system timestamp.
	 * 
	 * @return the current system timestamp.
	 */
	public Date getSystemTimestamp();
}
