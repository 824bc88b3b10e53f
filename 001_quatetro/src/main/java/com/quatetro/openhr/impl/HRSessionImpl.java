/*
 * Implements a client session to an OpenHR server. connect validates the configuration, creates
 * three message senders, waits for the dispatcher, and checks the protocol, the server release and
 * the mandatory fixes. It then opens a server instance, loads or refreshes the local dictionary,
 * and starts the background user scavenger and the role template cache. Messages sent by this
 * class pass through sendMessageConcrete, which validates each message, gives anonymous ones a
 * pooled thread ID, enforces program fixes and picks a sender by the message's nature; sendMessage
 * wraps it with logging and unchecked errors. The users map is shared with the scavenger thread
 * under its own lock, and the system topology loads on a background thread behind an atomic
 * future. disconnect undoes connect in order and releases files, senders and the thread.
 */
package com.quatetro.openhr.impl;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.LogFactory;
import com.quatetro.openhr.ClientFixManager;
import com.quatetro.openhr.DynamicTokenPoolFactory;
import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.HROperatingSystem;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.HRProtocolVersion;
import com.quatetro.openhr.HRServerRelease;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.ITokenPool;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.OpenHRUtils;
import com.quatetro.openhr.SessionCacheManager;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.beans.HRDataNode;
import com.quatetro.openhr.beans.HRDataSource;
import com.quatetro.openhr.beans.HRParameterDataSource;
import com.quatetro.openhr.beans.HRSelection;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;
import com.quatetro.openhr.blob.IBlobCache;
import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IManagedCacheBlobProvider;
import com.quatetro.openhr.blob.IUndoableBlobUpdateManager;
import com.quatetro.openhr.entity.CachedEntityManager;
import com.quatetro.openhr.entity.Entity;
import com.quatetro.openhr.entity.MapEntityCache;
import com.quatetro.openhr.exception.AuthenticationException;
import com.quatetro.openhr.exception.CheckProcessException;
import com.quatetro.openhr.exception.ClientVersionTooLowException;
import com.quatetro.openhr.exception.DispatcherNotReadyException;
import com.quatetro.openhr.exception.FeatureNotAvailableException;
import com.quatetro.openhr.exception.HRClientVersionTooLowException;
import com.quatetro.openhr.exception.HRResultSYSTEMERRORException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.exception.RequiredFixNotAvailableException;
import com.quatetro.openhr.exception.ServerFixNotAvailableException;
import com.quatetro.openhr.exception.SessionConnectionException;
import com.quatetro.openhr.exception.SessionRefreshException;
import com.quatetro.openhr.exception.UserConnectionException;
import com.quatetro.openhr.exception.VirtualSessionExpiredException;
import com.quatetro.openhr.msg.HRAnonymousMessage;
import com.quatetro.openhr.msg.HRMessage;
import com.quatetro.openhr.msg.HRMsgCheckVirtualSessions;
import com.quatetro.openhr.msg.HRMsgCloseInstance;
import com.quatetro.openhr.msg.HRMsgGetDispatcherState;
import com.quatetro.openhr.msg.HRMsgGetProcesses;
import com.quatetro.openhr.msg.HRMsgGetProtocolVersion;
import com.quatetro.openhr.msg.HRMsgGetSystemTopology;
import com.quatetro.openhr.msg.HRMsgGetVersions;
import com.quatetro.openhr.msg.HRMsgLogout;
import com.quatetro.openhr.msg.HRMsgOpenInstance;
import com.quatetro.openhr.msg.HRMsgRefreshInstance;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.msg.HRResultCheckVirtualSessions;
import com.quatetro.openhr.msg.HRResultGetDispatcherState;
import com.quatetro.openhr.msg.HRResultGetProcesses;
import com.quatetro.openhr.msg.HRResultGetProtocolVersion;
import com.quatetro.openhr.msg.HRResultGetSystemTopology;
import com.quatetro.openhr.msg.HRResultGetVersions;
import com.quatetro.openhr.msg.HRResultLogout;
import com.quatetro.openhr.msg.HRResultOpenInstance;
import com.quatetro.openhr.msg.HRResultRefreshInstance;
import com.quatetro.openhr.msg.MessageDescription;
import com.quatetro.openhr.security.NewPasswordCredential;
import com.quatetro.openhr.security.PasswordCredential;
import com.quatetro.openhr.security.Precision;
import com.quatetro.openhr.security.UserDescription;
import com.quatetro.openhr.socket.IMessageSender;
import com.quatetro.openhr.topology.ISystemTopology;
import com.quatetro.openhr.topology.impl.SystemTopology;
import com.quatetro.util.CollectionUtils;
import com.quatetro.util.ConfigurationUtils;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;
import com.quatetro.util.TVariant;
import com.quatetro.wutil.WFile;
import com.quatetro.wutil.WThread;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;

public class HRSessionImpl extends AbstractSession {

    /**
     * Name of the work-directory file that holds the CRC32 of the last encoded topology received,
     * as decimal text. The topology loader reuses the cached topology only when this file and the
     * cache file both exist and the stored CRC equals the new one.
     */
    private static final String FILE_TOPOLOGY_CACHE = "topology.cache";

    /**
     * Name of the work-directory file that holds the serialized topology. It is rewritten together
     * with the CRC file whenever the topology had to be built from a server reply.
     */
    private static final String FILE_TOPOLOGY_CRC = "topology.crc";

    /**
     * Protocol versions this client accepts. checkProtocol passes the dispatcher's reported
     * version and this array to HRProtocolVersion.isSupported, and connect fails when that check
     * fails.
     */
    private static final HRProtocolVersion[] KNOWN_PROTOCOL_VERSIONS = { new HRProtocolVersion(1, 1) };

    /**
     * Value getName returns after connect when session.application_id is blank. The clustered name
     * below is used when that property holds a value.
     */
    private static final String STAND_ALONE_SESSION_NAME = "Stand-alone session";

    private static final String CLUSTERED_SESSION_NAME = "Clustered session";

    /**
     * Default name of the log configuration file if not explicitly configured
     */
    private static final String DEFAULT_LOG_CONFIG_FILENAME = "ophrc_log.properties";

    /**
     * Default name of the message file (for locale-specific text)
     */
    private static final String DEFAULT_LOG_MESSAGE_FILENAME = "appli_messages.properties";

    /**
     * Must be supplied through setConfiguration before connect, because checkConfiguration throws
     * while it is null. The work, cache and BLOB directory getters return null until it is set.
     */
    private Configuration configuration;

    /**
     * Created in connect from the cache directory. connect reads the previous application and
     * instance IDs from it and stores the new ones, initialize loads and saves the dictionary file
     * through it, and disconnect deletes the session ID file through it after a successful close.
     */
    private SessionCacheManager cacheManager;

    /**
     * Current dictionary's name
     */
    private String dictionaryName;

    /**
     * Created in connect once the server release is known. While it is null, isFeatureAvailable
     * and isServerFixInstalled return false and checkFeature throws.
     */
    private ClientFixManager fixManager;

    /**
     * Background thread started by connect. After each sleep period it asks the server about every
     * cached user's virtual session and unregisters users reported invalid or expired. disconnect
     * interrupts it and waits for it to end.
     */
    private final class UserScavenger extends WThread {

        private HRSessionImpl session;

        /**
         * Pause before each pass, in milliseconds, taken from session.user_cache_scavenger_period.
         */
        private long period;

        /**
         * Names the thread after the suffix that follows the last hyphen of the name it received
         * at construction, so a name ending in "-3" becomes "UserScavenger-3". The thread is
         * marked daemon.
         */
        private UserScavenger(HRSessionImpl _session, long _period) {
            super();
            this.session = _session;
            this.period = _period;
            // Set thread's name
            setName("UserScavenger-" + StringUtils.substringAfterLast(super.getName(), "-"));
            setDaemon(true);
        }

        @Override
        public void runThread() {
            super.runThread();
            // Each pass begins with a sleep, so the first check runs one full period after connect
            // (one hour by default). The loop normally ends through the InterruptedException
            // raised when disconnect interrupts the sleep. The interrupt flag tested here covers
            // an interrupt that arrives while a pass is running.
            while (!isInterrupted()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("User scavenger is switching to sleep mode ...");
                }
                try {
                    Thread.sleep(this.period);
                } catch (InterruptedException ie) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("User scavenger's sleep was interrupted");
                    }
                    break;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("User scavenger is running ...");
                }
                // The lock on the synchronized map is held for the whole pass, so code that also
                // synchronizes on users, such as getUsers(String), never sees a half-finished
                // removal. That code waits while the check messages travel to the server.
                synchronized (users) {
                    if (!users.isEmpty()) {
                        Map<String, HRResultCheckVirtualSessions.State> states = new LinkedHashMap<String, HRResultCheckVirtualSessions.State>(
                            users.size());
                        // Virtual sessions are checked by batches of at most 120 IDs
                        List<String> ids = new ArrayList<String>(users.keySet());
                        // The key copy is consumed in slices. subList views the first IDs, at most
                        // 120, and clearing that view removes them from the copy. With 250 cached
                        // users the batches hold 120, 120 and 10 IDs, and the states from all
                        // batches are merged into one map.
                        while (!ids.isEmpty()) {
                            List<String> subList = ids.subList(0, Math.min(ids.size(), 120));
                            HRMsgCheckVirtualSessions message = new HRMsgCheckVirtualSessions();
                            message.addVirtualSessionIds(subList);
                            // sendMessage turns I/O failures into HRRuntimeException, which is not
                            // caught in this loop. Such a failure propagates out of runThread and
                            // ends the scavenging loop.
                            states.putAll(((HRResultCheckVirtualSessions) session.sendMessage(message)).getStates());
                            subList.clear();
                        }

                        int count = 0;
                        // Iterates over a sorted copy of the keys because unregisterUser removes
                        // entries from users, which would break an iterator over the live key set.
                        Set<String> keys = new TreeSet<String>(users.keySet());
                        for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
                            String curVirtualSessionId = iter.next();
                            HRResultCheckVirtualSessions.State state = states.get(curVirtualSessionId);
                            // Only INVALID and EXPIRED remove a user. An ID missing from the reply
                            // yields a null state and the user stays cached.
                            if (HRResultCheckVirtualSessions.State.INVALID.equals(state) ||
                                HRResultCheckVirtualSessions.State.EXPIRED.equals(state)) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Virtual session isn't valid any more. Removing user from cache ...");
                                }
                                IHRUser user = users.get(curVirtualSessionId);
                                // Removal goes through unregisterUser rather than a direct map
                                // removal, so the same path used for ordinary user unregistration
                                // applies here too.
                                unregisterUser(user);
                                count++;
                            }
                        }
                        if (logger.isDebugEnabled()) {
                            if (count == 0) {
                                logger.debug("No users were removed from cache");
                            } else {
                                logger
                                    .debug("Successfully removed " + Integer.toString(count) + " user(s) from cache");
                            }
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("No user to test");
                        }
                    }
                } // End of 'synchronized (users)'
            } // End of 'while'
            if (logger.isDebugEnabled()) {
                logger.debug("User scavenger thread stopped");
            }
        }

    } // End of 'UserScavenger' class

    /**
     * Tokens for anonymous messages. sendMessageConcrete renders a token in base 36 and pads it to
     * two characters, and 36 × 36 = 1296 is the number of distinct two-character values from "00"
     * to "ZZ", matching the pool size requested here.
     */
    private final ITokenPool tokenPool = new DynamicTokenPoolFactory().createPool(36 * 36);

    /**
     * The normal message sender is the sender that is used by default to send messages to the server.
     */
    private IMessageSender normalMessageSender;

    /**
     * The sensitive message sender, which can be used to send sensitive message to the server
     */
    private IMessageSender sensitiveMessageSender;

    /**
     * The privileged message sender, which can be used to send privileged message to the server
     */
    private IMessageSender privilegiedMessageSender;

    /**
     * Set by connect to one of the two session-name constants. getName hides it while the session
     * is not connected.
     */
    private String name;

    /**
     * A blank character means "not yet known". getPlatformLanguage queries the server while the
     * value is blank, and disconnect resets it to blank so the next connection queries again.
     */
    private char platformLanguage = ' ';

    /**
     * Process names sent with the open and refresh instance messages and handed to the dictionary
     * for a partial download. connect fills it from session.process_list only while it is still
     * empty, so a set passed to setProcessNames before connect takes precedence.
     */
    private Set<String> processNames = new TreeSet<String>();

    /**
     * Holds the pending or finished topology load. A null value means no load has started or
     * refreshTopology cleared it; getSystemTopology then starts a load and blocks on the future.
     */
    private final AtomicReference<Future<ISystemTopology>> systemTopologyFuture = new AtomicReference<Future<ISystemTopology>>();

    /**
     * The server's operating system
     */
    private HROperatingSystem operatingSystem;

    /**
     * Thread handling scavenging for old user registrations in the session
     */
    private WThread userScavenger;

    /**
     * Created on the first getBlobProvider or getManagedCacheBlobProvider call and then shared by
     * every BLOB update manager this session creates. disconnect empties the BLOB directory but
     * keeps this object.
     */
    private IManagedCacheBlobProvider managedCacheBlobProvider;

    /**
     * Default constructor.
     */
    protected HRSessionImpl() {
        super();
    }

    @Override
    public void checkFeature(HRFeature feature) throws FeatureNotAvailableException, IOException {
        // The fix manager only exists after connect has passed the server version step, so a check
        // before that point reports the feature as unavailable with the "No fix manager" reason.
        assertSessionConnected();
        if (this.fixManager == null) {
            throw new FeatureNotAvailableException(feature, 2, "No fix manager");
        }
        this.fixManager.checkFeature(feature);
    }

    /**
     * Creates a data source whose purpose is to retrieve every data field of the information read-accessible by the
     * user
     *
     * @param _process currently checked process
     * @param _selection selection (dossier/profil) to apply to check
     * @param _writeableDataSections list in which the list of writable data sections will be returned
     *
     * @return an array containing available data sources on the given process
     *
     */
    private HRDataSource[] checkInformationRequest(HRProcess _process, HRSelection _selection,
        List<String> _writeableDataSections) throws CheckProcessException {
        // Asks the server for the process's data sections and keeps those that belong to the
        // process's data structure and that the user may read. It splits them into regular and
        // parameter lists, packs each list into data sources and activates them, so the caller
        // receives sources already loaded from the server. Any failure other than
        // CheckProcessException is wrapped into one that names the process.
        try {
            String sDataStructure = _process.getDataStructure();
            List<HRDataSource> lstDataSources = new LinkedList<HRDataSource>();

            // Call msg Processes in order to retrieve Data Sources and check them
            HRMsgGetProcesses request = new HRMsgGetProcesses();
            request.addProcess(_process.getProcessName());
            HRResultGetProcesses result = (HRResultGetProcesses) sendMessage(request);
            // Only the first process of the reply is read, because the request names exactly one
            // process.
            List<HRResultGetProcesses.DataSection> dsect = result.getProcesses().get(0).getDataSections();
            List<String> lstDataSections = new LinkedList<String>();
            List<String> lstParameterDataSections = new LinkedList<String>();
            for (Iterator<HRResultGetProcesses.DataSection> iter = dsect.iterator(); iter.hasNext();) {
                HRResultGetProcesses.DataSection dataSection = iter.next();
                // Report data sections of the process's data structure wiht read accessibility
                if (dataSection.getDataStructureName().equals(sDataStructure) && dataSection.isReadAllowed()) {
                    // Check whether this data section still exist in the data dictionary
                    IHRDataSection section = getDictionary().getDataStructureByName(sDataStructure).getDataSectionByName(
                        dataSection.getName());
                    // A section the server grants but the local dictionary does not know aborts
                    // the whole check. The catch below lets this exception through unchanged, so
                    // its specific message reaches the caller.
                    if (section == null) {
                        throw new CheckProcessException(_process.getProcessName(),
                            "Error when checking information request with process <" + _process.getProcessName()
                                + ">: data section " + dataSection.getDataStructureName() + dataSection.getName()
                                + " not found in OpenHR dictionary");
                    }
                    // Exclude management dossier
                    if (section.isManagementDossier()) {
                        // Management dossier sections are skipped before the writeable list is
                        // updated, so they are neither read nor forced during the update check.
                        continue;
                    }
                    // Report data section with writeability allowed
                    if (dataSection.isWriteAllowed() && !section.isVirtual() &&
                        !_writeableDataSections.contains(dataSection.getName())) {
                        // Write-allowed, non-virtual sections go into the caller's list.
                        // checkUpdate later uses that list to decide which nodes forceUpdate
                        // touches, and the contains test keeps the list free of duplicates.
                        _writeableDataSections.add(dataSection.getName());
                    }
                    // Parameter sections get their own HRParameterDataSource instances. Section
                    // "00" is left out of both lists because every source receives it explicitly
                    // as its first node.
                    if (section.isParameter()) {
                        // Exclude tables
                        if (!dataSection.getName().equals("00") &&
                            !lstParameterDataSections.contains(dataSection.getName())) {
                            lstParameterDataSections.add(dataSection.getName());
                        }
                    } else {
                        // Exclude tables
                        if (!dataSection.getName().equals("00") && !lstDataSections.contains(dataSection.getName())) {
                            lstDataSections.add(dataSection.getName());
                        }
                    }
                }
            }
            // create Data Sources (98 data sections max per Data Source, Parameters Sections in a special way)
            HRDataSource datasource = null;
            // A new data source starts at every index that is a multiple of 98, and each one
            // begins with section "00", so a source holds at most 99 nodes. With 200 readable
            // sections, sources start at indexes 0, 98 and 196 and hold 98, 98 and 4 sections plus
            // "00".
            for (int i = 0; i < lstDataSections.size(); i++) {
                if (i % 98 == 0) {
                    // Regular sources carry the one-dossier selection built by createSelection.
                    // The parameter sources below get no selection.
                    datasource = new HRDataSource(getSessionUser().getMainConversation(), getSessionUser().getRole());
                    datasource.setProcessName(_process.getProcessName());
                    datasource.setDataStructureName(sDataStructure);
                    datasource.setSelection(_selection);
                    // Set ID Data Section
                    datasource.addDataSectionNode("00");
                    lstDataSources.add(datasource);
                }
                datasource.addDataSectionNode(lstDataSections.get(i));
            }
            HRParameterDataSource paramdatasource = null;
            // Parameter sections are packed by the same 98-per-source rule, and their sources are
            // appended after the regular ones in the returned array.
            for (int i = 0; i < lstParameterDataSections.size(); i++) {
                if (i % 98 == 0) {
                    paramdatasource = new HRParameterDataSource(getSessionUser().getMainConversation(),
                        getSessionUser().getRole());
                    paramdatasource.setProcessName(_process.getProcessName());
                    paramdatasource.setDataStructureName(sDataStructure);
                    // Set ID Data Section
                    paramdatasource.addDataSectionNode("00");
                    lstDataSources.add(paramdatasource);
                }
                paramdatasource.addDataSectionNode(lstParameterDataSections.get(i));
            }
            HRDataSource[] datasources = lstDataSources.toArray(new HRDataSource[lstDataSources.size()]);
            // Activate sources to retrieve information from the server; if errors occur, deactivate them
            try {
                // If activating any source fails, all sources, including those not yet activated,
                // are set inactive before the exception reaches the outer catch and is wrapped.
                for (int i = 0; i < datasources.length; i++) {
                    datasources[i].setActive(true);
                }
                return datasources;
            } catch (Exception e) {
                for (int i = 0; i < datasources.length; i++) {
                    datasources[i].setActive(false);
                }
                throw e;
            }

            // Allow to raise CheckProcessException itself
        } catch (CheckProcessException cpe) {
            // Rethrown as is so that the specific messages built above are not replaced by the
            // generic one below.
            throw cpe;
            // Cover all other exceptions
        } catch (Exception e) {
            throw new CheckProcessException(_process.getProcessName(),
                "Error when checking information request with process <" + _process.getProcessName() + ">", e);
        }
    }

    /**
     * Check a process
     *
     * @param processName process name
     * @param timeOut timeout in milliseconds (useful to repeat process testing in an automated mode), a negative
     *        value keeps the current timeout
     *
     */
    @Override
    public synchronized void checkProcess(String processName, int timeOut) throws CheckProcessException {

        // Set new timeout for normal message senders if required
        int previousTimeout = this.normalMessageSender != null ? this.normalMessageSender.getTimeout() : -1;
        // With timeOut 5000 and a current sender timeout of 30000, the check runs with 5000 and
        // the finally block restores 30000. A negative timeOut leaves the sender untouched. The
        // method is synchronized, so two checks never interleave their timeout changes.
        if (this.normalMessageSender != null && timeOut >= 0) {
            normalMessageSender.setTimeout(timeOut);
        }

        // Declared before the try so the finally block can deactivate whatever was created, even
        // when a later step fails.
        HRSelection selection = null;
        HRDataSource[] datasources = null;

        try {
            // Search the process among the connection session processes
            HRProcess process = getProcessByName(processName);

            // An unknown process name becomes a CheckProcessException before any selection or data
            // source is created.
            if (process == null) {
                throw new CheckProcessException(processName, "Process <" + processName + "> not found");
            }

            // Create selection to be able to retrieve information
            selection = createSelection(process);

            // Create DataSources to be able to retrieve information
            List<String> lstSaisissables = new LinkedList<String>();
            // The list starts empty. checkInformationRequest fills it with writeable section
            // names, and the loop below passes the same list to checkUpdate for every data source.
            datasources = checkInformationRequest(process, selection, lstSaisissables);

            // Create Update to be able to change information
            // Update is created for all Sources, it should be done like an "undoable" update
            for (int i = 0; i < datasources.length; i++) {
                // Every returned source is put through a simulated update, one at a time. The
                // first failing source stops the loop, and the finally block still deactivates all
                // of them.
                checkUpdate(process, datasources[i], lstSaisissables);
            }

        } finally {
            // Errors raised while restoring the timeout or deactivating are ignored, so they
            // cannot replace an exception thrown by the check itself.
            try {
                // Reset previous timeout value
                if (this.normalMessageSender != null && previousTimeout >= 0) {
                    normalMessageSender.setTimeout(previousTimeout);
                }
                // Deactivate current selection and current data sources
                if (selection != null) {
                    selection.setActive(false);
                }
                if (datasources != null) {
                    for (int i = 0; i < datasources.length; i++) {
                        datasources[i].setActive(false);
                    }
                }
            } catch (Exception e) {
                // Disregard these exceptions
            }
        }

    }

    /**
     * Create a selection (dossier/profil pair) to apply to process check
     *
     * @param _process currently checked process
     *
     * @return a HRSelection instance whose purpose is to apply a process check
     */
    private HRSelection createSelection(HRProcess _process) throws CheckProcessException {
        // Builds a one-dossier selection whose SQL picks the smallest NUDOSS of the structure's
        // "00" table; for a structure named ABC the condition reads SELECT MIN(A.NUDOSS) FROM
        // ABC00 A. The selection is activated here, so checkProcess must deactivate it later.
        try {
            String dataStructure = _process.getDataStructure();
            HRSelection selection = new HRSelection();
            selection.setConversation(getSessionUser().getMainConversation());
            selection.setRole(getSessionUser().getRole());
            selection.setProcessName(_process.getProcessName());
            selection.setDataStructureName(dataStructure);
            selection.setMaxDossiers(1);
            selection.setSQLCondition("SELECT MIN(A.NUDOSS) FROM " + dataStructure + "00 A");
            selection.setActive(true);
            return selection;
        } catch (Exception e) {
            throw new CheckProcessException(_process.getProcessName(), "Error when checking selection with process <"
                + _process.getProcessName() + ">", e);
        }
    }

    /**
     * Check the ability to set information update (data source) on a specific process
     *
     * @param _process currently checked process
     * @param _datasource the data source to check update on
     * @param _lstSaisissables list of data sections containing updatable information
     *
     */
    private void checkUpdate(HRProcess _process, HRDataSource _datasource, List<String> _lstSaisissables)
        throws CheckProcessException {
        // The update mode is switched to simulation before any node is touched, so the
        // commitChanges(true) call below runs as a simulation. Any failure is wrapped with the
        // process name.
        try {
            // Set update mode to Simulate
            _datasource.setUpdateMode(UpdateMode.SIMULATION);
            // Force fictive update without changing anything
            HRDataNode main = (HRDataNode) _datasource.getDataNode();
            // forceUpdate applies to the main node and to its direct children only. Deeper nodes
            // are not visited.
            forceUpdate(main, _lstSaisissables);
            for (int i = 0; i < main.getChildCount(); i++) {
                HRDataNode node = (HRDataNode) main.getChild(i);
                forceUpdate(node, _lstSaisissables);
            }
            _datasource.commitChanges(true);
        } catch (Exception e) {
            throw new CheckProcessException(_process.getProcessName(),
                "Error when checking information update with process <" + _process.getProcessName() + ">", e);
        }
    }

    @Override
    public void connect() throws SessionConnectionException {
        // A second connect is refused. disconnect must run first, since it resets the state to
        // DISCONNECTED.
        if (isConnected()) {
            throw new IllegalStateException("The session is already connected");
        }
        try {
            // Validation runs before the state changes, so a bad configuration leaves the session
            // in its current state and surfaces as SessionConnectionException. The check may also
            // rewrite the configuration by moving session.language to session.languages.
            checkConfiguration();
        } catch (ConfigurationException _ce) {
            throw new SessionConnectionException("The session's configuration isn't valid", _ce);
        }

        // Set before any server contact, because the dispatcher, protocol, version and open
        // instance calls below all go through sendMessageConcrete, which checks the state's
        // isOperable on each call.
        setState(State.CONNECTING);

        if (logger.isInfoEnabled()) {
            logger.info("1112", new Object[] { ConfigurationUtils.toString(this.configuration) });
        }

        // Initialize logging environment (including log configuration and log message files if any)
        if (!LogFactory.initFlag) {
            // Set up default logging environment
            File logConfigFile = new File(getWorkDirectory(), DEFAULT_LOG_CONFIG_FILENAME);
            // The log configuration file and the message file are each registered only when they
            // exist in the work directory, and only when LogFactory has not been initialized yet.
            // Otherwise its current settings stand.
            if (logConfigFile.exists()) {
                LogFactory.setDefaultConfigurationFile(logConfigFile.getAbsolutePath());
            }
            // Define the OPHRC message file name
            File messagesFile = new File(getWorkDirectory(), DEFAULT_LOG_MESSAGE_FILENAME);
            if (messagesFile.exists()) {
                LogFactory.setDefaultAppLogMsgFilename(messagesFile.getAbsolutePath());
            }
            // Set up default log output if not explicitly defined
            if (LogFactory.getDefaultLogOutput() == null) {
                LogFactory.setDefaultLogOutput(getWorkDirectory().getAbsolutePath());
            }
        }

        // Users are kept in an LRU map bounded by session.user_cache_max_size (default 500) and
        // wrapped in a synchronized map. Once the map is full, adding a user evicts the least
        // recently used one.
        this.users = Collections.synchronizedMap(new LRUMap(this.configuration.getInt("session.user_cache_max_size",
            500)));

        String configuredApplicationId = this.configuration.getString("session.application_id");

        boolean standAloneSession;
        // A non-blank configured application ID makes a clustered session that sends this ID in
        // the open instance message. A blank one makes a stand-alone session, and the ID the
        // server returns is the one logged and kept.
        if (!StringUtils.isBlank(configuredApplicationId)) {

            if (logger.isInfoEnabled()) {
                logger.info("1020", new Object[] { configuredApplicationId });
            }
            this.name = CLUSTERED_SESSION_NAME;
            standAloneSession = false;

        } else {

            if (logger.isInfoEnabled()) {
                logger.info("1021", new Object[] {});
            }
            this.name = STAND_ALONE_SESSION_NAME;
            standAloneSession = true;

        }

        if (logger.isDebugEnabled()) {
            logger.debug("Cache directory set to <" + getCacheDirectory() + ">");
        }
        // Created before the try block because the previous application and instance IDs are read
        // from it before the open instance message, and the new IDs are saved through it
        // afterwards.
        this.cacheManager = new SessionCacheManager(getCacheDirectory().getAbsolutePath());

        if (logger.isDebugEnabled()) {
            logger.debug("BLOB directory set to <" + getBlobDirectory() + ">");
        }

        // Every step from here to the open instance reply runs under one try. Loading a sender can
        // fail on configuration, class loading or instantiation, and a failing later step reaches
        // the catch blocks below, which close any senders already created and reset the state.
        try {
            // Work directory consultation
            if (logger.isInfoEnabled()) {
                logger.info("1014", new Object[] { getWorkDirectory().getAbsolutePath() });
            }

            // Instantiate message senders
            this.normalMessageSender = loadMessageSender(configuration, "normal_message_sender");
            this.sensitiveMessageSender = loadMessageSender(configuration, "sensitive_message_sender");
            this.privilegiedMessageSender = loadMessageSender(configuration, "privilegied_message_sender");

            // Wait until dispatcher is ready
            int iMaxRetries = this.configuration.getInt("session.max_retry_to_wait_dispatcher", 0);
            int iRetryInterval = this.configuration.getInt("session.retry_interval_to_wait_dispatcher", 60);
            // Avoid null or negative values
            if (iRetryInterval <= 0) {
                iRetryInterval = 60;
            }
            // The default of 0 retries requires the dispatcher to report ready on the first query.
            // With 2 retries and an interval of 60, connect makes up to three queries with two
            // 60-second waits before failing with DispatcherNotReadyException.
            if (!waitDispatcher(iMaxRetries, iRetryInterval)) {
                logger.error("3106", new Object[] {});
                throw new DispatcherNotReadyException("The dispatcher is not ready");
            }

            // Check protocol compatibility
            checkProtocol();

            // Server's version consultation
            if (logger.isInfoEnabled()) {
                logger.info("1015", new Object[] {});
            }
            try {
                // The server release must be set before the fix manager is created below. A client
                // below the server's minimum version fails connect with the three versions carried
                // over into HRClientVersionTooLowException.
                initServerVersions();
            } catch (ClientVersionTooLowException ce) {
                throw new HRClientVersionTooLowException(ce.getServerVersion(), ce.getCurrentClientVersion(),
                    ce.getMinimumClientVersion());
            }
            if (logger.isInfoEnabled()) {
                logger.info("1016", new Object[] { this.serverRelease });
            }

            // Fix manager creation. From now on, it will be possible to
            // check whether some program features are available or not
            if (logger.isInfoEnabled()) {
                logger.info("1017", new Object[] {});
            }
            // From here on the feature checks work. The debug overrides below are applied before
            // checkMandatoryFixes runs.
            this.fixManager = new ClientFixManager(this);

            // Check whether any value has been forced for enabled or disabled fixes
            if (this.configuration.containsKey("debug.enabled_fixes")) {
                // The value is split on commas, so "A,B" gives [A, B]. StringUtils.split drops
                // empty tokens, so "A,,B" gives the same list.
                List<String> enabledFixes = Arrays.asList(StringUtils.split(this.configuration
                    .getString("debug.enabled_fixes"), ","));
                if (logger.isDebugEnabled()) {
                    logger.debug("Enabling fixes: " + enabledFixes);
                }
                this.fixManager.setEnabledFixes(enabledFixes);
            }
            if (this.configuration.containsKey("debug.disabled_fixes")) {
                List<String> disabledFixes = Arrays.asList(StringUtils.split(this.configuration
                    .getString("debug.disabled_fixes"), ","));
                if (logger.isDebugEnabled()) {
                    logger.debug("Disabling fixes: " + disabledFixes);
                }
                this.fixManager.setDisabledFixes(disabledFixes);
            }
            // Check whether the mandatory fixes are installed
            try {
                this.fixManager.checkMandatoryFixes();
            } catch (RequiredFixNotAvailableException re) {
                logger.error("3099", new Object[] { re.getFixName() });
                throw new ServerFixNotAvailableException(re.getFixName());
            }
            this.fixManager.logFeatureStatus();

            // Names from session.process_list are used only when none were set through
            // setProcessNames. Blank entries are removed, an empty list yields an empty set, and a
            // non-empty list becomes a sorted set.
            if (this.processNames.isEmpty()) {
                List<String> list = CollectionUtils.cast(this.configuration.getList("session.process_list"));
                list = (List) OpenHRUtils.removeBlankStrings(list);
                if (list != null) {
                    if (list.isEmpty()) {
                        this.processNames = new TreeSet<String>();
                    } else {
                        this.processNames = new TreeSet<String>(list);
                    }
                }
            }

            // The IDs of the previous instance are sent with the open instance message. They are
            // logged only when both are non-blank.
            String previousApplicationId = this.cacheManager.getPreviousApplicationId();
            String previousInstanceId = this.cacheManager.getPreviousInstanceId();

            // Log previous instance information whose process is described into the file
            if (!StringUtils.isBlank(previousInstanceId) && !StringUtils.isBlank(previousApplicationId)) {
                logger.info("1024", new Object[] { previousApplicationId, previousInstanceId });
            }

            // Determine languages accepted by the session
            String[] values = this.configuration.getStringArray("session.languages");
            // Only the first character of each entry is kept, in upper case. checkConfiguration
            // has already required each entry to be exactly one character, so "f" becomes 'F'.
            for (String value : values) {
                languages.add(Character.toUpperCase(value.charAt(0)));
            }

            // Open instance
            HRMsgOpenInstance msg = new HRMsgOpenInstance();
            msg.setApplicationId(configuredApplicationId);
            msg.setDebug(false);
            msg.setLanguage(getDefaultLanguage());
            msg.setPreviousApplicationId(previousApplicationId);
            msg.setPreviousInstanceId(previousInstanceId);
            if (this.processNames != null) {
                msg.setProcesses(this.processNames);
            }
            // Unlike sendMessage, sendMessageConcrete neither logs the failure nor converts I/O
            // errors, so they reach the catch blocks below and are wrapped there. The returned IDs
            // are saved right away for the next connect, and initialize then fills the IDs,
            // processes, database attributes and dictionary from the same reply.
            HRResultOpenInstance result = (HRResultOpenInstance) sendMessageConcrete(msg);

            // Save session ID with cache manager
            this.cacheManager.saveSessionIDFile(result.getApplicationId(), result.getInstanceId());

            // Initialize session base on received attributes
            initialize(result, false, false);

            if (logger.isInfoEnabled()) {
                logger.info("1022", new Object[] {});
            }
            if (StringUtils.isBlank(configuredApplicationId)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Opened stand-alone session with (generated) application ID <"
                        + result.getApplicationId() + "> and instance ID <" + this.instanceId + ">");
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Opened clustered session with (explicit) application ID <" + configuredApplicationId
                        + "> and instance ID <" + this.instanceId + ">");
                }
            }

        } catch (SessionConnectionException se) {
            // On any failure the senders are closed and the state returns to DISCONNECTED, so
            // connect can be called again. SessionConnectionException and its subclasses pass
            // through unchanged, and every other exception is wrapped.
            disposeMessageSenders();
            setState(State.DISCONNECTED);
            throw se;
        } catch (Exception e) {
            disposeMessageSenders();
            setState(State.DISCONNECTED);
            throw new SessionConnectionException("Error when connecting OpenHR session", e);
        }

        // Launch user scavenger thread if required
        if (this.configuration.getBoolean("session.user_cache_scavenger_enabled", Boolean.TRUE.booleanValue())) {
            // The period is in milliseconds, and the default of 3,600,000 is one hour. The thread
            // is started only after the open instance exchange succeeded.
            long period = this.configuration.getLong("session.user_cache_scavenger_period", 3600000);
            if (logger.isDebugEnabled()) {
                logger.debug("Starting user scavenger thread with period set to <" + Long.toString(period)
                    + "> ms ...");
            }
            this.userScavenger = new UserScavenger(this, period);
            this.userScavenger.start();
            if (logger.isDebugEnabled()) {
                logger.debug("User scavenger thread started");
            }
        }

        // The configured lifetime is in seconds and the cache expects milliseconds, so 600 becomes
        // 600,000. When the property is blank or absent, 0 is passed.
        long lifeTime = 0;
        if (!StringUtils.isBlank(configuration.getString("session.cached_role_template_life_time"))) {
            lifeTime = configuration.getLong("session.cached_role_template_life_time");
            if (logger.isDebugEnabled()) {
                logger.debug("Setting cached role template's life time to " + Long.toString(lifeTime) + " second(s) ...");
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Cached role template's life time set to " + Long.toString(lifeTime) + " second(s)");
            }
        }
        reloadRoleTemplateCache(lifeTime * 1000);

        // Preloading is optional and off by default. A failed preload is only logged, the cache is
        // still flushed to its file and connect goes on.
        if (configuration.getBoolean("session.preload_role_template_cache", false)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Preloading session's role template cache ...");
            }
            try {
                roleTemplateEntityManager.preload(Entity.Type.ROLE_TEMPLATE);
            } catch (Exception e) {
                logger.error("3007", e, new Object[] {});
            }
            saveRoleTemplateCache();
        }

        // The state becomes CONNECTED only when initialize left a dictionary in place. Otherwise
        // the session stays in the CONNECTING state set earlier.
        if (this.dictionary != null) {
            if (standAloneSession) {
                logger.info("1110", new Object[] { applicationId, instanceId });
            } else {
                logger.info("1111", new Object[] { applicationId, instanceId });
            }
            setState(State.CONNECTED);
        }

    }

    /**
     * Reloads role template cache
     */
    private void reloadRoleTemplateCache(long lifeTime) {
        // The cache file lives in the work directory under a fixed name, the same name
        // saveRoleTemplateCache uses. Entity validity checking is turned on and the given lifetime
        // in milliseconds is handed to the cache.
        File cacheFile = new File(getWorkDirectory(), "role-templates.cache");
        if (logger.isDebugEnabled()) {
            logger.debug("Reloading role template cache from file <" + cacheFile.getAbsolutePath() + "> ...");
        }

        // A new cache and entity manager replace any previous ones on every connect, so templates
        // are read again from the file.
        MapEntityCache entityCache = new MapEntityCache(this, cacheFile);
        entityCache.setCheckEntityValidity(true);
        entityCache.setLifeTime(lifeTime);

        roleTemplateEntityManager = new CachedEntityManager(this, entityCache);
    }

    /**
     * Saves role template cache state
     */
    private void saveRoleTemplateCache() {
        // The file object serves only the error message; flushCache writes through the cache that
        // reloadRoleTemplateCache created. The method relies on roleTemplateEntityManager having
        // been assigned there, and a failure is only logged so that connect or disconnect goes on.
        File cacheFile = new File(getWorkDirectory(), "role-templates.cache");
        try {
            roleTemplateEntityManager.flushCache();
        } catch (Exception e) {
            // We don't interrupt the disconnection process when we catch this kind of exception
            logger.error("3005", e, new Object[] { cacheFile.getAbsolutePath() });
        }
    }

    /**
     * Check whether current session's configuration is valid
     *
     * @throws ConfigurationException if the configuration isn't valid
     */
    protected void checkConfiguration() throws ConfigurationException {
        // Runs at the start of connect, before any state change. Every rule failure is reported as
        // ConfigurationException.
        if (this.configuration == null) {
            throw new ConfigurationException("The configuration hasn't yet been defined");
        }

        // Check the languages defined for this session
        boolean languageDefined = false, severalLanguagesDefined = false;
        // session.language is the previous single-value key. When session.languages is also set it
        // is ignored with a warning; when it is set alone, its value is moved to session.languages
        // and the key is cleared; when neither is set, validation fails.
        languageDefined = !StringUtils.isBlank(this.configuration.getString("session.language"));
        severalLanguagesDefined = !StringUtils.isBlank(this.configuration.getString("session.languages"));

        if (languageDefined) {
            // If configuration contains both properties, ignore the previous property and warn the user
            if (severalLanguagesDefined) {
                logger.warn("2013", new Object[] {});
            } else {
                // If only the previous property is set,
                // copy this property to the new configuration parameter and warn the user
                logger.warn("2021", new Object[] {});
                this.configuration.setProperty("session.languages", this.configuration.getProperty("session.language"));
                this.configuration.clearProperty("session.language");
            }
        } else {
            // Both haven't been defined
            if (!severalLanguagesDefined) {
                throw new ConfigurationException(
                    "The session languages haven't been defined. Please set property <session.languages>");
            }
        }

        // getStringArray splits the value with the configuration's list delimiter, and each entry
        // must be exactly one character. A value such as "FR" is rejected, while two separate
        // one-letter entries are accepted.
        String[] values = this.configuration.getStringArray("session.languages");
        if (values.length == 0) {
            throw new ConfigurationException(
                "The session languages haven't been defined. Please set property <session.languages>");
        }
        for (String value : values) {
            if (value.length() != 1) {
                throw new ConfigurationException("The defined session languages contains an invalid language <" +
                    value + ">. A language must be a 1 character value");
            }
        }

        // Check the work directory (which is mandatory)
        String workDirectoryPath = configuration.getString("session.work_directory");
        // The work directory is mandatory. A missing one is created only when
        // session.create_work_directory_if_needed is true, and an existing path must be a
        // directory.
        if (StringUtils.isBlank(workDirectoryPath)) {
            throw new ConfigurationException(
                "The work directory (property <session.work_directory>) hasn't been defined");
        }
        File workDirectory = new File(workDirectoryPath);
        if (!workDirectory.exists()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Work directory <" + workDirectory.getAbsolutePath() + "> doesn't exist");
            }
            boolean createWorkDirectoryIfNeeded = this.configuration.getBoolean(
                "session.create_work_directory_if_needed", false);
            if (logger.isDebugEnabled()) {
                logger.debug("Property <session.create_work_directory_if_needed> is set to <"
                    + createWorkDirectoryIfNeeded + ">");
            }
            if (!createWorkDirectoryIfNeeded) {
                throw new ConfigurationException("The given work directory <" + workDirectory.getAbsolutePath()
                    + "> doesn't exist");
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Creating work directory <" + workDirectory.getAbsolutePath() + "> ...");
                }
                if (!workDirectory.mkdirs()) {
                    throw new ConfigurationException("Unable to create work directory <" +
                        workDirectory.getAbsolutePath() + ">");
                } else {
                    if (logger.isInfoEnabled()) {
                        logger.info("1004", new Object[] { workDirectory.getAbsolutePath() });
                    }
                }
            }
        }
        if (!workDirectory.isDirectory()) {
            throw new ConfigurationException("The given work directory <" + workDirectory.getAbsolutePath()
                + "> isn't a directory");
        }

        // Perform basic checks on given application ID
        String applicationId = this.configuration.getString("session.application_id");
        // A configured application ID must have 1 to 12 alphanumeric characters, and a leading
        // star gets its own message. After connect, isStandAlone and isClustered tell the two
        // kinds of session apart by a leading star on the application ID held by the session, so
        // configured IDs are kept free of it.
        if (!StringUtils.isBlank(applicationId)) {
            // Check basic conditions
            if (applicationId.length() > 12) {
                throw new ConfigurationException(
                    "The session's application ID (property <session.application_id>) must be between 1 and 12 characters. Invalid value is <"
                        + applicationId + ">");
            } else if (applicationId.startsWith("*")) {
                throw new ConfigurationException(
                    "The session's application ID (property <session.application_id>) can't start with a star (reserved character). Invalid value is <"
                        + applicationId + ">");
            } else if (!StringUtils.isAlphanumeric(applicationId)) {
                throw new ConfigurationException(
                    "The session's application ID (property <session.application_id>) must be alphanumeric. Invalid value is <"
                        + applicationId + ">");
            }
        }
    }

    @Override
    public List<IHRUser> getUsers() {
        // Returns a snapshot copy, so later changes to the cache do not show in the list.
        return new ArrayList<IHRUser>(users.values());
    }

    @Override
    public List<IHRUser> getUsers(String userId) {
        List<IHRUser> list = new ArrayList<IHRUser>(8);
        if (!StringUtils.isBlank(userId)) {
            // Iterating a Collections.synchronizedMap view requires holding the map's lock, as the
            // scavenger also does. A blank ID returns an empty list. Several entries can match
            // because the map is keyed by virtual session ID rather than by user ID.
            synchronized (users) {
                for (Iterator<IHRUser> it = users.values().iterator(); it.hasNext();) {
                    IHRUser curUser = it.next();
                    if (userId.equals(curUser.getUserId())) {
                        list.add(curUser);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Provides a hint about the current session's context.
     *
     * @return current login's hint
     */
    private String getHint() {
        return getHint(null);
    }

    /**
     * Provides a hint about the current session's context.
     *
     * @param hint hint value
     * @return current login's hint
     */
    private String getHint(String hint) {
        // A null hint falls back to session.login_module_hint, which may itself be null. Any
        // non-null hint, even an empty one, is returned unchanged.
        if (hint == null) {
            // Check if a hint is defined into configuration
            return this.configuration.getString("session.login_module_hint");
        } else {
            return hint;
        }
    }

    @Override
    public IHRUser connectUser(String loginId, String password) throws UserConnectionException, AuthenticationException {
        assertSessionConnected();
        // Delegates with no new password. All connectUser overloads end in the one taking a
        // language, which builds and connects the user.
        return connectUser(loginId, password, null);
    }

    @Override
    public IHRUser connectUser(String loginId, String password, String newPassword) throws UserConnectionException,
        AuthenticationException {
        assertSessionConnected();
        UserDescription userDescription = new UserDescription();
        userDescription.setLoginId(loginId);
        userDescription.addCredential(new PasswordCredential(password));
        // A new password credential is added only for a non-blank value, so an empty string means
        // no password change.
        if (!StringUtils.isBlank(newPassword)) {
            userDescription.addCredential(new NewPasswordCredential(newPassword));
        }
        return connectUser(userDescription);
    }

    @Override
    public IHRUser connectUser(UserDescription userDescription) throws UserConnectionException, AuthenticationException {
        assertSessionConnected();
        return connectUser(userDescription, getHint());
    }

    @Override
    public IHRUser connectUser(UserDescription userDescription, String loginModuleHint) throws UserConnectionException,
        AuthenticationException {
        // The hint goes through getHint here and again in the final overload. That has no effect
        // the second time, since a non-null hint comes back unchanged.
        return connectUser(userDescription, getHint(loginModuleHint), null);
    }

    @Override
    public IHRUser connectUser(UserDescription userDescription, String loginModuleHint, Precision precision)
        throws UserConnectionException, AuthenticationException, IllegalStateException {
        // A blank language character is passed when the caller gives none.
        return connectUser(userDescription, loginModuleHint, precision, ' ');
    }

    @Override
    public IHRUser connectUser(UserDescription userDescription, String loginModuleHint, Precision precision,
        char language) throws UserConnectionException, AuthenticationException, IllegalStateException {
        // Each call builds a fresh HRUserImpl; nothing here looks for an existing user with the
        // same login. A null precision falls back to getDefaultRolePrecision.
        assertSessionConnected();
        HRUserImpl user = new HRUserImpl();
        user.setUserDescription(userDescription);
        user.setLoginModuleHint(getHint(loginModuleHint));
        user.setLoginLanguage(language);
        user.setSession(this);
        if (precision != null) {
            user.setPrecision(precision);
        } else {
            user.setPrecision(getDefaultRolePrecision());
        }
        // The session registers as the user's change listener before user.connect(), so changes
        // raised while the user connects already reach it.
        user.addUserChangeListener(this);
        user.connect();
        return user;
    }

    /**
     * Reads session.default_role_precision. "max" in any letter case gives MAX_LEVEL and "2" gives
     * Precision.byValue(2). "abc" or an unrecognized number logs a warning and falls back to
     * LEVEL_ONE, as does a missing or blank value.
     */
    private Precision getDefaultRolePrecision() {
        if (this.configuration.containsKey("session.default_role_precision")) {
            String precisionValue = this.configuration.getString("session.default_role_precision");
            if (!StringUtils.isBlank(precisionValue)) {
                // Check whether "max" has been specified
                if ("max".equalsIgnoreCase(precisionValue)) {
                    return Precision.MAX_LEVEL;
                } else {
                    try {
                        int intValue = Integer.parseInt(precisionValue);
                        // If value isn't recognized, throw an IllegalArgumentException which will be caught
                        return Precision.byValue(intValue);
                    } catch (NumberFormatException nfe) {
                        logger.warn("2018", new Object[] { "session.default_role_precision" });
                    } catch (IllegalArgumentException iae) {
                        logger.warn("2019", new Object[] { "session.default_role_precision" });
                    }
                }
            }
        }
        // Default behaviour
        return Precision.LEVEL_ONE;
    }

    @Override
    public void disconnect() {
        assertSessionConnected();

        // The steps below run in order: role template cache, session user, instance close, fields
        // and senders, BLOB files, scavenger thread, and finally the DISCONNECTED state.
        setState(State.DISCONNECTING);

        if (logger.isInfoEnabled()) {
            logger.info("1001", new Object[] {});
        }

        // The role template cache is flushed first and the in-memory templates are cleared, before
        // the session user and the server instance are closed.
        saveRoleTemplateCache();
        if ((roleTemplates != null) && (!roleTemplates.isEmpty())) {
            roleTemplates.clear();
        }

        // Disconnect session's user
        if ((sessionUser != null) && (sessionUser.isConnected())) {
            ((HRSessionUserImpl) sessionUser).disconnect();
        }

        // Disconnect from app
        if (logger.isInfoEnabled()) {
            logger.info("1005", new Object[] {});
        }
        // A failed close, already logged by sendMessage, is swallowed so the resources below are
        // still released. The session ID file is deleted only when the server answered, so after a
        // failed close the next connect still sends these IDs as the previous instance.
        HRResult result = null;
        try {
            result = sendMessage(new HRMsgCloseInstance());
        } catch (HRRuntimeException e) {
            // Already logged by sendMessage; go on releasing the session's resources
        }
        if (result != null) {
            // Delete session ID file
            cacheManager.deleteSessionIDFile();
        }

        // Let resources be garbage collected
        this.dictionary = null;

        // The senders are closed only after the close message has gone out through them.
        disposeMessageSenders();

        this.database = null;
        this.operatingSystem = null;
        this.databaseTablePrefix = null;
        this.platformLanguage = ' ';
        this.platformName = null;

        // Delete extracted BLOBs
        File blobDirectory = getBlobDirectory();
        // getBlobDirectory creates the directory when it is missing, so it is non-null whenever a
        // configuration is set. Its content is deleted recursively, and an I/O failure is only
        // logged.
        if (blobDirectory != null) {
            try {
                if (blobDirectory.exists()) {
                    WFile.deleteDirectory(blobDirectory, true);
                }
            } catch (IOException ioe) {
                OPHRCLogger.main.error("9999", ioe, new Object[] {});
            }
        }

        if (this.userScavenger != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Stopping user scavenger thread ...");
            }
            // The interrupt wakes the scavenger from its sleep so it leaves its loop, and join
            // waits for a pass in progress to finish. The reference is cleared so that a later
            // connect starts a fresh thread.
            userScavenger.interrupt();
            try {
                userScavenger.join();
                userScavenger = null;
            } catch (Exception e) {
                // no handling
            }
            if (logger.isDebugEnabled()) {
                logger.debug("User scavenger thread successfully stopped");
            }
        }

        // DISCONNECTED is set only after every release step above, so connect refuses to run again
        // until this point.
        setState(State.DISCONNECTED);

        // Disconnection has been completed
        if (logger.isInfoEnabled()) {
            logger.info("1006", new Object[] {});
        }
    }

    @Override
    public boolean disconnectUser(String virtualSessionId) throws UserConnectionException {
        assertSessionConnected();
        // Retrieve already defined user
        IHRUser user = getUser(virtualSessionId);
        // A user known to the cache disconnects itself. Otherwise a logout message is sent for the
        // raw ID and the server's answer is returned, so this also ends virtual sessions this
        // client never registered.
        if (user != null) {
            user.disconnect();
            return true;
        } else {
            OPHRCLogger.main.info("1007", new Object[] {});
            // If user has not yet been declared, send a message to release it
            HRMsgLogout message = new HRMsgLogout();
            message.setVirtualSessionId(virtualSessionId);
            HRResultLogout result = (HRResultLogout) sendMessage(message);
            return result.isLogoutOk();
        }
    }

    /**
     * Closes each sender and clears its field. The null checks let it run after a partial setup in
     * which some senders were never created.
     */
    private void disposeMessageSenders() {
        if (this.normalMessageSender != null) {
            this.normalMessageSender.close();
            this.normalMessageSender = null;
        }
        if (this.sensitiveMessageSender != null) {
            this.sensitiveMessageSender.close();
            this.sensitiveMessageSender = null;
        }
        if (this.privilegiedMessageSender != null) {
            this.privilegiedMessageSender.close();
            this.privilegiedMessageSender = null;
        }
    }

    /**
     * Sends a message to the server.
     *
     * @param message the message to send. Must not be null.
     * @return server's response message if any
     * @throws MessageException if an OpenHR protocol error occurs when sending the message
     */
    private HRResult sendMessageConcrete(HRMessage message) throws IOException, MessageException {
        // Both the state and the message are checked before anything else. sendMessage repeats the
        // state check, while connect's internal steps call this method directly.
        if (!getState().isOperable()) {
            throw new IllegalStateException("The session isn't connected");
        }

        if (message == null) {
            throw new IllegalArgumentException("The given message is null");
        }

        MessageDescription description = message.getMessageDescription();

        // Generate a unique thread ID
        int token = 0;
        String threadId = null;
        // User-bound messages must carry a user and a conversation and are sent without a thread
        // ID. Every other message receives a pooled thread ID.
        if (description.isUserRequired()) {
            if (message.getUser() == null) {
                throw new MessageException("The message <" + description.getLabel() + "> requires a user to be sent");
            }
            if (message.getConversation() == null) {
                throw new MessageException("The message <" + description.getLabel()
                    + "> requires a conversation to be sent");
            }
            // The role check does not apply when the user is the session user. A regular user must
            // supply a role and may not send with the session user's role.
            if (description.isRoleRequired() && !(message.getUser() instanceof HRSessionUserImpl)) {
                if (message.getRole() == null) {
                    throw new MessageException("The message <" + description.getLabel() + "> requires a role to be sent");
                } else if (sessionUser != null && message.getRole().equals(sessionUser.getRole())) {
                    throw new MessageException("Can't send the message <" + description.getLabel()
                        + "> with a regular user and the session user's role");
                }
            }
        } else {
            // Token 47 is "1b" in base 36, upper-cased to "1B"; token 5 gives "5", padded to "05".
            // The thread ID is set on the message before it is sent.
            token = tokenPool.getToken();
            threadId = StringUtils.leftPad(Integer.toString(token, 36).toUpperCase(), 2, '0');
            message.setThreadId(threadId);
            if (logger.isDebugEnabled()) {
                logger.debug("Sending anonymous message with token <" + threadId + "> ...");
            }
        }

        // The finally block returns the token whether the send succeeds or throws. The non-null
        // thread ID marks the cases that borrowed one, so only anonymous messages release a token.
        try {

            message.setSession(this);

            Set<String> mandatoryFixes = message.getMandatoryFixes();
            // A message that needs program fixes must name a process, and every listed fix must be
            // installed for that process's executable. The first missing fix aborts the send
            // before any sender is used.
            if (!mandatoryFixes.isEmpty()) {
                HRProcess process = message.getProcess();
                if (process == null) {
                    throw new MessageException("The message <" + message.getMessageDescription().getLabel()
                        + "> has no defined process but needs some program fixes to be sent");
                }
                // Check every mandatory fix
                for (String curFixName : mandatoryFixes) {
                    if (!fixManager.hasProgramFix(process.getExecutable(), curFixName)) {
                        throw new MessageException("Can't send message <" + message.getMessageDescription().getLabel()
                            + "> for the mandatory program fix <" + curFixName + "> is missing for program <"
                            + message.getProcessName() + ">");
                    }
                }
            }

            IMessageSender sender;
            HRMessage.Nature nature = message.getNature();
            // The message's nature selects which of the three senders carries it. Any other nature
            // is rejected.
            if (HRMessage.Nature.NORMAL.equals(nature)) {
                sender = normalMessageSender;
            } else if (HRMessage.Nature.SENSITIVE.equals(nature)) {
                sender = sensitiveMessageSender;
            } else if (HRMessage.Nature.PRIVILEGIED.equals(nature)) {
                sender = privilegiedMessageSender;
            } else {
                throw new MessageException("Unable to find a suitable message sender to send message <" +
                    message.getMessageDescription().getLabel() + ">. Check the message's type");
            }

            long start = System.nanoTime();

            HRResult result = sender.sendMessage(message);

            // Nanoseconds are divided down to milliseconds with truncation, so 2,500,000 ns is
            // logged as 2 ms.
            long duration = (System.nanoTime() - start) / 1000000;
            if (logger.isDebugEnabled()) {
                logger.debug("Handled request " + message.getMessageDescription().getLabel() + " in " + duration +
                    " ms");
            }

            return result;

        } finally {
            if (threadId != null) {
                tokenPool.returnToken(token);
                if (logger.isDebugEnabled()) {
                    logger.debug("Released token <" + threadId + ">");
                }
            }
        }
    }

    /**
     * Called by the garbage collector. It only logs when the session is still connected and then
     * defers to the superclass.
     */
    @Override
    protected void finalize() throws Throwable {
        // Log a message if session is still connected when it is garbage collected
        if (isConnected()) {
            OPHRCLogger.main.info("1064", new Object[] {});
        }
        super.finalize();
    }

    /**
     * Forces an update on the given data node if its data section is writeable. If the node has a first record, this
     * record is edited with its own first value; otherwise a record is added whose first column holds a default value.
     *
     * @param _dataNode the data node to force update on
     * @param _writeableDataSections list of data sections containing updatable information
     */
    private void forceUpdate(HRDataNode _dataNode, List<String> _writeableDataSections) {

        // Sections not in the writeable list are left alone, so the simulated commit only carries
        // changes to sections the user may write.
        if (!_writeableDataSections.contains(_dataNode.getDataSectionName())) {
            return;
        }

        // When the node has a record, its first column is rewritten with its own value, which puts
        // the node in edit mode without changing the data. When the node is empty, a record is
        // added whose first column holds a default chosen by the column's datatype code.
        if (_dataNode.first()) {
            _dataNode.edit();
            _dataNode.setValue(0, _dataNode.getValue(0));
        } else {
            short datatype = _dataNode.getColumn(0).getDatatype();
            TVariant val = new TVariant(datatype);
            // Each datatype code is paired with a setter: 2 gets a blank char, 3 to 9 integer 0,
            // 10 BigInteger 0, 11 BigDecimal 0, 12 false, and 13 a one-space string. Codes 14 to
            // 16 get date, time or datetime 0, 18 duration 0, and 19 and 20 a year or month from
            // java.sql.Date(0). Any other code keeps the variant as constructed.
            switch (datatype) {
            case 2:
                val.setChar(' ');
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                val.setInteger(0);
                break;
            case 10:
                val.setBigInteger(new BigInteger("0"));
                break;
            case 11:
                val.setBigDecimal(new BigDecimal("0"));
                break;
            case 12:
                val.setBoolean(false);
                break;
            case 13:
                val.setString(" ");
                break;
            case 14:
                val.setDate(0L);
                break;
            case 15:
                val.setTime(0L);
                break;
            case 16:
                val.setDatetime(0L);
                break;
            case 18:
                val.setDuration(0);
                break;
            case 19:
                val.setYear(new Date(0L));
                break;
            case 20:
                val.setMonth(new Date(0L));
                break;
            default:
                break;
            }
            _dataNode.add();
            _dataNode.setValue(0, val);
        }
        _dataNode.post();
    }

    /**
     * Return the directory where BLOB files are stored.
     *
     * @return the directory where BLOB files are stored or null if the session's configuration is undefined
     */
    @Override
    public File getBlobDirectory() {
        // A cache directory /c gives /c/blobs; without one, a work directory /w gives /w/blobs. A
        // missing directory is created on every call, and without a configuration the method
        // returns null.
        File directory = null;
        if (this.configuration != null) {
            String cacheDirectory = this.configuration.getString("session.cache_directory");
            if (cacheDirectory != null) {
                directory = new File(cacheDirectory, "blobs");
            } else {
                directory = new File(getWorkDirectory(), "blobs");
            }
        }
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    @Override
    public File getCacheDirectory() {
        if (this.configuration != null) {
            String cacheDirectory = this.configuration.getString("session.cache_directory");
            // Falls back to the work directory only when session.cache_directory is absent. A
            // present but empty value is turned into a File as given.
            return cacheDirectory == null ? getWorkDirectory() : new File(cacheDirectory);
        } else {
            return null;
        }
    }

    @Override
    public String getDictionaryName() {
        return this.dictionaryName;
    }

    @Override
    public String getName() {
        // The name is hidden while disconnected even though the field keeps its last value.
        return isConnected() ? this.name : null;
    }

    @Override
    public synchronized char getPlatformLanguage() {
        // A session whose state is not operable returns blank without querying.
        if (!getState().isOperable()) {
            return ' ';
        }

        // The first call on an operable session reads the platform language through a technical
        // extraction. The result is kept only when it is exactly one character; otherwise the
        // field stays blank and the next call queries again. The method is synchronized, so
        // concurrent callers never run the query at the same time.
        if (this.platformLanguage == ' ') {
            HRTechnicalExtractionSource extractionSource = null;
            try {
                extractionSource = new HRTechnicalExtractionSource(this);
                String query = "SELECT A.CDLANG FROM PP10 A WHERE A.CDPCOM=<QB>1<QE>";
                extractionSource.setSQLExtraction(query);
                extractionSource.setActive(true);
                if (extractionSource.getDataNode().getRecordCount() > 0) {
                    String aLanguage = extractionSource.getDataNode().getValueAsString(0);
                    if (aLanguage != null && aLanguage.length() == 1) {
                        platformLanguage = aLanguage.charAt(0);
                    }
                }
            } finally {
                // Errors from deactivation are swallowed so they cannot hide an exception thrown
                // by the query.
                if (extractionSource != null) {
                    try {
                        extractionSource.setActive(false);
                    } catch (RuntimeException re) {
                        // unactivate failure isn't important here, ignore it
                    }
                }
            }
        }

        return this.platformLanguage;
    }

    @Override
    public Set<String> getProcessNames() {
        // Returns the live set, not a copy, so a caller's changes affect the next open or refresh
        // message.
        return this.processNames;
    }

    @Override
    public File getWorkDirectory() {
        if (this.configuration != null) {
            // Builds the path without checking it; checkConfiguration validated or created the
            // directory during connect.
            return new File(this.configuration.getString("session.work_directory"));
        } else {
            return null;
        }
    }

    @Override
    public boolean isClustered() {
        // Splits connected sessions by the application ID the session holds: a leading star means
        // stand-alone and anything else clustered. A blank ID makes both isClustered and
        // isStandAlone return false.
        return isConnected() && !StringUtils.isBlank(this.applicationId) && !this.applicationId.startsWith("*");
    }

    @Override
    public boolean isFeatureAvailable(HRFeature feature) throws IOException {
        assertSessionConnected();
        // Returns false rather than throwing while the fix manager does not exist.
        return (this.fixManager != null && this.fixManager.isFeatureAvailable(feature));
    }

    @Override
    public boolean isFeatureAvailable(String program, HRFeature feature) throws IOException {
        assertSessionConnected();
        // Checks the feature's fix against the fixes installed for one program, instead of the
        // session-wide feature status.
        return (this.fixManager != null && this.fixManager.hasProgramFix(program, feature.getFixName()));
    }

    @Override
    public boolean isServerFixInstalled(String fixName) {
        assertSessionConnected();
        // I/O errors while reading the installed fixes become HRRuntimeException, and a null fix
        // set reads as not installed.
        if (this.fixManager == null) {
            return false;
        } else {
            Set<String> fixes;
            try {
                fixes = this.fixManager.getInstalledServerFixes();
            } catch (IOException ioe) {
                throw new HRRuntimeException("I/O error when testing whether feature <" + fixName + "> is installed",
                    ioe);
            }
            return fixes != null && fixes.contains(fixName);
        }
    }

    @Override
    public boolean isServerFixInstalled(String program, String fixName) {
        assertSessionConnected();
        if (this.fixManager == null) {
            return false;
        } else {
            // A program with no fix list (null) is reported as not having the fix.
            List<String> programFixes = this.fixManager.getProgramFixes(program);
            return programFixes != null && programFixes.contains(fixName);
        }
    }

    @Override
    public boolean isStandAlone() {
        return isConnected() && !StringUtils.isBlank(this.applicationId) && this.applicationId.startsWith("*");
    }

    /**
     * Loads a message sender, i.e creates an instance of the message sender class, then invokes its configure method
     * with the relevant prefix for configuration.
     *
     * @param configuration session configuration
     * @param prefix prefix for configuration used by the given message sender
     * @return a freshly created message sender that can be used
     * @throws ConfigurationException if the message sender's configuration is invalid
     */
    private IMessageSender loadMessageSender(Configuration configuration, String prefix)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException, ConfigurationException {

        String className = null;

        // Exactly one of two keys must be present under the prefix: ".security" names a predefined
        // sender kind whose class comes from the Security enum, and ".class" names a class
        // directly. Having both or neither fails. For the prefix normal_message_sender the keys
        // read are normal_message_sender.security and normal_message_sender.class.
        boolean securityConfigured = configuration.containsKey(prefix + "." + "security");
        boolean classNameConfigured = configuration.containsKey(prefix + "." + "class");
        if (securityConfigured) {
            if (classNameConfigured) {
                throw new ConfigurationException("The properties <" + prefix + "." +
                    "security" + "> and <" +
                    prefix + "." + "class" + "> are both specified but they are mutually exclusive");
            } else {
                String securityName = configuration.getString(prefix + "." + "security");
                IMessageSender.Security security = IMessageSender.Security.byName(securityName);
                if (security == null) {
                    throw new ConfigurationException(
                        "The property <" + prefix + "." + "security" +
                        "> has an invalid value <" + securityName + ">. Valid values are " +
                        IMessageSender.Security.getEnumMap().keySet());
                } else {
                    className = security.getSenderClassName();
                }
            }
        } else {
            if (!classNameConfigured) {
                throw new ConfigurationException("The property <" + prefix + "." +
                    "security" + "> is missing. Expected values are " +
                    IMessageSender.Security.getEnumMap().keySet());
            } else {
                className = configuration.getString(prefix + "." + "class");
                if (StringUtils.isBlank(className)) {
                    throw new ConfigurationException("The property <" + prefix + "." + "class" + "> has a blank value");
                }
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("1011", new Object[] { className });
        }

        // The class is loaded through this class's own class loader and created with newInstance,
        // which needs an accessible no-argument constructor.
        Class<?> cls = getClass().getClassLoader().loadClass(className);
        IMessageSender messageSender = (IMessageSender) cls.newInstance();

        if (messageSender != null) {
            // Sometimes, it is interesting to make a message sender share the same
            //  configuration as another message sender.
            // This can be achieved through special-purpose property named use_configuration_with_prefix
            String prefixOverride = prefix + "." + "use_configuration_with_prefix";
            // When prefix.use_configuration_with_prefix is set, configure reads the other prefix's
            // properties. For example, sensitive_message_sender.use_configuration_with_prefix =
            // normal_message_sender makes the sensitive sender read the normal_message_sender
            // keys. The class was already chosen from the original prefix.
            if (!StringUtils.isBlank(configuration.getString(prefixOverride))) {
                prefix = configuration.getString(prefixOverride);
            }
            messageSender.configure(configuration, prefix);
        }

        return messageSender;
    }

    /**
     * Initializes the session.
     *
     * @param _returnedMessage first message received from server
     * @param _refresh true if the session is being refreshed
     * @param _forceRefreshDictionary true if dictionary should be forced to refresh
     * @throws MessageException if some error occurs
     */
    private void initialize(HRResultOpenInstance _returnedMessage, boolean _refresh, boolean _forceRefreshDictionary)
        throws MessageException {

        // Called by connect with _refresh false and by refresh with _refresh true. refresh first
        // copies the current IDs onto the reply, so these assignments leave them unchanged.
        this.applicationId = _returnedMessage.getApplicationId();
        this.instanceId = _returnedMessage.getInstanceId();

        // The process map is rebuilt from the reply and keyed by process name. A later process
        // with the same name replaces the earlier one.
        this.processes.clear();
        for (Iterator<HRProcess> it = _returnedMessage.getProcesses().iterator(); it.hasNext();) {
            HRProcess process = it.next();
            this.processes.put(process.getProcessName(), process);
        }
        // Cast the character value to the corresponding integer value (used by OpenHR to identify DBMS)
        switch (_returnedMessage.getDatabaseId()) {
        // The reply's one-character database code is mapped to a number: for example 'O' gives 1
        // and '6' gives 3. Any character not listed gives 0.
        case '*':
            this.databaseId = 99;
            break;
        case '2':
            this.databaseId = 2;
            break;
        case '6':
            this.databaseId = 3;
            break;
        case 'E':
            this.databaseId = 6;
            break;
        case 'F':
            this.databaseId = 4;
            break;
        case 'O':
            this.databaseId = 1;
            break;
        case 'R':
            this.databaseId = 5;
            break;
        default:
            this.databaseId = 0;
            break;
        }
        // The quote, decimal separator and platform name are taken from the reply on both connect
        // and refresh.
        this.databaseQuote = _returnedMessage.getDatabaseQuote();
        this.databaseDecimalSeparator = _returnedMessage.getDatabaseDecimalSeparator();
        this.platformName = _returnedMessage.getPlatform();

        // With session.preload_system_topology the topology load starts in the background here, on
        // connect and on refresh. It does nothing while a previous load is stored.
        if (configuration.getBoolean("session.preload_system_topology", false)) {
            loadSystemTopologyAsync();
        }

        // Determine the dictionary's name, defaulting to the platform name
        if (StringUtils.isBlank(configuration.getString("session.dictionary_name"))) {
            // The dictionary name defaults to the platform name. A name D maps to the file D.dic
            // in the cache manager's directory.
            this.dictionaryName = this.platformName;
        } else {
            this.dictionaryName = configuration.getString("session.dictionary_name");
        }
        String dictionaryFilename = this.dictionaryName + ".dic";
        // Only the first initialization loads the dictionary from its file, or creates an empty
        // one when the file is missing, and applies the packet size (default 250) and the
        // unused-entity setting. A refresh keeps the dictionary already in memory.
        if (!_refresh) {
            if (logger.isInfoEnabled()) {
                logger.info("1202", new Object[] { new File(this.cacheManager.getCacheDirectory(), dictionaryFilename)
                    .getAbsolutePath() });
            }
            // Try to load the local data dictionary file
            Dictionary localDictionary = (Dictionary) this.cacheManager.loadObject(dictionaryFilename);
            if (localDictionary != null) {
                // A dictionary read from the file is given the current session languages and this
                // session before it is used.
                this.dictionary = localDictionary;
                // Reset session's character language to ensure consistency with the one currently set by client
                this.dictionary.setLanguages(getLanguages());
                // Set this session into the loaded dictionary
                ((Dictionary) this.dictionary).setSession(this);
            } else {
                logger.warn("2000", new Object[] { dictionaryFilename });
                // Create an uninitialized dictionary.
                this.dictionary = newDictionary();
            }
            // Packet size used when refreshing the dictionary
            int refreshPacketSize = this.configuration.getInt("session.dictionary_refresh_packet_size", 250);
            // The packet size and the unused-entity flag are set only here, so a configuration
            // change takes effect at the next connect, not at a refresh.
            this.dictionary.setRefreshPacketSize(refreshPacketSize);
            // Whether entities that are not needed by the session's process list are kept in dictionary
            boolean keepUnusedEntities = this.configuration.getBoolean(
                "session.dictionary_keep_unused_entities", false);
            this.dictionary.setKeepUnusedEntities(keepUnusedEntities);
        }
        // Set process list for partial dictionary download
        this.dictionary.setProcesses(this.processNames);
        // Set dictionary's compilation date so as to start dictionary refresh process
        this.dictionary.setCompilationTimestamp(_returnedMessage.getDictionaryTimestamp());

        // On connect, session.dictionary_refresh_on_startup decides whether the refresh is forced;
        // on refresh, the caller's flag decides. The process list and the compilation timestamp
        // are set before this point so that the refresh can use them.
        boolean forceDictionaryRefresh;
        if (!_refresh) {
            boolean refreshDictionaryOnStartUp = this.configuration.getBoolean(
                "session.dictionary_refresh_on_startup", false);
            forceDictionaryRefresh = refreshDictionaryOnStartUp;
        } else {
            forceDictionaryRefresh = _forceRefreshDictionary;
        }

        // Try to refresh the local data dictionary file if required
        if (this.dictionary.refresh(forceDictionaryRefresh)) {
            // When refresh returns true, the dictionary is written back to its file. A failed save
            // is only logged and does not stop connect or refresh.
            if (!this.cacheManager.save(dictionaryFilename, this.dictionary)) {
                OPHRCLogger.main.error("3002", new Object[] { dictionaryFilename });
            } else {
                OPHRCLogger.main.info("1200", new Object[] { dictionaryFilename });
            }
        } else {
            OPHRCLogger.main.info("1201", new Object[] {});
        }
    }

    /**
     * Checks whether the OpenHR dispatcher protocol version used by client is a protocol version known by the
     * dispatcher.
     *
     * @throws MessageException if an error occurs when sending the protocol version message
     * @throws IOException if an I/O error occurs
     * @throws SessionConnectionException if the dispatcher's protocol version isn't supported
     */
    private final void checkProtocol() throws MessageException, IOException, SessionConnectionException {
        if (logger.isDebugEnabled()) {
            logger.debug("Checking dispatcher protocol version...");
            StringBuilder builder = new StringBuilder("Supported versions are:");
            for (HRProtocolVersion version : KNOWN_PROTOCOL_VERSIONS) {
                builder.append("\n" + version);
            }
            logger.debug(builder);
        }
        // Sent through sendMessageConcrete during connect. The dispatcher's version is kept in a
        // field whether or not it turns out to be supported.
        HRResultGetProtocolVersion result = (HRResultGetProtocolVersion) sendMessageConcrete(new HRMsgGetProtocolVersion());
        this.dispatcherProtocolVersion = result.getProtocolVersion();
        if (logger.isInfoEnabled()) {
            logger.info("1113", new Object[] { this.dispatcherProtocolVersion });
            logger.info("1114", new Object[] { result.getDispatcherVersion() });
        }
        // An unsupported version aborts connect with SessionConnectionException, which connect's
        // catch block passes on unchanged.
        if (!HRProtocolVersion.isSupported(this.dispatcherProtocolVersion, KNOWN_PROTOCOL_VERSIONS)) {
            throw new SessionConnectionException("Incompatible dispatcher protocol version <"
                + this.dispatcherProtocolVersion + ">");
        }
    }

    /**
     * Retrieves the server's release.
     *
     * @throws ClientVersionTooLowException if the client version is too low
     * @throws MessageException if an error occurs when sending message
     * @throws IOException if an I/O error occurs
     */
    private final void initServerVersions() throws ClientVersionTooLowException, MessageException, IOException {
        // A null reply leaves the release UNDEFINED instead of failing.
        HRResultGetVersions result = (HRResultGetVersions) sendMessageConcrete(new HRMsgGetVersions());
        if (result != null) {
            this.serverRelease = new HRServerRelease(result.getCurrentServerVersion());
        } else {
            this.serverRelease = HRServerRelease.UNDEFINED;
        }
    }

    /**
     * Refreshes a session based on the kept information.
     */
    @Override
    public void refresh() throws SessionRefreshException {
        assertSessionConnected();
        refresh(false);
    }

    /**
     * Refreshes a session based on the kept information.
     *
     * @param forceRefreshDictionary indicates whether this method call should refresh current dictionary
     */
    @Override
    public void refresh(boolean forceRefreshDictionary) throws SessionRefreshException {
        assertSessionConnected();
        try {
            // The refresh message carries the same process names as the open message, so the
            // server describes the same set of processes.
            HRMsgRefreshInstance message = new HRMsgRefreshInstance();
            if (this.processNames != null) {
                message.setProcesses(this.processNames);
            }
            HRResultRefreshInstance result = (HRResultRefreshInstance) sendMessageConcrete(message);
            HRResultOpenInstance result2 = result.getOpenInstanceResult();
            // The embedded open-instance result receives the current IDs so that initialize keeps
            // them, and _refresh true keeps the in-memory dictionary.
            result2.setApplicationId(this.getApplicationId());
            result2.setInstanceId(this.getInstanceId());
            initialize(result2, true, forceRefreshDictionary);
        } catch (MessageException e1) {
            // Only message and I/O errors are wrapped into SessionRefreshException. Runtime errors
            // pass through unchanged.
            throw new SessionRefreshException("Error when refreshing session", e1);
        } catch (IOException e2) {
            throw new SessionRefreshException("Error when refreshing session", e2);
        }
    }

    /**
     * Tests whether the given virtual session ID denote a valid virtual session into OpenHR
     *
     * @param virtualSessionId virtual session ID to test
     * @return true if the ID denotes a valid virtual session
     */
    @Override
    public boolean isValidVirtualSessionId(String virtualSessionId) {
        // Checks a single ID: VALID gives true, EXPIRED throws VirtualSessionExpiredException, and
        // INVALID or an ID missing from the reply gives false. No assertSessionConnected is called
        // here; sendMessage throws IllegalStateException when the state is not operable.
        HRMsgCheckVirtualSessions message = new HRMsgCheckVirtualSessions();
        message.addVirtualSessionId(virtualSessionId);
        HRResultCheckVirtualSessions result = (HRResultCheckVirtualSessions) sendMessage(message);
        HRResultCheckVirtualSessions.State state = result.getState(virtualSessionId);
        if (HRResultCheckVirtualSessions.State.VALID.equals(state)) {
            return true;
        } else if (HRResultCheckVirtualSessions.State.EXPIRED.equals(state)) {
            throw new VirtualSessionExpiredException(virtualSessionId);
        } else {
            return false;
        }
    }

    @Override
    public IHRUser retrieveUser(String virtualSessionId) {
        assertSessionConnected();

        // Check whether the given virtual session corresponds to a session user's virtual session id
        if (IHRSessionUser.VIRTUAL_SESSION_ID.equals(virtualSessionId)) {
            // The session user is reached through getSessionUser, never through this method.
            throw new IllegalArgumentException("The given virtual session ID denotes a session user's virtual session. "
                + "Use method getSessionUser() instead to retrieve the session's user");
        }

        // Check whether the user has already been registered
        IHRUser user = getUser(virtualSessionId);

        // If the user isn't known, create a new one
        if (user == null) {
            // An unknown ID yields a new user object with the default role precision. This method
            // itself sends no message to check the ID.
            user = new HRUserImpl(this, virtualSessionId, getDefaultRolePrecision());
        }

        return user;
    }

    @Override
    public HRResult sendMessage(HRAnonymousMessage message) throws IllegalStateException {
        // The cast selects the HRMessage overload, so anonymous messages take the same checks and
        // error handling.
        return sendMessage((HRMessage) message);
    }

    @Override
    public HRResult sendMessage(HRMessage message) {
        if (!getState().isOperable()) {
            throw new IllegalStateException("The session isn't connected");
        }
        try {
            // Wraps sendMessageConcrete so that callers handle no checked exceptions. I/O errors
            // are logged and become HRRuntimeException.
            return sendMessageConcrete(message);
        } catch (HRResultSYSTEMERRORException e1) {
            // Log error and re-throw exception
            if (e1.isFatalError()) {
                OPHRCLogger.main.fatal("9001", new Object[] { message.toString(), e1.getResult().getOneLineDescription() });
            } else {
                OPHRCLogger.main.error("3010", new Object[] { message.toString(), e1.getResult().getOneLineDescription() });
            }
            // System-error results are logged as fatal or as error, depending on the exception,
            // and the same exception object is rethrown with its stack trace refilled at this
            // point.
            throw (HRResultSYSTEMERRORException) e1.fillInStackTrace();
        } catch (IOException ioe) {
            OPHRCLogger.main.error("3011", ioe, new Object[] {});
            throw new HRRuntimeException("An I/O error occurred when sending a message", ioe);
        }
    }

    /**
     * Tests whether the dispatcher is ready. The test is repeated until the dispatcher is ready when maxRetries is
     * negative.
     *
     * @param maxRetries number of retries before stopping testing the server's state, a negative value means testing
     *        dispatcher's readyness until it is, 0 means that the dispatcher must be ready the first time it is used
     * @param retryInterval interval in second to wait between each retry
     * @return true if the dispatcher is ready, false otherwise
     * @throws MessageException if an error occurs when sending the "GetDispatcherState" message
     * @throws IOException if an I/O error occurs
     */
    private final boolean waitDispatcher(int maxRetries, int retryInterval) throws MessageException, IOException {

        // iTry counts queries that found the dispatcher not ready. With maxRetries 2 the method
        // makes a query, waits, queries, waits, queries and returns false: three queries and two
        // waits. A negative maxRetries never returns false, and a null reply throws.
        int iTry = 0;

        while (true) {

            HRResultGetDispatcherState result = (HRResultGetDispatcherState) sendMessageConcrete(new HRMsgGetDispatcherState());
            if (result == null) {
                throw new RuntimeException("Unable to get OpenHR server's state");
            }

            if (result.isDispatcherReady()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("The dispatcher is ready");
                }
                return true;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("The dispatcher isn't ready yet");
            }

            // A negative maxRetries skips the retry limit entirely, so the loop only ends when the
            // dispatcher reports ready or a query throws.
            if (maxRetries < 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Retrying in " + retryInterval + " sec");
                }
            } else {
                if (iTry >= maxRetries) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("No more try available, dispatcher isn't ready");
                    }
                    return false;
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Retrying in " + retryInterval + " sec (" + (maxRetries - iTry) + " tr"
                            + (((maxRetries - iTry) > 1) ? "ies" : "y") + " remaining)");
                    }
                }
            }

            // Wait before attempting to reconnect again
            try {
                // The interval is converted from seconds to milliseconds, so 60 becomes 60,000. An
                // interrupt only cuts the wait short, and the loop goes on, so it cannot cancel
                // the waiting.
                Thread.sleep(retryInterval * 1000L);
            } catch (InterruptedException ie) {
                // Do nothing
            }

            iTry++;

        }

    }

    @Override
    public Configuration getConfiguration() {
        // Callers outside the session get null unless it is connected, while the session itself
        // reads the field during connect.
        return isConnected() ? this.configuration : null;
    }

    public void setConfiguration(Configuration configuration) {
        // Must be called before connect. The object is kept as given, and checkConfiguration may
        // modify it.
        this.configuration = configuration;
    }

    @Override
    public void setProcessNames(Set<String> processNames) {
        // Stores the caller's set itself. It is used by the next connect or refresh, and connect
        // replaces it from configuration only when it is empty.
        this.processNames = processNames;
    }

    @Override
    public synchronized HROperatingSystem getOperatingSystem() {
        if (!isConnected()) {
            return null;
        }
        // The operating system is looked up once per connection from the platform tables. A
        // placeholder built from a blank character is assigned before the query, and disconnect
        // clears the field so the next connection queries again.
        if (this.operatingSystem == null) {
            this.operatingSystem = HROperatingSystem.fromChar(' ');
            // Use a technical extraction source for getting the operating system of the server
            HRTechnicalExtractionSource extraction = new HRTechnicalExtractionSource(this);
            extraction
                .setSQLExtraction("SELECT CDSYST FROM PL10 A, PP10 B WHERE A.CDPLLO=B.CDPLLO AND B.CDPCOM=<QB>1<QE>");
            extraction.setActive(true);
            try {
                TDataNode datanode = extraction.getDataNode();
                if (datanode.getRecordCount() > 0) {
                    // Takes the first character of the first column of the first record returned.
                    this.operatingSystem = HROperatingSystem.fromChar(datanode.getValueAsString(0).charAt(0));
                }
            } finally {
                // Close the extraction source so as to release ressource
                if (extraction.isActive()) {
                    extraction.setActive(false);
                }
            }
        }
        return this.operatingSystem;
    }

    @Override
    public IUndoableBlobUpdateManager newBlobUpdateManager(String process, IHRConversation conversation, IHRRole role) {
        // Each call wraps the shared BLOB provider in a new cache bound to the given process,
        // conversation and role, so update managers do not share cached BLOBs with each other.
        IBlobCache cache = new BlobCache(process, getBlobProvider(), conversation, role);
        return new UndoableBlobUpdateManager(new BlobUpdateManagerFactory(), cache);
    }

    @Override
    public synchronized IBlobProvider getBlobProvider() {
        // Returns the same object as getManagedCacheBlobProvider.
        return getManagedCacheBlobProvider();
    }

    @Override
    public synchronized IManagedCacheBlobProvider getManagedCacheBlobProvider() {
        // Synchronized so that concurrent first calls still create a single provider.
        if (this.managedCacheBlobProvider == null) {
            this.managedCacheBlobProvider = new CachedBlobProvider(getBlobDirectory());
        }
        return this.managedCacheBlobProvider;
    }

    /**
     * Does nothing while a future is stored. Otherwise it submits one task to a new single-thread
     * executor and stores the future. Calling shutdown right after submit lets the queued task run
     * and then ends the thread.
     */
    private void loadSystemTopologyAsync() {
        // Only load the system topology if it hasn't yet been initialized
        if (systemTopologyFuture.get() == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("System topology hasn't been loaded. Asynchronously loading it ...");
            }

            // Create a named single-threaded executor service used for loading the system topology
            ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // Java's default thread names end in "-N", so "Thread-7" becomes
                    // "SystemTopologyLoader7", without a hyphen.
                    Thread thread = new Thread(runnable);
                    thread.setName("SystemTopologyLoader" +
                        StringUtils.substringAfterLast(thread.getName(), "-"));
                    return thread;
                }
            });

            if (logger.isDebugEnabled()) {
                logger.debug("Submitting load task ...");
            }

            // Exceptions thrown inside the task are captured by the future and reach
            // getSystemTopology callers wrapped in ExecutionException.
            Future<ISystemTopology> future = executorService.submit(new Callable<ISystemTopology>() {
                @Override
                public ISystemTopology call() throws Exception {
                    // A topology file named by the system property takes precedence. In that case
                    // the server is not asked and the cache files are neither read nor written.
                    String topologyFileName = HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getValue();
                    ISystemTopology systemTopology = null;
                    if (StringUtils.isNotBlank(topologyFileName)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Using system topology description from file <" + topologyFileName + ">");
                        }
                        systemTopology = new SystemTopology(WXMLTools.loadXMLDocument(new File(topologyFileName)), isFeatureInstalled(HRFeature.JDBC_PROFILES));
                    } else {

                        // The topology message is always sent when no file is configured. The
                        // cache only saves parsing the description from the reply.
                        HRResultGetSystemTopology result = (HRResultGetSystemTopology) sendMessage(new HRMsgGetSystemTopology());
                        if (result == null) {
                            throw new RuntimeException("Unable to retrieve response message");
                        }

                        String xml = result.getEncodedTopology();
                        // If the cache for system topology has been enabled,
                        //  test if the client already loaded it to reduce
                        //  connection time
                        if (HRSystemProperty.OPENHR_CACHE_SYSTEM_TOPOLOGY_DESCRIPTION.isTrue()) {
                            // With caching enabled, the CRC32 of the encoded topology is compared
                            // with the stored value. A match parses the cached file; a mismatch or
                            // a missing file leaves the topology null so the reply is parsed
                            // below.
                            String newCRC = Long.toString(TString.getCRC32(xml));
                            File crcFile = new File(getWorkDirectory(), FILE_TOPOLOGY_CRC);
                            File cacheFile = new File(getWorkDirectory(), FILE_TOPOLOGY_CACHE);
                            String oldCRC = "";
                            if (crcFile.exists() && cacheFile.exists()) {
                                // Check topology description file currency using CRC
                                oldCRC = WFile.readString(crcFile);
                                if (oldCRC.equals(newCRC)) {
                                    if (OPHRCLogger.main.isDebugEnabled()) {
                                        OPHRCLogger.main.debug("Loading cached system topology ...");
                                    }
                                    systemTopology = new SystemTopology(WXMLTools.loadXMLDocument(new InputSource(
                                        new FileInputStream(cacheFile))), isFeatureInstalled(HRFeature.JDBC_PROFILES));
                                } else {
                                    if (OPHRCLogger.main.isDebugEnabled()) {
                                        OPHRCLogger.main.debug("Cached system topology description is out-of-date");
                                    }
                                }
                            }
                        }

                        // If the topology hasn't been loaded from cached version, load it from result
                        boolean loaded = false;
                        // The loaded flag records that the reply was parsed, which is what decides
                        // below whether the cache files are rewritten.
                        if (systemTopology == null) {
                            systemTopology = new SystemTopology(result.getSystemTopologyDescription(), isFeatureInstalled(HRFeature.JDBC_PROFILES));
                            loaded = true;
                        }

                        // If cache has been enabled and system topology has been loaded,
                        //  save the topology description for future client usage
                        if (HRSystemProperty.OPENHR_CACHE_SYSTEM_TOPOLOGY_DESCRIPTION.isTrue() && loaded) {
                            // Both files are rewritten only when the topology came from the reply,
                            // so the next load with an unchanged CRC reads the cache instead.
                            File fileCRC = new File(getWorkDirectory(), FILE_TOPOLOGY_CRC);
                            File fileSite = new File(getWorkDirectory(), FILE_TOPOLOGY_CACHE);
                            WFile.writeString(fileCRC, Long.toString(TString.getCRC32(xml)));
                            WFile.writeBytes(fileSite, result.getSerializedTopology());
                        }
                    }

                    // Load min and max years from system topology
                    int minYearInt = systemTopology.getEnvironment().getInputFormat().getAcceptedMinYear();
                    // The topology's accepted years bound the allowed dates: the minimum year
                    // gives January 1 of that year at 00:00:00, and the maximum year gives
                    // December 31 at 23:59:59.
                    int maxYearInt = systemTopology.getEnvironment().getInputFormat().getAcceptedMaxYear();
                    lowestAllowedDate = TDateUtilities.DateStruct.createDate(minYearInt, 1, 1, 00, 00, 00);
                    highestAllowedDate = TDateUtilities.DateStruct.createDate(maxYearInt, 12, 31, 23, 59, 59);

                    // Set the minimum and maximum dates
                    TFormatter.setMinimalDate(lowestAllowedDate);
                    // These are static setters on TFormatter, so the limits apply to every
                    // formatter user in the JVM, not just this session.
                    TFormatter.setMaximalDate(highestAllowedDate);

                    if (logger.isDebugEnabled()) {
                        logger.debug("System topology has been successfully loaded");
                    }
                    return systemTopology;
                }});

            // The future is stored right after submission, so later calls find it and do not start
            // another load.
            systemTopologyFuture.set(future);

            // shutdown does not cancel the submitted task; it only stops the executor from
            // accepting more.
            executorService.shutdown();

        }
    }

    @Override
    public ISystemTopology getSystemTopology() throws Exception {
        // Returns null instead of blocking when the state is not operable.
        if (!getState().isOperable()) {
            return null;
        }
        if (systemTopologyFuture.get() == null) {
            loadSystemTopologyAsync();
        }
        // Blocks until the load finishes. If the load failed, every later call rethrows that
        // failure from the same future until refreshTopology clears it.
        return systemTopologyFuture.get().get();
    }

    @Override
    public void refreshTopology() {
        assertSessionConnected();
        // Clearing only drops the reference, and the next getSystemTopology starts a new load. A
        // load still running keeps running, but its result is no longer used.
        systemTopologyFuture.set(null);
    }

}
