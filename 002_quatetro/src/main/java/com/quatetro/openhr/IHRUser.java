package com.quatetro.openhr;

import com.quatetro.lang.InvalidLanguageException;
import com.quatetro.openhr.event.UserChangeListener;
import com.quatetro.openhr.exception.UserConnectionException;
import com.quatetro.openhr.exception.VirtualSessionExpiredException;
import com.quatetro.openhr.security.Authentication;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Connected user of an IHRSession, holding its roles, conversations and virtual session id.
 */
public interface IHRUser {
	
	/**
	 * Maximum length of an user identifier.
	 */
	public static final int ID_MAX_LENGTH = 25;
	
	/**
	 * Maximum length of an user label.
	 */
	public static final int LABEL_MAX_LENGTH = 100;
	
	/**
	 * Read-only snapshot of the connection as returned by getDescription().
	 */
	interface Description {
		public String getLabel();
		public char getLanguage();
		/**
		 * getPgp is a name from the HR system; its content is not shown here.
		 */
		public String getPgp();
		public String getUserId();
		public Timestamp getConnectionTimestamp();
		/**
		 * Get the user dossier.
		 * 
		 * @return the user dossier.
		 */
		public int getUserDossierNudoss();
		
		/**
		 * Get the user dossier data structure.
		 * 
		 * @return the user dossier data structure.
		 */
		public String getUserDossierDataStructure();
		
		/**
		 * Gets the result buffer produced by logon procedure.
		 * 
		 * @return the buffer produced by logon procedure.
		 */
		public String getBuffer();
	}
	
	/**
	 * The main conversation is distinct from those made by createConversation() and found by
	 * retrieveConversation().
	 */
	public IHRConversation getMainConversation();
	
	public IHRConversation createConversation() throws IllegalStateException;
	
	public IHRConversation retrieveConversation(String conversationID)
		throws IllegalStateException;
	
	public IHRSession getSession();
	
	/**
	 * Adds listener to user change event.
	 * 
	 * @param listener the listener instance.
	 */
	public void addUserChangeListener(UserChangeListener listener);
	
	/**
	 * Delete all user change event listeners.
	 */
	public void clearUserChangeListeners();
	
	/**
	 * Removes a user change event listener.
	 */
	public void removeUserChangeListener(UserChangeListener listener);
	
	/**
	 * Tells if the user is connected to <b>openHR</b> or disconnected.
	 * 
	 * @return <code>true</code> if the user is currently connected to <b>openHR</b>,
	 * <code>false</code> otherwise.
	 */
	public boolean isConnected();
	
	public char getLanguage();

	/**
	 * Get an ISO language code for the user connection.
	 * 
	 * @return an ISO language code for the user connection.
	 * @throws InvalidLanguageException
	 * 
	 * @see #getLanguage()
	 */
	public String getLanguageIsoFromHR() throws InvalidLanguageException;
	
	/**
	 * Changes the language for this user only; the session keeps its own getLanguage().
	 */
	public void setLanguage(char language);
	
	public String getLabel();
	
	public IHRRole getRole(String name);
	
	/**
	 * With includeInactive true, inactive roles can be returned; the overload without the flag
	 * only counts active roles, as hasRole() states.
	 */
	public IHRRole getRole(String name, boolean includeInactive);
	
	public List<IHRRole> getRoles();
	
	/**
	 * Unlike getRoles(), includes inactive roles.
	 */
	public List<IHRRole> getAllRoles();
	
	public Map<String, IHRRole> getRoleMap();
	
	public Map<String, IHRRole> getRoleMap(boolean includeInactive);
	
	/**
	 * Counts match the role map with the same includeInactive flag.
	 */
	public int getRoleCount();
	
	public int getRoleCount(boolean includeInactive);
	
	/**
	 * Tells if the system user has at least one role.
	 * <p>
	 * Only active roles are counted in.
	 * 
	 * @return <code>true</code> if the user has at least one role,
	 * <code>false</code> otherwise.
	 */
	public boolean hasRole();
	
	/**
	 * Tells if the system user has at least one role.
	 * 
	 * @param includeInactive if <code>true</code> inactive roles should be included.
	 * @return <code>true</code> if the user has at least one role,
	 * <code>false</code> otherwise.
	 */
	public boolean hasRole(boolean includeInactive);
	
	/**
	 * Tells if the user has a specific role or not.
	 * <p>
	 * Only active roles are counted in.
	 * 
	 * @param role the role that user may contain.
	 * @return <code>true</code> if the user has the role, <code>false</code> otherwise.
	 */
	public boolean hasRole(IHRRole role);
	
	/**
	 * Tells if a user has a specific role (active or inactive).
	 * 
	 * @param role the role that user may contain.
	 * @param includeInactive if <code>true</code> inactive role should be included;
	 * otherwise only active roles will be taken into account.
	 * @return <code>true</code> if the user has a specific role,
	 * <code>false</code> otherwise.
	 */
	public boolean hasRole(IHRRole role, boolean includeInactive);
	
	/**
	 * Tells if the user has a specific role or not.
	 * <p>
	 * Only active roles are counted in.
	 * 
	 * @param role the name of the role.
	 * @return <code>true</code> if the user has the role, <code>false</code> otherwise.
	 */
	public boolean hasRole(String role);
	
	/**
	 * Tells if the user has a specific role or not.
	 * 
	 * @param role the name of the role.
	 * @param includeInactive if <code>true</code> inactive role should be included;
	 * otherwise only active roles will be taken into account.
	 * @return <code>true</code> if the user has the role, <code>false</code> otherwise.
	 */
	public boolean hasRole(String role, boolean includeInactive);

	/**
	 * Get the user identifier used to create a connection to the HR system.
	 * 
	 * @return The HR user identifier.
	 */
	public String getUserId();
	
	/**
	 * Disconnects the user from the current session.
	 * 
	 * @throws UserConnectionException
	 * @throws IllegalStateException
	 */
	public void disconnect() throws UserConnectionException, IllegalStateException;
	
	/**
	 * Gets the warnings of the user connection.
	 * 
	 * @return the warnings of the user connection.
	 */
	public List<Authentication.Warning> getWarnings();
	
	/**
	 * Get description of user connection. Description of user consist in a list of information about the user connection.
	 * 
	 * @return a description of user connection.
	 */
	public Description getDescription();
	
	/**
	 * A valid virtual session id matches UserUtils.isVirtualSessionId: 64 letters or digits.
	 */
	public String getVirtualSessionId();
	
	/**
	 * Throws VirtualSessionExpiredException rather than returning false when the virtual session
	 * has expired.
	 */
	public boolean isValid() throws VirtualSessionExpiredException;
	
	public File getBlobDirectory();
	
}
