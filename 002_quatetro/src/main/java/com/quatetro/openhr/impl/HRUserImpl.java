/*
 * Represents one user's connection to an HR session, and all exchanges with HR go through
 * IHRSession.sendMessage. A user is built in one of two ways. The attach constructor takes an
 * existing virtual session ID and loads its description at once. Otherwise the package setters
 * fill in the login data and connect() sends a login and builds the virtual session from the
 * reply. The state field decides which operations are allowed, and listeners hear about it when it
 * reaches CONNECTED or DISCONNECTED. Conversations are cached by number; the user listens to each
 * one and drops it from the cache when it changes state, and disconnect() logs out and resets
 * every field.
 */
package com.quatetro.openhr.impl;

import com.quatetro.lang.InvalidLanguageException;
import com.quatetro.lang.Language;
import com.quatetro.logging.Log;
import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.IHRVirtualSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.event.ConversationChangeEvent;
import com.quatetro.openhr.event.ConversationChangeListener;
import com.quatetro.openhr.event.UserChangeEvent;
import com.quatetro.openhr.event.UserChangeListener;
import com.quatetro.openhr.exception.AuthenticationException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.InvalidVirtualSessionException;
import com.quatetro.openhr.exception.UserConnectionException;
import com.quatetro.openhr.msg.HRMsgGetRoles;
import com.quatetro.openhr.msg.HRMsgGetUserDescription;
import com.quatetro.openhr.msg.HRMsgLogin;
import com.quatetro.openhr.msg.HRMsgLogout;
import com.quatetro.openhr.msg.HRMsgOpenConversation;
import com.quatetro.openhr.msg.HRMsgSetUserAttributes;
import com.quatetro.openhr.msg.HRResultGetRoles;
import com.quatetro.openhr.msg.HRResultGetUserDescription;
import com.quatetro.openhr.msg.HRResultLogin;
import com.quatetro.openhr.msg.HRResultLogout;
import com.quatetro.openhr.msg.HRResultOpenConversation;
import com.quatetro.openhr.msg.HRResultSetUserAttributes;
import com.quatetro.openhr.security.Authentication;
import com.quatetro.openhr.security.Precision;
import com.quatetro.openhr.security.UserDescription;
import com.quatetro.wutil.WFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Implements the user interface.
 * 
 */
public class HRUserImpl implements IHRUser, ConversationChangeListener
{
	/**
	 * One lock object per virtual session ID, shared by all instances, so that the static
	 * loadUserDescription sends only one description request at a time for each virtual session.
	 */
	private static final Map<String, Object> LOCKS = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * Defines possible user connection state.
	 *
	 */
	public static final class State
	{
		/**
		 * State overrides neither equals nor hashCode, so comparisons are by identity and a new
		 * State("Connected") would not match CONNECTED; only these four constants are used here.
		 */
		public static final State CONNECTED = new State("Connected");
		public static final State CONNECTING = new State("Connecting");
		public static final State DISCONNECTED = new State("Disconnected");
		public static final State DISCONNECTING = new State("Disconnecting");

		private final String name;


		public State(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return "State[" + name + "]";
		}
	}

	/**
	 * Represents the virtual session, it contains the virtual session ID, the user description ...
	 * 
	 */
	protected class HRVirtualSessionImpl implements IHRVirtualSession
	{
		/**
		 * The ID is fixed and alone drives equals and hashCode; the description and roles below
		 * stay null until first asked for, then are fetched from HR and cached.
		 */
		private final String virtualSessionId;
		protected  IHRUser.Description userDescription;
		private List<IHRRole> roles;


		/**
		 * Rejects a null, empty or whitespace-only ID with IllegalArgumentException; description
		 * and roles are left null so they load lazily.
		 */
		protected HRVirtualSessionImpl(final String virtualSessionId)
		{
			Validate.isTrue(!StringUtils.isBlank(virtualSessionId), "The given virtual session ID <" + virtualSessionId + "> is blank");

			this.virtualSessionId = virtualSessionId;
		}

		/**
		 * Used by connect() with the description and roles from the login reply, so no extra
		 * request is needed; passing null for either falls back to lazy loading.
		 */
		public HRVirtualSessionImpl(final String virtualSessionId, final IHRUser.Description userDescription, final List<IHRRole> roles)
		{
			this(virtualSessionId);
			
			this.userDescription = userDescription;
			this.roles = roles;
		}

		@Override
		public String getVirtualSessionId()
		{
			return this.virtualSessionId;
		}
		
		@Override
		public String getUserId()
		{
			// May trigger the description request if it has not been loaded yet.
			return this.getUserDescription().getUserId();
		}
		
		@Override
		public boolean isValid()
		{
			return HRUserImpl.this.getSession().isValidVirtualSessionId(getVirtualSessionId());
		}

		@Override
		public synchronized IHRUser.Description getUserDescription()
		{
			// Synchronized so concurrent callers on one instance cause a single load; the per-ID
			// lock in the static loader also serializes requests from different instances sharing
			// the ID.
			if (null == this.userDescription)
			{
				this.userDescription = this.loadUserDescription();
			}
			
			return this.userDescription;
		}
		
		private synchronized IHRUser.Description loadUserDescription()
		{
			// Copies every field of the wire description into a UserDescriptionImpl, the concrete
			// type that setLanguage later casts to when updating the language locally.
			final HRResultGetUserDescription.Description description = HRUserImpl.loadUserDescription(HRUserImpl.this.session, this.virtualSessionId);
			
			final UserDescriptionImpl aUserDescription = new UserDescriptionImpl();

			aUserDescription.setUserId(description.getUserId());
			aUserDescription.setLanguage(description.getLanguage());
			aUserDescription.setLabel(description.getLabel());
			aUserDescription.setPgp(description.getPgp());
			aUserDescription.setConnectionTimestamp(description.getConnectionTimestamp());
			aUserDescription.setUserDossierDataStructure(description.getUserDossierDataStructure());
			aUserDescription.setUserDossierNudoss(description.getUserDossierNudoss());
			aUserDescription.setBuffer(description.getBuffer());
			
			return aUserDescription;
		}

		/**
		 * @return <code>true</code> if the two {@link HRVirtualSessionImpl} represents the same virtual session
		 * This is verified by comparing the virtual session ID.
		 */
		@Override
		public boolean equals(final Object obj)
		{
			boolean equal = false;

			// Equality depends only on the virtual session ID, matching hashCode below.
			if ((null != obj) && (obj instanceof HRVirtualSessionImpl))
			{
				return this.virtualSessionId.equals(((HRVirtualSessionImpl)obj).virtualSessionId);
			}

			return equal;
		}

		@Override
		public String toString()
		{
			return new ToStringBuilder(this)
						.append("virtualSessionId", this.virtualSessionId)
						.append("userDescription", this.userDescription)
						.toString();
		}

		/**
		 * Roles are loaded once and kept for the life of this object; a language change resets
		 * role labels rather than reloading the list.
		 */
		public synchronized List<IHRRole> getRoles()
		{
			if (null == this.roles)
			{
				this.roles = this.loadRoles();
			}

			return this.roles;
		}

		private List<IHRRole> loadRoles()
		{
			final HRMsgGetRoles message = new HRMsgGetRoles();
			message.setVirtualSessionId(this.virtualSessionId);
			// Uses the outer user's precision as it stands when the roles are first loaded.
			message.setPrecision(HRUserImpl.this.precision);
			
			final HRResultGetRoles result = (HRResultGetRoles)HRUserImpl.this.session.sendMessage(message);
			final List<IHRRole> list = new ArrayList<IHRRole>();
			
			// Copies the reply's roles into a new list so the cached list is not the reply
			// object's own list.
			list.addAll(result.getRoles());
			
			if (!list.isEmpty())
			{
				//Link session with roles
				final Iterator<IHRRole> iter = list.iterator();
				while (iter.hasNext())
				{
					final IHRRole curRole = iter.next();
					
					// Every role must be an HRRoleImpl because binding needs bind(); one other
					// implementation aborts the whole load, and since getRoles assigns only after
					// a successful return, the next call tries again.
					if (!(curRole instanceof HRRoleImpl))
					{
						throw new RuntimeException("Unable to bind session to role, the implementator of IHRRole isn't supported");
					}
					
					final HRRoleImpl roleImpl = (HRRoleImpl)curRole;
					// Binding gives each role the session and virtual session ID it needs for its
					// own requests.
					roleImpl.bind(HRUserImpl.this.getSession(), this.virtualSessionId);
				}
			}
			
			return list;
		}
		
		@Override
		public int hashCode()
		{
			return this.virtualSessionId.hashCode();
		}
	}

	private static final Log logger = OPHRCLogger.main;

	/**
	 * Starts DISCONNECTED; isConnected counts CONNECTED and DISCONNECTING, while
	 * assertUserConnected accepts CONNECTED and CONNECTING.
	 */
	private State state = State.DISCONNECTED;
	/**
	 * Keyed by conversation number; the main conversation "0000" is stored here too.
	 */
	private Map<String, IHRConversation> conversations = new HashMap<String, IHRConversation>();
	protected String loginModuleHint;
	protected char loginLanguage;
	/**
	 * Sent with the login message and with role requests.
	 */
	protected Precision precision = Precision.LEVEL_ONE;
	protected IHRConversation mainConversation;
	protected IHRSession session;
	/**
	 * Listeners in registration order; addUserChangeListener skips one already present by equals.
	 */
	protected Vector<UserChangeListener> userChangeListeners = new Vector<UserChangeListener>();
	/**
	 * Login input set before connect(), which refuses to run while it is null; the description
	 * actually used afterwards comes from HR through the virtual session.
	 */
	protected UserDescription userDescription;
	protected IHRVirtualSession virtualSession;
	protected List<Authentication.Warning> warnings = new ArrayList<Authentication.Warning>();

	
	/**
	 * Used for the login path: setSession, setUserDescription, setLoginModuleHint and
	 * setLoginLanguage are expected before connect().
	 */
	protected HRUserImpl()
	{
	}
	
	protected HRUserImpl(final IHRSession session, final String virtualSessionId)
	{
		this(session, virtualSessionId, Precision.LEVEL_ONE);
	}

	/**
	 * Attach path: CONNECTING is set first so the main conversation can be registered, since
	 * assertUserConnected accepts that state.
	 */
	protected HRUserImpl(final IHRSession session, final String virtualSessionId, final Precision precision)
	{
		this.setState(State.CONNECTING);
		
		this.session = session;

		// The description is loaded here rather than lazily, so an unknown or expired virtual
		// session ID fails in the constructor with InvalidVirtualSessionException.
		final HRVirtualSessionImpl virtualSessionImpl = new HRVirtualSessionImpl(virtualSessionId);

		//Force the loading of the user description
		virtualSessionImpl.getUserDescription();
		
		this.virtualSession = virtualSessionImpl;

		//Create the main conversation
		final IHRConversation conversation = this.retrieveConversation("0000");
		this.mainConversation = conversation;

		if (session instanceof UserChangeListener)
		{

			// The session is registered before CONNECTED is set, so it receives that state-change
			// event.
			this.addUserChangeListener((UserChangeListener)session);
		}

		this.setPrecision(precision);
		this.setState(State.CONNECTED);
	}

	@Override
	public void addUserChangeListener(final UserChangeListener listener)
	{
		// A listener equal to one already registered is ignored, so each is notified once per
		// event.
		if (!this.userChangeListeners.contains(listener))
		{
			this.userChangeListeners.addElement(listener);
		}
	}

	public void clearUserChangeListeners()
	{
		this.userChangeListeners.clear();
	}
	
	public void connect() throws UserConnectionException, AuthenticationException
	{
		// Calling connect() on a connected user does nothing; the three checks run before the
		// state changes, so a failed precondition leaves the user DISCONNECTED.
		if (!this.isConnected())
		{
			if (null == this.session)
			{
				throw new UserConnectionException("The user's session hasn't been defined");
			}

			if (!this.session.isConnected())
			{
				throw new UserConnectionException("The OpenGHR session isn't connected");
			}

			if (null == this.userDescription)
			{
				throw new UserConnectionException("The user description hasn't been defined");
			}

			this.setState(State.CONNECTING);

			final HRMsgLogin message = new HRMsgLogin();
			message.setLoginModuleHint(this.loginModuleHint);
			message.setPrecision(this.precision);
			message.setUserDescription(this.userDescription);
			message.setLanguage(this.loginLanguage);

			final HRResultLogin result = (HRResultLogin)this.session.sendMessage(message);

			// A null reply or a refused login both raise AuthenticationException; the reply's
			// errors are attached only when there is a reply.
			if ((null == result) || !result.isLoginOk())
			{
				final AuthenticationException exception = new AuthenticationException();
				if (null != result)
				{
					exception.setErrors(result.getErrors());
				}
				throw exception;
			}

			//Create roles
			final List<IHRRole> list = result.getRoles();
			if (!list.isEmpty())
			{
				//Link session with roles
				final Iterator<IHRRole> iter = list.iterator();
				while (iter.hasNext())
				{
					final IHRRole curRole = iter.next();
					
					if (!(curRole instanceof HRRoleImpl))
					{
						throw new RuntimeException("Unable to bind session to role, the implementator of IHRRole isn't supported");
					}
					
					final HRRoleImpl roleImpl = (HRRoleImpl)curRole;
					roleImpl.bind(this.getSession(), result.getVirtualSessionId());
				}
			}

			//Create virtual session
			this.virtualSession = new HRVirtualSessionImpl(result.getVirtualSessionId(), result.getUserDescription(), list);

			if (logger.isInfoEnabled())
			{
				logger.info("1102", new Object[] {this.virtualSession.getUserId(), this.virtualSession.getVirtualSessionId()});
			}
			
			//Get all warnings
			if (null != result.getWarnings() && !result.getWarnings().isEmpty())
			{
				this.warnings.clear();
				this.warnings.addAll(result.getWarnings());
			}

			//Create the main conversation
			final IHRConversation conversation = this.retrieveConversation("0000");
			this.mainConversation = conversation;

			if (this.session instanceof UserChangeListener)
			{
				this.addUserChangeListener((UserChangeListener)this.session);
			}

			// Setting CONNECTED notifies listeners, including the session if it listens.
			this.setState(State.CONNECTED);
		}
	}

	@Override
	public IHRConversation createConversation()
	{
		// HR assigns the new conversation number; a blank number makes registerConversation return
		// null.
		this.assertUserConnected();
		
		final String conversationNumber = this.requestConversationNumber();

		return this.registerConversation(conversationNumber);
	}
	
	private void assertUserConnected()
	{
		// CONNECTING is accepted because both connection paths open the main conversation before
		// reaching CONNECTED; DISCONNECTING is rejected even though isConnected counts it.
		if (!this.state.equals(State.CONNECTED) && !this.state.equals(State.CONNECTING))
		{
			throw new IllegalStateException("The user isn't connected");
		}
	}
	
	@Override
	public void disconnect() throws UserConnectionException
	{
		// DISCONNECTING counts as connected, so a second call during logout passes this check.
		if (!this.isConnected())
		{
			throw new IllegalStateException("The user is already disconnected");
		}

		// DISCONNECTING keeps isConnected true, so the getters still work during logout; this
		// state sends no listener event.
		this.setState(State.DISCONNECTING);

		final HRMsgLogout logoutMessage = new HRMsgLogout();
		logoutMessage.setVirtualSessionId(this.virtualSession.getVirtualSessionId());

		final HRResultLogout result = (HRResultLogout)this.session.sendMessage(logoutMessage);

		// On a refused logout the exception is thrown before any local cleanup, so every field
		// below still holds its value.
		if (!result.isLogoutOk())
		{
			throw new UserConnectionException("Logout of user with virtual session id <" + this.virtualSession.getVirtualSessionId() + "> failed");
		}
		else
		{
			OPHRCLogger.connection.info("1105", new Object[] {this.virtualSession.getUserId(), this.virtualSession.getVirtualSessionId()});
		}
		
		//Delete the temp attached files directory
		final File blobDirectory = this.getBlobDirectory(false);
		if (blobDirectory.exists())
		{
			try
			{
				WFile.cleanDirectory(blobDirectory);
				blobDirectory.delete();
			}
			catch (final IOException ex)
			{
				//not critical, just do nothing
			}
		}
		
		//Close the main conversation
		this.mainConversation.close();
		this.mainConversation = null;
		
		//Reinitialize the state of this object
		this.setState(State.DISCONNECTED);
		if (this.session instanceof UserChangeListener)
		{
			this.removeUserChangeListener((UserChangeListener)this.session);
		}
		this.virtualSession = null;
		this.conversations.clear();
		this.loginModuleHint = null;
		this.loginLanguage = ' ';
		this.session = null;
		// Every listener is dropped, so reconnecting this object requires registering them again.
		this.userChangeListeners.clear();
		this.userDescription = null;
		this.warnings.clear();
	}

	/**
	 * @return <code>true</code> if the two virtual sessions are equal
	 * The virtual sessions are equale if the two use the same virtual session
	 * ID. If a virtual session isn't defined, the methods returns <code>false</code>.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		// Identical objects are equal; otherwise two users are equal only when both have virtual
		// sessions with the same ID, so two disconnected users differ.
		boolean equal = false;
		
		if (null != obj)
		{
			if (this == obj)
			{
				equal = true;
			}
			else if (obj instanceof HRUserImpl)
			{
				final HRUserImpl user = (HRUserImpl)obj;
				
				if ((null != this.virtualSession) && (null != user.virtualSession))
				{
					equal = this.virtualSession.equals(user.virtualSession);
				}
			}
		}
		
		return equal;
	}

	@Override
	public int hashCode()
	{
		// Uses the virtual session ID's hash while one exists and the identity hash otherwise, so
		// the value changes when the virtual session is set or cleared.
		return (null != this.virtualSession) ? this.virtualSession.getVirtualSessionId().hashCode() : super.hashCode();
	}
	
	@Override
	public char getLanguage()
	{
		// Returns a space with no virtual session; otherwise the description's language
		// upper-cased, which may load the description.
		char language = ' ';

		if (this.virtualSession != null)
		{
			language = Character.toUpperCase(this.virtualSession.getUserDescription().getLanguage());
		}

		return language;
	}

	@Override
	public String getLanguageIsoFromHR() throws InvalidLanguageException
	{
		final char language = this.getLanguage();

		// The upper-case char from getLanguage is mapped by Language.fromChar to a Locale, and its
		// ISO language code is returned.
		return Language.fromChar(language).getLocale().getLanguage();
	}
	
	@Override
	public synchronized void setLanguage(final char language)
	{
		// Needs a session; the feature check comes before any request.
		if (!this.session.isFeatureInstalled(HRFeature.USER_LANGUAGE_SWITCH))
		{
			throw new UnsupportedOperationException("The setLanguage(char) method isn't supported because the feature <"
														+ HRFeature.USER_LANGUAGE_SWITCH.getName() + "> is missing");
		}

		// The comparison uses the upper-cased current language, so with current 'F' a call with
		// 'f' differs and still sends a request.
		if (this.getLanguage() != language)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Changing user language from <" + this.getLanguage() + "> to <" + language + "> ...");
			}

			//Send the change message to HR
			final HRMsgSetUserAttributes request = new HRMsgSetUserAttributes();
			request.setVirtualSessionId(this.getVirtualSessionId());
			request.setLanguage(language);

			final HRResultSetUserAttributes response = (HRResultSetUserAttributes)this.session.sendMessage(request);

			// "00" means success, "99" means HR refused with an error message, and any other code
			// is unexpected; both failures leave the local description untouched.
			if ("00".equals(response.getReturnCode()))
			{
				//Everything went well, modify the user description
				if (logger.isDebugEnabled())
				{
					logger.debug("Propagating change to user and roles ...");
				}
				((UserDescriptionImpl)this.getVirtualSession().getUserDescription()).setLanguage(language);		
				
				//Also propagate to roles
				final Iterator<IHRRole> iterator = this.getAllRoles().iterator();
				while (iterator.hasNext())
				{
					final IHRRole role = iterator.next();
					((HRRoleImpl)role).resetLabel();
				}
				
				//Fire language change event
				this.fireLanguageChangeEvent();
				
				if (logger.isDebugEnabled())
				{
					logger.debug("User language successfully changed to <" + language + ">");
				}
			}
			else if ("99".equals(response.getReturnCode()))
			{
				throw new HRRuntimeException("Unable to change user language from <" + this.getLanguage() + "> to <"
												+ language + ">. "
												+ "Error message = <" + response.getErrorMessage() + ">");
			}
			else
			{
				throw new HRRuntimeException("Unexpected return code <" + response.getReturnCode() + ">");
			}
		}
	}

	public String getLabel()
	{
		// Null when there is no virtual session.
		return (this.virtualSession != null) ? this.virtualSession.getUserDescription().getLabel() : null;
	}

	public String getLoginModuleHint()
	{
		return this.loginModuleHint;
	}

	public IHRConversation getMainConversation()
	{
		return this.mainConversation;
	}

	@Override
	public IHRRole getRole(final String canonicalForm)
	{
		return this.getRole(canonicalForm, false);
	}

	@Override
	public IHRRole getRole(final String canonicalForm, final boolean includeGivenRoles)
	{
		IHRRole result = null;
		// Linear search returning the first role whose canonical form matches, or null; while not
		// connected both lists are empty.
		final List<IHRRole> roles = includeGivenRoles ? this.getAllRoles() : this.getRoles();
		final Iterator<IHRRole> it = roles.iterator();

		while (it.hasNext())
		{
			final IHRRole role = it.next();

			if (role.getCanonicalForm().equals(canonicalForm))
			{
				result = role;
				break;
			}
		}

		return result;
	}

	@Override
	public boolean hasRole()
	{
		return this.hasRole(false);
	}

	@Override
	public boolean hasRole(final boolean includeGivenRoles)
	{
		final List<IHRRole> roles = includeGivenRoles ? this.getAllRoles() : this.getRoles();
		return this.isConnected() ? !roles.isEmpty() : false;
	}

	@Override
	public int getRoleCount()
	{
		return this.getRoleCount(false);
	}

	@Override
	public int getRoleCount(final boolean includeGivenRoles)
	{
		final List<IHRRole> roles = includeGivenRoles ? this.getAllRoles() : this.getRoles();
		return !this.isConnected() ? 0 : roles.size();
	}
	
	@Override
	public Map<String, IHRRole> getRoleMap()
	{
		return this.getRoleMap(false);
	}
	
	@Override
	public Map<String, IHRRole> getRoleMap(final boolean includeGivenRoles)
	{
		// LinkedHashMap keeps HR's role order; if two roles share a canonical form the later one
		// replaces the value but keeps the first one's position.
		if (this.hasRole(includeGivenRoles))
		{
			final Map<String, IHRRole> map = new LinkedHashMap<String, IHRRole>();
			final List<IHRRole> roles = includeGivenRoles ? this.getAllRoles() : this.getRoles();
			
			final Iterator<IHRRole> iter = roles.iterator();
			while (iter.hasNext())
			{
				final IHRRole curRole = iter.next();
				map.put(curRole.getCanonicalForm(), curRole);
			}
			
			return map;
		}
		else
		{
			// The empty map is immutable, unlike the filled one.
			return Collections.emptyMap();
		}
	}

	@Override
	public List<IHRRole> getRoles()
	{
		// Builds a new mutable list of roles whose delegation is not GIVEN; the first call may
		// load roles from HR, and the list is empty while not connected.
		final List<IHRRole> list = new ArrayList<IHRRole>();
		
		if (this.isConnected())
		{
			for (final IHRRole role: this.virtualSession.getRoles())
			{
				if (!IHRRole.Delegation.GIVEN.equals(role.getDelegation()))
				{
					list.add(role);
				}
			}
		}
		
		return list;
	}
	
	@Override
	public List<IHRRole> getAllRoles()
	{
		final List<IHRRole> list;
		if (this.isConnected())
		{
			// Read-only view over the cached list, GIVEN roles included; when not connected a new
			// empty mutable list is returned instead.
			list = Collections.unmodifiableList(this.virtualSession.getRoles());
		}
		else
		{
			list = new ArrayList<IHRRole>();
		}
		
		return list;
	}

	@Override
	public IHRSession getSession()
	{
		return this.session;
	}

	@Override
	public String getUserId()
	{
		return (null != this.virtualSession) ? this.virtualSession.getUserId() : null;
	}
	
	protected final IHRVirtualSession getVirtualSession()
	{
		return this.virtualSession;
	}

	@Override
	public boolean hasRole(final IHRRole role)
	{
		return this.hasRole(role, false);
	}

	@Override
	public boolean hasRole(final IHRRole role, final boolean includeGivenRoles)
	{
		final List<IHRRole> roles = includeGivenRoles ? this.getAllRoles() : this.getRoles();
		// Membership uses the role's equals.
		return this.isConnected() ? roles.contains(role) : false;
	}

	@Override
	public boolean hasRole(final String canonicalForm)
	{
		return this.hasRole(canonicalForm, false);
	}
	
	@Override
	public boolean hasRole(final String canonicalForm, final boolean includeGivenRoles)
	{
		return this.isConnected() ? (this.getRole(canonicalForm, includeGivenRoles) != null) : false;
	}
	
	public boolean checkConnection()
	{
		return false;
	}
	
	@Override
	public boolean isConnected()
	{
		// DISCONNECTING counts as connected so logout can still read the virtual session;
		// CONNECTING does not, so roles look empty during connect.
		return this.state.equals(State.CONNECTED) || this.state.equals(State.DISCONNECTING);
	}

	protected final void setState(final State state)
	{
		// Setting the current state again does nothing; only the CONNECTED and DISCONNECTED
		// transitions notify.
		if (!this.state.equals(state))
		{
			this.state = state;

			if (state.equals(State.CONNECTED) || state.equals(State.DISCONNECTED))
			{
				this.notifyUserStateChanged();
			}
		}
	}

	protected void notifyUserStateChanged()
	{
		if (!this.userChangeListeners.isEmpty())
		{
			final UserChangeEvent event = new UserChangeEvent(this);
			// Notifies a snapshot, so a listener may add or remove listeners during the call
			// without disturbing the iteration.
			final List<UserChangeListener> listenersToNotify = new ArrayList<UserChangeListener>(this.userChangeListeners);

			final Iterator<UserChangeListener> it = listenersToNotify.iterator();
			while (it.hasNext())
			{
				it.next().userStateChanged(event);
			}
		}
	}

	protected void fireLanguageChangeEvent()
	{
		if (!this.userChangeListeners.isEmpty())
		{
			final UserChangeEvent event = new UserChangeEvent(this);
			// Same snapshot pattern as notifyUserStateChanged, but calls userLanguageChanged.
			final List<UserChangeListener> listenersToNotify = new ArrayList<UserChangeListener>(this.userChangeListeners);

			final Iterator<UserChangeListener> it = listenersToNotify.iterator();
			while (it.hasNext())
			{
				it.next().userLanguageChanged(event);
			}
		}
	}
	
	protected IHRConversation registerConversation(final String conversationNumber)
	{
		IHRConversation conversation = null;

		// A blank number yields null and registers nothing; a known number returns the cached
		// instance; a new one is created through newConversation, subscribed to, then cached.
		if (!StringUtils.isBlank(conversationNumber))
		{
			if (!this.conversations.containsKey(conversationNumber))
			{
				conversation = this.newConversation(conversationNumber);
				conversation.addConversationChangeListener(this);

				synchronized (this.conversations)
				{
					this.conversations.put(conversationNumber, conversation);
				}
			}
			else
			{
				conversation = this.conversations.get(conversationNumber);
			}
		}

		return conversation;
	}

	protected IHRConversation newConversation(final String conversationNumber)
	{
		// Factory hook that subclasses may override to supply another conversation type.
		return new HRConversationImpl(this, conversationNumber);
	}
	
	private void removeConversation(final IHRConversation conversation)
	{
		// Conversations leave the cache only in a stand-alone session and never the main one;
		// otherwise they stay until disconnect clears the map.
		if (this.session.isStandAlone() && (conversation != this.mainConversation))
		{
			this.conversations.remove(conversation.getConversationNumber());
		}
	}

	public void removeUserChangeListener(final UserChangeListener listener)
	{
		if (this.userChangeListeners.contains(listener))
		{
			this.userChangeListeners.removeElement(listener);
		}
	}

	private String requestConversationNumber()
	{
		final HRMsgOpenConversation msg = new HRMsgOpenConversation();
		// HR allocates the number within this user's virtual session.
		msg.setVirtualSessionId(this.virtualSession.getVirtualSessionId());

		final HRResultOpenConversation result = (HRResultOpenConversation)this.session.sendMessage(msg);

		return result.getConversationNumber();
	}

	@Override
	public IHRConversation retrieveConversation(final String conversationNumber)
	{
		// Unlike createConversation, no request is sent; a local conversation object is returned
		// for the given number, reusing a cached one.
		this.assertUserConnected();
		return this.registerConversation(conversationNumber);
	}

	/* package */
	void setLoginModuleHint(final String loginModuleHint)
	{
		// The hint and the login language are read only by connect().
		this.loginModuleHint = loginModuleHint;
	}

	/* package */
	void setLoginLanguage(final char loginLanguage)
	{
		this.loginLanguage = loginLanguage;
	}

	/* package */
	void setSession(final IHRSession session)
	{
		this.session = session;
	}

	/* package */
	void setUserDescription(final UserDescription userDescription)
	{
		this.userDescription = userDescription;
	}

	@Override
	public void conversationStateChanged(final ConversationChangeEvent event)
	{
		// Every event with a source unsubscribes this user from that conversation and may drop it
		// from the cache; the source is expected to be an IHRConversation.
		if (event.getSource() != null)
		{
			final IHRConversation conversation = (IHRConversation)event.getSource();

			conversation.removeConversationChangeListener(this);
			this.removeConversation(conversation);
		}
	}

	/**
	 * Modify the precision level
	 */
	void setPrecision(final Precision precision)
	{
		// Changing the precision does not reload roles already cached.
		this.precision = precision;
	}

	@Override
	public List<Authentication.Warning> getWarnings()
	{
		// Returns the internal list itself, so changes made by callers affect this user's
		// warnings.
		return this.warnings;
	}

	@Override
	public IHRUser.Description getDescription()
	{
		return (null != this.virtualSession) ? this.virtualSession.getUserDescription() : null;
	}
	
	@Override
	public String getVirtualSessionId()
	{
		return (null != this.virtualSession) ? this.virtualSession.getVirtualSessionId() : null;
	}

	@Override
	public boolean isValid()
	{
		// Requires a virtual session, as there is no null check here.
		return this.virtualSession.isValid();
	}
	
	private File getBlobDirectory(final boolean create)
	{
		// Each virtual session gets its own subdirectory of the session's blob directory, e.g.
		// blob directory /tmp/blobs and ID ABC give /tmp/blobs/ABC.
		final File directory = new File(this.session.getBlobDirectory(), this.getVirtualSessionId());
		
		if (create && !directory.exists())
		{
			//Synchronize on this object to prevent directory creation two times
			synchronized (this)
			{
				// mkdirs creates missing parents too; if it returns false, a RuntimeException
				// reports the absolute path.
				if (!directory.mkdirs())
				{
					throw new RuntimeException("Unable to create the directory with given path <" + directory.getAbsolutePath() + ">");
				}
			}
		}
		
		return directory;
	}
	
	@Override
	public File getBlobDirectory()
	{
		// The public getter always asks for the directory to be created.
		return this.getBlobDirectory(true);
	}
	
	private static HRResultGetUserDescription.Description loadUserDescription(final IHRSession session, final String virtualSessionId)
	{
		// The shared map's own monitor makes get-or-create of the per-ID lock atomic; the request
		// is then sent holding only that ID's lock, so different virtual sessions load in
		// parallel.
		Object lock = null;
		
		synchronized (LOCKS)
		{
			lock = LOCKS.get(virtualSessionId);
			if (null == lock)
			{
				lock = new Object();
				
				LOCKS.put(virtualSessionId, lock);
			}
		}
		
		final HRResultGetUserDescription.Description userDescription;
		
		//One request at a time per virtual session
		synchronized (lock)
		{
			final HRMsgGetUserDescription message = new HRMsgGetUserDescription();
			message.setVirtualSessionId(virtualSessionId);
			
			final HRResultGetUserDescription result = (HRResultGetUserDescription)session.sendMessage(message);
			
			// A successful reply yields the description, an invalid virtual session raises
			// InvalidVirtualSessionException, and any other return code raises HRRuntimeException.
			if (result.isOk())
			{
				userDescription = result.getUserDescription();
			}
			else if (result.isInvalidVirtualSession())
			{
				throw new InvalidVirtualSessionException(virtualSessionId);
			}
			else
			{
				throw new HRRuntimeException("Unexpected return code <" + result.getReturnCode() + ">");
			}
		}
		
		return userDescription;
	}
}
