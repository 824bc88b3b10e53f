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
 * Base for concrete sessions: keeps the dictionary-derived state (database, languages, processes,
 * dates) that is only handed out while the session is operable, and fires listener events on the
 * CONNECTED and DISCONNECTED transitions.
 */
public abstract class AbstractSession implements IHRSession, UserChangeListener
{
    protected static final Log logger = OPHRCLogger.connection;
    /**
     * Returned by getProcessByDataStructure for a whitespace-only data structure, so callers get a
     * process even when no structure is named.
     */
    protected static final HRProcess BHR_PROCESS = new HRProcess("", "BHR", "XXXXXXXX", "XXXXXXXX");
    
    public static enum State {

        CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING;
                
        /**
         * Every state except DISCONNECTED counts as operable, which matches isConnected; the
         * connecting and disconnecting phases can still read session data.
         */
        protected boolean isOperable() {
            return this.equals(CONNECTED) || this.equals(CONNECTING) || this.equals(DISCONNECTING); 
        }
        
    }
    
    /** The different session change listeners */
    private Vector<SessionChangeListener> sessionChangeListeners = new Vector<SessionChangeListener>();
    
    /** The logged on application ID */
    protected String applicationId;
    
    /** The OpenHR database */
    protected HRDatabase database;

    /** The OpenHR database decimal separator, space if undefined */
    protected char databaseDecimalSeparator;
    
    /** The OpenHR database Id, -1 if undefined */
    protected int databaseId = -1;

    /** The OpenHR database quote, space if undefined */
    protected char databaseQuote = ' ';

    /** The database table prefix, ending with a dot */
    protected String databaseTablePrefix;

    /** Dictionary */
    protected IHRDictionary dictionary;

    /** The OpenHR instance ID */
    protected String instanceId = null;
    
    /** The list of language codes installed on this database, e.g. F, E */
    protected Set<Character> languages = new LinkedHashSet<Character>();

    /** Lowest allowed date */
    protected Date lowestAllowedDate = null;

    /** Highest allowed date */
    protected Date highestAllowedDate = null;
    
    /** The current state of the session */
    private State state = State.DISCONNECTED;
    
    /** The OpenHR server release */
    protected HRServerRelease serverRelease = HRServerRelease.UNDEFINED;

    /** The dispatcher protocol version */
    protected HRProtocolVersion dispatcherProtocolVersion;
    
    /** The name of the platform */
    protected String platformName;

    /** The processes found in the OpenHR dictionary */
    protected Map<String, HRProcess> processes = new HashMap<String, HRProcess>();

    /** The session user instance */
    protected IHRSessionUser sessionUser = null;

    /** The role templates */
    protected Map<String,IHRRoleTemplate> roleTemplates = Collections.synchronizedMap(new HashMap<String,IHRRoleTemplate>());
    
    /** The role templates entity manager */
    protected ICachedEntityManager roleTemplateEntityManager;
    
    /** The currencies for each language */
    private Map<Character, Map<String,HRCurrency>> currencies = new HashMap<Character,Map<String,HRCurrency>>();
    
    /**
     * Created by subclasses: it stays null until then, and reset sets it back to null, so every
     * access must check for null first.
     */
    protected Map<String, IHRUser> users;

    /**
     * Constructor.
     */
    public AbstractSession()
    {
        // Entity validity checking is turned on so that cached role template entities are checked
        // before they are reused.
        MapEntityCache entityCache = new MapEntityCache(this);
        entityCache.setCheckEntityValidity(true);
        roleTemplateEntityManager = new CachedEntityManager(this, entityCache);
    }

    /**
     * Add the given session change listener.
     * 
     * @param listener   The listener to add
     */
    public final void addSessionChangeListener(SessionChangeListener listener) {
        // Duplicates are ignored, so a listener registered twice is notified only once.
        if (!sessionChangeListeners.contains(listener)) {
            sessionChangeListeners.addElement(listener);
        }
    }
    
    /**
     * Remove the given session change listener.
     * 
     * @param listener   The listener to remove
     */
    public final void removeSessionChangeListener(SessionChangeListener listener) {
        if (sessionChangeListeners.contains(listener)) {
            sessionChangeListeners.removeElement(listener);
        }
    }
    
    /**
     * Iterates over a copy so that a listener can add or remove listeners from inside its callback
     * without disturbing the loop.
     */
    private void notifySessionStateChanged() {

        // Notify the session change listeners
        if (!sessionChangeListeners.isEmpty())
        {
            SessionChangeEvent event = new SessionChangeEvent(this);
            List<SessionChangeListener> listenersToNotify = new ArrayList<SessionChangeListener> (sessionChangeListeners);
            Iterator<SessionChangeListener> it = listenersToNotify.iterator();
            while (it.hasNext())
            {
                it.next().sessionStateChanged(event);
            }
        }
        
    }
    
    /**
     * Return the application ID that was used to create the session.
     * 
     * @return   The application ID, null if the session is not operable
     * @see IHRSession#getApplicationId()
     */
    public final String getApplicationId() {
        return isConnected() ? applicationId : null;
    }
    
    /**
     * Retrieve the currencies for the default language.
     * 
     * @return   The currencies, indexed by code
     * @see IHRSession#getCurrencies()
     */
    public final synchronized Map<String,HRCurrency> getCurrencies() {
        return getCurrencies(getDefaultLanguage());
    }
    
    /**
     * Retrieve the currencies for the given language.
     * 
     * @param _language   The language
     * @return   The currencies, indexed by code
     * @see IHRSession#getCurrencies(char)
     */
    public final synchronized Map<String, HRCurrency> getCurrencies(char _language) {
     
        // Try to retrieve the currencies from the cache
        Character key = (Character)_language;
        // A missing entry means the currencies were never fetched, or the server returned an empty
        // map last time.
        Map<String, HRCurrency> map = (Map<String, HRCurrency>)currencies.get(key);
        
        // Retrieve them from the server
        if (map == null) {
            
            // Build the request
            HRMsgGetCurrencies message = new HRMsgGetCurrencies();
            message.setLanguage(_language);
        
            // Send the message to the server
            HRResultGetCurrencies result = (HRResultGetCurrencies)sendMessage(message);
    
            // Get the currencies as an unmodifiable map
            map = Collections.unmodifiableMap(result.getCurrencies());
            
            // Update the cache, but only if the map isn't empty
            if (!map.isEmpty()) {
                // Empty results are not cached, so a language with no currencies is asked of the
                // server again on every call.
                currencies.put(key, map);
            }
            
        }
        
        // Return the currencies
        return map;
        
    }
    
    /**
     * Return the database as defined in the OpenHR dictionary.
     * 
     * @return   The database, null if the session is disconnected
     * @see IHRSession#getDatabase()
     */
    public final HRDatabase getDatabase() {
        // The database object is built lazily from the database ID and kept until reset clears it.
        if (isConnected()) {
            if (database == null) {
                // IDs 1, 2, 3 and 5 map to supported RDBMS types. Any other ID, including 4 or the
                // -1 default, throws.
                switch (getDatabaseId()) {
                    case  1: database = new HRDBOracle    (getDatabaseQuote(), getDatabaseDecimalSeparator()); break;
                    case  2: database = new HRDBDB2       (getDatabaseQuote(), getDatabaseDecimalSeparator()); break;
                    case  3: database = new HRDBDB26000   (getDatabaseQuote(), getDatabaseDecimalSeparator()); break;
                    case  5: database = new HRDBSQLServer (getDatabaseQuote(), getDatabaseDecimalSeparator()); break;
                    default: throw new HRRuntimeException("Unsupported database type <" + getDatabaseId() + ">");
                }
            }
            return database;
        }
        return null;
    }
    
    /**
     * Return the decimal separator to be used for the database, as defined in the OpenHR dictionary.
     * 
     * @return   The decimal separator to be used for the database, ' ' if the session is disconnected
     * @see IHRSession#getDatabaseDecimalSeparator()
     */
    public final char getDatabaseDecimalSeparator() {
        return isConnected() ? databaseDecimalSeparator : ' ';  
    }
    
    /**
     * Return the database ID as defined in the OpenHR dictionary.
     * 
     * @return   The ID of the database, -1 if the session is disconnected
     * @see IHRSession#getDatabaseId()
     */
    public final int getDatabaseId() {
        return isConnected() ? databaseId : -1;
    }

    /**
     * Return the quote to be used for the database, as defined in the OpenHR dictionary.
     * 
     * @return   The quote to be used for the database, space if not set
     * @see IHRSession#getDatabaseQuote()
     */
    public final char getDatabaseQuote() {
        // Unlike the other getters, this one does not check the connection state, because the
        // field itself falls back to space after reset.
        return databaseQuote;
    }

    /**
     * Retrieve the database table prefix, (i.e. the schema.table prefix) that can
     * be used so that we can query the database table directly (e.g. for cursors).
     * 
     * @return database table prefix or null if the session is disconnected
     * @see IHRSession#getDatabaseTablePrefix()
     */
    public final synchronized String getDatabaseTablePrefix() {
        
        // Not connected
        if (!isConnected()) {
            return null;
        }
        
        // Initialize the database table prefix if necessary
        if (databaseTablePrefix == null) {
            try {
                // A dot is appended so callers can concatenate the table name directly; for
                // example, prefix "HR" yields "HR.".
                databaseTablePrefix = getSystemTopology().getEnvironment().getDatabaseTablePrefix() + ".";
            } catch (Exception e) {
                // Any failure while reading the topology is wrapped unchecked, and the prefix
                // stays null so the next call tries again.
                throw new RuntimeException("Unable to retrieve system topology", e);
            }
        }
        
        // Return it
        return databaseTablePrefix;
        
    }
    
    /**
     * Return the database description inside the OpenHR dictionary.
     * 
     * @return   The database description inside the OpenHR dictionary, null if the session is disconnected
     * @see IHRSession#getDictionary()
     */
    public final IHRDictionary getDictionary() {
        return isConnected() ? dictionary : null;
    }
    
    /**
     * Return the OpenHR instance ID.
     * 
     * @return   The OpenHR instance ID, null if the session is disconnected
     * @see IHRSession#getInstanceId()
     */
    public final String getInstanceId() {
        return isConnected() ? instanceId : null;
    }
    
    /**
     * Return the language you are logged on.
     * 
     * @return   The language you are logged on
     * @see IHRSession#getLanguage()
     */
    public final char getLanguage() {
        return getDefaultLanguage();
    }
    
    /**
     * Return the default language of the database.
     * 
     * @return   The default language of the database
     * @see IHRSession#getDefaultLanguage()
     */
    public final char getDefaultLanguage() {
        // The first language in insertion order is the default. This throws NoSuchElementException
        // when no languages are loaded, for example after reset.
        return languages.iterator().next();
    }
    
    /**
     * Return the list of languages authorized on this database.
     * 
     * @return   The list of languages authorized on this database
     * @see IHRSession#getLanguages()
     */
    public final Set<Character> getLanguages() {
        // Returns a copy so callers cannot change the session's language set, while keeping the
        // order.
        return new LinkedHashSet<Character>(languages);
    }

    /**
     * Retrieve the Logical Platform of your OpenHR session.
     *
     * @return LogicalPlatform or null if the session is disconnected
     */
    public final String getLogicalPlatform() {
        
        // Not connected
        if (!isConnected()) {
            return null;
        }
        
        // Read the environment variables
        try {
            return getSystemTopology().getEnvironment().getLogicalPlatform();
        } catch (Exception e) {
           throw new RuntimeException("Unable to retrieve system topology", e); 
        }
        
    }
    
    /**
     * Return the lowest date allowed by this database as defined in the OpenHR dictionary.
     * 
     * @return   The lowest date allowed by this database as defined in the OpenHR dictionary, null if the session is disconnected
     * @see IHRSession#getLowestAllowedDate()
     */
    public final Date getLowestAllowedDate() {
        return isConnected() ? lowestAllowedDate : null;
    }
    
    /**
     * Return the highest date allowed by this database as defined in the OpenHR dictionary.
     * 
     * @return   The highest date allowed by this database as defined in the OpenHR dictionary, null if the session is disconnected
     * @see IHRSession#getHighestAllowedDate()
     */
    public final Date getHighestAllowedDate() {
        return isConnected() ? highestAllowedDate : null;
    }
    
    /**
     * Connect to the OpenHR server.
     * 
     * @throws SessionConnectionException   Unable to connect to the OpenHR server
     * @see IHRSession#connect()
     */
    public abstract void connect() throws SessionConnectionException;

    /**
     * Said whether you are connected to the OpenHR server.
     * 
     * @return   True if you are connected to the OpenHR server, false else
     * @see IHRSession#isConnected()
     */
    public final boolean isConnected() {
        // Equivalent to state.isOperable(); only DISCONNECTED yields false.
        return State.CONNECTED.equals(state) ||
               State.CONNECTING.equals(state) ||
               State.DISCONNECTING.equals(state);
    }

    /**
     * Set the state of the session, and notify the change to interested listeners.
     * 
     * <p>The listeners will be notified when the session is can be operable (i.e. when ready),
     * and when it's closed.
     * 
     * @param state   The new session state
     */
    protected final void setState(State state) {

        // Setting the same state again is a no-op and does not re-notify listeners.
        if (!this.state.equals(state)) {
            this.state = state;

            // Fire SessionChange
            if (State.CONNECTED.equals(state) ||
                State.DISCONNECTED.equals(state)) {
                notifySessionStateChanged();
            }
            
        }
        
    }
    
    /**
     * Return the name of the OpenHR Platform you are connected to.
     * 
     * The returned value might be null if the session is disconnected. 
     * 
     * @return The name of the OpenHR Platform
     * @see IHRSession#getPlatformName()
     */
    public final String getPlatformName() {
        return state.isOperable() ?  platformName : null;
    }

    /**
     * Get the release number of the OpenHR server you are connected to.
     * 
     * @return   The release number of the OpenHR server you are connected to, null if the session is disconnected
     * @see IHRSession#getServerRelease()
     */
    public final HRServerRelease getServerRelease() {
        return state.isOperable() ? serverRelease : null;
    }
    
    /**
     * Get the dispatcher protocol version.
     * 
     * @return   The dispatcher protocol version, null if the session is disconnected
     * @see IHRSession#getDispatcherProtocolVersion()
     */
    public final HRProtocolVersion getDispatcherProtocolVersion() {
        return state.isOperable() ? dispatcherProtocolVersion : null;
    }

    /**
     * Return the HRProcess that corresponds to the given dataStructure.
     * 
     * @param dataStructure   The data structure for which we want to retrieve the HRProcess object
     * @return   The HRProcess object, null if the session is disconnected
     * @see IHRSession#getProcessByDataStructure(java.lang.String)
     */
    public final HRProcess getProcessByDataStructure(String dataStructure) {
        if (!state.isOperable()) {
            return null;
        }

        // StringUtils.isWhitespace also returns true for null and for the empty string, so those
        // get BHR_PROCESS too.
        if (StringUtils.isWhitespace(dataStructure)) {
            return BHR_PROCESS;
        }

        if (processes != null) {
            Iterator<HRProcess> it = processes.values().iterator();
            while (it.hasNext()) {
                HRProcess process = (HRProcess)it.next(); 
                // This is a linear scan because processes is keyed by name, not by data structure.
                if (process.getDataStructure().equals(dataStructure)) {
                    return process;
                }
            }
            // An unknown data structure is an error rather than a null result, so callers can rely
            // on a non-null return while operable.
            throw new DataStructureException("Unknown data structure code <" + dataStructure + ">. "+"Check the OpenHR session's process list");
        }
        
        // Implicit return
        return null;               
    }

    /**
     * Return the HRProcess that corresponds to the given process name.
     * 
     * @param processName   The process for which we want to retrieve the HRProcess object 
     * @return   The HRProcess object, null if the session is disconnected
     * @see IHRSession#getProcessByName(java.lang.String)
     */
    public final HRProcess getProcessByName(String processName) {

        // Initialize the result
        HRProcess result = null;
        
        // Look for the process
        if (state.isOperable() && (processes != null)) {
            HRProcess process = (HRProcess)processes.get(processName);
            // Technical processes are hidden from lookup by name, although isValidProcessName
            // still accepts them.
            if (process != null && !process.isTechnical()) {
                return process;
            }
        }
        
        // Return the found process
        return result;
        
    }

    /**
     * Return the list of processes found in the OpenHR dictionary.
     * 
     * @return   The list of processes found in the OpenHR dictionary
     * @see IHRSession#getProcesses()
     */
    public final List<HRProcess> getProcesses() {
        // Returns a copy, so changes to the returned list do not affect the session's processes.
        return isConnected() ? new ArrayList<HRProcess>(processes.values()) : null;
    }

    /**
     * Return the map containing the list of processes found in the OpenHR
     * dictionary.
     * 
     * @return   The map containing the list of processes found in the OpenHR
     *           dictionary, null if the session is disconnected
     */
    public final Map<String, HRProcess> getProcessesAsMap() {
        return isConnected() ? new HashMap<String, HRProcess>(processes) : null;
    }
    
    
    /**
     * A user that disconnects also stops listening and is unregistered, so the session keeps no
     * reference to inactive users.
     */
    public void userStateChanged(UserChangeEvent event) {
        
        if (event.getSource() != null) {
            IHRUser user = (IHRUser)event.getSource();
            if (user.isConnected()) {
                registerUser(user);
            }
            else {
                user.removeUserChangeListener(this);
                unregisterUser(user);
            }
        }
        
    }
    
    
    protected void registerUser(IHRUser user) {
        if (user != null && users != null) {
            // Users are keyed by virtual session ID, so a later user with the same ID replaces the
            // earlier one. Nothing is stored if users has not been created yet.
            users.put(user.getVirtualSessionId(), user);
        }
    }

    protected void unregisterUser(IHRUser user) {
        if (user != null && users != null) {
            IHRUser removedUser = users.remove(user.getVirtualSessionId());
        }
    }

    
    /**
     * Retrieve the table PP10, field NBDORC, related to a specific platform
     * (CDPLPH=platform name).
     * 
     * @return   The maximum number of records/rows to fetch as fixed in the OpenHR repository
     */
    public final int getMassUpdateLimit() {
        
        // Log the debug
        if (logger.isDebugEnabled()) {
            logger.debug("Reading mass update limit ...");
        }
        
        // Build the extraction source to retrieve the mass update limit
        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(this);
        extractionSource.setMaxRowCount(1);
        // The platform name is bound as a parameter rather than concatenated, and the SQL is
        // rendered for the current database type.
        SQLBuffer sqlBuffer = new SQLBuffer("SELECT NBDORC FROM PP10 WHERE CDPLPH=?", getDatabase());
        sqlBuffer.setString(1, platformName);
        extractionSource.setSQLExtraction(sqlBuffer.toString());
        // Once activated, the source must be deactivated in the finally block whether the read
        // succeeds or fails.
        extractionSource.setActive(true);
        
        // Retrieve the mass update limit
        try {
            int result;
            
            // Get the data node
            TDataNode node = extractionSource.getDataNode();
            // No row for this platform falls through to the exception below.
            if (node.first())
            {  
                result = node.getInteger(0);

                // Log the debug
                if (logger.isDebugEnabled())
                {
                    logger.debug("Mass update limit is <" + Integer.toString(result) + ">");
                }

                // Return it
                return result;
            }            
        }
        finally 
        {
            extractionSource.setActive(false);
        }

        // Should never happen
        throw new RuntimeException("Unable to retrieve mass update limit");
        
    }

    /**
     * Set the maximum number of records/rows to fetch in the OpenHR repository.
     * 
     * This method has no effect; it only logs a warning.
     * 
     * @param massUpdateLimit   The maximum number of records/rows to fetch
     */
    public final void setMassUpdateLimit(int massUpdateLimit) {
        // The limit comes from the PP10 table, so this setter only logs message code 2006.
        logger.warn("2006", new Object[0]);
    }
    
    /**
     * Reset the session (information, processes, etc...).
     */
    protected synchronized void reset() {
        // Every field goes back to the value it had in the constructor. Listeners are cleared too,
        // and the state is forced without any notification.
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
        state = State.DISCONNECTED;
        if (users != null) {
            users.clear();
        }
        users = null;
        currencies.clear();
        roleTemplates.clear();
        sessionUser = null;
    }

    /**
     * Return the session user, creating and connecting it if needed.
     * 
     * @return   The session user
     */
    public final IHRSessionUser getSessionUser() {

        // Assert the session is connected
        assertSessionConnected();

        // Reuse or create the HRSessionUser, and connect it if needed
        synchronized(this) {
            // Runs inside the lock so that concurrent callers share one session user and connect
            // it only once.
            if (sessionUser == null) {
                 sessionUser = new HRSessionUserImpl(this);
            }
            if (!sessionUser.isConnected()) {
                ((HRSessionUserImpl)sessionUser).connect();
            }
        }
        return sessionUser;
        
    }
    
    /**
     * Return a session user instance built from the given user. 
     * 
     * @param user   The user (not a session user nor null) from which the session user will be built
     * @return   The session user
     */
    public final IHRSessionUser getSessionUser(IHRUser user) {

        // Parameters' asserts
        assertSessionConnected();
        Validate.isTrue(user != null, "The given user is null");
        // Session users are built from a plain user; wrapping a session user again is rejected.
        Validate.isTrue(!(user instanceof IHRSessionUser), "The given user can't be a session user");
        
        // Return the session user
        return new HRSessionUserImpl(this, user);
        
    }
    
    /**
     * Make sure that the session is connected.
     * 
     * @throws IllegalStateException   If the session isn't connected
     */
    protected void assertSessionConnected() {
        // Only DISCONNECTED fails, so CONNECTING and DISCONNECTING pass this check.
        if (State.DISCONNECTED.equals(state)) {
            throw new IllegalStateException("The session isn't connected");
        }
    }

    /**
     * Return the template with the given ID, and whose publishing date matches the given date.
     * 
     * @param template ID of the template we want to retrieve
     * @param publishingTimestamp   Publishing timestamp of the template we want to retrieve
     * @return   The template that was found or built, null if the session is disconnected
     */
    public IHRRoleTemplate getRoleTemplate(String template, Date publishingTimestamp) {
     
        // Assert if the session isn't operable
        if (!state.isOperable()) {
            return null;
        }
        
        // Parameters' asserts
        Validate.isTrue(!StringUtils.isBlank(template),      "The given template ID is blank");
        Validate.isTrue(publishingTimestamp != null,  "The given publishing timestamp is null");
     
        // Build a quite unique key to be able to put it in the role template cache
        final DateFormat timestampFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss.SSSS");
        // The key combines the ID with the timestamp down to the millisecond, so one template
        // published at different times is cached separately. Example:
        // "T1.2020.01.02-03.04.05.0006".
        String key = template + "." + timestampFormat.format(publishingTimestamp);
         
        // Look for the template in the list
        IHRRoleTemplate roleTemplate = null;
        // The get and put are separate calls on a synchronized map, so two threads can both miss
        // and store different instances for the same key.
        roleTemplate = (IHRRoleTemplate)roleTemplates.get(key);
        if (roleTemplate == null) {
            roleTemplate = new HRRoleTemplateImpl(this, template);
            roleTemplates.put(key, roleTemplate);
            if (logger.isDebugEnabled()) {
                logger.debug("Stored role template with ID <" + template + "> and publishing timestamp <" + timestampFormat.format(publishingTimestamp) + "> in cache");
            }
        }    
        else if (logger.isDebugEnabled()) {
            logger.debug("Found role template with ID <" + template + "> and publishing timestamp <" + timestampFormat.format(publishingTimestamp) + "> in cache");
        }
        
        // Return the corresponding template
        return roleTemplate;

    }
    
    /**
     * Send the given request to the server, read the result and create the associated HRResult.
     *
     * @param request   The request that is sent
     * @return   The result
     * @throws IllegalStateException   The request can't be sent in the current session state
     */
    public abstract HRResult sendMessage(HRMessage request) throws IllegalStateException;

	public boolean isValidProcessName(String processName) {
		// Unlike getProcessByName, this ignores the session state and the technical flag.
		return processes.containsKey(processName);
	}

    /**
     * Create a new OpenHR dictionary instance.
     *
     * @return   The new dictionary instance
     * @see IHRSession#newDictionary()
     */
    public IHRDictionary newDictionary() {
        return new Dictionary(this);
    }
    
    
    public IEntityManager getRoleTemplateEntityManager() {
        return roleTemplateEntityManager;
    }
    
    public Date getSystemDate() {
        
        // Create a new tecnical extraction source and use it to retrieve the date
        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(this);
        extractionSource.setMaxRowCount(1);
        // PP10 is filtered on CDPCOM equal to 1. The placeholders in angle brackets are resolved
        // by the extraction source for the target database.
        extractionSource.setSQLExtraction("SELECT <DAYDATE> FROM PP10 WHERE CDPCOM=<QB>1<QE>");
        extractionSource.setActive(true);
        
        // Retrieve the date
        try {
            TDataNode node = extractionSource.getDataNode();
            if (node.first()) {
                String value = node.getString(0);
                try {
                    // The server returns the date as text, so it is parsed with the ISO pattern
                    // and a format mismatch surfaces as a RuntimeException.
                    return TFormatter.getIsoDateFormat().parse(value);
                } catch (ParseException e) {
                    throw new RuntimeException("Error when parsing system date <" + value + "> with ISO pattern", e);
                }
            }
        }
        finally {
            extractionSource.setActive(false);
        }
        
        // Should never happen
        throw new RuntimeException("Unable to retrieve system date");
        
    }
    
    public Date getSystemTimestamp() {
        
        // Create a new tecnical extraction source and use it to retrieve the date
        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(this);
        extractionSource.setMaxRowCount(1);
        extractionSource.setSQLExtraction("SELECT <DAYTIME> FROM PP10 WHERE CDPCOM=<QB>1<QE>");
        extractionSource.setActive(true);
        
        // Retrieve the date
        try {
            TDataNode node = extractionSource.getDataNode();
            if (node.first()) {
                // Unlike getSystemDate, the value is read directly as a datetime, with no string
                // parsing.
                return node.getDatetime(0);
            }
        }
        finally {
            extractionSource.setActive(false);
        }
        
        // Should never happen
        throw new RuntimeException("Unable to retrieve system date");
        
    }


    public void userLanguageChanged(UserChangeEvent event) {
        // Nothing to do
    }
    
    
    public boolean isFeatureInstalled(HRFeature feature) {
        try {
            // The IOException from the availability check is turned into an unchecked
            // HRRuntimeException, so this method declares no checked exception.
            return isFeatureAvailable(feature);
        }
        catch (IOException exception) {
            throw new HRRuntimeException("I/O error when testing whether feature <" + feature.getFixName() + "> is installed", exception);
        }
        
    }
    
    
    public boolean isFeatureInstalled(String program, HRFeature feature) {
        try {
            return isFeatureAvailable(program, feature);
        }
        catch (IOException exception) {
            throw new HRRuntimeException("I/O error when testing whether feature <" + feature.getFixName() + "> is installed for program <" + program + ">", exception);
        }
        
    }
    
    
    State getState() {
        return state;
    }
    
    
    protected final IHRUser getUser(String virtualSessionId) {
        // Returns null both when the user is unknown and when the users map has not been created.
        return (users != null ? (IHRUser)users.get(virtualSessionId) : null);
    }
    
}
