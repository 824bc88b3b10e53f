package com.quatetro.openhr.impl;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.HRCurrency;
import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.HRProtocolVersion;
import com.quatetro.openhr.HRServerRelease;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRRoleTemplate;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;
import com.quatetro.openhr.entity.CachedEntityManager;
import com.quatetro.openhr.entity.ICachedEntityManager;
import com.quatetro.openhr.entity.IEntityManager;
import com.quatetro.openhr.entity.MapEntityCache;
import com.quatetro.openhr.event.SessionChangeEvent;
import com.quatetro.openhr.event.SessionChangeListener;
import com.quatetro.openhr.event.UserChangeEvent;
import com.quatetro.openhr.event.UserChangeListener;
import com.quatetro.openhr.exception.DataStructureException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.SessionConnectionException;
import com.quatetro.openhr.helper.SQLBuffer;
import com.quatetro.openhr.msg.HRMessage;
import com.quatetro.openhr.msg.HRMsgGetCurrencies;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.msg.HRResultGetCurrencies;
import com.quatetro.openhr.rdbms.HRDBDB2;
import com.quatetro.openhr.rdbms.HRDBDB26000;
import com.quatetro.openhr.rdbms.HRDBOracle;
import com.quatetro.openhr.rdbms.HRDBSQLServer;
import com.quatetro.util.TFormatter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Base session that holds the connection data, caches per-session lookups and tracks the users
 * linked to it. It listens to its users so that connecting users are registered and disconnecting
 * users are dropped.
 */
public abstract class AbstractSession implements IHRSession, UserChangeListener {
    
    /**
     * The logger used to write messages in connection category
     */
    protected final static Log logger = OPHRCLogger.connection;
    
    /**
     * The state of this session
     */
    
    public static enum State {
        /**
         * CONNECTING and DISCONNECTING count as operable, so getters keep returning data while a
         * connection is being set up or torn down.
         */
        CONNECTED,
        CONNECTING,
        DISCONNECTED,
        DISCONNECTING;
        
        /**
         * Mirrors isConnected(): every state except DISCONNECTED is operable.
         */
        protected boolean isOperable() {
            return 
                equals(CONNECTED) || 
                equals(CONNECTING) || 
                equals(DISCONNECTING);
        }
    }
    
    /**
     * The "BHR" dummy process.<br>
     */
    protected final static HRProcess BHR_PROCESS = 
        new HRProcess("", "BHR", "XXXXXXXX", "XXXXXXXX");

    /**
     * The application ID
     */
    protected String applicationId;

    /**
     * The list of the opened HR session change listeners
     */
    private Vector<SessionChangeListener> sessionChangeListeners =
        new Vector<SessionChangeListener>();
    
    /**
     * The database
     */
    protected HRDatabase database;
    
    /**
     * The database decimal separator
     */
    protected char databaseDecimalSeparator;

    /**
     * The database Id
     */
    protected int databaseId = -1;

    /**
     * The database quote
     */
    protected char databaseQuote = ' ';

    /**
     * The database table prefix
     */
    protected String databaseTablePrefix;

    /**
     * The dictionary
     */
    protected IHRDictionary dictionary;

    /**
     * The instance ID
     */
    protected String instanceId = null;

    /**
     * The languages (the first one is the default language)
     */
    protected Set<Character> languages = new LinkedHashSet<Character>();

    /**
     * The lowest allowed date
     */
    protected Date lowestAllowedDate = null;

    /**
     * The highest allowed date
     */
    protected Date highestAllowedDate = null;
    
    /**
     * The HR session's state
     */
    private State state = State.DISCONNECTED;

    /**
     * The server release
     */
    protected HRServerRelease serverRelease = HRServerRelease.UNDEFINED;
    
    /**
     * The dispatcher's protocol version
     */
    protected HRProtocolVersion dispatcherProtocolVersion;
    
    /**
     * The platform name
     */
    protected String platformName;
    
    /**
     * The list of processes visible for this session.<br>
     */
    protected Map<String, HRProcess> processes = new HashMap<String, HRProcess>();

    /**
     * The session user linked to this session
     */
    protected IHRSessionUser sessionUser = null;

    /**
     * The map of role templates
     */
    protected Map<String, IHRRoleTemplate> roleTemplates =
        Collections.synchronizedMap(new HashMap<String, IHRRoleTemplate>());
    
    /**
     * The associated role template entity manager.
     */
    protected ICachedEntityManager roleTemplateEntityManager;
    
    /**
     * The currencies
     */
    private Map<Character, Map<String, HRCurrency>> currencies = new HashMap<Character, Map<String, HRCurrency>>();

    /**
     * The list of users linked to this session
     */
    protected Map<String, IHRUser> users; 


    /**
     * The role template entity manager exists from construction on, so it is available before
     * connect() and is not cleared by reset().
     */
    public AbstractSession() {
        
        // initializes the role template entity manager
        MapEntityCache entityCache = new MapEntityCache(this);
        // Cached entities are checked for validity, so an invalid role template is not served from
        // the cache.
        entityCache.setCheckEntityValidity(true);
        roleTemplateEntityManager = new CachedEntityManager(this, entityCache);
    }

    /**
     * Utility method to add a HR session change listener.<br>
     * 
     * @param _listener the HR session change listener to add
     * @see com.quatetro.openhr.event.SessionChangeListener
     */
    public final void addSessionChangeListener(SessionChangeListener _listener) {
        // Adding the same listener twice has no effect, so each listener is notified once per
        // change.
        if (!sessionChangeListeners.contains(_listener)) {
            sessionChangeListeners.addElement(_listener);
        }
    }

    /**
     * Utility method to remove a HR session change listener.<br>
     * 
     * @param _listener the HR session change listener to remove
     * @see com.quatetro.openhr.event.SessionChangeListener
     */
    public final void removeSessionChangeListener(SessionChangeListener _listener) {
        if (sessionChangeListeners.contains(_listener)) {
            sessionChangeListeners.removeElement(_listener);
        }
    }

    /**
     * Utility method used to notify that the state of the session has changed.<br>
     * @see com.quatetro.openhr.event.SessionChangeListener
     */
    private void notifySessionStateChanged() {
        // The listeners are copied before iteration. A listener that adds or removes listeners
        // during its callback then changes the live Vector, not the list being walked.
        if (!sessionChangeListeners.isEmpty()) {
            SessionChangeEvent _event = new SessionChangeEvent(this);
            List<SessionChangeListener> listenersToNotify = 
                new ArrayList<SessionChangeListener>(sessionChangeListeners);
            
            for (Iterator<SessionChangeListener> i = listenersToNotify.iterator(); i.hasNext(); ) {
                i.next().sessionStateChanged(_event);
            }
        }
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getApplicationId()
     * @return {@code null} when session is not connected
     */
    public final String getApplicationId() {
        // Connection-derived getters return a neutral value (null, -1 or ' ') unless the state is
        // operable.
        return isConnected()? applicationId : null;
    }

    /**
     * Retrieves all currencies available in the default language.<br>
     * 
     * @return immutable map of currencies (key = currency code)
     * @see com.quatetro.openhr.IHRSession#getCurrencies()
     * @see #getCurrencies(char)
     */
    public final synchronized Map<String, HRCurrency> getCurrencies() {
        return getCurrencies(getDefaultLanguage());
    }

    /**
     * Retrieves all currencies available in the given language.<br>
     * 
     * @param _language the language
     * @return immutable map of currencies (key = currency code)
     * @see com.quatetro.openhr.IHRSession#getCurrencies(char)
     * @see #getCurrencies()
     */
    public final synchronized Map<String, HRCurrency> getCurrencies(char _language) {
        
        // Currencies are cached per language for the life of the session. The first call for a
        // language sends a server message, and later calls read from the cache.
        Character key = Character.valueOf(_language);
        Map<String, HRCurrency> c = currencies.get(key);
        
        if (c == null) {
            HRMsgGetCurrencies message = new HRMsgGetCurrencies();
            message.setLanguage(_language);
            HRResultGetCurrencies result = (HRResultGetCurrencies) sendMessage(message);
            // store the result in an immutable map
            c = Collections.unmodifiableMap(result.getCurrencies());
            // An empty result is not cached, so the next call for that language asks the server
            // again.
            if (!c.isEmpty()) {
                currencies.put(key, c);
            }
        }
        
        return c;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getDatabase()
     */
    public final HRDatabase getDatabase() {
        // The database object is built once from the database id and then reused until reset()
        // clears it.
        if (isConnected()) {
            if (database == null) {
                switch (getDatabaseId()) {
                    case HRDatabase.DB_DB2:
                        database = new HRDBDB2(getDatabaseQuote(), getDatabaseDecimalSeparator());
                        break;
                    case HRDatabase.DB_DB2_6000:
                        database = new HRDBDB26000(getDatabaseQuote(), getDatabaseDecimalSeparator());
                        break;
                    case HRDatabase.DB_ORACLE:
                        database = new HRDBOracle(getDatabaseQuote(), getDatabaseDecimalSeparator());
                        break;
                    case HRDatabase.DB_SQLSERVER:
                        database = new HRDBSQLServer(getDatabaseQuote(), getDatabaseDecimalSeparator());
                        break;
                    default:
                        // Any database id outside 1, 2, 3 and 5 fails here. When the session is
                        // connected, this includes the -1 default.
                        throw new HRRuntimeException("Unsupported database type <" + getDatabaseId() + ">");
                }
            }
            
            return database;
        }
        else {
            return null;
        }
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getDatabaseDecimalSeparator()
     * @return {@code ' '} when session is not connected
     */
    public final char getDatabaseDecimalSeparator() {
        return isConnected()? databaseDecimalSeparator : ' ';
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getDatabaseId()
     * @return {@code -1} when session is not connected
     */
    public final int getDatabaseId() {
        return isConnected()? databaseId : -1;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getDatabaseQuote()
     */
    public final char getDatabaseQuote() {
        // The quote is returned whatever the state; reset() puts it back to ' '.
        return databaseQuote;
    }
  
    /**
     * @see com.quatetro.openhr.IHRSession#getDatabaseTablePrefix()
     * @throws RuntimeException when not able to retrieve the system topology
     * @return {@code null} when session is not connected
     */
    public final synchronized String getDatabaseTablePrefix() {
        if (!isConnected()) {
            return null;
        }
        
        // The prefix is fetched once and cached with a trailing "." so callers can put a table
        // name straight after it.
        if (databaseTablePrefix == null) {
            try {
                databaseTablePrefix =
                    getSystemTopology().getEnvironment().getDatabaseTablePrefix() +
                    ".";
            }
            catch (Exception _exception) {
                // Any failure reading the topology becomes unchecked, and the prefix stays null,
                // so the next call tries again.
                throw new RuntimeException("Unable to retrieve system topology", _exception);
            }
        }

        return databaseTablePrefix;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getDictionary()
     */
    public final IHRDictionary getDictionary() {
        return isConnected()? dictionary : null;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getInstanceId()
     * @return {@code null} when session is not connected
     */
    public final String getInstanceId() {
        return isConnected()? instanceId : null;
    }

    /**
     * This method is provided to be compliant with the
     * {@link com.quatetro.openhr.IHRSession} interface.<br>
     * It is equivalent to calling {@link #getDefaultLanguage()} or executing
     * {@code getLanguages().iterator().next()}
     */
    public final char getLanguage() {
        return getDefaultLanguage();
    }
    
    /**
     * @see com.quatetro.openhr.IHRSession#getDefaultLanguage()
     */
    public final char getDefaultLanguage() {
       // The first element of the insertion-ordered set is the default language. After reset() the
       // set is empty and this throws NoSuchElementException.
       return languages.iterator().next();
    }
    
    /**
     * @see com.quatetro.openhr.IHRSession#getLanguages()
     * @see #getDefaultLanguage()
     */
    public final Set<Character> getLanguages() {
        // Returns a copy in the same order, so callers cannot change the session's languages.
        return new LinkedHashSet<Character>(languages);
    }
    
    /**
     * @see com.quatetro.openhr.IHRSession#getLogicalPlatform()
     * @return {@code null} when session is not connected
     */
    public final String getLogicalPlatform() {
        if (!isConnected()) {
            return null;
        }
        // The topology is read on every call; unlike the table prefix, this value is not cached.
        try {
            return getSystemTopology().getEnvironment().getLogicalPlatform();
        }
        catch (Exception ex) {
            throw new RuntimeException(
                    "Unable to retrieve system topology",
                    ex);
        }
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getLowestAllowedDate()
     * @return {@code null} when session is not connected
     */
    public final Date getLowestAllowedDate() {
        return isConnected()? lowestAllowedDate : null;
    }
    
    /**
     * @see com.quatetro.openhr.IHRSession#getHighestAllowedDate()
     * @return {@code null} when session is not connected
     */
    public final Date getHighestAllowedDate() {
        return isConnected()? highestAllowedDate : null;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#connect()
     */
    public abstract void connect() throws SessionConnectionException;
    
    /**
     * @see com.quatetro.openhr.IHRSession#isConnected()
     */
    public final boolean isConnected() {
        // Only DISCONNECTED counts as not connected.
        return State.CONNECTED.equals(state) || 
               State.CONNECTING.equals(state) || 
               State.DISCONNECTING.equals(state);
    }

    /**
     * Sets the state of this HR session.<br>
     * 
     * @param _state the state of this session (connected or disconnected)
     */
    protected final void setState(State _state) {
        // Setting the current state again does nothing and notifies no one.
        if (!state.equals(_state)) {
            // update HR session state and notify state changed
            state = _state;
            // Listeners hear only about stable states. Moves into CONNECTING or DISCONNECTING are
            // recorded silently.
            if (State.CONNECTED.equals(state) || State.DISCONNECTED.equals(state)) {
                notifySessionStateChanged();
            }
        }
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getPlatformName()
     */
    public final String getPlatformName() {
        return state.isOperable() ? platformName : null;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getServerRelease()
     */
    public final HRServerRelease getServerRelease() {
        return state.isOperable() ? serverRelease : null;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getDispatcherProtocolVersion()
     */
    public final HRProtocolVersion getDispatcherProtocolVersion() {
        return state.isOperable() ? dispatcherProtocolVersion : null;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getProcessByDataStructure(java.lang.String)
     */
    public final HRProcess getProcessByDataStructure(String _dataStructure) {
        if (!state.isOperable()) {
            return null;
        }
        // An empty or whitespace-only code maps to the BHR dummy process. A null code is not
        // whitespace, so it goes through the lookup and fails there.
        if (StringUtils.isWhitespace(_dataStructure)) {
            return BHR_PROCESS;
        }
        if (processes != null) {
            // This is a linear scan over every process, because the map is keyed by process name,
            // not by data structure.
            for (Iterator<HRProcess> i = processes.values().iterator(); i.hasNext(); ) {
                HRProcess process = i.next();
                if (process.getDataStructure().equals(_dataStructure)) {
                    return process;
                }
            }
            // An unknown code is an error, not a null result, whenever a process map exists.
            throw new DataStructureException("Unknown data structure code <" + _dataStructure +
                    ">. Check the OpenHR session's process list");
        }
        return null;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getProcessByName(java.lang.String)
     */
    public final HRProcess getProcessByName(String _processName) {
        HRProcess result = null;
        if (state.isOperable()) {
            if (processes != null) {
                HRProcess process = processes.get(_processName);
                if (process != null) {
                    // Technical processes are hidden from lookup by name, so this returns null for
                    // them, as it does for an unknown name.
                    if (!process.isTechnical()) {
                        result = process;
                    }
                }
            }
        }
        return result;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getProcesses()
     * @return {@code null} when session is not connected
     */
    public final List<HRProcess> getProcesses() {
        if (isConnected()) {
            // return a copy free of data loss risk
            return new ArrayList<HRProcess>(processes.values());
        }
        else {
            return null;
        }
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getProcessesAsMap()
     */
    public final Map<String, HRProcess> getProcessesAsMap() {
        if (isConnected()) {
            // return a copy free of data loss risk
            return new HashMap<String, HRProcess>(processes);
        }
        else {
            return null;
        }
    }

    /**
     * This method is called when the state of a user has changed.<br>
     * 
     * @param _event the user change event
     * @see com.quatetro.openhr.event.UserChangeListener#userStateChanged(com.quatetro.openhr.event.UserChangeEvent)
     */
    public void userStateChanged(UserChangeEvent _event) {
        
        // update the HR session's in-memory list of users
        if (_event.getSource() != null) {
            // The event source is assumed to be an IHRUser; any other source type fails the cast.
            IHRUser _user = (IHRUser) _event.getSource();
            if (_user.isConnected()) {
                registerUser(_user);
            }
            else {
                // A user that is no longer connected stops being listened to before it is dropped
                // from the map.
                _user.removeUserChangeListener(this);
                unregisterUser(_user);
            }
        }
    }
    
    /**
     * Register the given connected user in the list of users linked to this 
     * HR session
     * 
     * @param _user the user to register
     */
    protected void registerUser(IHRUser _user) {
        if (_user != null && users != null) {
            // Users are keyed by virtual session id, so a later user with the same id replaces the
            // earlier one. Nothing is stored while the users map is not set.
            users.put(_user.getVirtualSessionId(), _user);
        }
    }

    /**
     * Unregister the given user from the list of users linked to this 
     * HR session
     * 
     * @param _user the user to unregister
     */
    protected void unregisterUser(IHRUser _user) {
        _user = _user != null && users != null ? users.remove(_user.getVirtualSessionId()) : null;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getMassUpdateLimit()
     */
    public final int getMassUpdateLimit() {
        if (logger.isDebugEnabled()) {
            logger.debug("Reading mass update limit ...");
        }

        // prepare the extraction
        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(this);
        // Only the first row is read. The platform name is bound as a parameter, so it is quoted
        // for the current database.
        extractionSource.setMaxRowCount(1);
        SQLBuffer sqlBuffer = new SQLBuffer("SELECT NBDORC FROM PP10 WHERE CDPLPH=?", 
                getDatabase());
        sqlBuffer.setString(1, platformName);
        extractionSource.setSQLExtraction(sqlBuffer.toString());
        extractionSource.setActive(true);

        try {
            TDataNode node = extractionSource.getDataNode();

            if (node.first()) {
                int massUpdateLimit = node.getInteger(0);
                if (logger.isDebugEnabled()) {
                    logger.debug("Mass update limit is <" + Integer.toString(massUpdateLimit) + ">");
                }
                return massUpdateLimit;
            }
        }
        finally {
            // The extraction is deactivated on every path, including when no row comes back and
            // the method throws.
            extractionSource.setActive(false);
        }

        throw new RuntimeException("Unable to retrieve mass update limit");
    }

    /**
     * @see com.quatetro.openhr.IHRSession#setMassUpdateLimit(int)
     */
    public final void setMassUpdateLimit(int _massUpdateLimit) {
        logger.warn("2006", new Object[0]);
    }

    /**
     * Resets this HR session.<br>
     */
    protected synchronized void reset () {
        // After reset() the connection-derived fields are back to their defaults, and all
        // listeners and users are dropped.
        applicationId = null;
        database = null;
        databaseDecimalSeparator = ' ';
        databaseId = -1;
        databaseQuote = ' ';
        databaseTablePrefix = null;
        dictionary = null;
        highestAllowedDate = null;
        instanceId = null;
        languages.clear();
        lowestAllowedDate = null;
        platformName = null;
        processes.clear();
        serverRelease = HRServerRelease.UNDEFINED;
        sessionChangeListeners.clear();
        // The state is set directly rather than through setState(), so no disconnect event is
        // sent. The listener list is also already empty at this point.
        state = State.DISCONNECTED;
        if (users != null) {
        	users.clear(); // free users
        }
        users = null; // allow GC
        currencies.clear();
        roleTemplates.clear();
        sessionUser = null;
    }

    /**
     * @see com.quatetro.openhr.IHRSession#getSessionUser()
     */
    public final IHRSessionUser getSessionUser() {
    	// This check runs outside the lock. Creation and connection of the shared session user
    	// happen under the session monitor, so concurrent callers get one instance.
    	assertSessionConnected();
        synchronized(this){
            if (sessionUser == null) {
            	// create the session user
            	sessionUser = new HRSessionUserImpl(this);
            }
           // A session user that has been disconnected is reconnected here rather than replaced.
           if (!sessionUser.isConnected()) {
               ((HRSessionUserImpl) sessionUser).connect();
             }
        }
        return sessionUser;
    }
        
    /**
     * @see com.quatetro.openhr.IHRSession#getSessionUser(com.quatetro.openhr.IHRUser)
     */
    public final IHRSessionUser getSessionUser(IHRUser _user) {
    	// Every call builds a new session user around the given user; the result is not cached.
    	assertSessionConnected();
        Validate.isTrue(_user != null, "The given user is null");
        Validate.isTrue(!(_user instanceof IHRSessionUser), "The given user can't be a session user");
        return new HRSessionUserImpl(this, _user);
    }

    /**
     * Assert that this HR session is connected.<br>
     * 
     * @exception IllegalStateException this session is not connected
     */
    protected void assertSessionConnected() {
        // Only DISCONNECTED fails this check; transitional states pass.
        if (State.DISCONNECTED.equals(state)) {
            throw new IllegalStateException("The session isn't connected");
        }
    }
    /**
     * @see com.quatetro.openhr.IHRSession#getRoleTemplate(java.lang.String, java.util.Date)
     */
    public IHRRoleTemplate getRoleTemplate(String _template, Date _publishingTimeStamp) {
    
        if (!state.isOperable()) {
            return null;
        }
        
        // check parameters
        Validate.isTrue(!StringUtils.isBlank(_template), 
                "The given template ID is blank");
        Validate.isTrue(_publishingTimeStamp != null, 
                "The given publishing timestamp is null");

        // The format is built on each call because SimpleDateFormat is not thread-safe. The
        // template id and the formatted timestamp together form the cache key.
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss.SSSS");

        // try to find the role template in the cache
        String key = _template + "." + dateFormat.format(_publishingTimeStamp);
        IHRRoleTemplate _roleTemplate = null;
        // A get followed by a put is not atomic, even on a synchronized map. Two callers may each
        // create a template, and the last put wins.
        _roleTemplate = roleTemplates.get(key);
        if (_roleTemplate == null) {
            // create the role template
            _roleTemplate = new HRRoleTemplateImpl(this, _template);
            // store the role template in the cache
            roleTemplates.put(key, _roleTemplate);
            if (logger.isDebugEnabled()) {
              logger.debug("Stored role template with ID <" + _template + "> and publishing "
                                                             + "timestamp <" + dateFormat.format(_publishingTimeStamp) + ">"
                                                             + " in cache");
            }
        }
        else {
            if (logger.isDebugEnabled()) {
                logger.debug("Found role template with ID <" + _template + 
                             "> and publishing timestamp <" + dateFormat.format(_publishingTimeStamp) + 
                             "> in cache");
            }
        }
        return _roleTemplate;
    }

    public abstract HRResult sendMessage(HRMessage _message) throws IllegalStateException;
    
    /**
     * @see com.quatetro.openhr.IHRSession#isValidProcessName(java.lang.String)
     */
    public boolean isValidProcessName(String _processName) {
    	// Unlike getProcessByName, this also accepts technical processes and does not check the
    	// session state.
    	return processes.containsKey(_processName);
    }

    /**
     * @see com.quatetro.openhr.IHRSession#newDictionary()
     */
    public IHRDictionary newDictionary() {
        return new Dictionary(this);
    }
    
    public IEntityManager getRoleTemplateEntityManager() {
        return roleTemplateEntityManager;
    }
    
    /**
     * @see com.quatetro.openhr.IHRSession#getSystemDate()
     */
    public Date getSystemDate() {

        // prepare the extraction
        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(this);
        extractionSource.setMaxRowCount(1);
        // The <DAYDATE>, <QB> and <QE> placeholders are left for the extraction source to resolve;
        // the result is read back as an ISO date string.
        extractionSource.setSQLExtraction("SELECT <DAYDATE> FROM PP10 WHERE CDPCOM=<QB>1<QE>");
        extractionSource.setActive(true);

        try {
            TDataNode node = extractionSource.getDataNode();

            if (node.first()) {
                String originalDate  = node.getString(0);
	            Date systemDate;

	            try {
                    systemDate = TFormatter.getIsoDateFormat().parse(originalDate);
                }
                catch (ParseException ex) {
                    throw new RuntimeException("Error when parsing system date <" + originalDate +
                            "> with ISO pattern", ex);
                }
                
	            return systemDate;
            }
        }
        finally {
            // The extraction is always deactivated, whether a date is returned, parsing fails or
            // no row exists.
            extractionSource.setActive(false);
        }

        throw new RuntimeException("Unable to retrieve system date");
    }
    
    /**
     * @see com.quatetro.openhr.IHRSession#getSystemTimestamp()
     */
    public Date getSystemTimestamp() {

        // prepare the extraction
        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(this);
        extractionSource.setMaxRowCount(1);
        // Same query shape as getSystemDate, but the value is read directly as a datetime, so no
        // parsing is needed.
        extractionSource.setSQLExtraction("SELECT <DAYTIME> FROM PP10 WHERE CDPCOM=<QB>1<QE>");
        extractionSource.setActive(true);

        try {
            TDataNode node = extractionSource.getDataNode();

            if (node.first()) {
                return node.getDatetime(0);
            }
        }
        finally {
            extractionSource.setActive(false);
        }

        // This message says "date" although the method reads a timestamp.
        throw new RuntimeException("Unable to retrieve system date");
    }
    
    /**
     * This method is called by the user when the user's language has changed.<br>
     * Do nothing.
     * 
     * @param _event the user change event
     */
    public void userLanguageChanged(UserChangeEvent _event) {
    
    }

    /**
     * @see com.quatetro.openhr.IHRSession#isFeatureInstalled(com.quatetro.openhr.HRFeature)
     */
    public boolean isFeatureInstalled(HRFeature _feature) {
        try {
            // Checked I/O failures are wrapped so that callers of the interface method need not
            // handle IOException.
            return isFeatureAvailable(_feature);
        }
        catch (IOException ex) {
            throw new HRRuntimeException(
                    "I/O error when testing whether feature <" + _feature.getFixName() + "> is installed",
                    ex);
        }
    }

    /**
     * @see com.quatetro.openhr.IHRSession#isFeatureInstalled(java.lang.String, com.quatetro.openhr.HRFeature)
     */
    public boolean isFeatureInstalled(String _program, HRFeature _feature) {
        try {
            return isFeatureAvailable(_program, _feature);
        }
        catch (IOException ex) {
            throw new HRRuntimeException(
                    "I/O error when testing whether feature <" + _feature.getFixName() + "> is installed " +
                    "for program <" + _program + ">",
                    ex);
        }
    }

    /**
     * @return the current state of this HR session
     */
    State getState() {
        return state;
    }
    
    protected final IHRUser getUser(String virtualSessionId) {
    	// Returns null once reset() has released the users map.
    	return users != null ? users.get(virtualSessionId) : null;
    }
}
