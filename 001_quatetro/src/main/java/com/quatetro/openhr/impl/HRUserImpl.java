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
 * Container object which may be used to hold a user identification.
 */
public class HRUserImpl implements IHRUser, ConversationChangeListener {

  /**
   * Synchronization locks, used in {@link #loadUserDescription(IHRSession, String)}.
   */
  private static final Map<String, Object> LOCKS = Collections.synchronizedMap(new HashMap<String, Object>());

  /**
   * The SQL key of the user.
   */
  private String SQLkey;

  /**
   * Enumeration of the different states of the user.
   */
  public static final class State {

    /**
     * The user is connected.
     */
    public static final State CONNECTED = new State("Connected");

    /**
     * The user is being connected.
     */
    public static final State CONNECTING = new State("Connecting");

    /** Disconnected state. */
    public static final State DISCONNECTED = new State("Disconnected");

    /**
     * The user is being disconnected.
     */
    public static final State DISCONNECTING = new State("Disconnecting");

    /** Human-readable state name. */
    private final String name;

    /**
     * Creates the state.
     *
     * @param name the human-readable state name
     */
    public State(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return "State[" + name + "]";
    }
  }

  /**
   * Container of the user virtual sessions.
   */
  protected class HRVirtualSessionImpl implements IHRVirtualSession {

    /**
     * The virtual session ID.
     */
    private final String virtualSessionId;

    /**
     * The description of the user the virtual session belongs to.
     */
    protected Description userDescription;

    /**
     * The roles owned within the context of this virtual session.
     */
    private List<IHRRole> roles;

    /**
     * Constructor.
     *
     * @param virtualSessionId the virtual session ID
     */
    protected HRVirtualSessionImpl(String virtualSessionId) {
      // A null, empty or whitespace-only ID is rejected with IllegalArgumentException.
      Validate.isTrue(!StringUtils.isBlank(virtualSessionId), "The given virtual session ID <" + virtualSessionId + "> is blank");

      this.virtualSessionId = virtualSessionId;
    }

    /**
     * Constructor.
     *
     * @param virtualSessionId the virtual session ID
     * @param userDescription the description of the user the virtual session belongs to
     * @param roles the roles owned within the context of this virtual session
     */
    public HRVirtualSessionImpl(String virtualSessionId, Description userDescription, List<IHRRole> roles) {
      this(virtualSessionId);

      this.userDescription = userDescription;
      this.roles = roles;
    }

    @Override
    public String getVirtualSessionId() {
      return virtualSessionId;
    }

    @Override
    public String getUserId() {
      return getUserDescription().getUserId();
    }

    @Override
    public boolean isValid() {
      return getSession().isValidVirtualSessionId(getVirtualSessionId());
    }

    @Override
    public synchronized Description getUserDescription() {
      // Loaded lazily and cached; the method is synchronized so concurrent callers on one instance
      // trigger a single load.
      if (userDescription == null) {
        userDescription = loadUserDescription();
      }

      return userDescription;
    }

    private synchronized Description loadUserDescription() {
      HRResultGetUserDescription.Description description = HRUserImpl.loadUserDescription(session, virtualSessionId);

      UserDescriptionImpl aUserDescription = new UserDescriptionImpl();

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

    @Override
    public boolean equals(Object obj) {
      boolean equal = false;

      if (obj != null && obj instanceof HRVirtualSessionImpl) {
        // Equality and hashCode depend only on the virtual session ID, not on the description or
        // roles.
        return virtualSessionId.equals(((HRVirtualSessionImpl) obj).virtualSessionId);
      }

      return equal;
    }

    @Override
    public String toString() {
      return new ToStringBuilder(this).append("virtualSessionId", virtualSessionId)
          .append("userDescription", userDescription).toString();
    }

    @Override
    public synchronized List<IHRRole> getRoles() {
      // Roles are loaded once per virtual session and cached; setPrecision later does not reload
      // them.
      if (roles == null) {
        roles = loadRoles();
      }

      return roles;
    }

    private List<IHRRole> loadRoles() {
      HRMsgGetRoles message = new HRMsgGetRoles();
      message.setVirtualSessionId(virtualSessionId);
      message.setPrecision(precision);

      HRResultGetRoles result = (HRResultGetRoles) session.sendMessage(message);

      List<IHRRole> list = new ArrayList<IHRRole>();
      list.addAll(result.getRoles());

      if (!list.isEmpty()) {
        Iterator<IHRRole> iter = list.iterator();

        while (iter.hasNext()) {
          IHRRole curRole = iter.next();

          // Every role must be an HRRoleImpl so it can be bound to this session; any other
          // implementation aborts the load.
          if (!(curRole instanceof HRRoleImpl)) {
            throw new RuntimeException("Unable to bind session to role, the implementator of IHRRole isn't supported");
          }

          ((HRRoleImpl) curRole).bind(getSession(), virtualSessionId);
        }
      }

      return list;
    }

    @Override
    public int hashCode() {
      return virtualSessionId.hashCode();
    }
  }

  /**
   * Own logger.
   */
  private static final Log logger = OPHRCLogger.main;

  /**
   * The current state of the user.
   */
  private State state = State.DISCONNECTED;

  /** Map of currently opened conversations. */
  private Map<String, IHRConversation> conversations = new HashMap<String, IHRConversation>();

  /**
   * The name of the login Module
   */
  protected String loginModuleHint;

  /**
   * The language used to display login messages on the user interface.
   */
  protected char loginLanguage;

  /**
   * The precision expected for the roles sent from the server to the user.
   */
  protected Precision precision = Precision.LEVEL_ONE;

  /**
   * The user's main conversation.
   */
  protected IHRConversation mainConversation;

  /**
   * The user's session.
   */
  protected IHRSession session;

  /**
   * The list of classes wanting to be notified of user changes.
   */
  protected Vector<UserChangeListener> userChangeListeners = new Vector<UserChangeListener>();

  /**
   * The user description which is used to connect to the OpenGHR server.
   */
  protected UserDescription userDescription;

  /**
   * The user's virtual session.
   */
  protected IHRVirtualSession virtualSession;

  /**
   * Warnings sent by the server at logon time.
   */
  protected List<Authentication.Warning> warnings = new ArrayList<Authentication.Warning>();

  /**
   * Creates an instance of <code>HRUserImpl</code>.
   */
  protected HRUserImpl() {
    // Nothing to do
  }

  /**
   * Constructor.
   */
  protected HRUserImpl(IHRSession session, String virtualSessionId) {
    this(session, virtualSessionId, Precision.LEVEL_ONE);
  }

  /**
   * Constructor.
   */
  protected HRUserImpl(IHRSession session, String virtualSessionId, Precision precision) {
    // The state is set to CONNECTING first so that assertUserConnected accepts the
    // retrieveConversation("0000") call below before the user is CONNECTED; listeners are not
    // notified for CONNECTING.
    setState(State.CONNECTING);

    this.session = session;
    HRVirtualSessionImpl virtualSessionImpl = new HRVirtualSessionImpl(virtualSessionId);
    // Loads the user description from the server
    virtualSessionImpl.getUserDescription();

    // Assigned before retrieveConversation because the conversation and later calls reach the
    // virtual session through this field.
    this.virtualSession = virtualSessionImpl;

    // Initialize the main conversation
    mainConversation = retrieveConversation("0000");

    // Adding the session to the list of observers
    if (session instanceof UserChangeListener) {
      addUserChangeListener((UserChangeListener) session);
    }

    setPrecision(precision);

    // The user is now connected
    setState(State.CONNECTED);
  }

  @Override
  public void addUserChangeListener(UserChangeListener listener) {
    if (!userChangeListeners.contains(listener)) {
      userChangeListeners.addElement(listener);
    }
  }

  @Override
  public void clearUserChangeListeners() {
    userChangeListeners.clear();
  }

  public void connect() throws UserConnectionException, AuthenticationException {
    // Calling connect on an already connected user (CONNECTED or DISCONNECTING) does nothing.
    if (!isConnected()) {
      if (session == null) {
        throw new UserConnectionException("The user's session hasn't been defined");
      }

      if (!session.isConnected()) {
        throw new UserConnectionException("The OpenGHR session isn't connected");
      }

      if (userDescription == null) {
        throw new UserConnectionException("The user description hasn't been defined");
      }

      // CONNECTING lets retrieveConversation pass assertUserConnected further down while
      // isConnected still reports false.
      setState(State.CONNECTING);

      HRMsgLogin message = new HRMsgLogin();
      message.setLoginModuleHint(loginModuleHint);
      message.setPrecision(precision);
      message.setUserDescription(userDescription);
      message.setLanguage(loginLanguage);

      HRResultLogin result = (HRResultLogin) session.sendMessage(message);

      // A null result and a refused login both end in AuthenticationException; errors are attached
      // only when a result exists. The state stays CONNECTING in that case.
      if (result != null && result.isLoginOk()) {
        List<IHRRole> list = result.getRoles();

        // Every role must be an HRRoleImpl so it can be bound to this session and virtual session
        // ID; any other implementation aborts the login with a RuntimeException after the server
        // has accepted it.
        if (!list.isEmpty()) {
          Iterator<IHRRole> iter = list.iterator();

          while (iter.hasNext()) {
            IHRRole curRole = iter.next();

            if (!(curRole instanceof HRRoleImpl)) {
              throw new RuntimeException("Unable to bind session to role, the implementator of IHRRole isn't supported");
            }

            ((HRRoleImpl) curRole).bind(getSession(), result.getVirtualSessionId());
          }
        }

        virtualSession = new HRVirtualSessionImpl(result.getVirtualSessionId(), result.getUserDescription(), list);

        if (logger.isInfoEnabled()) {
          logger.info("1102", new Object[] {
            virtualSession.getUserId()
          });
        }
      } else {
        AuthenticationException exception = new AuthenticationException();
        if (result != null) {
          exception.setErrors(result.getErrors());
        }
        throw exception;
      }

      // Warnings from an earlier login are replaced only when the new login brings some; an empty
      // or null list leaves the previous warnings in place.
      if (result.getWarnings() != null && !result.getWarnings().isEmpty()) {
        warnings.clear();
        warnings.addAll(result.getWarnings());
      }

      // Initialize the main conversation
      mainConversation = retrieveConversation("0000");

      // Adding the session to the list of observers
      if (session instanceof UserChangeListener) {
        // addUserChangeListener ignores duplicates, so reconnecting does not register the session
        // twice.
        addUserChangeListener((UserChangeListener) session);
      }

      // The user is now connected
      setState(State.CONNECTED);
    }
  }

  @Override
  public IHRConversation createConversation() {
    assertUserConnected();

    // Request a number for the new conversation
    String conversationNumber = requestConversationNumber();

    // Register the conversation
    return registerConversation(conversationNumber);
  }

  /**
   * Checks the user connection and throws an exception if it isn't.
   */
  private void assertUserConnected() {
    // CONNECTING is accepted as well, because conversations are opened while connecting, before
    // the state becomes CONNECTED.
    if (!state.equals(State.CONNECTED) && !state.equals(State.CONNECTING)) {
      throw new IllegalStateException("The user isn't connected");
    }
  }

  @Override
  public void disconnect() throws UserConnectionException {
    if (!isConnected()) {
      throw new IllegalStateException("The user is already disconnected");
    }

    // DISCONNECTING still counts as connected for isConnected, so role and conversation calls keep
    // working during logout.
    setState(State.DISCONNECTING);

    // Sending a logout message to the server
    HRMsgLogout logoutMessage = new HRMsgLogout();
    logoutMessage.setVirtualSessionId(virtualSession.getVirtualSessionId());

    HRResultLogout result = (HRResultLogout) session.sendMessage(logoutMessage);

    // If the server refuses the logout, the exception leaves the user in DISCONNECTING with every
    // resource still held.
    if (!result.isLogoutOk()) {
      throw new UserConnectionException("Logout of user with virtual session id failed");
    }

    OPHRCLogger.connection.info("1105", new Object[] {
      virtualSession.getUserId()
    });

    // Cleanup temporary directory : section - blob
    File blobDirectory = getBlobDirectory(false);
    // Uses getBlobDirectory(false) so that logout does not create a directory only to delete it. A
    // failure to clean is ignored and does not stop the disconnect.
    if (blobDirectory.exists()) {
      try {
        WFile.cleanDirectory(blobDirectory);
        blobDirectory.delete();
      } catch (IOException e1) {
        // Unable to clean causes no blocage
      }
    }

    // Close the main conversation
    mainConversation.close();
    // Main conversation is closed before the state changes; removeConversation never removes the
    // main conversation, so it is dropped here by hand.
    mainConversation = null;

    // The user is no longer connected
    setState(State.DISCONNECTED);

    // Removing the user from the list of observers
    if (session instanceof UserChangeListener) {
      // The session is removed after DISCONNECTED was fired, so it still receives the disconnect
      // event.
      removeUserChangeListener((UserChangeListener) session);
    }

    // Free up resources
    virtualSession = null;
    conversations.clear();
    loginModuleHint = null;
    // A blank reset value; getLanguage also returns a blank when there is no virtual session.
    loginLanguage = ' ';
    session = null;
    userChangeListeners.clear();
    userDescription = null;
    warnings.clear();
  }

  @Override
  public boolean equals(Object obj) {
    boolean equal = false;

    if (obj != null) {
      if (this == obj) {
        equal = true;
      } else if (obj instanceof HRUserImpl) {
        HRUserImpl user = (HRUserImpl) obj;

        // Two distinct users are equal only when both have a virtual session with the same ID;
        // disconnected users equal only themselves.
        if (virtualSession != null && user.virtualSession != null) {
          equal = this.virtualSession.equals(user.virtualSession);
        }
      }
    }

    return equal;
  }

  @Override
  public int hashCode() {
    // Matches equals: the virtual session ID hash while connected, identity hash otherwise. The
    // hash therefore changes on connect and disconnect, so a user should not sit in a hash set
    // across those transitions.
    return virtualSession != null ? virtualSession.getVirtualSessionId().hashCode() : super.hashCode();
  }

  @Override
  public char getLanguage() {
    char language = ' ';

    if (virtualSession != null) {
      // Always upper case, so comparisons in setLanguage use upper case; a lower-case argument
      // there always differs and triggers a server request.
      language = Character.toUpperCase(virtualSession.getUserDescription().getLanguage());
    }

    return language;
  }

  @Override
  public String getLanguageIsoFromHR() throws InvalidLanguageException {
    char language = getLanguage();
    return Language.fromChar(language).getLocale().getLanguage();
  }

  @Override
  public synchronized void setLanguage(char language) {
    // Throws before any check on the language, even when it would be unchanged.
    if (!session.isFeatureInstalled(HRFeature.USER_LANGUAGE_SWITCH)) {
      throw new UnsupportedOperationException("The setLanguage(char) method isn't supported because the feature <"
          + HRFeature.USER_LANGUAGE_SWITCH.getName() + "> is missing");
    }

    if (getLanguage() != language) {
      if (logger.isDebugEnabled()) {
        logger.debug("Changing user language from <" + getLanguage() + "> to <" + language + "> ...");
      }

      HRMsgSetUserAttributes request = new HRMsgSetUserAttributes();

      request.setVirtualSessionId(getVirtualSessionId());
      request.setLanguage(language);

      HRResultSetUserAttributes response = (HRResultSetUserAttributes) session.sendMessage(request);

      // "00" is success and "99" carries a server error message; any other code is treated as
      // unexpected.
      if (!"00".equals(response.getReturnCode())) {
        if ("99".equals(response.getReturnCode())) {
          throw new HRRuntimeException("Unable to change user language from <" + getLanguage() + "> to <" + language + ">. Error message = <"
              + response.getErrorMessage() + ">");
        } else {
          throw new HRRuntimeException("Unexpected return code <" + response.getReturnCode() + ">");
        }
      }

      if (logger.isDebugEnabled()) {
        logger.debug("Propagating change to user and roles ...");
      }

      // Propagating the change to the virtual session
      ((UserDescriptionImpl) getVirtualSession().getUserDescription()).setLanguage(language);

      // Propagating the change to the roles
      Iterator<IHRRole> iterator = getAllRoles().iterator();
      // Labels of all roles, given ones included, are reset so they are rebuilt in the new
      // language.
      while (iterator.hasNext()) {
        IHRRole role = iterator.next();
        ((HRRoleImpl) role).resetLabel();
      }

      // Notifying the listeners
      fireLanguageChangeEvent();

      if (logger.isDebugEnabled()) {
        logger.debug("User language successfully changed to <" + language + ">");
      }
    }
  }

  @Override
  public String getLabel() {
    return virtualSession != null ? virtualSession.getUserDescription().getLabel() : null;
  }

  /**
   * Retrieves the name of the authentication module to use with the server for login.
   *
   * @return the name of the login Module
   */
  public String getLoginModuleHint() {
    return loginModuleHint;
  }

  @Override
  public IHRConversation getMainConversation() {
    return mainConversation;
  }

  @Override
  public IHRRole getRole(String canonicalForm) {
    return getRole(canonicalForm, false);
  }

  @Override
  public IHRRole getRole(String canonicalForm, boolean includeGivenRoles) {
    IHRRole result = null;

    // Retrieving the list of role objects
    List<IHRRole> roles = includeGivenRoles ? getAllRoles() : getRoles();

    Iterator<IHRRole> it = roles.iterator();

    while (it.hasNext()) {
      IHRRole role = it.next();

      if (role.getCanonicalForm().equals(canonicalForm)) {
        result = role;
        break;
      }
    }

    return result;
  }

  @Override
  public boolean hasRole() {
    return hasRole(false);
  }

  @Override
  public boolean hasRole(boolean includeGivenRoles) {
    // Retrieving the list of roles
    List<IHRRole> roles = includeGivenRoles ? getAllRoles() : getRoles();

    // Roles are fetched before the connection check, so a disconnected user still builds an empty
    // list, and the result is false.
    return isConnected() ? !roles.isEmpty() : false;
  }

  @Override
  public int getRoleCount() {
    return getRoleCount(false);
  }

  @Override
  public int getRoleCount(boolean includeGivenRoles) {
    // Retrieving the list of roles
    List<IHRRole> roles = includeGivenRoles ? getAllRoles() : getRoles();

    return !isConnected() ? 0 : roles.size();
  }

  @Override
  public Map<String, IHRRole> getRoleMap() {
    return getRoleMap(false);
  }

  @Override
  public Map<String, IHRRole> getRoleMap(boolean includeGivenRoles) {
    // Returns an immutable empty map when there is no role; otherwise a LinkedHashMap keeps server
    // order, and a later role with the same canonical form replaces an earlier one.
    if (hasRole(includeGivenRoles)) {
      Map<String, IHRRole> map = new LinkedHashMap<String, IHRRole>();

      // Retrieving the list of roles
      List<IHRRole> roles = includeGivenRoles ? getAllRoles() : getRoles();

      Iterator<IHRRole> iter = roles.iterator();

      while (iter.hasNext()) {
        IHRRole curRole = iter.next();

        map.put(curRole.getCanonicalForm(), curRole);
      }

      return map;
    } else {
      return Collections.emptyMap();
    }
  }

  @Override
  public List<IHRRole> getRoles() {
    List<IHRRole> list = new ArrayList<IHRRole>();

    if (isConnected()) {
      // Roles whose delegation is GIVEN are filtered out; getAllRoles returns them too.
      for (IHRRole role : virtualSession.getRoles()) {
        // Keep roles not of type GIVEN
        if (!IHRRole.Delegation.GIVEN.equals(role.getDelegation())) {
          list.add(role);
        }
      }
    }

    return list;
  }

  @Override
  public List<IHRRole> getAllRoles() {
    List<IHRRole> list;

    if (isConnected()) {
      // A read-only view of the cached role list, not a copy; later changes to the cache show
      // through it.
      list = Collections.unmodifiableList(virtualSession.getRoles());
    } else {
      list = new ArrayList<IHRRole>();
    }

    return list;
  }

  @Override
  public IHRSession getSession() {
    return session;
  }

  @Override
  public String getUserId() {
    return virtualSession != null ? virtualSession.getUserId() : null;
  }

  /**
   * Retrieves the virtual session corresponding to the user.
   *
   * @return the virtual session corresponding to the user, null if the user isn't connected
   */
  protected final IHRVirtualSession getVirtualSession() {
    return virtualSession;
  }

  @Override
  public boolean hasRole(IHRRole role) {
    return hasRole(role, false);
  }

  @Override
  public boolean hasRole(IHRRole role, boolean includeGivenRoles) {
    // Retrieving the list of roles
    List<IHRRole> roles = includeGivenRoles ? getAllRoles() : getRoles();

    return isConnected() ? roles.contains(role) : false;
  }

  @Override
  public boolean hasRole(String canonicalForm) {
    return hasRole(canonicalForm, false);
  }

  @Override
  public boolean hasRole(String canonicalForm, boolean includeGivenRoles) {
    return isConnected() ? getRole(canonicalForm, includeGivenRoles) != null : false;
  }

  /**
   * Indicates if the user should check its connection
   *
   * @return true if the user should check its connection, false otherwise
   */
  public boolean checkConnection() {
    return false;
  }

  /**
   * Indicates if the user is connected to the OpenGHR server.
   *
   * @return true if the user is connected to the OpenGHR server, false otherwise
   */
  @Override
  public boolean isConnected() {
    // DISCONNECTING counts as connected and CONNECTING does not.
    return state.equals(State.CONNECTED) || state.equals(State.DISCONNECTING);
  }

  /**
   * Modifies the current user state.
   *
   * @param state the new user state
   */
  protected final void setState(State state) {
    // If the given connection state <state> is different from the OLD state, we have to change it
    if (!this.state.equals(state)) {
      this.state = state;

      // If the user was connected or disconnected, we fire an event
      if (state.equals(State.CONNECTED) || state.equals(State.DISCONNECTED)) {
        notifyUserStateChanged();
      }
    }
  }

  /**
   * Notify listeners when a user connects or disconnects.
   */
  protected void notifyUserStateChanged() {
    if (!userChangeListeners.isEmpty()) {
      UserChangeEvent event = new UserChangeEvent(this);

      // Cloning the list of listeners in order to avoid listeners list modification iterating listeners
      List<UserChangeListener> listenersToNotify = new ArrayList<UserChangeListener>(userChangeListeners);

      // Notifying the listeners
      Iterator<UserChangeListener> it = listenersToNotify.iterator();

      while (it.hasNext()) {

        it.next().userStateChanged(event);
      }
    }
  }

  /**
   * Notify listeners when the user language changes.
   */
  protected void fireLanguageChangeEvent() {
    if (!userChangeListeners.isEmpty()) {
      UserChangeEvent event = new UserChangeEvent(this);

      // Cloning the list of listeners in order to avoid listeners list modification iterating listeners
      List<UserChangeListener> listenersToNotify = new ArrayList<UserChangeListener>(userChangeListeners);

      // Notifying the listeners
      Iterator<UserChangeListener> it = listenersToNotify.iterator();

      while (it.hasNext()) {

        it.next().userLanguageChanged(event);
      }
    }
  }

  /**
   * Opens or retrieves the conversation with the specified conversation number.
   * <p>
   * The returned conversation may be already open.
   *
   * @param conversationNumber the id of the conversation to open
   * @return the corresponding conversation
   */
  protected IHRConversation registerConversation(String conversationNumber) {
    IHRConversation conversation = null;

    // Some conversation number
    if (!StringUtils.isBlank(conversationNumber)) {
      // Don't already know this one
      if (!conversations.containsKey(conversationNumber)) {
        // Create the conversation
        conversation = newConversation(conversationNumber);

        // Register the user
        conversation.addConversationChangeListener(this);

        // Register the conversation number
        synchronized (conversations) {
          conversations.put(conversationNumber, conversation);
        }
      } else {
        // We already have a live conversation with the given number, returning it
        conversation = (IHRConversation) conversations.get(conversationNumber);
      }
    }

    return conversation;
  }

  /**
   * Creates a new instance of <code>IHRConversation</code>.
   * <p>
   * This method exists to various types of <code>IHRConversation</code> classes to be used.
   * <p>
   * This method may be extended to use custom implementations of the <code>IHRConversation</code> interface.
   *
   * @param conversationNumber the id of the conversation to create
   * @return a new instance of <code>IHRConversation</code>
   */
  protected IHRConversation newConversation(String conversationNumber) {
    return new HRConversationImpl(this, conversationNumber);
  }

  /**
   * Removes an already opened conversation.
   *
   * <p>
   * Standard behaviour : The conversation must be not be main one
   * </p>
   * <b> Beware : </b> You must be on a <b> stand_alone </b> protocol
   *
   * @param conversation the conversation to remove
   */
  private void removeConversation(final IHRConversation conversation) {
    // Conversations are removed from the map only for stand-alone sessions; otherwise they stay
    // registered after closing.
    if (session.isStandAlone()) {

      if (conversation != mainConversation) {
        conversations.remove(conversation.getConversationNumber());
      }
    }
  }

  @Override
  public void removeUserChangeListener(UserChangeListener listener) {
    if (userChangeListeners.contains(listener)) {
      userChangeListeners.removeElement(listener);
    }
  }

  /**
   * Requests a new conversation number to the server.
   *
   * @return the new conversation number
   */
  private String requestConversationNumber() {
    HRMsgOpenConversation msg = new HRMsgOpenConversation();
    msg.setVirtualSessionId(virtualSession.getVirtualSessionId());

    HRResultOpenConversation result = (HRResultOpenConversation) session.sendMessage(msg);

    return result.getConversationNumber();
  }

  @Override
  public IHRConversation retrieveConversation(String conversationNumber) {
    assertUserConnected();
    return registerConversation(conversationNumber);
  }

  /**
   * Sets the loginModuleHint.
   *
   * @param loginModuleHint the name of the Module to use with the server for login
   */
  void setLoginModuleHint(String loginModuleHint) {
    this.loginModuleHint = loginModuleHint;
  }

  /**
   * Sets the language for login
   *
   * @param loginLanguage the language used to display login messages on the user interface
   */
  void setLoginLanguage(char loginLanguage) {
    this.loginLanguage = loginLanguage;
  }

  /**
   * Sets the user's session.
   *
   * @param session the user's session
   */
  void setSession(IHRSession session) {
    this.session = session;
  }

  /**
   * Sets the user description. This is only useful for doing logins.
   *
   * @param userDescription the user description which is used to connect to the OpenGHR server
   */
  void setUserDescription(UserDescription userDescription) {
    this.userDescription = userDescription;
  }

  @Override
  public void conversationStateChanged(ConversationChangeEvent event) {
    // Any state change of a conversation unregisters it; the listener is removed first so no
    // further events arrive for it.
    if (event.getSource() != null) {
      IHRConversation conversation = (IHRConversation) event.getSource();

      // The user don't wants to be notified anymore of conversation changes
      conversation.removeConversationChangeListener(this);

      // Removing the conversation from the opened conversations list
      removeConversation(conversation);
    }
  }

  /**
   * Sets the precision expected for the roles sent from the server to the user.
   *
   * @param precision the precision expected for the roles sent from the server to the user
   */
  void setPrecision(Precision precision) {
    this.precision = precision;
  }

  @Override
  public List<Authentication.Warning> getWarnings() {
    return warnings;
  }

  @Override
  public Description getDescription() {
    return virtualSession != null ? virtualSession.getUserDescription() : null;
  }

  @Override
  public String getVirtualSessionId() {
    return virtualSession != null ? virtualSession.getVirtualSessionId() : null;
  }

  @Override
  public boolean isValid() {
    // Throws NullPointerException when the user is not connected, unlike the other accessors,
    // which return null.
    return virtualSession.isValid();
  }

  private File getBlobDirectory(final boolean create) {
    File directory = new File(session.getBlobDirectory(), getVirtualSessionId());

    if (create && !directory.exists()) {
      synchronized (this) {
        // The directory may have been created by another thread between the check and mkdirs, in
        // which case mkdirs returns false and this throws.
        if (!directory.mkdirs()) {
          throw new RuntimeException("Unable to create the directory with given path <" + directory.getAbsolutePath() + ">");
        }
      }
    }

    return directory;
  }

  @Override
  public File getBlobDirectory() {
    return getBlobDirectory(true);
  }

  /**
   * Retrieves the complete user descriptions from the server.
   *
   * @param session the session used to send the request
   * @param virtualSessionId the virtual session ID
   * @return the user description
   */
  private static HRResultGetUserDescription.Description loadUserDescription(final IHRSession session, final String virtualSessionId) {
    // One lock object per virtual session ID, created on first use and kept in the static map, so
    // concurrent loads for the same session are serialized while different sessions load in
    // parallel. Entries are never removed here, so the map grows by one entry per distinct virtual
    // session ID loaded.
    Object lock = null;
    // Makes sure that we use only one virtual session id lock at a time
    synchronized (LOCKS) {
      lock = LOCKS.get(virtualSessionId);
      if (lock == null) {
        lock = new Object();
        LOCKS.put(virtualSessionId, lock);
      }
    }

    // Run the actual load process in the scope of below synchronization block (and private)
    HRResultGetUserDescription.Description userDescription;
    // The server request runs under the per-session lock, not under LOCKS, so a slow reply for one
    // session does not block lookups for others.
    synchronized (lock) {
      HRMsgGetUserDescription message = new HRMsgGetUserDescription();
      message.setVirtualSessionId(virtualSessionId);

      HRResultGetUserDescription result = (HRResultGetUserDescription) session.sendMessage(message);

      // A non-OK result is turned into an exception: an invalid virtual session gives
      // InvalidVirtualSessionException, any other return code gives HRRuntimeException, so callers
      // never receive a null description from a failed reply.
      if (!result.isOk()) {
        if (result.isInvalidVirtualSession()) {
          throw new InvalidVirtualSessionException(virtualSessionId);
        } else {
          throw new HRRuntimeException("Unexpected return code <" + result.getReturnCode() + ">");
        }
      }

      userDescription = result.getUserDescription();
    }

    return userDescription;
  }

  @Override
  public String getSQLkey() {
    return SQLkey;
  }

  @Override
  public void setSQLkey(String sQLkey) {
    SQLkey = sQLkey;
  }

}
