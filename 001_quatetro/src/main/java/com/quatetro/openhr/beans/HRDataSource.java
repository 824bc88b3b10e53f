package com.quatetro.openhr.beans;

import com.quatetro.datasource.TDataNode;
import com.quatetro.dbnav.IFieldCollection;
import com.quatetro.dbnav.IPopulateData;
import com.quatetro.dbnav.TDBNavCursor;
import com.quatetro.dbnav.TDBNavCursors;
import com.quatetro.dbnav.TNavDataNode;
import com.quatetro.dbnav.TNavDataSource;
import com.quatetro.openhr.AccessMode;
import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.PrimaryKey;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.blob.IUndoableBlobUpdateManager;
import com.quatetro.openhr.desc.BlobDescriptor;
import com.quatetro.openhr.desc.NodesDescriptor;
import com.quatetro.openhr.desc.NodesDescriptorResult;
import com.quatetro.openhr.error.ErrorUtils;
import com.quatetro.openhr.error.TreeRoot;
import com.quatetro.openhr.event.ConversationChangeEvent;
import com.quatetro.openhr.event.ConversationChangeListener;
import com.quatetro.openhr.event.HRDataSourceChangeEvent;
import com.quatetro.openhr.event.HRDataSourceChangeListener;
import com.quatetro.openhr.event.HRDataSourceCommitEvent;
import com.quatetro.openhr.event.HRDataSourceCommitListener;
import com.quatetro.openhr.event.IHRDataSourceEvent;
import com.quatetro.openhr.event.InformationRequestEvent;
import com.quatetro.openhr.event.InformationRequestListener;
import com.quatetro.openhr.event.SelectionChangeEvent;
import com.quatetro.openhr.event.SelectionChangeListener;
import com.quatetro.openhr.event.SelectionReorderEvent;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.msg.HRMsgExtractData;
import com.quatetro.openhr.msg.HRMsgGetDossierData;
import com.quatetro.openhr.msg.HRMsgUpdateDossier;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.msg.HRResultExtractData;
import com.quatetro.openhr.msg.HRResultGetDossierData;
import com.quatetro.openhr.msg.HRResultUpdateDossier;
import com.quatetro.openhr.msg.HRResultUserError;
import com.quatetro.util.TException;
import com.quatetro.util.TString;
import com.quatetro.util.TStringBuffer;
import com.quatetro.util.TVariantArray;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This class implements a data source for HR Access.
 * Data source is a 'virtual' class that allows user to display and manipulate HR Access data.<p>
 * Data source contains the method which allows to communicate with the HR Access server.<p>
 * Note that these subclasses encapsulate the implicit data tree of HR Access data.<p>
 * To work properly, data source needs to be associated to an {@link IHRConversation IHRConversation} instance.
 * Note that data source in set to 'ONE SHOT' access mode by default.<p>
 * In order to update its content (see {@link #resetData}), a data source uses a {@link HRSelection HRSelection} instance.
 * <p><p>
 * For more details about errors and warnings returned by a commit see {@link #commitChanges(boolean) commitChanges}.
 * <p><p>
 * To allow the data source to keep the history and to provide undo / redo operations,
 * log must be activated by the instruction {@link #setLogEnabled setLogEnabled(true)}.
 */
public class HRDataSource extends TNavDataSource implements IPopulateData, SelectionChangeListener,
        ConversationChangeListener {
    private final static com.quatetro.logging.Log mainLogger = OPHRCLogger.main;
    private final static com.quatetro.logging.Log datasourceLogger = OPHRCLogger.datasourceDesc;
    
    /**
     * String containing the name of the process to identify the transactions for the data source.
     */
    private String processName;
    /**
     * Conversation which is linked to the user to communicate with HR Access Server.
     */
    private IHRConversation conversation;
    /**
     * Role to be used when sending a HR Access request.
     */
    private IHRRole role;
    /**
     * IHRSelection object containing the list of selected dossiers for the current process.
     */
    private HRSelection selection;
    /**
     * Indicates the access mode of the data source.
     * If it is set to {@link AccessMode#ONE_SHOT ONE_SHOT} the data of the selected dossiers is requested at once.
     * Otherwise the data is requested in packets (see {@link #setPacketSize}).
     * @see #getAccessMode
     * @see #setAccessMode
     */
    private AccessMode accessMode = AccessMode.ONE_SHOT;
    
    private UpdateMode updateMode = UpdateMode.NORMAL;
    
    private boolean updateExternals = true;
    
    /**
     * Indicates the size of the packets sent in order to retrieve the data in packets mode.
     * @see #getPacketSize
     * @see #setPacketSize
     */
    private int packetSize = 10;
    /** Indicates if a mass update is pending.
    * In this mode the commit goes through all the dossiers instead of only the loaded ones.*/
    private boolean massUpdateModeEnabled = false;
    /** Indicates if the data source is used for a mass update.*/
    private boolean isMassUpdateDataSource = false;
    /**
     * Indicates if the occurrences reported in error by a commit must be marked invalid (see {@link #setMarkInvalid}).
     */
    private boolean markInvalid;
    /**
     * Contains the name of the data structure associated to the data source.
     */
    private String dataStructureName;
    /**
     * Contains the names of the preloaded data sections associated to the data source.
     */
    private String nodeNames;
    
    private Map<String, String> attributes = new HashMap<>();
    
    /**
     * Log object which allows to store the history.
     */
    private Log log = null;
    /**
     * Vector containing the {@link InformationRequestListener InformationRequestListener} listeners of the data source.
     */
    private Vector<InformationRequestListener> informationRequestListeners;
    /**
     * Vector containing the {@link HRDataSourceCommitListener HRDataSourceCommitListener} listeners of the data source.
     */
    private Vector<HRDataSourceCommitListener> commitListeners;
    /**
     * Vector containing the {@link HRDataSourceChangeListener HRDataSourceChangeListener} listeners of the data source.
     */
    private Vector<HRDataSourceChangeListener> dataSourceChangeListeners;
    /** <span class="bsLabelShortDescription">Root of the data tree containing all the data nodes</span>. */
    protected HRDataNode node00;
    /** <span class="bsLabelShortDescription">Boolean indicating if the system keeps a track of all events and allow to do undo redo operations</span>. */
    private boolean logEnabled = false;
    /** <span class="bsLabelShortDescription">Boolean indicating if the data source can synchronize itself with the selection or not</span>. */
    private boolean selectionChangeAllowed = true;
    /** Positions of the nodes saved by {@link #storeIndexes()}. */
    private UserDataStorage userDataStorage;
    
    private IUndoableBlobUpdateManager blobUpdateManager;
    /** Nudoss of the dossiers which were invalid and have been deleted from the data source. */
    private List<Integer> deletedInvalidNudoss = Collections.synchronizedList(new ArrayList<Integer>());
    private boolean checkRightsOnDossiers = true;
    
    /**
     * Constructs a HRDataSource in 'one shot' access mode.
     */
    public HRDataSource() {
        super();
        
        this.conversation = null;
        this.role = null;
        dataStructureName = null;
        node00 = null;
        selection = null;
        accessMode = AccessMode.ONE_SHOT;
        markInvalid = false;
        log = null;
        informationRequestListeners = new Vector<>();
        commitListeners = new Vector<>();
        dataSourceChangeListeners = new Vector<>();

    }
    
    /**
     * Constructs a HRDataSource.
     * @param conversation Conversation linked to the user to communicate with HR Access Server.
     * @param role the role to be used when sending requests.
     */
    public HRDataSource(IHRConversation conversation, IHRRole role) {
        super();
        
        this.conversation = conversation;
        this.role = role;
        dataStructureName = null;
        node00 = null;
        selection = null;
        accessMode = AccessMode.ONE_SHOT;
        markInvalid = false;
        log = null;
        informationRequestListeners = new Vector<>();
        commitListeners = new Vector<>();
        dataSourceChangeListeners = new Vector<>();
    }

    /**
     * Adds the specified data section node to the data source tree.
     */
    public HRDataNode addDataSectionNode(String nodeName) {
        return addDataSectionNode(nodeName, true);
    }

    /** <span class="bsLabelShortDescription">Adds a data node; node 00 becomes the root, the other nodes are added to node 00</span>. */
    private final HRDataNode addDataSectionNode(String nodeName, boolean initNode) throws IllegalStateException {
        // "00" always replaces the root, even when one exists, and setDataNode disconnects and
        // reconnects the data source.
        if (nodeName.equals("00")) {
            node00 = new HRDataNode(this, nodeName);
            setDataNode(node00);
            return node00;
        } else if (node00 != null) {
            HRDataNode newNode = new HRDataNode(this, nodeName);
            node00.addChild(newNode);
            return newNode;
        } else {
            throw new IllegalStateException("Data section '00' must be defined first");
        }
    }

    /**
     * Adds an Information Request Listener to the data source.
     * If the given object is already registered, it isn't added.
     */
    public void addInformationRequestListener(InformationRequestListener listener) {
        if (!informationRequestListeners.contains(listener)) {
            informationRequestListeners.addElement(listener);
        }
    }

    /**
     * Adds a Commit Listener to the data source.
     * If the given object is already registered, it isn't added.
     */
    public void addCommitListener(HRDataSourceCommitListener listener) {
        if (!commitListeners.contains(listener)) {
            commitListeners.addElement(listener);
        }
    }

    /**
     * Adds a HRDataSource Change Listener to the data source.
     * If the given object is already registered, it isn't added.
     */
    public void addDataSourceChangeListener(HRDataSourceChangeListener listener) {
        if (!dataSourceChangeListeners.contains(listener)) {
            dataSourceChangeListeners.addElement(listener);
        }
    }
    
    /**
     * Indicates if the data source can be connected.
     * @return true if data source has an open conversation, a data structure name, a root node and a connected master (if any).
     * @see #connect
     */
    protected boolean canConnect() {
        // A slave can connect only after its master, because it reads the conversation, structure
        // name and dictionary from the master.
        return super.canConnect() && getConversation() != null && !getConversation().isClosed()
                && !TString.isEmpty(getDataStructureName()) && getDataNode() != null && 
                ((getMasterDataSource() == null) || getMasterDataSource().isConnected());
    }
    
    /**
     * Called when data source connects.
     * Registers itself as a listener of the conversation and of the selection.
     */
    protected void onConnect() {
        if (conversation != null) {
            conversation.addConversationChangeListener(this);
        }
        if (selection != null) {
            selection.addSelectionChangeListener(this);
        }
        notifyDataSourceStateChanged();
        super.onConnect();
    }
    
    /**
     * Called when data source disconnects. Removes itself from the listener list of the conversation and of the selection.
     */
    protected void onDisconnect() {
        if (conversation != null) {
            conversation.removeConversationChangeListener(this);
        }
        if (selection != null) {
            selection.removeSelectionChangeListener(this);
        }
        notifyDataSourceStateChanged();
        super.onDisconnect();
    }
    
    /**
     * Builds the update message containing any modification done in data source data.
     * @param ignoreSeriousWarnings if true will not check if the given occurrence has a "serious warning" flag activated.
     * See {@link #commitChanges(boolean) HRDataSource.commitChanges}.
     * @return the update message; or null if there is nothing to commit or the message could not be built.
     */
    public HRMsgUpdateDossier commitBuffer(boolean ignoreSeriousWarnings) {
        if (!isConnected()) {
            return null;
        }
        
        // Flush any pending changes
        if (!flush()) {
            return null;
        }
        
        HRMsgUpdateDossier request = null;
        
        // Enumerate the dossiers
        try {
            Vector<HRMsgUpdateDossier.Dossier> dossiers = null;
            HRMsgUpdateDossier.Dossier dossier;
            
            TDBNavCursor navDossier = node00.getNavCursor();
            try {
                // Populating mode is set while walking the cursors, so moving the cursor does not
                // start on-demand requests through populate.
                getCursors().setCurrentlyPopulating(true);
                // Outside mass update only loaded dossiers are visited. In mass update every
                // dossier of the cursor is walked, including those not yet populated.
                if (((!isMassUpdateModeEnabled()) && navDossier.firstLoaded())
                        || ((isMassUpdateModeEnabled()) && navDossier.first())) {
                    do {
                        dossier = commitDossier(node00, navDossier);
                        if (dossier != null) {
                            if (dossiers == null) {
                                dossiers = new Vector<>();
                            }
                            dossiers.addElement(dossier);
                        }
                    } while (((!isMassUpdateModeEnabled()) && navDossier.nextLoaded())
                            || ((isMassUpdateModeEnabled()) && navDossier.next()));
                }
            } finally {
                getCursors().setCurrentlyPopulating(false);
            }
            
            if (dossiers != null) {
                request = new HRMsgUpdateDossier();
                request.setDataStructureName(getDataStructureName());
                request.setIgnoreSeriousWarnings(ignoreSeriousWarnings);
                request.setDossiers(dossiers);
                // Primary key type INTEGER matches the IntegerPrimaryKey built from the nudoss in
                // commitDossier.
                request.setPrimaryKeyType(PrimaryKey.INTEGER);
                request.setUpdateMode(updateMode);
            }
        } catch (TException e) {
            // On a cursor failure the mass update flag is cleared, BATCH_MASS_UPDATE falls back to
            // NORMAL, and null is returned as if there were nothing to commit.
            massUpdateModeEnabled = false;
            // Once applied the big update, the mode should be once again 'normal'
            if (UpdateMode.BATCH_MASS_UPDATE.equals(updateMode)) {
                updateMode = UpdateMode.NORMAL;
            }
            request = null;
        }
        
        return request;
    }
    
    /**
     * Builds the update message for the given dossiers only.
     * @param ignoreSeriousWarnings if true will not check if the given occurrence has a "serious warning" flag activated.
     * See {@link #commitChanges(boolean) HRDataSource.commitChanges}.
     * @param dossiersNudossToBeCommitted nudoss of the dossiers to commit
     * @return the update message; or null if there is nothing to commit or the message could not be built.
     */
    private HRMsgUpdateDossier commitDossiersBuffer(boolean ignoreSeriousWarnings, int[] dossiersNudossToBeCommitted) {
        if (!isConnected()) {
            return null;
        }
        
        // Flush any pending changes
        if (!flush()) {
            return null;
        }
        
        HRMsgUpdateDossier request = null;
        
        // Enumerate the dossiers
        try {
            Vector<HRMsgUpdateDossier.Dossier> dossiers = null;
            HRMsgUpdateDossier.Dossier dossier;
            
            TDBNavCursor navDossier = node00.getNavCursor();
            try {
                getCursors().setCurrentlyPopulating(true);
                if (((!isMassUpdateModeEnabled()) && navDossier.firstLoaded())
                        || ((isMassUpdateModeEnabled()) && navDossier.first())) {
                    do {
                        /*
                         * Check if this dossier is to be committed (for mass update)
                         * A mass update will commit the dossiers by packets in order to limit the number
                         * of dossiers per commit.
                         * */
                        boolean found = false;
                        // Each dossier is checked against the packet by a linear scan of the
                        // nudoss array. Dossiers outside the packet are walked but not committed.
                        int searchedNud = navDossier.getUserData();
                        for (int i=0; i<dossiersNudossToBeCommitted.length; i++) {
                            if (dossiersNudossToBeCommitted[i] == searchedNud) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            dossier = commitDossier(node00, navDossier);
                            if (dossier != null) {
                                if (dossiers == null) {
                                    dossiers = new Vector<>();
                                }
                                dossiers.addElement(dossier);
                            }
                        }
                    } while (((!isMassUpdateModeEnabled()) && navDossier.nextLoaded())
                            || ((isMassUpdateModeEnabled()) && navDossier.next()));
                }
            } finally {
                getCursors().setCurrentlyPopulating(false);
            }
            if (dossiers != null) {
                request = new HRMsgUpdateDossier();
                request.setDataStructureName(getDataStructureName());
                request.setIgnoreSeriousWarnings(ignoreSeriousWarnings);
                request.setDossiers(dossiers);
                request.setPrimaryKeyType(PrimaryKey.INTEGER);
                request.setUpdateMode(updateMode);
            }
        } catch (TException e) {
            massUpdateModeEnabled = false;
            // Once applied the big update, the mode should be once again 'normal'
            if (UpdateMode.BATCH_MASS_UPDATE.equals(updateMode)) {
                updateMode = UpdateMode.NORMAL;
            }
            request = null;
        }
        
        return request;
    }
    
    /**
     * Commits any modification done in data source data.
     * The returned errors can be of 2 levels :<ul>
     * <li><i>WARNING</i>: for a non-blocking error, the user can re-commit the data (with the parameter <i>ignoreSeriousWarnings</i>) and then the data will be saved.</li>
     * <li><i>ERROR</i>: blocking error.</li></ul>
     * <p>The calling code might be:</p>
     * <pre><code>
     * HRDataSource dataSource = ...
     * while (true) {
     *     Errors errors = dataSource.commitChanges(false); // do not ignore serious warnings
     *     if (errors.hasError(false)) {
     *         condition error (e.g. display a error report)
     *         break;
     *     } else if (errors.hasSeriousWarning(false)) {
     *        let's say there are serious warnings: ask the user, then commit again or break
     *   } else {
     *        // no errors in any case: data committed
     *        break;
     *   }
     * }
     * </code></pre>
     * @param ignoreSeriousWarnings indicates if the possible 'serious warning' errors thrown by a commit must be ignored (see {@link HRResultUserError.Error#isSeriousWarning Error.isSeriousWarning()} method).
     * @return the Errors description containing the description of the errors; or null if nothing has been sent to the server.
     */
    public Errors commitChanges(boolean ignoreSeriousWarnings) {
        return commitChangesWithResult(ignoreSeriousWarnings).errors;
    }
    
    public CommitResult commitChangesWithResult(boolean ignoreSeriousWarnings) {
        CommitResult commitResult = new CommitResult();
        
        // Flush any pending changes
        if (!flush()) {
        }
        
        // Send request
        Errors errors = null;
        
        if (isConnected()) {
            // keep track of the user data of the data nodes in order to restore
            // the positions after the commit
            UserDataStorage userDataStorage = new UserDataStorage();
            addDataNodeListener(userDataStorage);
            storeIndexes(userDataStorage);  
            boolean oldShowMasked = getCursors().isShowMasked();
            // allow to processUpdates on masked records which can occur
            // after validating an error on a newly created dossier
            // causing it to be marked invalid
            getCursors().setShowMaskedWithoutSync(true);
            try {

                HRMsgUpdateDossier buffer = commitBuffer(ignoreSeriousWarnings);
                Vector<Dossier> dossiers = new Vector<>();

                if (buffer != null) {
                    commitResult.updateDone = true;
                    commitResult.sentDossiers = buffer.getDossiers()
                            .toArray(new HRMsgUpdateDossier.Dossier[0]);
                    buffer.setProcessName(getProcessName());
                    buffer.setAttributes(getAttributes());

                    HRResultUpdateDossier result = (HRResultUpdateDossier) getConversation()
                            .send(buffer, role);

                    if (result != null) {
                        // synchronizeData fills the dossiers vector and returns the server errors,
                        // with the parameter-section flag set.
                        errors = synchronizeData(buffer, result, dossiers, ignoreSeriousWarnings);

                        // If there is no error, the update is done: check the blobs
                        // and reset their history
                        if (errors != null && !errors.hasError(ignoreSeriousWarnings)
                                && updateMode.isUpdateResponseAvailable()) {
                            getBlobUpdateManager().checkConsistency();
                            getBlobUpdateManager().resetHistory();
                        }

                        commitResult.dossierUpdates = result.getDossierUpdates();
                    }
                }
                
                commitResult.errors = errors;
                commitResult.setDossiers(dossiers);
                
                // The mass update stays pending only while real errors remain, so a corrected
                // commit can be sent again over the same dossiers.
                if (commitResult.errors == null) {
                    massUpdateModeEnabled = false;
                } else if (commitResult.errors.getErrors(ignoreSeriousWarnings).size() == 0) {
                    massUpdateModeEnabled = false;
                }
            } catch (java.lang.RuntimeException e) {
                datasourceLogger.info("9999", new Object[] {e});
                throw e;
            } finally {
                // The finally block runs on success and on failure. It restores visibility,
                // refreshes, puts the cursors back on their saved positions and unregisters the
                // storage listener, in that order.
                getCursors().setShowMaskedWithoutSync(oldShowMasked);
                refresh();
                restoreIndexes(userDataStorage);
                removeDataNodeListener(userDataStorage);
            }
            
            // In simulation mode, errors flagged as simulation errors are dropped. Only errors
            // that would block a real update are returned.
            if (updateMode.equals(UpdateMode.SIMULATION) && commitResult.errors != null) {
                Vector<HRResultUserError.Error> realErrors = new Vector<>();
                for (int i = 0; i < commitResult.errors.getCount(); i++) {
                    HRResultUserError.Error error = commitResult.errors.getError(i);
                    if (!error.isSimulationError()) {
                        realErrors.addElement(error);
                    }
                }
                commitResult.errors = new Errors(realErrors);
            }
            
        }
        
        return commitResult;
    }
    
    public CommitResult commitDossiersChangesWithResult(boolean ignoreSeriousWarnings, int[] dossiersNudossToCommit) {
        CommitResult commitResult = new CommitResult();
        
        // Flush any pending changes
        if (!flush()) {
        }
        
        // A null nudoss array sends nothing and returns an empty result with updateDone false.
        if (dossiersNudossToCommit == null) {
            datasourceLogger.info("1098", new Object[0]);
            return commitResult;
        }
        // Send request
        Errors errors = null;
        
        if (isConnected()) {
            // keep track of the user data of the data nodes in order to restore
            // the positions after the commit
            UserDataStorage userDataStorage = new UserDataStorage();
            addDataNodeListener(userDataStorage);
            storeIndexes(userDataStorage);  
            boolean oldShowMasked = getCursors().isShowMasked();
            // allow to processUpdates on masked records which can occur
            // after validating an error on a newly created dossier
            // causing it to be marked invalid
            getCursors().setShowMaskedWithoutSync(true);
            /*
             * Process the update using packets (100 nudoss by packet).
             * */
            try {
                // Dossiers are committed in packets of 100 nudoss. Example: 250 nudoss gives
                // packets of 100, 100 and 50.
                int packet_size = 100;
                int nudossesToCommit[] = null;
                int nNudossDone = 0;
                int nPacketToDo = 0;
                while (nNudossDone<dossiersNudossToCommit.length) {
                    if ((nNudossDone + packet_size)>dossiersNudossToCommit.length) {
                        nPacketToDo = dossiersNudossToCommit.length - nNudossDone;
                    } else {
                        nPacketToDo = packet_size;
                    }
                    nudossesToCommit = new int[nPacketToDo];
                    for (int i = 0; i<nPacketToDo; i++) {
                        nudossesToCommit[i] = dossiersNudossToCommit[i+nNudossDone];
                    }
                    nNudossDone += nPacketToDo;
                    HRMsgUpdateDossier buffer = commitDossiersBuffer(ignoreSeriousWarnings, nudossesToCommit);
                    Vector<Dossier> dossiers = new Vector<>();
                    CommitResult commitResultPacket = new CommitResult();
                    if (buffer != null) {
                        commitResultPacket.updateDone = true;
                        commitResultPacket.sentDossiers = buffer.getDossiers()
                                .toArray(new HRMsgUpdateDossier.Dossier[0]);
                        buffer.setProcessName(getProcessName());
                        buffer.setAttributes(getAttributes());

                        HRResultUpdateDossier result = (HRResultUpdateDossier) getConversation()
                                .send(buffer, role);

                        if (result != null) {
                            // errors is declared outside the loop, so a packet whose request is
                            // null re-adds the previous packet's errors to the result.
                            errors = synchronizeData(buffer, result, dossiers, ignoreSeriousWarnings);

                            commitResultPacket.dossierUpdates = result.getDossierUpdates();
                        }
                    }
                    commitResultPacket.errors = errors;
                    commitResultPacket.setDossiers(dossiers);
                    
                    if (commitResult.sentDossiers == null) {
                        commitResult.sentDossiers = commitResultPacket.sentDossiers;
                    } else if (commitResultPacket.sentDossiers != null) {
                        commitResult.sentDossiers = (HRMsgUpdateDossier.Dossier[]) ArrayUtils.addAll(commitResult.sentDossiers, commitResultPacket.sentDossiers);
                    }
                    if (commitResult.dossierUpdates == null) {
                        commitResult.dossierUpdates = commitResultPacket.dossierUpdates;
                    } else if (commitResultPacket.dossierUpdates != null) {
                        commitResult.dossierUpdates = (HRResultUpdateDossier.DossierUpdate[]) ArrayUtils.addAll(commitResult.dossierUpdates, commitResultPacket.dossierUpdates);
                    }
                    if (commitResult.errors == null) {
                        commitResult.errors = commitResultPacket.errors;
                    } else if (commitResultPacket.errors != null) {
                        // Errors of every packet are appended to one Errors object. Later packets
                        // keep adding to the first packet's object.
                        commitResult.errors.addErrors(commitResultPacket.errors);
                    }
                    
                    if (commitResult.dossiers == null) {
                        commitResult.dossiers = commitResultPacket.dossiers;
                    } else if (commitResultPacket.dossiers != null) {
                        commitResult.dossiers = (Dossier[]) ArrayUtils.addAll(commitResult.dossiers, commitResultPacket.dossiers);
                    }
                    commitResult.updateDone = commitResultPacket.updateDone;
                    // Packets stop at the first one that sent nothing (buffer null), including a
                    // packet with no changed dossiers.
                    if (!commitResult.updateDone) break; // No need to send remaining packet if the actual packet failed (commitResult.updateDone = false)
                }

                if (commitResult.errors != null) {
                    // Blobs are checked only if some dossier updates came back and no packet
                    // reported a blocking error.
                    if (commitResult.dossierUpdates.length > 0 && !commitResult.errors.hasError(ignoreSeriousWarnings) && updateMode.isUpdateResponseAvailable()) {
                        getBlobUpdateManager().checkConsistency();
                        getBlobUpdateManager().resetHistory();
                    }
                }
            } catch (java.lang.RuntimeException e) {
                datasourceLogger.info("9999", new Object[] {e});
                throw e;
            } finally {
                getCursors().setShowMaskedWithoutSync(oldShowMasked);
                refresh();
                restoreIndexes(userDataStorage);
                removeDataNodeListener(userDataStorage);
            }
            // if it is a simulation, the simulation errors are filtered out
            if (UpdateMode.SIMULATION.equals(updateMode)) {
                Vector<HRResultUserError.Error> realErrors = new Vector<>();
                if (commitResult.errors != null) {
                    for (int i = 0; i < commitResult.errors.getCount(); i++) {
                        HRResultUserError.Error error = commitResult.errors.getError(i);
                        if (!error.isSimulationError()) {
                            realErrors.addElement(error);
                        }
                    }
                }
                commitResult.errors = new Errors(realErrors);
            }
        }
        return commitResult;
    }
    
    /**
     * Builds the update of the dossier selected by the {@link TDBNavCursor TDBNavCursor} which is in parameter.
     * @param node00 the node of the data tree which corresponds to the data section 00.
     * @param navDossier the cursor which will be used to retrieve data.
     * @return the dossier update; or null if there is nothing to commit for the dossier.
     */
    private HRMsgUpdateDossier.Dossier commitDossier(HRDataNode node00, TDBNavCursor navDossier)
            throws TException {
        HRMsgUpdateDossier.Section section00;
        HRMsgUpdateDossier.Section section;
        
        Vector<HRMsgUpdateDossier.Section> sections = null;
        
        section00 = commitSection(node00, navDossier);
        
        if (section00 != null) {
            if (sections == null) {
                sections = new Vector<>();
            }
            sections.addElement(section00);
        }
        
        // Children are skipped when the 00 row is a deletion, because deleting the dossier removes
        // all of its sections.
        if ((section00 == null) || (section00.getRow(0).getAction() != HRMsgUpdateDossier.ROW_DELETE))
        {
            int childCount = node00.getChildCount();
            HRDataNode curChild;
            for (int i = 0; i < childCount; i++) {
                curChild = ((HRDataNode) node00.getChild(i));
                section = commitSection(curChild, curChild.getNavCursor());
                if (section != null) {
                    // A child on data section 00 (for example one tied to a procedure) is not sent
                    // on its own when the dossier is being created. Its values fill only the blank
                    // values of the 00 creation row, so the server gets one 00 row.
                    if (curChild.getDataSectionName().equals("00") && section00 != null && section00.getRow(0).getAction() == HRMsgUpdateDossier.ROW_INSERT)
                    {
                        // special case: the data of an internal 00 child must
                        // be merged with those of the 00 data section
                        HRMsgUpdateDossier.Row row00 = section00.getRow(0);
                        HRMsgUpdateDossier.Row row00Procedure = section.getRow(0);
                        for (int r = 0; r < row00.getValueCount(); r++) {
                            Object value00 = row00.getValue(r);
                            // A value from the 00 node wins. A child value is used only where the
                            // 00 value is null or its text is empty.
                            if (value00 == null || value00.toString().equals("")) {
                                row00.setValue(r, row00Procedure.getValue(r));
                            }
                        }
                    } else {
                        if (sections == null) {
                            sections = new Vector<>();
                        }
                        sections.addElement(section);
                    }
                }
            }
        }
        if (sections != null) {
            try {
                // The 00 cursor's user data is the nudoss, which becomes the dossier's integer
                // primary key in the message.
                int nudoss = navDossier.getUserData();
                return new HRMsgUpdateDossier.Dossier(new IntegerPrimaryKey(nudoss), new ArrayList<>(sections));
            } catch (TException e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Builds the update of the occurrence which corresponds to the data in the {@link TDBNavCursor TDBNavCursor} given in parameter.
     * @param node the node of the data tree which corresponds to the data section.
     * @return the {@link HRMsgUpdateDossier.Row Row} object containing the occurrence data; or null if the occurrence is unchanged.
     */
    private HRMsgUpdateDossier.Row commitRow(HRDataNode node, TDBNavCursor navCursor)
            throws TException {
        // Row actions sent to the server: ROW_INSERT for a record not in the initial load,
        // ROW_DELETE for a masked (deleted) record, ROW_MODIFY for a modified initial record. The
        // checks run in that order, so a new record that was then masked is still sent as a
        // creation.
        if (!navCursor.isInitial(true)) {
            // New record => creation action
            int nulign = -1;
            if (node.isMultiple()) {
                nulign = navCursor.getUserData();
            }
            
            if (datasourceLogger.isInfoEnabled()) {
                datasourceLogger.info("1052", new Object[] {node.getName(), TString.toString(nulign)});
            }
            
            HRMsgUpdateDossier.Row row = new HRMsgUpdateDossier.Row(HRMsgUpdateDossier.ROW_INSERT, nulign,
                    navCursor.getValuesAsObjects());
            
            // Blobs of a single-occurrence node are keyed with nulign 0, not -1. The row itself
            // keeps -1.
            int alteredNulign = nulign;
            if (!node.isMultiple() && alteredNulign == -1) {
                alteredNulign = 0;
            }

            if (!node.getBlobDescriptors().isEmpty()) {
                getBlobUpdateManager().processBlobUpdates(node.getCurrentNudoss(), getDataStructureName(), 
                    node.getDataSectionName(), alteredNulign, row);
            }
            return row;
        } else if (navCursor.isMasked()) {
            // Masked record => deletion action
            // we need to recover the previously not masked value
            int nulign = -1;
            if (node.isMultiple()) {
                nulign = navCursor.getUserData();
            }
            if (datasourceLogger.isInfoEnabled()) {
                datasourceLogger.info("1053", new Object[] {node.getName(), TString.toString(nulign)});
            }
            
            // search the last previous value
            Object[][] histValues = navCursor.getHistoryValues();
            Object[] values;
            if (histValues == null || histValues.length == 0) {
                values = navCursor.getValuesAsObjects();
            } else {
                values = histValues[histValues.length - 1];
            }
            
            HRMsgUpdateDossier.Row row = new HRMsgUpdateDossier.Row(HRMsgUpdateDossier.ROW_DELETE, nulign, values);

            
            if (!node.getBlobDescriptors().isEmpty()) {
                getBlobUpdateManager().processBlobUpdates(node.getCurrentNudoss(), getDataStructureName(), 
                    node.getDataSectionName(), nulign, row);
            }

            return row;
        } else {
            
            // Initial record => modification action if it or its blobs are modified
            int nulign = -1;
            if (node.isMultiple()) {
                nulign = navCursor.getUserData();
            }
            
            int alteredNulign = nulign;
            // Unlike the creation branch, nulign is forced to 0 here for any single-occurrence
            // node, whatever the user data.
            if (!node.isMultiple()) alteredNulign = 0;
            
            boolean hasBlobUpdates = false;
            if (!node.getBlobDescriptors().isEmpty()) {
                hasBlobUpdates = getBlobUpdateManager().hasBlobUpdates(node.getCurrentNudoss(), getDataStructureName(), 
                              node.getDataSectionName(), alteredNulign);
            }
            
            // A row with unchanged values is still sent as a modification when one of its blobs
            // changed, so the blob update reaches the server.
            if ((navCursor.isModified() || hasBlobUpdates)) {
                
                if (datasourceLogger.isInfoEnabled()) {
                    datasourceLogger.info("1054", new Object[] {node.getName(), TString.toString(nulign)});
                }
                
                HRMsgUpdateDossier.Row row = new HRMsgUpdateDossier.Row(HRMsgUpdateDossier.ROW_MODIFY, nulign,
                        navCursor.getValuesAsObjects());
                

                if (!node.getBlobDescriptors().isEmpty()) {
                    getBlobUpdateManager().processBlobUpdates(node.getCurrentNudoss(), getDataStructureName(), 
                        node.getDataSectionName(), alteredNulign, row);
                }
                
                return row;
            }
        }
        return null;
    }
    
    /**
     * Builds the update of the occurrences of a data section.
     * @param node the node of the data tree which corresponds to the data section.
     * @param navCursor the cursor which will be used to retrieve data.
     * @return the section update; or null if there is nothing to commit for the section.
     */
    private HRMsgUpdateDossier.Section commitSection(HRDataNode node, TDBNavCursor navCursor)
            throws TException {
        HRMsgUpdateDossier.Row row;
        Vector<HRMsgUpdateDossier.Row> rows = null;
        int i;
        // Only node 00 has no parent. For it, the cursor already sits on the dossier and only that
        // one row is committed.
        boolean is00 = (node.getParent() == null);
        
        // 'Empty' occurrences check => delete them if needed before commit
        if (!is00) {
            if (navCursor.firstLoaded()) {
                do {
                    String[] values = navCursor.getValuesAsStrings();
                    boolean isNull = true;
                    // The check stops at the first column that isn't an item column, so only the
                    // leading item columns count.
                    for (i = 0; i < node.getColumnCount()
                            && node.getColumn(i) instanceof HRDataNode.ItemColumn; i++) {
                        if (!"".equals(values[i])) {
                            isNull = false;
                            break;
                        }
                    }
                    // delete any new occurrences which are full of null
                    if (isNull && !navCursor.isInitial()) {
                        int userData = navCursor.getUserData();
                        // After a delete the cursor is on the next record, so it is not advanced
                        // in that case. Otherwise the loop would skip a row.
                        if (navCursor.delete()) {
                            node.notifyRecordDeletion(userData);
                        }
                    } else {
                        navCursor.nextLoaded();
                    }
                } while (navCursor.isValidRecord());
            }
        }
        
        if (is00 || navCursor.firstLoaded()) {
            do {
                row = commitRow(node, navCursor);
                if (row != null) {
                    if (rows == null) {
                        rows = new Vector<>();
                    }
                    rows.addElement(row);
                }
            } while (!is00 && navCursor.nextLoaded());
        }
        
        if (rows != null) {
            HRMsgUpdateDossier.Row[] array = new HRMsgUpdateDossier.Row[rows.size()];
            for (i = 0; i < array.length; i++) {
                array[i] = rows.elementAt(i);
            }
            
            
            long timestamp;
            
            // The timestamp sent lets the server detect concurrent changes. Node 00 uses the
            // dossier's own timestamp; children use the timestamp of the request that loaded them.
            if (is00) {
                // the 00 section uses the timestamp of the dossier
                timestamp = navCursor.getTimestamp();
            } else {
                // the other sections use the global timestamp of the initial request
                timestamp = navCursor.getGlobalTimestamp();
            }
            return new HRMsgUpdateDossier.Section(node.getDataSectionName(), timestamp, array);
        } else {
            return null;
        }
    }
    
    /** <span class="bsLabelShortDescription">Creates a new data section of the population described by the node</span>.*/
    private HRMsgGetDossierData.DataSection createDataSection(HRDataNode node) {
		return createDataSection(node, 0, node.getPacketSize(), 0);
	}

    /** <span class="bsLabelShortDescription">Creates a new data section from a node and optional parameters</span>.*/
    private HRMsgGetDossierData.DataSection createDataSection(HRDataNode node, int first, int size, int totalOccs) {
		HRMsgGetDossierData.DataSection dataSection = null;
		
		if (getAccessMode().equals(AccessMode.ONE_SHOT)) {
			if (first == 0) {
				// The first packet is requested as LAST for reverse-ordered nodes and FIRST
				// otherwise. Later packets use NEXT with an explicit offset.
				dataSection = new HRMsgGetDossierData.DataSection(node.getDataSectionName(), first, size,
                        (node.isReverseOrder()) ? HRMsgGetDossierData.DataSection.Type.LAST : HRMsgGetDossierData.DataSection.Type.FIRST);
			} else {
				int begin;
				boolean isReverse = node.isReverseOrder();
				begin = first;

				if (!isReverse) {
					begin = first;
				} else {
					// Reverse order counts from the end: begin = totalOccs - first - size.
					// Example: total 250, first 198, size 99 gives -47. The clamp below then asks
					// for 52 rows from 0.
					begin = totalOccs - first - size;
				}
				if (begin < 0) {
					// A negative begin shortens the window by the same amount, so the rows already
					// received are not asked for again.
					size = size + begin;
					begin = 0;
				}
				dataSection = new HRMsgGetDossierData.DataSection(node.getDataSectionName(), begin, size,
                        HRMsgGetDossierData.DataSection.Type.NEXT);
			}
		} else {
			// Use a packet
			if (first == 0) {
				dataSection = new HRMsgGetDossierData.DataSection(node.getDataSectionName(), first, size,
						(node.isReverseOrder()) ? HRMsgGetDossierData.DataSection.Type.LAST : HRMsgGetDossierData.DataSection.Type.FIRST);
			} else {
				// forward navigation
				boolean isNext = (node.getNavCursor().getDirection() == IPopulateData.DIRECTION_NEXT);
				boolean isReverse = node.isReverseOrder();
				
				int begin = first;
				
				if (isNext && !isReverse) {
					begin = first;
				} else if (isNext && isReverse) {
					// Forward navigation on a reverse-ordered node mirrors the offset against the
					// initial count of the cursor.
					begin = node.getNavCursor().getInitialCount() - first - size;
				} else if (!isNext && !isReverse) {
					// Backward navigation fetches the packet that ends at first. Example: first
					// 30, size 10 gives begin 21, so rows 21 to 30 are requested.
					begin = (first - size) + 1;
				} else if (!isNext && isReverse) {
					// Backward navigation on a reverse-ordered node mirrors first into the initial
					// order. Size is kept, and only a negative begin is clamped to 0.
					begin = node.getNavCursor().getInitialCount() - first - 1;
				}
				
				// Unlike one-shot mode, clamping here keeps the full size, so the packet may
				// overlap rows already loaded.
				if (begin < 0) {
					begin = 0;
				}
				dataSection = new HRMsgGetDossierData.DataSection(node.getDataSectionName(), begin, size,
						HRMsgGetDossierData.DataSection.Type.NEXT);
			}
		}
		
		if (node.getSQLFilter() != null) {
			dataSection.setSQLFilter(node.getSQLFilter());
		}
        if (node.getProcedureGroup() != null) {
            dataSection.setProcedureGroup(node.getProcedureGroup());
        }
        if (node.getProcedureCode() != null) {
            dataSection.setProcedureCode(node.getProcedureCode());
        }

        // Check if there are external links attached to the node
        if (node.getExternalColumnCount() > 0) {
            for (int i = 0; i < node.getColumnCount(); i++) {
                if (node.getColumn(i) instanceof HRDataNode.ExternalColumn) {
                    HRDataNode.ExternalColumn externalColumn = (HRDataNode.ExternalColumn) node
                            .getColumn(i);
                    HRMsgGetDossierData.External external = new HRMsgGetDossierData.External();
                    external.setSourceItemName(externalColumn.sourceItemName);
                    external.setTargetDataSectionName(externalColumn.targetDataSectionName);
                    external.setTargetDataStructureName(externalColumn.targetDataStructureName);
                    external.setTargetItemName(externalColumn.targetItemName);
                    external.setLinkName(externalColumn.linkName);
                    dataSection.addExternal(external);
                }
            }
        }
        
        // Check if the node contains some blob
        Vector<BlobDescriptor> descriptors = node.getBlobDescriptors();
        if (!descriptors.isEmpty()) {
            for (int i = 0; i < descriptors.size(); i++) {
                BlobDescriptor curDescriptor = descriptors.get(i);
                dataSection.addBlob(new HRMsgGetDossierData.Blob(curDescriptor.getItemName()));
            }
        }

		return dataSection;
	}

    /** <span class="bsLabelShortDescription">Builds an array of data section from the vector containing the nodes to create</span>.*/
    private HRMsgGetDossierData.DataSection[] createDataSections(Vector<HRDataNode> queryDataNodes) {
        HRDataNode node;
        int i;
        HRMsgGetDossierData.DataSection[] dataSections = null;
        int nodeCount;
        if (queryDataNodes != null) {
            dataSections = new HRMsgGetDossierData.DataSection[queryDataNodes.size()];
            for (i = 0; i < queryDataNodes.size(); ++i) {
                dataSections[i] = createDataSection(queryDataNodes.elementAt(i));
            }
        } else // no query nodes => get all the dossier
        {
            nodeCount = node00.getChildCount() + 1;
            dataSections = new HRMsgGetDossierData.DataSection[nodeCount];
            dataSections[0] = createDataSection(node00);
            for (i = 1; i < nodeCount; ++i) {
                node = (HRDataNode) node00.getChild(i - 1);
                dataSections[i] = createDataSection(node);
            }
        }
        
        return dataSections;
    }
    
    /**
     * Marks invalid the record of the error object if it exists in the current cursors.
     */
    private void doMarkInvalid(HRResultUserError.Error error) {
        if (!error.dataStructureName.equals(getDataStructureName())) {
            return;
        }
        // Only errors raised on the dossier itself are marked. Errors a dossier causes on another
        // dossier are ignored here.
        if (error.originatorNudoss != error.errorNudoss) {
            return;
        }
        
        // The 00 cursor moves to the dossier in error first, so the child searches below run among
        // that dossier's occurrences.
        int found = node00.getNavCursor().searchUserData(error.errorNudoss, true);
        if (found >= 0) {
            for (int n = 0; n < node00.getChildCount() + 1; n++) {
                HRDataNode node = (n == 0) ? node00 : (HRDataNode) node00.getChild(n - 1);
                if (node.getDataSectionName().equals(error.dataSectionName)) {
                    if (node.isMultiple()) {
                        // For multi-occurrence nodes the cursor must reach the occurrence in error
                        // before setInvalid. A single-occurrence node is already on its only row.
                        if (node.getNavCursor().searchUserData(error.errorNulign, true) < 0) {
                            datasourceLogger.error("3048", new Object[] {TString.toString(error.errorNulign),
                                    TString.toString(error.errorNudoss), node.getName()});
                        } else {
                            try {
                                node.getNavCursor().setInvalid(true);
                            } catch (TException e) {
                                // Ignore this failure
                            }
                        }
                    } else {
                        try {
                            node.getNavCursor().setInvalid(true);
                        } catch (TException e) {
                            // Ignore this failure
                        }
                    }
                }
            }
        } else {
            datasourceLogger.error("3049", new Object[] {TString.toString(error.errorNudoss)});
        }
    }
    
    /**
     * Resets the cursors and adds the dossiers whose nudoss is in the given {@link HRPopulation HRPopulation}.
     * If the {@link HRPopulation HRPopulation} is null, no dossier is added.<p>
     * In 'one shot' access mode, the data of the dossiers is requested to the server immediately.
     * @see com.quatetro.openhr.msg.HRMsgGetDossierData
     */
    protected void doResetData(HRPopulation<IntegerPrimaryKey> population) {
        int dossierCount = 0;
        
        try {
            // The cursors are cleared even when the population is null, so a null or empty
            // population leaves the data source empty.
            getCursors().resetData();
        } catch (com.quatetro.util.TException e) {
            datasourceLogger.error("9999", e, new Object[0]);
        }
        
        if (population != null) {
            dossierCount = population.getPrimaryKeyCount();
        }
        if (dossierCount > 0) {
            getCursors().setCurrentlyPopulating(true);
            
            if (getAccessMode().equals(AccessMode.ONE_SHOT)) {
                try {
                    for (int i = 0; i < dossierCount; ++i) {
                        // The dossiers are added empty, with their nudoss as user data. Their data
                        // is filled in afterwards or on demand through populate.
                        node00.getNavCursor().add(population.getPrimaryKey(i).getValue(), 0, 0,
                                null, true);
                    }
                } catch (com.quatetro.util.TException e) {
                    datasourceLogger.error("9999", e, new Object[0]);
                }
                
                // One request per query vector, so each request contains every data section at
                // most once. The first reply removes the missing dossiers from the cursor, before
                // they are walked.
                Vector<Vector<HRDataNode>> queryDataNodes = getQueryDataNodes();

                for (int j = 0; j < queryDataNodes.size(); j++) {
                    HRResultGetDossierData result = requestData(population,
                            (queryDataNodes.elementAt(j)));
                    if (result != null) {
                        int resultCount = result.getDossierCount();
                        for (int k = 0; k < resultCount; k++) {
                            HRResultGetDossierData.Dossier dossier = result.getDossier(k);
                            populateDossier(result, dossier, j == 0, queryDataNodes.elementAt(j));
                        }
                        getBlobUpdateManager().reloadBlobs();
                    }
                }
            } else {
                // add the dossiers to the cursor
                try {
                    for (int i = 0; i < dossierCount; ++i) {
                        node00.getNavCursor().add(population.getPrimaryKey(i).getValue(), 0, 0,
                                null, true);
                    }
                } catch (com.quatetro.util.TException e) {
                    datasourceLogger.error("9999", e, new Object[0]);
                }
            }

            getCursors().setCurrentlyPopulating(false);
        }
    }
    
    /**
     * Searches for the node of the tree which is associated to the given data section name.
     * @return the {@link TDataNode} object corresponding to given name, or null if it isn't found.
     */
    private static HRDataNode findNodeByDataSectionName(HRDataNode node, String dataSectionName) {
        if (node.getDataSectionName().equals(dataSectionName)) {
            return node;
        } else {
            HRDataNode found;
            
            int childCount = node.getChildCount();
            for (int i = 0; i < childCount; i++) {
                found = findNodeByDataSectionName((HRDataNode) node.getChild(i), dataSectionName);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }
    
    /**
     * Returns the {@link AccessMode access mode} linked to the data source.
     * @see AccessMode
     */
    public AccessMode getAccessMode() {
        return accessMode;
    }
    
    /**
     * Returns the attributes of the data source.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getAttributeValue(String attributeName) {
        return attributes.get(attributeName);
    }
    
    /**
     * Sets the attribute belonging to the data source.
     * Nothing is done if the name or the value is empty.
     * @param attributeName Name of the attribute to set (2 characters at most).
     * @param value Value of the attribute to set (8 characters at most).
     */
    public void setAttribute(String attributeName, String value) {
        if (TString.isEmpty(attributeName) || TString.isEmpty(value)) {
            return;
        }
        
        // Attributes are limited to names of at most 2 characters and values of at most 8
        // characters. An empty name or value is ignored without error.
        if (attributeName.length() > 2) {
            throw new IllegalArgumentException("Invalid attributeName length "+attributeName.length()+" while expected maximal length=2");
        }
        if (value.length() > 8) {
            throw new IllegalArgumentException("Invalid value length "+value.length()+" while expected length "+8);
        }
        
        attributes.put(attributeName, value);
    }

    /** Returns the value of the data source attribute "CO" (activity). */
    public String getActivity() {
        return attributes.get("CO");
    }
    
    /**
     * Searches for the first node of the tree which is associated to the given data section name.
     * @return the {@link HRDataNode HRDataNode} object corresponding to the given name; or null if name isn't found.
     * @see #getDataNodesByDataSectionName
     */
    public HRDataNode getDataNodeByDataSectionName(String dataSectionName) {
        if (getDataNode() != null) {
            return (dataSectionName != null) ? findNodeByDataSectionName((HRDataNode) getDataNode(),
                    dataSectionName) : null;
        } else {
            return null;
        }
    }
    
    /**
     * Searches for all nodes of the tree which are associated to the given data section name.
     * @return all the {@link HRDataNode HRDataNode} objects corresponding to the given name; or an empty Vector if name isn't found.
     * @see #getDataNodeByDataSectionName
     */
    public Vector<HRDataNode> getDataNodesByDataSectionName(String dataSectionName) {
        HRDataNode node;
        Vector<HRDataNode> nodes = new Vector<>();
        
        HRDataNode node00 = (HRDataNode) getDataNode();
        if (node00 != null && dataSectionName != null) {
            for (int n = 0; n < node00.getChildCount() + 1; n++) {
                node = (n == 0) ? node00 : (HRDataNode) node00.getChild(n - 1);
                if (node.getDataSectionName().equals(dataSectionName)) {
                    nodes.addElement(node);
                }
            }
        }
        
        return nodes;
    }
    
    /**
     * Returns the data structure associated to the data source if it has been set. Null otherwise.
     */
    public final IHRDataStructure getDataStructure() {
        if (getDictionary() != null && getDataStructureName() != null) {
            return getDictionary().getDataStructureByName(getDataStructureName());
        } else {
            return null;
        }
    }
    
    /** Returns the data structure name associated to the data source. */
    public String getDataStructureName() {
        // Slaves always use the master's structure name; their own field is ignored.
        if (getMasterDataSource() != null) {
            return ((HRDataSource) getMasterDataSource()).getDataStructureName();
        } else {
            return dataStructureName;
        }
    }
    
    /** Returns the number of deleted dossiers for which the commit of the deletion has not been done. */
    public int getDeletedDossierCount() {
        
        // Save current synchro state
        int[] indexes = new int[node00.getChildCount() + 1];
        // Positions are saved as indexes because walking the 00 cursor below moves every
        // synchronized child.
        indexes[0] = node00.getCurrentRecord();
        for (int i = 0; i < node00.getChildCount(); i++) {
            indexes[i + 1] = node00.getChild(i).getCurrentRecord();
        }
        
        boolean oldShowMasked = getCursors().isShowMasked();
        TDBNavCursor navDossier = null;
        int oldRecordAddr = 0;
        int count = 0;
        try {
            // Go to first dossier
            getCursors().setShowMasked(true);
            navDossier = node00.getNavCursor();
            oldRecordAddr = navDossier.getRecordAddr();
            if (navDossier.firstLoaded()) {
                do {
                    if (navDossier.isMasked()) {
                        count++;
                    }
                    
                    navDossier.nextLoaded();
                } while (navDossier.isValidRecord());
            }
        } catch (com.quatetro.util.TException e) {
            // A cursor failure is logged and reported as 0 deleted dossiers; the finally block
            // still restores the positions.
            datasourceLogger.error("3050", e, new Object[0]);
            return 0;
        } finally {
            // Reset showMasked
            getCursors().setShowMasked(oldShowMasked);
            
            // Reset cursor
            if (navDossier != null) {
                navDossier.setRecordAddr(oldRecordAddr);
            }
            
            // Reset datanodes
            node00.setCurrentRecord(indexes[0], true);
            for (int i = 0; i < node00.getChildCount(); i++) {
                node00.getChild(i).setCurrentRecord(indexes[i + 1], true);
            }
        }
        
        return count;
    }
    
    public int[] getDeletedInvalidNudoss() {
        // Invalid dossiers are removed only by one-shot loads, so the list is meaningless in any
        // other access mode.
        if (!getAccessMode().equals(AccessMode.ONE_SHOT)) {
            throw new IllegalStateException("Can't call this method for the data source's access mode is <"+getAccessMode().getName()+">");
        }
        int[] integers = new int[deletedInvalidNudoss.size()];
        int index = 0;
        Iterator<Integer> iter = deletedInvalidNudoss.iterator();
        while (iter.hasNext()) {
            Integer curInteger = iter.next();
            integers[index] = curInteger.intValue();
            index++;
        }
        return integers;
    }
    
    /** Returns the dictionary associated to the datasource.
     * It might be null if the data source is not connected to a conversation and has no master data source.
     * @return Return the dictionnary.
     */
    public IHRDictionary getDictionary() {
        if (getMasterDataSource() != null) {
            return ((HRDataSource) getMasterDataSource()).getDictionary();
        } else if (getConversation() != null) {
            return getConversation().getUser().getSession().getDictionary();
        } else {
            return null;
        }
    }
    
    /** Returns the number of dossiers.
     * If data source is not connected, returns 0.
     * @see #getNotMaskedDossiers()
     */
    public final int getDossierCount() {
        if (isConnected()) {
            return node00.getRecordCount();
        } else {
            return 0;
        }
    }
    
    /**
     * Returns an array with the nudoss associated to each loaded dossiers.
     * (See {@link TDBNavCursor TDBNavCursor.getAllUserData}).
     * @return the array containing all the nudoss; null if data source isn't connected; or an empty array if they can't be retrieved.
     * @see #getNotMaskedDossiers()
     */
    public int[] getDossiers() {
        try {
            if (!isConnected()) {
                return null;
            }
            
            HRDataNode node00 = (HRDataNode) getDataNode();
            return node00.getNavCursor().getAllUserData();
        } catch (Exception e) {
            return new int[0];
        }
    }
    
    /**
     * Returns an array with the nudoss associated to each loaded dossiers.
     * (See {@link TDBNavCursor TDBNavCursor.getAllNotMaskedUserData}).
     * @return the array containing all the nudoss (only the not masked nudoss); null if data source isn't connected; or an empty array if they can't be retrieved.
     * @see #getDossiers()
     */
    public int[] getNotMaskedDossiers() {
        try {
            if (!isConnected()) {
                return null;
            }
            
            HRDataNode node00 = (HRDataNode) getDataNode();
            return node00.getNavCursor().getAllNotMaskedUserData();
        } catch (Exception e) {
            return new int[0];
        }
    }
    
    /** Returns the value of the data source attribute "CA" (contextual action). */
    public String getContextualActionCode() {
        return attributes.get("CA");
    }

    public IHRConversation getConversation() {
        // Slaves always use the master's conversation; their own field is ignored.
        if (getMasterDataSource() != null) {
            return ((HRDataSource) getMasterDataSource()).getConversation();
        } else {
            return conversation;
        }
    }
    
    /**
     * Returns the {@link InformationRequestListener InformationRequestListener} listeners of the data source.
     */
    public Vector<InformationRequestListener> getInformationRequestListeners() {
        return informationRequestListeners;
    }

    /**
     * Returns the Vector containing the registered {@link HRDataSourceCommitListener HRDataSourceCommitListener} objects.
     * Don't change this vector (should be considered as a read only vector).
     */
    public Vector<HRDataSourceCommitListener> getCommitListeners() {
        return commitListeners;
    }

    /**
     * Returns the child node of the given data section containing the given user data.
     */
    public HRDataNode getNodeFromUserData(String dataSectionName, int userData) {
        for (int i = 0; i < node00.getChildCount(); i++) {
            HRDataNode node = (HRDataNode) node00.getChild(i);
            if (node.getDataSectionName().equals(dataSectionName)) {
                if (node.isMultiple()) {
                    if (node.getNavCursor().searchUserData(userData, false, false) < 0) {
                        continue;
                    }
                }
                return node;
            }
        }
        return null;
    }
    
    /**
     * Returns the names of the preloaded data sections.
     */
    public String getNodeNames() {
        return nodeNames;
    }
    
    /**
     * Returns the size of the packets to be used to retrieve the data (packets mode).
     * @see AccessMode
     */
    public int getPacketSize() {
        return packetSize;
    }
    
    /**
     * Returns the process name associated with the object.
     */
    public String getProcessName() {
        return processName;
    }
    
    /**
     * Returns a {@link Vector Vector} where are stored the set of Vector containing the data nodes to be
     * requested simultaneously in separated requests.
     */
    private Vector<Vector<HRDataNode>> getQueryDataNodes() {
        HRDataNode node;
                
        Map<String, Integer> indexTable = new HashMap<>();
        
        // The first vector is for data section 00
        Vector<HRDataNode> nodeVector;
        
        Vector<Vector<HRDataNode>> queryVector = new Vector<>();
        // The table maps a data section name to the index of the last query vector that holds a
        // node of that name.
        indexTable.put("00", 0);
        Vector<HRDataNode> nodeVector00 = new Vector<>();
        nodeVector00.addElement(node00);
        queryVector.addElement(nodeVector00);
        
        int nodeCount = node00.getChildCount() + 1;
        for (int i = 1; i < nodeCount; i++) {
            node = (HRDataNode) node00.getChild(i - 1);
            
            String infoName = node.getDataSectionName();
            Integer index = indexTable.get(infoName);
            
            int newIndex;
            if (index == null) {
                // The first node found for a data section joins vector 0, next to node 00, so
                // every section name appears at most once per request.
                indexTable.put(infoName, 0);
                newIndex = 0;
            } else {
                newIndex = (index.intValue()) + 1;
                if (newIndex >= queryVector.size()) {
                    nodeVector = new Vector<>();
                    queryVector.addElement(nodeVector);
                }
                // A second node on the same data section can't share a request with the first,
                // because the server answers one section per name. It goes to the next vector
                // instead. Example: children "ZA", "ZA", "ZB" give [[00, ZA, ZB], [ZA]].
                indexTable.put(infoName, newIndex);
            }
            queryVector.elementAt(newIndex).addElement(node);
        }
        
        return queryVector;
    }
    
    /**
     * Returns the data source selection.
     */
    public HRSelection getSelection() {
        return selection;
    }
    
    /** Returns the value of the data source attribute "ST" (dossier type). */
    public String getDossierType() {
        return attributes.get("ST");
    }

    /**
     * Initiates the cursor of the given data node.
     * The cursor of the 00 data section shows the masked records.
     * @param node the data node.
     * @param cursors the cursors of the data source.
     */
    protected void initCursor(TNavDataNode node, TDBNavCursors cursors, boolean refreshOnly) {
        super.initCursor(node, cursors, refreshOnly);
        
        if (isConnected() && cursors != null) {
            HRDataNode curNode = (HRDataNode) node;
            if (curNode.getDataSectionName().equals("00")) {
                // set the cursor 00 in the state showMasked
                // thus allowing to find the masked records
                curNode.getNavCursor().setShowMasked(true);
            }

        }
    }

    /**
     * Initiates the data source nodes using the {@link #nodeNames} names.
     * @param forceCreateFromName if true the nodes are created even if a root node already exists.
     */
    private void initNodes(boolean forceCreateFromName) {
        
        // Nodes are created from the names only when forced, or when names exist and there is no
        // root yet. Duplicate names are skipped.
        if (forceCreateFromName || (!TString.isEmpty(nodeNames) && getDataNode() == null)) {
            if (getDataStructureName() != null) {
                if (!TString.isEmpty(nodeNames)) {
                    // Names may be separated by ',', ';' or ':'. "00" must come first, otherwise
                    // later names fail and are logged.
                    StringTokenizer tokenizer = new StringTokenizer(nodeNames, ",;:");
                    String dataSectionName;
                    while (tokenizer.hasMoreElements()) {
                        dataSectionName = tokenizer.nextToken();
                        if ((getDataNodeByName(dataSectionName) == null)) {
                            try {
                                addDataSectionNode(dataSectionName, false);
                            } catch (IllegalStateException e) {
                                datasourceLogger.error("3051", e, new Object[] {dataSectionName});
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Indicates if the data of the node is already available locally for the given dossier.
     * For slave nodes the data is copied from the master node when possible.
     * @param node node to test.
     * @param recordAddr record address of the dossier.
     * @return true if node is filled.
     */
    private boolean isFilled(HRDataNode node, int recordAddr) throws TException {
        boolean ok = true;
        // A negative record address means the dossier is absent from the 00 table, so nothing can
        // be filled.
        if (recordAddr < 0) {
            return false;
        }
        // For a child node, data is missing when the table has no parent index for the dossier. A
        // slave table can then borrow the rows from its master.
        if (node != node00) {
            if (!node.getNavTable().existsParentIndex(recordAddr)) {
                if (node.getNavTable().isSlave()) {
                    String masterNodeFilter = ((HRDataNode) node.getMasterDataNode()).getSQLFilter();
                    if (masterNodeFilter == null)
                        masterNodeFilter = "";
                    String nodeFilter = node.getSQLFilter();
                    if (nodeFilter == null)
                        nodeFilter = "";
                    
                    boolean bBlobsOk = true;
                    Vector<BlobDescriptor> masterBlobDesc = ((HRDataNode) node.getMasterDataNode()).getBlobDescriptors();
                    Vector<BlobDescriptor> nodeBlobDesc = node.getBlobDescriptors();
                    for (int j=0; j<nodeBlobDesc.size(); j++) {
                        BlobDescriptor blobDesc = nodeBlobDesc.elementAt(j);
                        if (!masterBlobDesc.contains(blobDesc)) {
                            bBlobsOk = false;
                            break;
                        }
                    }
                    
                    // Rows are copied from the master only when neither node filters rows and
                    // every blob of this node is also loaded by the master. Otherwise the copied
                    // rows would not match this node's definition.
                    if (!bBlobsOk || !nodeFilter.equals("") || !masterNodeFilter.equals("")) {
                        ok = false;
                    }

                    if (node.isVirtual()) {
                        ok = false;
                    }
                                        
                    if (ok) {
                        // addFromMaster may still fail, in which case the node has to be requested
                        // from the server.
                        if (!node.getNavCursor().addFromMaster(recordAddr, node.isReverseOrder(), false)) {
                            ok = false;
                        }
                    } else {
                        if (!node.isVirtual()) {
                            // When rows can't be reused, addFromMaster is called with true to
                            // prepare the parent record without data. Virtual nodes are always
                            // requested in full.
                            node.getNavCursor().addFromMaster(recordAddr, node.isReverseOrder(), true);
                        }
                    }
                } else {
                    ok = false;
                }
            }
        } else {
            boolean bBlobsOk = true;
            if (node.getMasterDataNode() != null) {
                Vector<BlobDescriptor> masterBlobDesc = ((HRDataNode) node.getMasterDataNode()).getBlobDescriptors();
                Vector<BlobDescriptor> nodeBlobDesc = node.getBlobDescriptors();
                for (int j=0; j<nodeBlobDesc.size(); j++) {
                    BlobDescriptor blobDesc = nodeBlobDesc.elementAt(j);
                    if (!masterBlobDesc.contains(blobDesc)) {
                       bBlobsOk = false;
                       break;
                    }
                }
            }
            // Node 00 is filled when its record holds data and its blobs are covered by the
            // master's blob descriptors.
            ok = !node00.getNavCursor().isEmpty(recordAddr) && bBlobsOk;
        }
        return ok;
    }
    /**
     * Returns the mark invalid flag setting.
     */
    public boolean isMarkInvalid() {
        return markInvalid;
    }
    
    /** Indicates if a mass update is pending. */
    public boolean isMassUpdateModeEnabled() {
        return massUpdateModeEnabled;
    }

    /** Sets if a mass update is pending. */
    public void setMassUpdateModeEnabled(boolean massUpdateModeEnabled) {
        this.massUpdateModeEnabled = massUpdateModeEnabled;
    }

    /** Indicates if the data source is used for a mass update. */
    public boolean isMassUpdateDataSource() {
        return isMassUpdateDataSource;
    }

    /** Sets if the data source is used for a mass update. */
    public void setMassUpdateDataSource(boolean isMassUpdateDataSource) {
        this.isMassUpdateDataSource = isMassUpdateDataSource;
    }
    
    /**
     * Makes a mass update over the dossier's data section pointed out by the nodeName parameter with the given occurrences.
     * @param occurs values of the occurrences to insert
     * @param nodeName name of the node in which the occurrences are inserted
     * @return false if there is no dossier; true otherwise
     */
    public boolean massUpdate(Object occurs[][], String nodeName) {
        HRDataNode node00 = (HRDataNode) getDataNodeByName ("00");
        HRDataNode node = (HRDataNode) getDataNodeByName (nodeName);
        if (!node00.first()){
            return false;
        }
        
        try {
            this.getCursors().setCurrentlyPopulating(true);
            
            // For each dossier create the occurrences
            do {
                for (int i=0; i<occurs.length; i++) {
                    // Each occurrence is inserted at the start of the node, so the occurrences end
                    // up in reverse order.
                    node.first();
                    node.insert();
                    Object values[] = occurs[i];
                    if (node.edit()) {
                        for (int j = 0; j < values.length; j++) {
                            node.setValueAsObject(j, values[j]);
                        }
                    }
                    if (!node.post()) {
                        datasourceLogger.info("1055", new Object[] {nodeName});
                    }
                }
            } while (node00.move(1));
        } finally {
            this.getCursors().setCurrentlyPopulating(false);
        }
        // The flag makes the next commit walk all dossiers, not only the loaded ones, and stays
        // set until a commit without blocking errors.
        massUpdateModeEnabled = true;
        return true;
        
    }
    
    /**
     * Inserts the given occurrences in the data section of the dossiers at the given indexes
     * and enables the mass update mode.
     * 
     * @param occurs values of the occurrences to insert
     * @param nodeName name of the node in which the occurrences are inserted
     * @param indexArray indexes of the dossiers to update
     * @return false if there is no dossier; true otherwise
     */
    public boolean massUpdate(Object occurs[][], String nodeName, int[] indexArray) {
        HRDataNode node00 = (HRDataNode) getDataNodeByName ("00");
        HRDataNode node = (HRDataNode) getDataNodeByName (nodeName);
        if (!node00.first()){
            return false;
        }
        
        try {
            this.getCursors().setCurrentlyPopulating(true);
            
            // For each dossier create the occurrences
            for (int index=0; index<indexArray.length; index++) {
                // Indexes are positions in the 00 cursor, not nudoss.
                node00.setCurrentRecord(indexArray[index]);
                for (int i=0; i<occurs.length; i++) {
                    node.first();
                    node.insert();
                    Object values[] = occurs[i];
                    if (node.edit()) {
                        for (int j = 0; j < values.length; j++) {
                            node.setValueAsObject(j, values[j]);
                        }
                    }
                    if (!node.post()) {
                        datasourceLogger.info("1055", new Object[] {nodeName});
                    }
                }
            }
        } finally {
            this.getCursors().setCurrentlyPopulating(false);
        }
        massUpdateModeEnabled = true;
        return true;
        
    }    
   
    /**
     * Calls when an Information Request message to client occurs.
     */
    protected void notifyInformationRequestListeners(String dataStructure, Vector<String> dataSections) {
        // tell the listeners
        if (informationRequestListeners.size() > 0) {
            InformationRequestEvent event = new InformationRequestEvent(this, dataStructure,
                    dataSections);
            for (int i = 0; i < informationRequestListeners.size(); i++) {
                informationRequestListeners.elementAt(i).onInformationRequest(event);
            }
        }
    }

    /**
     * Notifies the listeners that a dossier has been created after a commit.
     */
    public void onCreateDossier(int _iNudoss) {
        // tell the listeners
        if (commitListeners.size() > 0) {
            HRDataSourceCommitEvent commitEvent = new HRDataSourceCommitEvent(this, _iNudoss, _iNudoss, 0, 0, (HRDataNode) getDataNode());

            for (int i = 0; i < commitListeners.size(); i++) {
                commitListeners.elementAt(i).onCreateDossier(commitEvent);
            }
        }
    }

    /**
     * Notifies the listeners that an occurrence has been created after a commit.
     */
    public void onCreateOccur(HRDataNode _node, int _iNudoss, int _iNewNulign) {
        // tell the listeners
        if (commitListeners.size() > 0) {
            HRDataSourceCommitEvent commitEvent = new HRDataSourceCommitEvent(this, _iNudoss, _iNudoss, _iNewNulign, _iNewNulign, _node);

            for (int i = 0; i < commitListeners.size(); i++) {
                commitListeners.elementAt(i).onCreateOccur(commitEvent);
            }
        }
    }

    /**
     * Notifies the listeners that a dossier NUDOSS has changed after a commit.
     */
    public void onChangeDossierNudoss(int _iNudoss, int _iNewNudoss) {
        // tell the listeners
        if (commitListeners.size() > 0) {
            HRDataSourceCommitEvent commitEvent = new HRDataSourceCommitEvent(this, _iNewNudoss, _iNudoss, 0, 0, (HRDataNode) getDataNode());

            for (int i = 0; i < commitListeners.size(); i++) {
                commitListeners.elementAt(i).onChangeDossierNudoss(commitEvent);
            }
        }
    }

    /**
     * Notifies the listeners that an occurrence NULIGN has changed after a commit.
     */
    public void onChangeOccurNulign(HRDataNode _node, int _iNudoss, int _iNulign, int _iNewNulign) {
        // tell the listeners
        if (commitListeners.size() > 0) {
            HRDataSourceCommitEvent commitEvent = new HRDataSourceCommitEvent(this, _iNudoss, _iNudoss, _iNewNulign, _iNulign, _node);

            for (int i = 0; i < commitListeners.size(); i++) {
                commitListeners.elementAt(i).onChangeOccurNulign(commitEvent);
            }
        }
    }

    /**
     * Notifies the listeners that a dossier has been deleted after a commit.
     */
    public void onDeleteDossier(int _iNudoss) {
        // tell the listeners
        if (commitListeners.size() > 0) {
            HRDataSourceCommitEvent commitEvent = new HRDataSourceCommitEvent(this, _iNudoss, _iNudoss, 0, 0, (HRDataNode) getDataNode());

            for (int i = 0; i < commitListeners.size(); i++) {
                commitListeners.elementAt(i).onDeleteDossier(commitEvent);
            }
        }
    }

    /**
     * Notifies the listeners that an occurrence has been deleted after a commit.
     */
    public void onDeleteOccur(HRDataNode _node, int _iNudoss, int _iNulign) {
        // tell the listeners
        if (commitListeners.size() > 0) {
            HRDataSourceCommitEvent commitEvent = new HRDataSourceCommitEvent(this, _iNudoss, _iNudoss, _iNulign, _iNulign, _node);

            for (int i = 0; i < commitListeners.size(); i++) {
                commitListeners.elementAt(i).onDeleteOccur(commitEvent);
            }
        }
    }

    /**
     * Notifies the listeners that a dossier has been modified after a commit.
     */
    public void onModifyDossier(int _iNudoss, Object[] _oNewValues) {
        // tell the listeners
        if (commitListeners.size() > 0) {
            HRDataSourceCommitEvent commitEvent = new HRDataSourceCommitEvent(this, _iNudoss, _iNudoss, 0, 0, (HRDataNode) getDataNode(), _oNewValues);

            for (int i = 0; i < commitListeners.size(); i++) {
                commitListeners.elementAt(i).onModifyDossier(commitEvent);
            }
        }
    }

    /**
     * Notifies the listeners that an occurrence has been modified after a commit.
     */
    public void onModifyOccur(HRDataNode _node, int _iNudoss, int _iNulign, Object[] _oNewValues) {
        // tell the listeners
        if (commitListeners.size() > 0) {
            HRDataSourceCommitEvent commitEvent = new HRDataSourceCommitEvent(this, _iNudoss, _iNudoss, _iNulign, _iNulign, _node, _oNewValues);

            for (int i = 0; i < commitListeners.size(); i++) {
                commitListeners.elementAt(i).onModifyOccur(commitEvent);
            }
        }
    }

    /**
     * Notifies the listeners that data source state has changed.
     */
    protected void notifyDataSourceStateChanged() {
        // tell the listeners
        if (dataSourceChangeListeners.size() > 0) {
            HRDataSourceChangeEvent evt = new HRDataSourceChangeEvent(this);
            
            for (int i = 0; i < dataSourceChangeListeners.size(); i++) {
                dataSourceChangeListeners.elementAt(i).dataSourceStateChanged(evt);
            }
        }
    }
    
    /**
     * Requests the server to retrieve the dossiers data associated to the data source on the specified level.
     * This method allows to retrieve the data of a dossier on demand.
     * @param cursor level at which data must be retrieved.
     * @return true.
     */
    public boolean populate(TDBNavCursor cursor) {
        HRDataNode node;
        HRResultGetDossierData result;
        
        // A cursor whose parent has no parent belongs to node 00. Populating it loads the
        // selection in one-shot mode, or a packet around the cursor otherwise.
        if (cursor.getParent().getParent() == null) // 00 level
        {
            HRPopulation<IntegerPrimaryKey> subPopulation = new HRPopulation<>(getDataStructureName());
            
            if (getAccessMode().equals(AccessMode.ONE_SHOT)) {
                subPopulation = getSelection().getPopulation();
            } else {
                subPopulation.setPrimaryKeys(PrimaryKey.convert(
                        node00.getNavCursor().buildPacket(getPacketSize(),
                                node00.getNavCursor().getDirection())));
            }
            
            Vector<Vector<HRDataNode>> queryDataNodes = getQueryDataNodes();
            
            for (int i = 0; i < queryDataNodes.size(); i++) {
				result = requestData(subPopulation, (queryDataNodes.elementAt(i)));
                if (result != null) {
                    try {
                        // Populating moves the 00 cursor while it fills dossiers. It is put back
                        // on the requested dossier afterwards.
                        int oldNudoss = cursor.getUserData();
                        try {
                            for (int j = 0; j < result.getDossierCount(); j++) {
                                HRResultGetDossierData.Dossier dossier = result.getDossier(j);
                                populateDossier(result, dossier, true, queryDataNodes.elementAt(i));
                            }
                            getBlobUpdateManager().reloadBlobs();
                        } finally {
                            cursor.searchUserData(oldNudoss, true);
                        }
                    } catch (com.quatetro.util.TException e) {
                        mainLogger.error("9999", e, new Object[0]);
                    }
                }
            }
            return true;
        } else // other than 00
        {
            // For a child cursor only that node is fetched for the current dossier, continuing
            // from the row reached so far.
            node = ((HRDataNode) node00.getChild(cursor.getIndexInParent()));
            result = requestData(node);
            if (result != null) {
                Vector<HRDataNode> nodes = new Vector<>();
                nodes.addElement(node);
                for (int i = 0; i < result.getDossierCount(); i++) {
                    HRResultGetDossierData.Dossier dossier = result.getDossier(i);
                    populateDossier(result, dossier, true, nodes);
                }
                getBlobUpdateManager().reloadBlobs();
            }
            return true;
        }
    }

    /**
     * Populates the nodes with the dossier data returned by the server.
     */
    private void populateDossier(HRResultGetDossierData result, HRResultGetDossierData.Dossier dossier,
            boolean callBack, Vector<HRDataNode> queryDataNodes) {
        // handle the case where the dossier is missing or incompatible with the process
        if (dossier.getState().isMissing()
                || dossier.getState().isIncompatibleWithGivenProcess()) {
            // A missing or incompatible dossier is removed from the cursor only when callBack is
            // set. The nudoss is also kept for getDeletedInvalidNudoss.
            if (datasourceLogger.isWarnEnabled()) {
                if (dossier.getState().isMissing()) {
                    datasourceLogger.warn("2016", new Object[] {TString.toString(dossier.getNudoss())});
                }
                if (dossier.getState().isIncompatibleWithGivenProcess()) {
                    datasourceLogger.warn("2017", new Object[] {TString.toString(dossier.getNudoss())});
                }
            }
            if (callBack) {
                TDBNavCursor navCursor = node00.getNavCursor();
                int found = navCursor.searchUserData(dossier.getNudoss(), true);
                if (found < 0) {
                    // In callback mode the dossier was added to the cursor before the request. Not
                    // finding it means local and server state disagree.
                    throw new IllegalStateException("Dossier not found");
                }
                try {
                    navCursor.delete();
                } catch (com.quatetro.util.TException e) {
                    throw new HRRuntimeException("Error when deleting cursor's record", e);
                }
                deletedInvalidNudoss.add(dossier.getNudoss());
            }
        } else {
            int nodeCount = (queryDataNodes != null) ? queryDataNodes.size() : node00
                    .getChildCount() + 1;
            for (int i = 0; i < nodeCount; i++) {
                // Section i of the reply corresponds to element i of queryDataNodes (or to node00
                // and its children in order when that vector is null). Both must stay in the same
                // order as the request.
                HRResultGetDossierData.Section section = dossier.getSection(i);
                if (section != null) {
                    HRDataNode node = null;
                    if (queryDataNodes != null) {
                        node = queryDataNodes.elementAt(i);
                    } else {
                        node = (i == 0) ? node00 : (HRDataNode) node00.getChild(i - 1);
                    }
                    TDBNavCursor navCursor = node.getNavCursor();
                    IFieldCollection fieldCollection = navCursor.getTable().getFieldCollection();
                    int fieldCount = fieldCollection.getFieldCount();
                    TVariantArray array = new TVariantArray(fieldCount);
                    
                    if (node == node00) {
                        try {
                            if (navCursor.getUserData() != dossier.getNudoss()) {
                                int found = navCursor.searchUserData(dossier.getNudoss(), true);
                                if (found < 0) {
                                    throw new IllegalStateException(
                                            "Unable to find dossier with NUDOSS <"
                                                    + dossier.getNudoss() + ">");
                                }
                            }
                            
                            // Node 00 must have exactly the dossier row at index 0. An empty
                            // section can't be mapped onto the record, so it is reported as an
                            // invalid reply.
                            if (section.getRowCount() == 0) {
                                throw new HRRuntimeException(
                                        "There is no occurrence of data section '00' for dossier with NUDOSS <"
                                                + dossier.getNudoss() + ">. "
                                                + "The HR Access server probably returned an invalid response");
                            }
                            HRResultGetDossierData.Row row = section.getRow(0);
                            for (int j = 0; j < fieldCount; j++) {
                                array.getVariant(j).changeAsObject(
                                        fieldCollection.getFieldDatatype(j), row.getValue(j));
                            }
                            // records changed on the client side are not overwritten
                            if (navCursor.isInitial(true) && !navCursor.isModified(true)
                                    && !navCursor.isMasked(true)) {
                                navCursor.modify(array, false);
                                navCursor.setAttrValues(row.getAttr());
                            }
                            navCursor.setTimestamp(result.getTimestamp());
                            navCursor.setAccess(section.getAccessLevel());
                            if (node.hasTechnicalItems()) {
                                navCursor.setLastModifiedTimestamp(section
                                        .getLastModifiedTimestamp());
                                navCursor.setAllChildCount(section.getTotalRowCount());
                            }
                            
                            List<IHRBlob.Description> descriptions = row.getBlobDescriptions();
                            Iterator<IHRBlob.Description> iter = descriptions.iterator();
                            while (iter.hasNext()) {
                                IHRBlob.Description curDescription = iter.next();
                                BlobDescriptor blobDescriptor = node.getBlobDescriptor(curDescription.getKey().getItem());
                                if (blobDescriptor == null) {
                                    // Should not happen
                                    throw new RuntimeException("Unable to retrieve the BLOB descriptor for item <"+section.getDataSectionName()+curDescription.getKey().getItem()+">");
                                } else {
                                    getBlobUpdateManager().registerBlob(curDescription, blobDescriptor.isDownload());
                                }
                            }
                        } catch (com.quatetro.util.TException e) {
                            throw new HRRuntimeException("Error when populating dossier", e);
                        }
                    } else {
                        boolean addRecord = false;
                        int rowCount = 0;
                        try {
                            int oldNudoss = -1;
                            // Child cursors follow the current 00 record, so the parent is moved
                            // to the reply's dossier and moved back in the finally block.
                            if (node00.getNavCursor().getUserData() != dossier.getNudoss()) {
                                oldNudoss = node00.getNavCursor().getUserData();
                                int found = navCursor.getParent().searchUserData(
                                        dossier.getNudoss(), true);
                                if (found < 0) {
                                    throw new IllegalStateException(
                                            "Unable to find dossier with NUDOSS <"
                                                    + dossier.getNudoss() + ">");
                                }
                            }
                            try {
                                int parentAddr = navCursor.getParent().getRecordAddr();
                                // A child cursor needs a parent index before rows can be added.
                                // Virtual or newly requested sections may not have one yet.
                                if (!navCursor.getTable().existsParentIndex(parentAddr)) {
                                    // the parent record was not created before (e.g. virtual data section)
                                    navCursor.createParentRecord(parentAddr);
                                }

                                int[] rows = section.getNuligns();
                                if (rows != null && rows.length > 0) {
                                    navCursor.addAll(rows, result.getTimestamp(), true,
                                            node.isReverseOrder());
                                }
                                
                                rowCount = section.getRowCount();
                                
                                int oldNulign = (!navCursor.isValidRecord()) ? -1
                                        : navCursor.getUserData();
                                try {
                                    for (int j = 0; j < rowCount; j++) {
                                        HRResultGetDossierData.Row row = section.getRow(j);
                                        int userData = row.getNulign();
                                        addRecord = true;
                                        Object[] rowValues = row.getValues();
                                        // The reply may hold fewer or more values than the cursor
                                        // has fields. Only the common prefix is copied, and the
                                        // remaining variants keep the previous row's values.
                                        int upperBound = Math.min(Math.min(fieldCount, array.size()),
                                                rowValues.length);
                                        for (int k = 0; k < upperBound; ++k) {
                                            array.getVariant(k).changeAsObject(
                                                    fieldCollection.getFieldDatatype(k), rowValues[k]);
                                        }
                                        // The search includes masked records, so an occurrence
                                        // deleted locally is not added again by the reload.
                                        int found = navCursor.searchUserDataAmongMasked(userData, true);
                                        if (found < 0) {
                                            navCursor.add(userData, result.getTimestamp(),
                                                    row.getEffectiveDate(), array, true);
                                            navCursor.setAttrValues(row.getAttr());
                                        } else if (navCursor.isInitial(true)
                                                && !navCursor.isModified(true)
                                                && !navCursor.isMasked(true)) {
                                            // records changed on the client side are not overwritten
                                            navCursor.modify(array, false);
                                            navCursor.setAttrValues(row.getAttr());
                                        }
                                        
                                        List<IHRBlob.Description> descriptions = row.getBlobDescriptions();
                                        IUndoableBlobUpdateManager blobManager = getBlobUpdateManager();
                                        Iterator<IHRBlob.Description> iter = descriptions.iterator();
                                        while (iter.hasNext()) {
                                            IHRBlob.Description curDescription = iter.next();
                                            BlobDescriptor blobDescriptor = node.getBlobDescriptor(curDescription.getKey().getItem());
                                            if (blobDescriptor == null) {
                                                // Should not happen
                                                throw new RuntimeException("Unable to retrieve the BLOB descriptor for item <"+section.getDataSectionName()+curDescription.getKey().getItem()+">");
                                            } else {
                                                blobManager.registerBlob(curDescription, blobDescriptor.isDownload());
                                            }
                                        }
                                    }
                                    // A section with zero rows still updates the global timestamp
                                    // and access level, so a later commit carries the timestamp of
                                    // this read.
                                    if ((addRecord || rowCount == 0)) {
                                        // the child sections use the global timestamp of the request
                                        navCursor.setGlobalTimestamp(result.getTimestamp());
                                        navCursor.setGlobalAccess(section.getAccessLevel());
                                    }
                                    if (node.hasTechnicalItems()) {
                                        navCursor.setLastModifiedTimestamp(section
                                                .getLastModifiedTimestamp());
                                        navCursor.setAllChildCount(section.getTotalRowCount());
                                    }
                                } finally {
                                    // A nulign of 0 or less, or a section with no rows, leaves the
                                    // cursor where the loop put it.
                                    if (oldNulign > 0 && rowCount > 0) {
                                        navCursor.searchUserData(oldNulign, true);
                                    }
                                }
                            } finally {
                                if (oldNudoss >= 0) {
                                    navCursor.getParent().searchUserData(oldNudoss, true);
                                }
                            }
                        } catch (com.quatetro.util.TException e) {
                            throw new HRRuntimeException("Error when populating dossier", e);
                        }
                    }
                }
            }
                        
            
        }
    }
    
    /**
     * Initializes the nodes which are not yet initialized.
     * Nodes of a slave data source are initialized from the nodes of the master data source;
     * otherwise the definition of the nodes is requested from the dictionary.
     */
    protected void preInitNodes() throws TException {
        HRDataNode node;
        Vector<HRDataNode> nodes = new Vector<>();
        if (node00 != null) {
            NodesDescriptor nodesDescriptor = new NodesDescriptor(getDataStructureName(), getConversation().getUser().getLanguage());
            
            // Slave nodes take their definition from the master node of the same name. Master
            // nodes are described to the dictionary in one batch.
            if (!node00.isPreInit()) {
                if (getMasterDataSource() != null) {
                    node00.initNode(((HRDataNode) getMasterDataSource().getDataNode())
                            .getNodeDescriptorResult());
                } else {
                    nodesDescriptor.addNode(node00);                    
                    nodes.addElement(node00);
                }
            }
            
            for (int i = 0; i < node00.getChildCount(); i++) {
                node = (HRDataNode) node00.getChild(i);
                if (!node.isPreInit()) {
                    if (getMasterDataSource() != null) {
                        node.initNode(((HRDataNode) node.getMasterDataNode())
                                .getNodeDescriptorResult());
                    } else {
                        nodesDescriptor.addNode(node);
                        nodes.addElement(node);
                    }
                }
            }
                       
            // Get the actual definition of the nodes from the server
            if (nodesDescriptor.nodes.size() > 0) {
                NodesDescriptorResult result = getConversation().getUser()
                                .getSession().getDictionary().initNodes(nodesDescriptor);
                // The dictionary returns definitions in the order the nodes were added, which is
                // also the order of the local nodes vector.
                for (int i = 0; i < result.nodes.length; ++i) {
                    nodes.elementAt(i).initNode(result.nodes[i]);
                }
            }
        }
        
    }
    
    /**
     * Deletes the given {@link InformationRequestListener InformationRequestListener} from the list of listening objects of the data source.
     * @return true if the listener was removed from the list.
     * @see #addInformationRequestListener
     */
    public boolean removeInformationRequestListener(InformationRequestListener listener) {
        return informationRequestListeners.removeElement(listener);
    }
    
    /**
     * Deletes the given {@link HRDataSourceCommitListener HRDataSourceCommitListener} from the list of listening objects of the data source.
     * @return true if the listener was removed from the list.
     * @see #addCommitListener
     */
    public boolean removeCommitListener(HRDataSourceCommitListener listener) {
        return commitListeners.removeElement(listener);
    }
    
    /**
     * Deletes the given {@link HRDataSourceChangeListener HRDataSourceChangeListener} from the list of listening objects of the data source.
     * @return true if the listener was removed from the list.
     * @see #addDataSourceChangeListener
     */
    public boolean removeDataSourceChangeListener(HRDataSourceChangeListener listener) {
        return dataSourceChangeListeners.removeElement(listener);
    }

    /**
     * Requests the data of the given node to the server for the current dossier (only this dossier).
     */
    private HRResultGetDossierData requestData(HRDataNode node) {
        try {
            HRPopulation<IntegerPrimaryKey> population = new HRPopulation<>(getDataStructureName(),
                    new IntegerPrimaryKey(node00.getCurrentNudoss()));
            
            // The offset of the next request is the position of the current occurrence among the
            // rows loaded initially.
            int first = node.getNavCursor().searchUserDataAmongInitials(
                    node.getNavCursor().getUserData());
            HRMsgGetDossierData request = new HRMsgGetDossierData();
            request.setPopulation(population);
            request.addDataSection(createDataSection(node, first, node.getPacketSize(), node.getRecordCount()));
            request.setProcessName(getProcessName());
            request.setAttributes(getAttributes());
            return (HRResultGetDossierData) getConversation().send(request,
                    role);
        } catch (com.quatetro.util.TException e) {
            mainLogger.error("9999", e, new Object[0]);
            return null;
        }
    }

    /**
     * Requests the data to the server using the given {@link HRPopulation HRPopulation} which contains
     * the dossiers keys, and a {@link Vector Vector} which contains the data nodes which are to be requested simultaneously in a same request.
     * Only the dossiers and nodes which are not already filled locally are requested.
     * @return the server response; or null if there is nothing to request.
     */
    private HRResultGetDossierData requestData(HRPopulation<IntegerPrimaryKey> pop, Vector<HRDataNode> queryDataNodes) {
        HRDataNode node;
        HRMsgGetDossierData request;
        HRResultGetDossierData result;
                   
        try {
            boolean forceRequest = false;
            
            if (!forceRequest) {
                int i;
                int dossier;
                int recordAddr;
                int nbNewPop = 0;

                int[] newPop = new int[pop.getPrimaryKeyCount()];
                boolean ok;
                int j;

                Vector<HRDataNode> newNodesVector = new Vector<>();
                for (i = 0; i < pop.getPrimaryKeyCount(); i++) {
                    dossier = pop.getPrimaryKey(i).getValue();
                    ok = true;
                    recordAddr = TDBNavCursor.searchUserData(node00.getNavTable(), node00.getNavCursor()
                            .getParent().getRecordAddr(), dossier);
                    // A recordAddr of 0 or less, or an empty 00 record, means the dossier itself
                    // is not loaded yet, so node 00 has to be requested along with the other
                    // nodes.
                    if ((recordAddr > 0) && !node00.getNavCursor().isEmpty(recordAddr)) {
                        for (j = 0; j < queryDataNodes.size(); j++) {
                            node = queryDataNodes.elementAt(j);
                            ok = isFilled(node, recordAddr);
                            if (!ok) {
                                // A negative nudoss marks a dossier that is not known to the
                                // server. Its missing nodes are not requested; an empty parent
                                // record is created so the node counts as filled.
                                if (dossier >= 0) {
                                    if (!newNodesVector.contains(node))
                                        newNodesVector.addElement(node);
                                    break;
                                }
                                // deleted dossiers are not requested to the server
                                if (!node.getNavCursor().getTable().existsParentIndex(recordAddr))
                                    node.getNavCursor().createParentRecord(recordAddr);
                            }
                        }
                    } else {
                        ok = false;
                        if (!newNodesVector.contains(node00)) {
                            newNodesVector.addElement(node00);
                        }
                    }
                    // deleted dossiers are not requested to the server
                    if (!ok && dossier >= 0) {
                        newPop[nbNewPop++] = dossier;
                    }
                }
                
                // Everything is already local, so no request is sent and callers get null.
                if (nbNewPop == 0) {
                    return null;
                } else if (nbNewPop < pop.getPrimaryKeyCount()) {
                    int[] newPopArray = new int[nbNewPop];
                    System.arraycopy(newPop, 0, newPopArray, 0, nbNewPop);
                    pop = new HRPopulation<>(pop.getDataStructureName(),
                            PrimaryKey.convert(newPopArray));
                }
                // A node that was filled for the first dossiers may still be missing for later
                // ones. This second pass adds it if any dossier that is still requested lacks it.
                for (j = 0; j < queryDataNodes.size(); j++) {
                    node = queryDataNodes.elementAt(j);
                    if (!newNodesVector.contains(node)) {
                        for (i = 0; i < pop.getPrimaryKeyCount(); i++) {
                            dossier = pop.getPrimaryKey(i).getValue();
                            recordAddr = TDBNavCursor.searchUserData(node00.getNavTable(),
                                    node00.getNavCursor().getParent().getRecordAddr(), dossier);
                            if (!isFilled(node, recordAddr)) {
                                newNodesVector.addElement(node);
                                break;
                            }
                        }
                    }
                }

                // The caller's vector is rewritten in place with only the nodes to request.
                // populateDossier relies on this, because it maps section i of the reply to
                // element i.
                queryDataNodes.removeAllElements();
                for (i = 0; i < newNodesVector.size(); i++) {
                    queryDataNodes.addElement(newNodesVector.elementAt(i));
                }

            }
            
            request = new HRMsgGetDossierData();
            HRMsgGetDossierData.DataSection[] dataSections = createDataSections(queryDataNodes);
            request.setPopulation(pop);
            request.setDataSections(Arrays.asList(dataSections));
            request.setProcessName(getProcessName());
            request.setAttributes(getAttributes());
            result = null;
            // the request is split into smaller requests of 99 nudoss
            // in order to limit the query size
            if (accessMode.equals(AccessMode.ONE_SHOT)) {
                HRResultGetDossierData resultTmp;
                int BLOCKSIZE = 99;
                int blockCount;
                HRMsgGetDossierData requestOcc;
                // In one-shot mode the population is sent in blocks of at most 99 nudoss. Example:
                // 250 keys gives blocks of 99, 99 and 52, and their dossiers are concatenated into
                // the first result.
                for (int l=0; l<pop.getPrimaryKeyCount(); l+=BLOCKSIZE) {
                    blockCount = Math.min(BLOCKSIZE, (pop.getPrimaryKeyCount()-l));
                    HRPopulation<IntegerPrimaryKey> subPop = pop.getSubPopulation(l, blockCount);
                    // The same request object is reused for every block. Only the population
                    // changes, and the data sections are set again before each send.
                    request.setPopulation(subPop);
                    request.setDataSections(Arrays.asList(dataSections));
                    resultTmp = (HRResultGetDossierData) getConversation().send(request, role);
                    HRPopulation<IntegerPrimaryKey> dosPop = new HRPopulation<>(getDataStructureName());
                    
                    for (int i = 0; i < resultTmp.dossiers.length; i++) {
                        HRResultGetDossierData.Dossier dossier = resultTmp.dossiers[i];
                        dosPop.setPrimaryKey(new IntegerPrimaryKey(dossier.getNudoss()));
                        for (int j2 = 0; j2 < dossier.getSectionCount(); j2++) {
                            HRResultGetDossierData.Section section = dossier.getSection(j2);
                            // the remaining occurrences are requested by packets of 99
                            if (section.getSelectedRowCount() > 99) {
                                HRDataNode occNode = queryDataNodes.elementAt(j2);
                                // The first reply already holds rows 0 to 98, so only the rest is
                                // fetched. Example: 250 selected rows gives (250 - 1) / 99 = 2
                                // more requests, starting at 99 and 198.
                                int nbReq = ((section.getSelectedRowCount() - 1) / 99);
                                for (int k = 0; k < nbReq; ++k) {
                                    HRResultGetDossierData resultOcc;
                                    requestOcc = new HRMsgGetDossierData();
                                    // The request asks for 99 rows from offset 99 * (k + 1). In
                                    // one-shot mode createDataSection reverses that offset for
                                    // reverse-ordered nodes, using the selected row count as the
                                    // total.
                                    HRMsgGetDossierData.DataSection[] dataSec = {createDataSection(occNode, 99 * (k + 1),
                                            99, section.getSelectedRowCount())};
                                    requestOcc.setPopulation(dosPop);
                                    requestOcc.setDataSections(Arrays.asList(dataSec));
                                    requestOcc.setProcessName(getProcessName());
                                    requestOcc.setAttributes(getAttributes());
                                    resultOcc = (HRResultGetDossierData) getConversation().send(
                                            requestOcc, role);
                                    
                                    HRResultGetDossierData.Row[] rows = section.getRows();
                                    // The follow-up request holds one dossier and one section, so
                                    // the new rows are always read from index 0 of both.
                                    HRResultGetDossierData.Row[] newRows = resultOcc.dossiers[0]
                                            .getSection(0).getRows();
                                    
                                    HRResultGetDossierData.Row[] resultRows = new HRResultGetDossierData.Row[rows.length
                                            + newRows.length];
                                    System.arraycopy(rows, 0, resultRows, 0, rows.length);
                                    System.arraycopy(newRows, 0, resultRows, rows.length,
                                            newRows.length);
                                    
                                    // The new rows are appended to the section of the first reply,
                                    // so populateDossier later sees every occurrence as if it had
                                    // come in one answer.
                                    section.setRows(resultRows);
                                }
                            }
                        }
                    }
                    if (result == null) {
                        result = resultTmp;
                    } else {
                        // Dossiers of later blocks are appended to the result of the first block,
                        // so callers see a single response.
                        HRResultGetDossierData.Dossier newDossiers[] = new HRResultGetDossierData.Dossier[result.dossiers.length + resultTmp.dossiers.length];
                        System.arraycopy(result.dossiers, 0, newDossiers, 0, result.dossiers.length);
                        System.arraycopy(resultTmp.dossiers, 0, newDossiers, result.dossiers.length, resultTmp.dossiers.length);
                        result.dossiers = newDossiers;
                    }
                }
            } else {
                result = (HRResultGetDossierData) getConversation().send(request, role);
            }
            return result;
        } catch (com.quatetro.util.TException e) {
            mainLogger.error("9999", e, new Object[0]);
            
            return null;
        }
    }
    
    /**
     * Resets the data source data, according to the population of the given {@link HRSelection HRSelection}.
     * If null is given, the data source is emptied.
     * @see #resetData(HRPopulation,boolean)
     * @see #resetData(boolean)
     */
    public void resetData(HRSelection selection) {
        if (selection == null) {
            resetData(null, false);
        } else {
            resetData(selection.getPopulation(), false);
        }
    }
    
    /**
     * Resets the data source data, according to the given population.
     * The connected slave data sources are reset too.
     * @param population the {@link HRPopulation HRPopulation} containing the primary keys of the dossiers which are to be loaded.
     * If null is given, the data source is emptied.
     * @param keepSynchronization indicates if the method must keep the current cursors position.
     * @see #resetData(boolean)
     */
    public void resetData(HRPopulation<IntegerPrimaryKey> population, boolean keepSynchronization) {
        int[] indexes = null;
        
        if (keepSynchronization) {
            indexes = new int[node00.getChildCount() + 1];
            indexes[0] = node00.getCurrentRecord();
            for (int i = 0; i < node00.getChildCount(); i++) {
                indexes[i + 1] = node00.getChild(i).getCurrentRecord();
            }
        }
        
        try {
            // Blobs are refreshed before the cursors are reset, with the population that is about
            // to be loaded.
            if (blobUpdateManager != null) {
                blobUpdateManager.refreshBlobs(population);
            }
            doResetData(population);
            node00.refresh();
            
        } finally {
            if (keepSynchronization) {
                node00.refresh();
                
                // The index is only a position, so after a reset it may point to a different or
                // missing dossier. If it can't be reached, the first record is used.
                node00.setCurrentRecord(indexes[0], true);
                if (node00.getCurrentRecord() != indexes[0]) {
                    node00.first();
                }
                for (int i = 0; i < node00.getChildCount(); i++) {
                    HRDataNode childNode = (HRDataNode) node00.getChild(i);
                    childNode.setCurrentRecord(indexes[i + 1], true);
                    if (childNode.getCurrentRecord() != indexes[i + 1]) {
                        childNode.first();
                    }
                }
            }
        }
        
        // Connected slaves reload their own dossiers after this data source was reset.
        if (slaveDataSources != null) {
            HRDataSource ds;
            for (int i = 0; i < slaveDataSources.size(); i++) {
                ds = (HRDataSource) slaveDataSources.elementAt(i);
                if (ds.isConnected()) {
                    ds.resetData(keepSynchronization);
                }
            }
        }
    }
    /**
     * Reloads the data of the current dossiers and resets the connected slave data sources.
     * @param keepSynchronization indicates if the slave data sources must keep their current cursors position.
     * @see #resetData(boolean)
     */
    public void resetSlavesData(boolean keepSynchronization) {
        doResetData(new HRPopulation<>(getDataStructureName(), PrimaryKey
                .convert(getDossiers())));
        
        if (slaveDataSources != null) {
            HRDataSource ds;
            for (int i = 0; i < slaveDataSources.size(); i++) {
                ds = (HRDataSource) slaveDataSources.elementAt(i);
                if (ds.isConnected()) {
                    ds.resetData(keepSynchronization);
                }
            }
        }
    }

    private void restoreIndexes(UserDataStorage userDataStorage) {
        try {
           
            // Restore state: by user data first, then by record index
            int[] positions00 = userDataStorage.getNodePosition("00");
            // Positions are restored by user data first, because commits can move records. The
            // saved index is used next, and the first record last.
            if ((!node00.gotoUserData(positions00[0], true))
                    && (!node00.setCurrentRecord(positions00[1], true))) {
                node00.first();
            }

            for (int i = 0; i < node00.getChildCount(); i++) {
                HRDataNode child = (HRDataNode) node00.getChild(i);
                String nodeName = child.getName();
                int[] positions = userDataStorage.getNodePosition(nodeName);
                if ((!child.gotoUserData(positions[0], true))
                        && (!child.setCurrentRecord(positions[1], true))) {
                    child.first();
                }
            }

  
        } catch (TException e) {
            mainLogger.error("3060", e, new Object[0]);
        }
    }

    public void restoreIndexes() {
        restoreIndexes(userDataStorage);
    }

    public void resetData(boolean synchro) {
        resetData(new HRPopulation<IntegerPrimaryKey>(getDataStructureName(), PrimaryKey.convert(getDossiers())), synchro);
    }
    /**
     * Resets the database of the data source.
     * Overwritten to initialize the nodes and to load the HR Access data.
     * @see #disconnect
     */
    protected void resetDatabase(boolean connect, boolean refreshOnly) {
  
        try {
            initNodes(false);
            preInitNodes();
            super.resetDatabase(connect, refreshOnly);
            
             if (connect) {
                getDatabase().setPopulateData(this);
                if (!refreshOnly) {
                    if (getSelection() == null) {
                        doResetData(null);
                    } else {
                        doResetData(getSelection().getPopulation());
                    }
                }
            }
        } catch (com.quatetro.util.TException e) {
            mainLogger.error("9999", e, new Object[0]);
        }
    }

    /**
     * Resets the nodes of the given data sections, in this data source and in its slave data sources.
     * @param dataSectionNames the names of the data sections whose nodes are reset; "00" is removed from the vector
     */
    public void resetNodes(Vector<String> dataSectionNames) {

        Map<String, Integer> nodesMap = new HashMap<>();
        String nodesNames = "";
        for (int i = 0; i < dataSectionNames.size(); i++) {
            String dataSectionName = dataSectionNames.elementAt(i).toString();
            // Node 00 is removed from the caller's vector and i is stepped back so the element
            // that shifted into its slot is still checked. Slaves receive the filtered vector.
            if (dataSectionName.equals("00")) {
                // resetting the node 00 is useless
                dataSectionNames.removeElement(dataSectionName);
                i--;
            } else {
                Vector<HRDataNode> nodes = getDataNodesByDataSectionName(dataSectionName);
                for (int j = 0; j < nodes.size(); j++) {
                    HRDataNode node = nodes.elementAt(j);
                    nodesMap.put(node.getName(), node.getCurrentRecord());
                    nodesNames += node.getName()+" ; ";
                    node.resetNode();
                }
            }
        }
        if (!nodesNames.equals("")) {
            datasourceLogger.info("resetNodes : ", new Object[] {nodesNames});
        }
        
        if (slaveDataSources != null) {
            HRDataSource ds;
            for (int i = 0; i < slaveDataSources.size(); i++) {
                ds = (HRDataSource) slaveDataSources.elementAt(i);
                ds.resetNodes(dataSectionNames);
            }
        }
        
        // move the node 00 in order to notify the change of the values
        HRDataNode node00 = (HRDataNode) getDataNode();
        int current = node00.getCurrentRecord();
        
        if (current != -1) {
            if (node00.getNavCursor().isValidRecord()) {
                // Moving off the current dossier and back makes listeners read the reset values.
                node00.setCurrentRecord(-1, true);
                node00.setCurrentRecord(current, true);
            }
        }
        for (int i = 0; i < dataSectionNames.size(); i++) {
            String dataSectionName = dataSectionNames.elementAt(i).toString();
            Vector<HRDataNode> nodes = getDataNodesByDataSectionName(dataSectionName);
            for (int j = 0; j < nodes.size(); j++) {
                HRDataNode node = nodes.elementAt(j);
                int record = -1;
                if (nodesMap.get(node.getName()) != null) {
                    record = nodesMap.get(node.getName()).intValue();
                }
                if (node.getNavCursor().isValidRecord()) {
                    // Reset child nodes get back their saved index only when the cursor has a
                    // valid record; a node with no saved index goes to -1.
                    node.setCurrentRecord(record, false);
                }
            }
        }
    }
    
    /**
     * Resets the data of the data source with the dossiers of its selection.
     * @see #selectionReordered
     */
    private void selectionChanged() {
        // reset data and restore synchronization
        if (isConnected() && isSelectionChangeAllowed()) {
            // clear the invalid dossier buffer at each selection change
            deletedInvalidNudoss.clear(); 
            resetData(getSelection());
            refresh();
        }
    }
    
    /**
     * Calls {@link #selectionChanged} method when the selection changes.
     * @see SelectionChangeListener
     */
    public void selectionChanged(SelectionChangeEvent event) {
        selectionChanged();
    }
    
    /**
     * Reorders data nodes when selection is reordered.
     * @see SelectionChangeListener
     */
    public void selectionReordered(SelectionReorderEvent event) {
        try {
            if (isConnected()) {
                ((TNavDataNode) getDataNode()).reorder(event.recordList);
            }
        } catch (com.quatetro.util.TException e) {
            throw new HRRuntimeException("Error when handling selection reordering", e);
        }
    }
    
    /**
     * Sets specified {@link AccessMode access mode} to the data source.
     * If the data source is connected, its data is reset.
     * Method doesn't do anything if the new access mode is the same as the old access mode.
     * @param accessMode new access mode of the data source
     */
    public void setAccessMode(AccessMode accessMode) {
        Validate.isTrue(accessMode != null, "The given access mode is null");
        
        if (!this.accessMode.equals(accessMode)) {
            this.accessMode = accessMode;
            if (isConnected()) {
                resetData(getSelection());
                refresh();
            }
        }
    }

    /** Sets the value of the data source attribute "CO" (activity). */
    public void setActivity(String activity) {
        attributes.put("CO", activity);
    }

    /**
     * Associates the {@link IHRConversation conversation} object with the current data source.
     * The data source is disconnected and then reconnected.
     * This method doesn't do anything if the given conversation is the same as the old conversation.
     * @param conversation IHRConversation which will be linked to the data source.
     */
    public void setConversation(IHRConversation conversation) {
        if (this.conversation != conversation) {
            disconnect();
            this.conversation = conversation;
            connect();

            // Only the root's blob manager is told of the new conversation, since slaves use the
            // root's manager.
            if (getMasterDataSource() == null) {
                if (blobUpdateManager != null) {
                    blobUpdateManager.setConversation(conversation);
                }
            }
        }
    }
    
    /**
     * Sets the root {@link HRDataNode HRDataNode} of the implied data tree.
     * Overrides the super class method.
     * Root node must be a {@link HRDataNode HRDataNode} defined on the
     * '00' data section (all the other {@link HRDataNode HRDataNode} hang on it).
     * @return false if the given node is null; true otherwise.
     * @throws IllegalArgumentException if the new given root node isn't a node 00.
     */
    public boolean setDataNode(TDataNode dataNode) {
        if (dataNode == null) {
            return false;
        } else {
            // Every other node hangs off 00, so the root must be the 00 node.
            if (!((HRDataNode) dataNode).getDataSectionName().equals("00")) {
                throw new IllegalArgumentException("Root node must be data section '00'");
            }
            
            if (isConnected()) {
                disconnect();
            }
            
            if (getMasterDataSource() != null) {
                HRDataSource masterDs = (HRDataSource) getMasterDataSource();
                HRDataNode master00 = (HRDataNode) masterDs.getDataNode();
                // A slave root is linked to the master's 00 node of the same name. The master gets
                // a copy when it has no root or one with another name.
                if ((master00 == null) || !master00.getName().equals(dataNode.getName())) {
                    master00 = new HRDataNode(masterDs, (HRDataNode) dataNode);
                    masterDs.setDataNode(master00);
                }
                ((HRDataNode) dataNode).setMasterDataNode(master00);
            }
            
            // The names no longer describe the tree once a root is set explicitly.
            nodeNames = null;
            super.setDataNode(dataNode);
            node00 = (HRDataNode) dataNode;
            connect();
            
            return true;
        }
    }
    
    /**
     * Sets the specified data structure name to the data source.
     * The data source is disconnected and then reconnected.
     * @param dataStructureName String containing the name of the data structure corresponding to the data source.
     * @see #getDataStructureName
     */
    public void setDataStructureName(String dataStructureName) {
        disconnect();

        this.dataStructureName = dataStructureName;
        // Changing the structure removes the nodes, since their definitions belong to the previous
        // structure.
        setDataNode(null);
        connect();
    }

    /** Sets the value of the data source attribute "CA" (contextual action). */
    public void setContextualActionCode(String actionCode) {
        attributes.put("CA", actionCode);
    }
    
    /**
     * Associates the {@link IHRConversation HRConversation} object with current data source
     * without disconnecting nor reconnecting the data source.
     * @see #setConversation
     */
    public void setConversationWithoutRefresh(IHRConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Sets the mark invalid property.
     * @param markInvalid true if the occurrences reported in error by a commit must be marked invalid.
     * @see #isMarkInvalid
     */
    public void setMarkInvalid(boolean markInvalid) {
        if (this.markInvalid != markInvalid) {
            this.markInvalid = markInvalid;
        }
    }
    
    /**
     * Sets the names of data sections which must be preloaded by the data source.
     * The data source is disconnected, its nodes are created from the names and it is reconnected.
     * @param nodeNames String containing the name of the data nodes to preload (separated by ',', ';' or ':'), or null if no node must be loaded.
     * @see #getNodeNames
     */
    public final void setNodeNames(String nodeNames) {
        disconnect();

        this.nodeNames = nodeNames;
        
        setDataNode(null);
        
        // setDataNode(null) returns without touching node00. The forced initNodes then rebuilds
        // from the new names.
        initNodes(true);
        
        connect();
    }
    
    /**
     * Sets the size of the packets sent in order to retrieve the data in packets mode.
     * packetSize must be bounded by 1 and 99; else it is not modified.
     * @see AccessMode
     */
    public void setPacketSize(int packetSize) {
        // The range 1 to 99 follows the 99-row blocks used when requesting data; other values are
        // ignored.
        if (packetSize > 0 && packetSize < 100) {
            this.packetSize = packetSize;
        }
    }
    
    /**
     * Sets the specified process name to the data source (and to its master data source).
     */
    public void setProcessName(String processName) {
        this.processName = processName;
        if (getMasterDataSource() != null) {
            ((HRDataSource) getMasterDataSource()).setProcessName(processName);
        }
    }
    
    /**
     * Associates the selection object with the current data source.
     * If data source was previously linked to {@link HRSelection selection} object, data source is removed from the listeners list of this selection.
     * This method doesn't do anything if the given selection is equal to the current selection of the data source.
     */
    public void setSelection(HRSelection selection) {
        if (this.selection != selection) {
            if (this.selection != null) {
                this.selection.removeSelectionChangeListener(this);
            }
            this.selection = selection;
            if (this.selection != null) {
                this.selection.addSelectionChangeListener(this);
            }
            selectionChanged();
        }
    }

    public void setUpdateMode(UpdateMode updateMode) throws IllegalArgumentException {
        if (updateMode == null) {
            throw new IllegalArgumentException("The given access mode is null");
        }
        this.updateMode = updateMode;
    }

    public UpdateMode getUpdateMode() {
        return updateMode;
    }

    public boolean isUpdateExternals() {
        return updateExternals;
    }

    public void setUpdateExternals(boolean updateExternals) {
        this.updateExternals = updateExternals;
    }

    /** Sets the value of the data source attribute "ST" (dossier type). */
    public void setDossierType(String dossierType) {
        attributes.put("ST", dossierType);
    }


    public long getRequestTimestamp(int nudoss, String nodeName) throws TException {
        long requestTimestamp = 0L;
        HRDataNode node = (HRDataNode) getDataNodeByName(nodeName);
        if (node == null) {
            throw new TException("node not found while getting requestTimestamp" + nodeName);
        }
        
        int oldRecordAddr = node00.getNavCursor().getRecordAddr();
        
        int found = (node00.getNavCursor().searchUserData(nudoss, true, false));
        
        if (found < 0) {
            // The dossier is not available in the data source's selection:
            // look for it among the masked records
            int foundAmongMasked = node00.getNavCursor().searchUserDataAmongMasked(nudoss, true, false);
            if (foundAmongMasked < 0) {
                throw new TException("Dossier not found while getting requestTimestamp" + nudoss);
            }
        }
        
        if (nodeName.equals("00")) {
            // the 00 section uses the timestamp of the dossier
            requestTimestamp = node00.getNavCursor().getTimestamp();
        } else {
            requestTimestamp = node.getNavCursor().getGlobalTimestamp();
        }
        
       
        node00.getNavCursor().setRecordAddr(oldRecordAddr);
        return requestTimestamp;
    }
    
    /**
     * Updates the request timestamp of the given node for the given dossier.
     * 
     * @param nudoss
     * @param nodeName
     * @param timestamp
     * @throws TException if the node or the dossier is not found
     */
    public void setRequestTimestamp(int nudoss, String nodeName, long timestamp) throws TException {
        HRDataNode node = (HRDataNode) getDataNodeByName(nodeName);
        if (node == null) {
            throw new TException("node not found while setting requestTimestamp" + nodeName);
        }
        // Search only master dossier not slave dossiers
        int oldRecordAddr = node00.getNavCursor().getRecordAddr();
        
        int found = (node00.getNavCursor().searchUserData(nudoss, true));
        
        if (found < 0) {
            // The dossier is not available in the data source's selection:
            // look for it among the masked records
            int foundAmongMasked = node00.getNavCursor().searchUserDataAmongMasked(nudoss, true, false);
            if (foundAmongMasked < 0) {
                throw new TException("Dossier not found while setting requestTimestamp" + nudoss);
            }
        }
        
        if (nodeName.equals("00")) {
            // the 00 section uses the timestamp of the dossier
            node00.getNavCursor().setTimestamp(timestamp);
        } else {
            node.getNavCursor().setGlobalTimestamp(timestamp);
        }
       
        
        node00.getNavCursor().setRecordAddr(oldRecordAddr);
    }
    
    /**
     * Stores the cursors positions in order to restore them later (used for the synchronization).
     */
    private void storeIndexes(UserDataStorage userDataStorage) {
        
        // Slot 0 is node 00, keyed by its current nudoss. Slots 1..n follow the child order, keyed
        // by node name.
        userDataStorage.nodePositions = new UserDataStorage.NodePosition[node00.getChildCount()+1];
        userDataStorage.nodePositions[0] = new UserDataStorage.NodePosition("00", node00.getCurrentNudoss(), node00.getCurrentRecord());
        
        for (int i=0; i<node00.getChildCount(); i++) {
            HRDataNode child = (HRDataNode) node00.getChild(i);
            userDataStorage.nodePositions[i+1] = new UserDataStorage.NodePosition(child.getName(), child.getUserData(), child.getCurrentRecord());
        }

    }

    public void storeIndexes() {
        userDataStorage = new UserDataStorage();
        storeIndexes(userDataStorage);
    }
    
    private void handleRowUpdate(
            HRDataNode node,
            HRResultUpdateDossier.DossierUpdate dossierUpdate,
            HRResultUpdateDossier.DataSectionUpdate dataSectionUpdate,
            HRResultUpdateDossier.RowUpdate rowUpdate,
            ExtDossier extDossier) {
        int nulign;
        
        try {
            TDBNavCursor cursor = node.getNavCursor();
            // For a non multiple node (except a plain 00 node) go first
            // before handling the update
            if ((!node.isMultiple()) && (!node.getDataSectionName().equals("00") || !TString.isEmpty(node.getProcedureCode()))) {
                cursor.gotoFirstWithoutSync();
            }
            
            boolean updatingParentDataNode = node == getDataNode();
            
            switch (rowUpdate.getCode()) {
                case HRResultUpdateDossier.ROW_INSERT: {
                    // creation
                    boolean nodeIsDataSection00 = node.getDataSectionName().equals("00");
                    // For node 00 the row key is the dossier nudoss; for other nodes it is the
                    // occurrence nulign.
                    nulign = nodeIsDataSection00 ? dossierUpdate.getNudoss() : rowUpdate
                            .getNulign();
                    // A nulign of 0 or more on a multi-occurrence node, or a non-zero one on a
                    // single node, marks a row the server created itself. It is added from the
                    // reply values instead of renaming a local row.
                    if (nulign >= 0 && (node.isMultiple() || nulign != 0)) {
                        // the row was created by a process on the server side:
                        // add it with the values of the response
                        cursor.gotoFirstWithoutCheck();
                        if (datasourceLogger.isDebugEnabled()) {
                            datasourceLogger
                                    .debug("Implicit Process creation, node Name="
                                            + TString.toString(node.getName())
                                            + ", nudoss="
                                            + TString.toString(dossierUpdate.getNudoss())
                                            + ", new nudoss="
                                            + TString
                                                    .toString(dossierUpdate.getNewNudoss())
                                            + ", nulign="
                                            + TString.toString(rowUpdate.getNulign())
                                                    + ", new nulign="
                                                    + TString
                                                    .toString(rowUpdate.getNewNulign()));
                        }
                        cursor.addAsObjects((nodeIsDataSection00) ? dossierUpdate.getNewNudoss()
                                : rowUpdate.getNewNulign(), 0, rowUpdate.getEffectiveDate(),
                                rowUpdate.getValues(), true);
                        if (updatingParentDataNode) {
                            extDossier.addEvent(new UpdateEvent(UpdateEvent.DOSSIER_CREATION,
                                    null, dossierUpdate, rowUpdate));
                        } else {
                            extDossier.addEvent(new UpdateEvent(
                                    UpdateEvent.OCCURRENCE_CREATION, node, dossierUpdate,
                                    rowUpdate));
                        }
                        getBlobUpdateManager().handleRowCreation(dossierUpdate.getNudoss(), dossierUpdate.getNewNudoss(), getDataStructureName(), 
                                dataSectionUpdate.getDataSectionName(), 
                                rowUpdate.getNulign(), rowUpdate.getNewNulign(), new Timestamp(dossierUpdate.getLastUpdateTimestamp()));
                        break;
                    } else {
                        // A local creation whose row can't be found is also added from the reply
                        // values, so the cursor matches the server.
                        if ((node.isMultiple() && cursor
                                .searchUserData(rowUpdate.getNulign(), true, false) < 0)
                                || (!node.isMultiple() && !cursor.isValidRecord())) {
                            if (datasourceLogger.isDebugEnabled()) {
                                datasourceLogger
                                        .debug("Processing an implicit CREATE update on node <"
                                                + node.getName()
                                                + "> [nudoss="
                                                + dossierUpdate.getNudoss()
                                                + ", newNudoss="
                                                + dossierUpdate.getNewNudoss()
                                                + ", nulign="
                                                + rowUpdate.getNulign()
                                                + ", newNulign="
                                                + rowUpdate.getNewNulign()
                                                + "] ...");
                            }
                            cursor.addAsObjects((nodeIsDataSection00) ? dossierUpdate
                                    .getNewNudoss() : rowUpdate.getNewNulign(), 0, rowUpdate
                                    .getEffectiveDate(), rowUpdate.getValues(), true);
                            if (updatingParentDataNode) {
                                extDossier.addEvent(new UpdateEvent(
                                        UpdateEvent.DOSSIER_CREATION, null, dossierUpdate,
                                        rowUpdate));
                            } else {
                                extDossier.addEvent(new UpdateEvent(
                                        UpdateEvent.OCCURRENCE_CREATION, node, dossierUpdate,
                                        rowUpdate));
                            }
                            
                            getBlobUpdateManager().handleRowCreation(dossierUpdate.getNudoss(), dossierUpdate.getNewNudoss(), getDataStructureName(), 
                                    dataSectionUpdate.getDataSectionName(), 
                                    rowUpdate.getNulign(), rowUpdate.getNewNulign(), new Timestamp(dossierUpdate.getLastUpdateTimestamp()));
                            break;
                        } else {
                            if (datasourceLogger.isDebugEnabled()) {
                                datasourceLogger.debug("Processing a CREATE update on node <"
                                        + node.getName()
                                        + "> [nudoss="
                                        + dossierUpdate.getNudoss()
                                        + ", newNudoss="
                                        + dossierUpdate.getNewNudoss()
                                        + ", nulign="
                                        + rowUpdate.getNulign()
                                        + ", newNulign="
                                        + rowUpdate.getNewNulign()
                                        + ", value="
                                        + TString.toString(cursor.getValuesAsObjects()) + "] ...");
                            }
                            // A local creation found in the cursor takes the server values and the
                            // new key. Listeners get the old-to-new key change, not a creation.
                            cursor.modifyAsObjects(rowUpdate.getValues(), false);
                            cursor
                                    .setUserData((nodeIsDataSection00) ? dossierUpdate
                                            .getNewNudoss() : rowUpdate.getNewNulign());
                            node.notifyUserDataChanged(
                                    (nodeIsDataSection00) ? dossierUpdate.getNudoss() : rowUpdate
                                            .getNulign(),
                                    (nodeIsDataSection00) ? dossierUpdate.getNewNudoss()
                                            : rowUpdate.getNewNulign());
                            if (updatingParentDataNode) {
                                extDossier.addEvent(new UpdateEvent(
                                        UpdateEvent.DOSSIER_NUDOSS_UPDATE, null, dossierUpdate, rowUpdate));
                            } else {
                                extDossier.addEvent(new UpdateEvent(
                                        UpdateEvent.OCCURRENCE_NULIGN_UPDATE, node, dossierUpdate,
                                        rowUpdate));
                            }
                            getBlobUpdateManager().handleRowCreation(dossierUpdate.getNudoss(), dossierUpdate.getNewNudoss(), getDataStructureName(), 
                                    dataSectionUpdate.getDataSectionName(), 
                                    rowUpdate.getNulign(), rowUpdate.getNewNulign(), new Timestamp(dossierUpdate.getLastUpdateTimestamp()));
                        }
                    }
                    break;
                }
                case HRResultUpdateDossier.ROW_DELETE: {
                    // deletion
                    if (node.isMultiple()) {
                        if (cursor.searchUserData(rowUpdate.getNulign(), true, false) < 0) {
                            throw new TException("Unable to find occurrence with NULIGN <"
                                    + rowUpdate.getNulign() + "> for node <" + node.getName()
                                    + ">");
                        }
                    }
                    if (datasourceLogger.isDebugEnabled()) {
                        datasourceLogger.debug("Processing a DELETE update on node <"
                                + node.getName() + "> [nudoss=" + dossierUpdate.getNudoss()
                                + ", newNudoss=" + dossierUpdate.getNewNudoss() + ", nulign="
                                + rowUpdate.getNulign() + ", userData="
                                + cursor.getUserData() + "] ...");
                    }
                    // Listeners are told of a deletion only if the cursor delete succeeded.
                    // Occurrence deletions are also sent to onDeleteOccur right away, not through
                    // processUpdates.
                    if (cursor.delete()) {
                        if (updatingParentDataNode) {
                            node.notifyRecordDeletion(dossierUpdate.getNudoss());
                            
                            getBlobUpdateManager().handleRowDeletion(dossierUpdate.getNudoss(), getDataStructureName(), 
                                    dataSectionUpdate.getDataSectionName(), 0);
                                        
                            extDossier.addEvent(new UpdateEvent(UpdateEvent.DOSSIER_DELETION, null, dossierUpdate, rowUpdate));
                        } else {
                            node.notifyRecordDeletion(rowUpdate.getNulign());
                            
                            getBlobUpdateManager().handleRowDeletion(dossierUpdate.getNudoss(), getDataStructureName(), 
                                    dataSectionUpdate.getDataSectionName(), rowUpdate.getNulign());
                            onDeleteOccur(node, dossierUpdate.getNudoss(), rowUpdate.getNulign());
                            extDossier.addEvent(new UpdateEvent(UpdateEvent.OCCURRENCE_DELETION,
                                    node, dossierUpdate, rowUpdate));
                        }
                    }
                    break;
                }
                case HRResultUpdateDossier.ROW_MODIFY:
                case HRResultUpdateDossier.ROW_KEY_MODIFY:
                    // modification
                    if (node.isMultiple()) {
                        if (cursor.searchUserData(rowUpdate.getNulign(), true, false) < 0) {
                            throw new TException("Unable to find occurrence with NULIGN <"
                                    + rowUpdate.getNulign() + "> for node <" + node.getName()
                                    + ">");
                        }
                    }
                    if (datasourceLogger.isDebugEnabled()) {
                        datasourceLogger.debug("Processing an UPDATE update on node <"
                                + node.getName() + "> [nudoss=" + dossierUpdate.getNudoss()
                                + ", nulign=" + rowUpdate.getNulign() + ", newNulign="
                                + rowUpdate.getNewNulign() + "] ...");
                    }
                    cursor.modifyAsObjects(rowUpdate.getValues(), false);
                    if (updatingParentDataNode) {
                        extDossier.addEvent(new UpdateEvent(UpdateEvent.DOSSIER_UPDATE, null,
                                dossierUpdate, rowUpdate));
                    } else {
                        extDossier.addEvent(new UpdateEvent(UpdateEvent.OCCURRENCE_UPDATE, node,
                                dossierUpdate, rowUpdate));
                    }
                    // A modification may renumber the occurrence. The new nulign is stored and
                    // announced as a separate event.
                    if (rowUpdate.getNulign() != rowUpdate.getNewNulign()) {
                        cursor.setUserData(rowUpdate.getNewNulign());
                        node.notifyUserDataChanged(rowUpdate.getNulign(), rowUpdate.getNewNulign());
                        extDossier.addEvent(new UpdateEvent(UpdateEvent.OCCURRENCE_NULIGN_UPDATE,
                                node, dossierUpdate, rowUpdate));
                    }
                    int alteredNulign = rowUpdate.getNulign(); 
                    if (!node.isMultiple()) {
                        // the nulign of a non multiple node is 0 for the blobs
                        if (rowUpdate.getNulign() == -1) alteredNulign = 0;
                    }
                    // We must update all the local blobs
                    getBlobUpdateManager().handleRowUpdate(dossierUpdate.getNudoss(), getDataStructureName(), 
                            dataSectionUpdate.getDataSectionName(), alteredNulign, new Timestamp(dossierUpdate.getLastUpdateTimestamp()));
                    break;
            }
            
            
        } catch (com.quatetro.util.TException e) {
            mainLogger.error("3061", e, new Object[] {node.getName(), TString.toString(rowUpdate.getNulign()), TString.toString(dossierUpdate.getNudoss())});
        } finally {
            // Every processed row is recorded, even after a failure, so updateExternals and later
            // hasNode checks treat the node as handled.
            extDossier.addAction(node, rowUpdate);
        }
    }
    
    private Errors synchronizeData(HRMsgUpdateDossier updateRequest, HRResultUpdateDossier updateResponse, 
           Vector<Dossier> dossiers, boolean ignoreSeriousWarnings) {
        Errors errors = new Errors(Arrays.asList(updateResponse.errors));
        
        // Mark invalid dossiers first
        for (int i = 0; i < updateResponse.errors.length; i++) {
            if (!UpdateMode.NO_REPLY.equals(updateMode)) {
                // no need to mark invalid in case of NO_REPLY
                if (isMarkInvalid()) {
                    doMarkInvalid(updateResponse.errors[i]);
                }
            }
        }
        boolean updateParameterDataSections = false;
        
        if (updateResponse.dossierUpdates.length > 0 && !UpdateMode.NO_REPLY.equals(updateMode)) // no need to synchronize in case of NO_REPLY
        {
            HRResultUpdateDossier.DossierUpdate curDossierUpdate;
            Dossier dossier;
            Iterator<HRResultUpdateDossier.DataSectionUpdate> iter;
            
            if (!UpdateMode.SIMULATION.equals(updateMode)) // no need to enumerate in case of SIMULATION
            {
                for (int i = 0; i < updateResponse.dossierUpdates.length; i++) {
                    curDossierUpdate = updateResponse.dossierUpdates[i];
                    // Dossiers with a blocking error are neither listed in the result nor
                    // synchronized. Their local changes stay pending.
                    if (!errors.isError(curDossierUpdate.getNudoss(), ignoreSeriousWarnings)) {
                        dossier = new Dossier(curDossierUpdate.getNudoss());
                        iter = curDossierUpdate.getDataSectionUpdates().iterator();
                        while (iter.hasNext()) {
                            HRResultUpdateDossier.DataSectionUpdate curDataSectionUpdate = iter.next();
                            dossier.addNode(curDataSectionUpdate.getDataSectionName());
                            
                        }
                        dossiers.addElement(dossier);
                    }
                }
            }
            
            // First process local updates, then process the update of the other data sources
            Vector<HRDataSource> dsVector = new Vector<>();
            if (!UpdateMode.SIMULATION.equals(updateMode)) {
                for (int i = 0; i < updateResponse.dossierUpdates.length; i++) {
                    curDossierUpdate = updateResponse.dossierUpdates[i];
                    if (!errors.isError(curDossierUpdate.getNudoss(), ignoreSeriousWarnings)) {
                        // The results are OR-ed across dossiers, so one dossier with NUDOSS 0 that
                        // was not found sets the flag for the whole commit.
                        updateParameterDataSections |= synchronizeUpdate(updateResponse, curDossierUpdate, dsVector);
                    }
                }
            }
            
            // Reset and refresh data source when MTC (Message To Client) messages are handled
            int mtcCount = 0;
            
            HRResult.MessageToClient[] messagesToClient = updateResponse.getMessagesToClient();
            if (messagesToClient != null) {
                mtcCount = messagesToClient.length;
            }
            
            for (int i = 0; i < dsVector.size(); i++) {
                HRDataSource dataSource = dsVector.elementAt(i);
                
                if (dataSource != this) // this one has been processed by itself
                {
                    // When there are MTC messages, a root data source without current dossier
                    // is not resynchronized here
                    boolean partialDataRefresh = (mtcCount > 0 && (dataSource.getMasterDataSource() == null && dataSource.node00.getCurrentRecord() == -1));
                    if (!partialDataRefresh)
                    {
                        dataSource.synchronizeIndexes();
                    }
                }
            }
            
            // Process MTC messages and update the dataSources
            if (mtcCount > 0) {
                HRDataSource mtcDataSource;
                HRResult.MessageToClient curMessageToClient;
                
                if (datasourceLogger.isDebugEnabled()) {
                    datasourceLogger.debug("Handling " + mtcCount + " Messages-To-Client (MTC)");
                }
                
                mtcDataSource = null;

                // MTC messages are handled by the root master data source
                HRDataSource masterDataSource = (HRDataSource) getMasterDataSource();
                if (masterDataSource == null) {
                    mtcDataSource = this;
                } else {
                    while (masterDataSource.getMasterDataSource() != null) {
                        masterDataSource = (HRDataSource) masterDataSource
                                .getMasterDataSource();
                    }
                    mtcDataSource = masterDataSource;
                }
                
                StringBuffer mtcBuffer = null;
                if (datasourceLogger.isDebugEnabled()) mtcBuffer = new StringBuffer();
                
                Vector<String> dataSections;
                Vector<String> notifyDataSections;
                HRResult.InformationRequestMessageToClient informationRequestMessageToClient;
                String dataStructure;
                String dataSectionName;
                Vector<String> dataStructures = new Vector<>();
                
                for (int i = 0; i < mtcCount; i++) {
                    curMessageToClient = messagesToClient[i];
                    
                    if (curMessageToClient instanceof HRResult.InformationRequestMessageToClient) {
                        informationRequestMessageToClient = (HRResult.InformationRequestMessageToClient) curMessageToClient;
                        dataStructure = informationRequestMessageToClient.getDataStructureName();
                        
                        if (!dataStructures.contains(dataStructure)) {
                            dataStructures.addElement(dataStructure);
                            dataSections = new Vector<>();
                            notifyDataSections = new Vector<>();
                            // Messages are grouped per data structure. The inner loop starts at i,
                            // so all later messages for the same structure are gathered on its
                            // first occurrence, and the contains check skips the structure
                            // afterwards.
                            for (int j = i; j < mtcCount; j++) {
                                curMessageToClient = messagesToClient[j];
                                if (curMessageToClient instanceof HRResult.InformationRequestMessageToClient) {
                                    informationRequestMessageToClient = (HRResult.InformationRequestMessageToClient) curMessageToClient;
                                    if (dataStructure.equals(informationRequestMessageToClient.getDataStructureName())) {
                                        dataSectionName = informationRequestMessageToClient.getDataSectionName();
                                        if (!dataSectionName.equals("00")) // Refresh 00 data section is useless
                                        {
                                            if (datasourceLogger.isDebugEnabled() && null != mtcBuffer) {
                                                mtcBuffer.append("DI-"+dataStructure+dataSectionName+"; ");
                                            }
                                            
                                            if (mtcDataSource.getDataStructureName().equals(dataStructure)) {
                                                // Do not process DI for those DS which are in error
                                                boolean errorDataSection = false;
                                                for (int k=0; k<updateRequest.getDossierCount(); k++) {
                                                    HRMsgUpdateDossier.Dossier sentDossier = updateRequest.getDossier(k);
                                                    for (int l=0; l<sentDossier.getSectionCount(); l++) {
                                                        HRMsgUpdateDossier.Section section = sentDossier.getSection(l);
                                                        if (dataSectionName.equals(section.getDataSectionName())) {
                                                            IntegerPrimaryKey primaryKey = (IntegerPrimaryKey) sentDossier.getPrimaryKey();
                                                            if (errors.isError(primaryKey.getValue(), ignoreSeriousWarnings)) {
                                                                errorDataSection = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (!errorDataSection) {
                                                    dataSections.addElement(dataSectionName);
                                                }
                                            }
                                            
                                            notifyDataSections.addElement(dataSectionName);
                                        } else {
                                            if (datasourceLogger.isInfoEnabled()) {
                                                datasourceLogger.info("1057", new Object[0]);
                                            }
                                        }
                                    }
                                }
                            }
                            
                            if (mtcDataSource.getDataStructureName().equals(dataStructure)) {
                                StringBuffer dataSectionsBuffer = null;
                                if (datasourceLogger.isDebugEnabled()) {
                                    dataSectionsBuffer = new StringBuffer();
                                    int dataSectionCount = 0;
                                    for (String dataSection : dataSections) {
                                        if (dataSectionCount++>0) {
                                            dataSectionsBuffer.append(",");
                                        }
                                        dataSectionsBuffer.append(dataStructure+dataSection);
                                    }
                                }
                                if (datasourceLogger.isDebugEnabled() && null != dataSectionsBuffer) {
                                    datasourceLogger.debug("reset nodes for MTC data sections: "+dataSectionsBuffer.toString());
                                }
                                mtcDataSource.resetNodes(dataSections);
                                if (datasourceLogger.isDebugEnabled() && null != dataSectionsBuffer) {
                                    datasourceLogger.debug("notify listeners for MTC data sections: "+dataSectionsBuffer.toString());
                                }
                                // Listeners are notified twice for the root's structure: first
                                // with the sections that were reset, then with every requested
                                // section.
                                notifyInformationRequestListeners(dataStructure, dataSections);
                            }
                            
                            if (datasourceLogger.isDebugEnabled()) {
                                StringBuffer notifyDataSectionsBuffer = new StringBuffer();
                                int dataSectionCount = 0;
                                for (String dataSection : notifyDataSections) {
                                    if (dataSectionCount++>0) {
                                        notifyDataSectionsBuffer.append(",");
                                    }
                                    notifyDataSectionsBuffer.append(dataStructure+dataSection);
                                }                                
                                datasourceLogger.debug("notify listeners for MTC data sections: "+notifyDataSectionsBuffer.toString());
                            }
                            notifyInformationRequestListeners(dataStructure, notifyDataSections);
                        }
                    }
                }
                if (datasourceLogger.isDebugEnabled()) datasourceLogger.debug("Messages-To-Client handled: " + mtcBuffer.toString());
            }
        }
        errors.updateParameter = updateParameterDataSections;
        
        return errors;
    }
    
    protected void synchronizeDataSection(HRResultUpdateDossier updateResponse, 
           HRResultUpdateDossier.DossierUpdate dossierUpdate, HRResultUpdateDossier.DataSectionUpdate dataSectionUpdate,
           ExtDossier extDossier) {
        HRResultUpdateDossier.RowUpdate rowUpdate;
        for (int n = 0; n < node00.getChildCount() + 1; n++) {
            boolean dossierDeleted = false;
            HRDataNode dataNode = (n == 0) ? node00 : (HRDataNode) node00.getChild(n - 1);
            if (dataNode.getDataSectionName().equals(dataSectionUpdate.getDataSectionName())) {
                // A node already handled for this dossier (for example through a master sharing
                // the same node) is not updated twice.
                if (!extDossier.hasNode(dataNode.getName())) {
                    dataNode.getNavCursor().getCursors().setCurrentlyPopulating(true);
                    try {
                        for (HRResultUpdateDossier.RowUpdate r : dataSectionUpdate.getRowUpdates()) {
                            rowUpdate = r;
                            handleRowUpdate(dataNode, dossierUpdate, dataSectionUpdate, rowUpdate,
                                    extDossier);
                            // A deletion of the 00 row ends processing of that section, since the
                            // dossier is gone and its remaining row updates have no target.
                            if ((n == 0) && (rowUpdate.getCode() == HRResultUpdateDossier.ROW_DELETE)) {
                                dossierDeleted = true;
                                break;
                            }
                        }
                        TDBNavCursor navCursor = dataNode.getNavCursor();
                        if (n != 0) {
                            // the child sections use the global timestamp of the response
                            try {
                                navCursor.setGlobalTimestamp(updateResponse.timestamp);
                            } catch (com.quatetro.util.TException e) {
                                mainLogger.error("3062", e, new Object[0]);
                            }
                        } else {
                            try {
                                // The dossier timestamp is set only if the cursor is still on the
                                // dossier under its new nudoss. After a deletion there is no
                                // record to stamp.
                                if (navCursor.isValidRecord()
                                        && navCursor.getUserData() == dossierUpdate
                                        .getNewNudoss()) {
                                    navCursor.setTimestamp(updateResponse.timestamp);
                                }
                            } catch (com.quatetro.util.TException e) {
                                mainLogger.error("3063", e, new Object[0]);
                            }
                        }
                        if (dossierDeleted) {
                            break;
                        }
                    } finally {
                        dataNode.getNavCursor().getCursors().setCurrentlyPopulating(false);
                    }
                }
            }
        }
    }
    
    protected void synchronizeIndexes() {
        
        // Save 00 node current record users data
        int[] indexes = new int[node00.getChildCount() + 1];
        indexes[0] = node00.getCurrentRecord();
        for (int i = 0; i < node00.getChildCount(); i++) {
            indexes[i + 1] = node00.getChild(i).getCurrentRecord();
        }
        
        // Refresh dossiers data
        refresh();
        
        // Reset 00 node current record
        node00.setCurrentRecord(indexes[0], true);
        
        // Reset children node current record
        for (int i = 0; i < node00.getChildCount(); i++) {
            (node00.getChild(i)).setCurrentRecord(indexes[i + 1], true);
        }
    }
    
    /** @return true if a dossier with NUDOSS 0 was not found in a data source */
    private boolean synchronizeUpdate(HRResultUpdateDossier updateResponse, HRResultUpdateDossier.DossierUpdate dossierUpdate, Vector<HRDataSource> dataSources) {
        HRResultUpdateDossier.DataSectionUpdate dataSectionUpdate;
        ExtDossier extDossier = new ExtDossier();
        
        extDossier.initDossier(dossierUpdate.getNewNudoss());
        // The update is applied to this data source and then to each master up the chain. Each one
        // searches the dossier under both its old and its new nudoss.
        for (HRDataSource curDataSource = this; curDataSource != null; curDataSource = ((HRDataSource) curDataSource.getMasterDataSource())) {
            int search = ((TNavDataNode) curDataSource.getDataNode()).getNavCursor()
                    .searchUserData(dossierUpdate.getNudoss(), true, false);
            if (search < 0) {
                search = ((TNavDataNode) curDataSource.getDataNode()).getNavCursor()
                        .searchUserData(dossierUpdate.getNewNudoss(), true, false);
            }
            if (search >= 0) {
                for (HRResultUpdateDossier.DataSectionUpdate d : dossierUpdate.getDataSectionUpdates()) {
                    dataSectionUpdate = d;
                    curDataSource.synchronizeDataSection(updateResponse, 
                            dossierUpdate, 
                            dataSectionUpdate, 
                            extDossier);
                }
                TDataNode systemDataNode = curDataSource
                        .getDataNodeByName("**");
                // The system node "**" gets a placeholder action (ROW_NOACTION) so it is refreshed
                // with the dossier even when the server sent no update for it.
                if (systemDataNode != null && !extDossier.hasNode("**")) {
                    // the system node must be refreshed too
                    HRResultUpdateDossier.RowUpdate rowUpdate = new HRResultUpdateDossier.RowUpdate();
                    rowUpdate.setCode(HRResultUpdateDossier.ROW_NOACTION);
                    extDossier.addAction((HRDataNode) systemDataNode, rowUpdate);
                }
                // External data is reloaded only if the dossier still exists under its new nudoss,
                // that is, it was not deleted.
                int searchAfterAction = ((TNavDataNode) curDataSource.getDataNode()).getNavCursor()
                        .searchUserData(dossierUpdate.getNewNudoss(), true, false);
                if (searchAfterAction >= 0) {
                    if (updateExternals) {
                        datasourceLogger.debug("Updating externals...");
                        curDataSource.updateExternals(updateResponse, extDossier);
                    } else {
                        datasourceLogger.debug("Update externals is deactivated. IMPORTANT: The local data might not be synchronised !");
                    }
                }
                
                curDataSource.processUpdates(extDossier);
                
                if (!dataSources.contains(curDataSource)) {
                    dataSources.addElement(curDataSource);
                }
                
            } else {
                // A dossier with nudoss 0 that no data source knows is reported to the caller as
                // an update of parameter sections.
                if (dossierUpdate.getNudoss() == 0) {
                    return true;
                } else {
                    datasourceLogger.debug("Invalid dossier ID: " + dossierUpdate.getNudoss());
                }
            }
        }

        // Now go through the whole set of dataSources to process the data refresh
        // once all the dataSources have been updated
        for (int i = 0; i < dataSources.size(); i++) {
            HRDataSource dataSource = dataSources.elementAt(i);
            int search = ((TNavDataNode) dataSource.getDataNode()).getNavCursor()
                    .searchUserData(dossierUpdate.getNewNudoss(), false, false);
            if (search >= 0) {
                HRPopulation<IntegerPrimaryKey> population = new HRPopulation<>(getDataStructureName(),
                        new IntegerPrimaryKey(extDossier.nudoss));
                Vector<Vector<HRDataNode>> dataNodes = dataSource.getQueryDataNodes();
                for (int j = 0; j < dataNodes.size(); j++) {
                    HRResultGetDossierData result = dataSource.requestData(population, dataNodes.elementAt(j));
                    if (result != null) {
                        TDBNavCursor navCursor;
                        try {
                            dataSource.getCursors().setCurrentlyPopulating(true);
                            // Populating is gated on the reloaded data source's own 00 cursor
                            // holding a valid record.
                            navCursor = ((HRDataNode) dataSource.getDataNode()).getNavCursor();
                            if (navCursor.isValidRecord()) {
                                dataSource.populateDossier(result, result
                                                .getDossiers().iterator().next(), false,
                                                dataNodes.elementAt(j));
                            }
                        } finally {
                            dataSource.getCursors().setCurrentlyPopulating(false);
                        }
                    }
                }
                getBlobUpdateManager().reloadBlobs();
            }
        }
        return false;
    }
    
    final HRDataNode tmpAddHRDataNode(HRDataNode node) throws TException {
        if (node.getDataSectionName().equals("00"))
        {
            throw new IllegalArgumentException("Node '00' must be added with method setDataNode");
        }
        if (node00 != null) {
            node00.addChild(node);
            return node;
        } else {
            throw new TException("Node '00' hasn't yet been created");
        }
    }
    
    /**
     * Indicates if data source has any pending changes.
     * Returns true if undoing changes would change client data.
     */
    public boolean hasPendingChanges() {
        return undoBuffer(false);
    }
    
    /**
     * Indicates if data source has any pending changes for the specified node.
     * @return true if the specified node contains changed records
     */
    public boolean hasNodePendingChanges(String nodeName) {
        boolean undid = false;
        
        if (!isConnected()) {
            return undid;
        }
        
        // Flush any pending changes
        if (!flush()) {
            return undid;
        }
        
        // First get the node and the current index
        HRDataNode node = (HRDataNode) getDataNodeByName(nodeName);
        if (null == node) {
            return undid;
        }
        
        int index = node.getCurrentRecord();
        TDBNavCursor navCursor = node.getNavCursor();
        
        // Save current showMasked value and adapt it
        boolean oldShowMasked = navCursor.isShowMasked();
        // Masked records must be visible so that local deletions count as pending changes.
        navCursor.setShowMasked(true);
        // Enumerate the changed records
        try {
            undid = undoSection(node, navCursor, false);
        } catch (TException e) {
            datasourceLogger.debug("Unexpected Exception: ", e);
        } finally {
            // Reset showMasked
            navCursor.setShowMasked(oldShowMasked);
            
            // Refresh the node
            node.refresh();
            
            // Reset its current record
            node.setCurrentRecord(index, true);
            if (node.getCurrentRecord() != index) {
                node.first();
            }
            
            // Resynchronize the same node of the master data sources
            for (HRDataSource ds = (HRDataSource) getMasterDataSource(); ds != null; ds = ((HRDataSource) ds
                    .getMasterDataSource())) {
                // The same node name is resynchronized in each master data source up the chain.
                TDataNode masterNode = ds.getDataNodeByName(node.getName());
                int current = masterNode.getCurrentRecord();
                masterNode.setCurrentRecord(current, true);
                if (masterNode.getCurrentRecord() != current) {
                    masterNode.first();
                }
                
            }
        }
        
        return undid;
    }

    /**
     * Undoes the local changes of the buffer.
     * @param undo Indicates if the call will make the undo operation or not. If set to false, only checks if there are changed records.
     * @return true if there were changed records; false on error.
     */
    public boolean undoBuffer(boolean undo) {
        // Do nothing if not connected
        if (!isConnected()) {
            return false;
        }
        
        // Flush any pending changes
        if (!flush()) {
            return false;
        }
        
        // Save current synchro state
        int[] indexes = new int[node00.getChildCount() + 1];
        indexes[0] = node00.getCurrentRecord();
        for (int i = 0; i < node00.getChildCount(); i++) {
            indexes[i + 1] = node00.getChild(i).getCurrentRecord();
        }
        
        // Save current showMasked value and adapt it
        boolean oldShowMasked = getCursors().isShowMasked();
        getCursors().setShowMasked(true);
        
        // Go to the dossier buffer
        boolean undid = false;
        try {
            TDBNavCursor navDossier = node00.getNavCursor();
            if (navDossier.firstLoaded()) {
                do {
                    undid |= undoDossier(node00, navDossier, undo);
                } while ((undo || !undid) && navDossier.isValidRecord());
            }
            
            // Undo have also to be performed for blobs
            if (undo) {
                getBlobUpdateManager().undoAll();
            }
            
        } catch (TException e) {
            undid = false;
        } finally {
            // Reset showMasked
            getCursors().setShowMasked(oldShowMasked);
            
            // Reset the data
            refresh();
            
            // Reset synchro to the current definitive values
            node00.setCurrentRecord(indexes[0], true);
            if (node00.getCurrentRecord() != indexes[0]) {
                node00.first();
            }
            for (int i = 0; i < node00.getChildCount(); i++) {
                HRDataNode childNode = (HRDataNode) node00.getChild(i);
                childNode.setCurrentRecord(indexes[i + 1], true);
                if (childNode.getCurrentRecord() != indexes[i + 1]) {
                    childNode.first();
                }
            }
            
            // Resynchronize the master data sources too
            for (HRDataSource ds = (HRDataSource) getMasterDataSource(); ds != null; ds = ((HRDataSource) ds
                    .getMasterDataSource())) {
                TDataNode masterNode00 = ds.getDataNode();
                int[] childrenCurrents = new int[masterNode00.getChildCount()];
                for (int i = 0; i < masterNode00.getChildCount(); i++) {
                    childrenCurrents[i] = masterNode00.getChild(i).getCurrentRecord();
                }
                int node00Current = masterNode00.getCurrentRecord();
                
                if (node00Current != -1) {
                    // Each master is set again on its own current record. This triggers a resync
                    // with the slave's restored state; a master with no current record (-1) is
                    // left alone.
                    masterNode00.setCurrentRecord(masterNode00.getCurrentRecord(), true);
                    if (masterNode00.getCurrentRecord() != node00Current) {
                        masterNode00.first();
                    }
                }

                for (int i = 0; i < masterNode00.getChildCount(); i++) {
                    if (childrenCurrents[i] != -1) {
                        HRDataNode childNode = (HRDataNode) masterNode00.getChild(i);
                        childNode.setCurrentRecord(childrenCurrents[i], true);
                        if (childNode.getCurrentRecord() != childrenCurrents[i]) {
                            childNode.first();
                        }
                    }
                }
            }
        }
        
        return undid;
    }
    
    /**
     * Undoes the local changes of a dossier.
     * @param node00 data node positioned on the dossier
     * @param navDossier data node cursor positioned on the dossier
     * @param undo indicates if the changes must be undone or only detected
     * @return true if the dossier contained changed records
     */
    private boolean undoDossier(HRDataNode node00, TDBNavCursor navDossier, boolean undo)
            throws TException {
        HRDataNode node;
        TDBNavCursor navCursor;
        
        boolean result = false;
        
        // Enumerate the sections of the dossier
        int nChildren = node00.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            node = (HRDataNode) node00.getChild(i);
            navCursor = node.getNavCursor();
            
            result |= undoSection(node, navCursor, undo);
            // In check mode (undo false) the children stop at the first change and node 00 is
            // checked last.
            if (!undo & result) {
                break;
            }
        }
        
        // Then the 00 section
        result |= undoSection(node00, navDossier, undo);
        
        return result;
    }
    
    private boolean undoRow(HRDataNode node, TDBNavCursor navCursor, boolean undo)
            throws TException
    {
        if (!navCursor.isInitial(false)) {
            
            if (undo) {
                // New record: delete it
                int userData = navCursor.getUserData();
                if (navCursor.delete()) {
                    node.notifyRecordDeletion(userData);
                }
            }
            return true;
        } else if (navCursor.isMasked(false)) {
            // Masked record: unmask it
            if (undo) {
                if (navCursor.unMask()) {
                    node.notifyCursorUnmasking();
                }
            }
            // Deleted or unmasked rows must not be advanced past twice: delete moves the cursor
            // forward, so only the other branches call nextLoaded.
            navCursor.nextLoaded();
            return true;
        } else if (navCursor.isModified(false)) {
                // Modified record: restore its first value
                if (undo) {
                    // Undoing a modification restores the first history entry, that is, the value
                    // as loaded from the server.
                    navCursor.getFirstInHistory();
                }
                navCursor.nextLoaded();
                return true;
        } else {
            navCursor.nextLoaded();
            return false;
        }
    }

    private boolean undoSection(HRDataNode node, TDBNavCursor navCursor, boolean undo)
            throws TException
    {
        boolean result = false;
        boolean is00 = (node.getParent() == null);
        
        if (is00 || navCursor.firstLoaded()) {
            do {
                result |= undoRow(node, navCursor, undo);
            } while (!(!undo & result) && !is00 && navCursor.isValidRecord());
        }
        
        return result;
    }
    
    private void updateExternalDossier(HRResultUpdateDossier update, HRResultGetDossierData.Dossier dossier) {
        HRResultGetDossierData.Section section;
        
        try {
            if (node00.getNavCursor().getUserData() == dossier.getNudoss()) {
                for (int i = 0; i < dossier.getSectionCount(); i++) {
                    section = dossier.getSection(i);
                    updateExternalSection(update, section);
                }
            } else {
                datasourceLogger.error("3067", new Object[] {TString.toString(dossier.getNudoss())});
            }
        } catch (com.quatetro.util.TException e) {
            throw new HRRuntimeException("Error when updating dossier's external", e);
        }
    }

    private void updateExternalRow(HRDataNode node, HRResultUpdateDossier update, HRResultGetDossierData.Row row) {
        final TDBNavCursor cursor;
        Object[] data;
        int nValues;
        int recordFound;
        
        try {
            cursor = node.getNavCursor();
            recordFound = node.isMultiple() ? cursor.searchUserData(row.getNulign(), true, false) : 0;
            
            // Single-occurrence nodes use the current row (found = 0). An empty cursor has no row
            // to update.
            if (recordFound >= 0 && !cursor.isEmpty()) {
                data = cursor.getValuesAsObjects();
                nValues = row.getValueCount();
                if (nValues == data.length) {
                    for (int i = 0; i < nValues; i++) {
                        data[i] = row.getValue(i);
                    }
                } else {
                    // the returned values are the last ones of the record
                    for (int i = 0; i < nValues; i++) {
                        data[data.length - nValues + i] = row.getValue(i);
                    }
                }
                cursor.modifyAsObjects(data, false);
                cursor.setTimestamp(update.timestamp);
            } else {
                datasourceLogger.error("3068", new Object[] {node.getName(), TString.toString(row.getNulign())});
            }
        } catch (com.quatetro.util.TException e) {
            mainLogger.error("3069", e, new Object[] {node.getName()});
        }
    }
    
    /**
     * Reloads the external and virtual data of the data nodes which have been updated,
     * then reloads the dossier data.
     * Note that the current data node must belong to the right dossier.
     */
    protected void updateExternals(HRResultUpdateDossier update, ExtDossier extDossier) {
        if (!extDossier.nodes.isEmpty()) {
            HRDataNode node;
            HRMsgGetDossierData request;
            HRResultGetDossierData result;
            Vector<HRMsgGetDossierData.DataSection> dataSections = new Vector<>();
            Vector<HRResultUpdateDossier.RowUpdate> array;
            
            // request the dossier external links to the server
            for (Iterator<HRDataNode> it = extDossier.nodes.keySet().iterator(); it.hasNext();) {
                node = it.next();
                // Only nodes owned by this data source are handled; the map can also hold nodes of
                // its slaves.
                if (node.getDataSource() == this) {
                    // Externals and virtual items are fetched again only for plain sections: no
                    // procedure code, and no technical items unless it is node 00. Other nodes,
                    // except "**", lose their parent record and are reloaded below.
                    if ((TString.isEmpty(node.getProcedureCode())
                            && (!node.hasTechnicalItems() || node.getName().equals("00")))
                            && !node.getName().equals("**")) {
                        if (node.getExternalColumnCount() > 0 || node.hasVirtualItems()) {
                            HRMsgGetDossierData.DataSection dataSection = null;
                            StringBuffer sqlFilter = new StringBuffer();
                            array = extDossier.nodes.get(node);
                            HRResultUpdateDossier.RowUpdate curRowUpdate = null;
                            int nbRowsExternal = 0;
                            for (int j = 0; j < array.size(); j++) {
                                curRowUpdate = array.elementAt(j);
                                // Only created or modified rows can have stale external values.
                                // Deleted rows are not requested.
                                if (curRowUpdate.getCode() == HRResultUpdateDossier.ROW_INSERT
                                        || curRowUpdate.getCode() == HRResultUpdateDossier.ROW_KEY_MODIFY
                                        || curRowUpdate.getCode() == HRResultUpdateDossier.ROW_MODIFY) {
                                    if (node.isMultiple()) {
                                        if (sqlFilter.length() == 0) {
                                            // For multi-occurrence nodes the request is limited to
                                            // the changed rows by their new nulign. Example: rows
                                            // 3 and 7 give the filter "NULIGN IN(3, 7)".
                                            sqlFilter.append("NULIGN IN(");
                                        } else {
                                            sqlFilter.append(", ");
                                        }
                                        sqlFilter.append(curRowUpdate.getNewNulign());
                                        nbRowsExternal++;
                                    } else {
                                        nbRowsExternal = 1;
                                    }
                                }
                            }
                            if (nbRowsExternal != 0) {
                                dataSection = createDataSection(node, 0, nbRowsExternal, 0);
                                datasourceLogger.info("1059", new Object[] {TString.toString(nbRowsExternal)});
                            }
                            if (dataSection != null) {
                                if (sqlFilter.length() > 0) {
                                    sqlFilter.append(")");
                                    dataSection.setSQLFilter(sqlFilter.toString());
                                }
                                // A node without virtual items asks only for its external columns.
                                // Virtual items force a full read of the section.
                                dataSection.setOnlyExternal(!node.hasVirtualItems());
                                dataSections.addElement(dataSection);
                            }
                        }
                    } else {
                        try {
                            datasourceLogger.info("1058", new Object[] {node.getName()});
                            node.getNavCursor().deleteParentRecord();
                        } catch (com.quatetro.util.TException exc) {
                            mainLogger.error("9999", new Object[] {it});
                        }
                    }
                }
            }
            
            // request the external dossier data to the server
            if (dataSections.size() > 0) {
                request = new HRMsgGetDossierData();
                request.setPopulation(new HRPopulation<>(getDataStructureName(),
                        new IntegerPrimaryKey(extDossier.nudoss)));
                request.setDataSections(dataSections);
                request.setProcessName(getProcessName());
                request.setAttributes(getAttributes());
                
                result = (HRResultGetDossierData) getConversation().send(request, role);
                
                // update the local external data
                updateExternalDossier(update, result.getDossier(0));
            }
            
            // delete the virtual data sections
            for (int i = 0; i < node00.getChildCount(); i++) {
                node = (HRDataNode) node00.getChild(i);
                if (node.isVirtual()) {
                    datasourceLogger.info("1060", new Object[] {node.getName()});
                    try {
                        node.getNavCursor().deleteParentRecord();
                    } catch (com.quatetro.util.TException exc) {
                        mainLogger.error("9999", exc, new Object[0]);
                    }
                }
            }
            
            
            HRPopulation<IntegerPrimaryKey> subPop = new HRPopulation<>(getDataStructureName());
            subPop.setPrimaryKey(new IntegerPrimaryKey(extDossier.nudoss));
            
            final Vector<Vector<HRDataNode>> queryDataNodes = getQueryDataNodes();
            for (int j = 0; j < queryDataNodes.size(); j++) {
                result = requestData(subPop, queryDataNodes.elementAt(j));
                if (result != null) {
                    try {
                        // prevent other calls to requestData to be sent out
                        getCursors().setCurrentlyPopulating(true);
                        populateDossier(result, result.getDossier(0), false, queryDataNodes.elementAt(j));
                    } finally {
                        getCursors().setCurrentlyPopulating(false);
                    }
                }                            
            }
            getBlobUpdateManager().reloadBlobs();
        }
    }
    
    private void updateExternalSection(HRResultUpdateDossier update, HRResultGetDossierData.Section section) {
        HRDataNode node;
        HRResultGetDossierData.Row row;
        int i;
        TDBNavCursor navCursor;
        
        for (int n = 0; n < node00.getChildCount() + 1; n++) {
            node = (n == 0) ? node00 : (HRDataNode) node00.getChild(n - 1);
            if (node.getDataSectionName().equals(section.getDataSectionName())) {
                navCursor = node.getNavCursor();
                if (navCursor.existParentIndex()) {
                    for (i = 0; i < section.getRowCount(); i++) {
                        row = section.getRow(i);
                        updateExternalRow(node, update, row);
                    }
                    
                    if (n != 0) {
                        // the child sections use the global timestamp of the response
                        try {
                            navCursor.setGlobalTimestamp(update.timestamp);
                        } catch (com.quatetro.util.TException e) {
                            mainLogger.error("3062", e, new Object[0]);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Called when the state of the conversation changes.
     * Disconnects and reconnects the data source.
     */
    public void conversationStateChanged(ConversationChangeEvent event) {
        disconnect();
        connect();
    }
    
    synchronized IUndoableBlobUpdateManager getBlobUpdateManager() {
        // One blob manager is shared by a master and all its slaves. It is created lazily at the
        // root of the chain with that root's process name, conversation and role.
        if (getMasterDataSource() != null) {
            return ((HRDataSource) getMasterDataSource()).getBlobUpdateManager();
        } else {
            if (blobUpdateManager == null) {
                blobUpdateManager = getConversation().getUser().getSession().newBlobUpdateManager(getProcessName(), getConversation(), getRole());
            }
            return blobUpdateManager;
        }
    }
    
    public static class CommitResult {
        public Errors errors;
        public Dossier[] dossiers;
        public boolean updateDone = false;
        public HRMsgUpdateDossier.Dossier[] sentDossiers;
        public HRResultUpdateDossier.DossierUpdate[] dossierUpdates;
        public IHRBlob.Key[] blobKeyErrors;
        
        public boolean hasError() {
            return errors != null && errors.getCount() > 0;
        }
        public boolean hasBlobErrors() {
            return blobKeyErrors != null && blobKeyErrors.length != 0;
        }

        
        public boolean isUpdateDone() {
            return updateDone;
        }
        
        public int getCreatedDossierCount() {
            HRResultUpdateDossier.DossierUpdate curDossierUpdate;
            HRResultUserError.Error error;
            HRResultUpdateDossier.DataSectionUpdate curDataSectionUpdate;
            int result = 0;
            if (dossierUpdates != null) {
                for (int i = 0; i < dossierUpdates.length; i++) {
                    curDossierUpdate = dossierUpdates[i];
                    boolean bErrorDossier = false;
                    // The errors field must be set before these counts are called.
                    for (int j = 0; j < errors.getCount(); j++) {
                        error = errors.getError(j);
                        if (!error.isWarning() && (error.errorNudoss == curDossierUpdate.getNudoss())) {
                            bErrorDossier = true;
                            break;
                        }
                    }
                    
                    if (bErrorDossier) {
                        continue;
                    } else {
                        boolean bInsert00 = false;
                        
                        Iterator<HRResultUpdateDossier.DataSectionUpdate> iter2 = curDossierUpdate.getDataSectionUpdates().iterator();
                        while (iter2.hasNext()) {
                            curDataSectionUpdate = iter2.next();
                            
                            if (curDataSectionUpdate.getDataSectionName().equals("00")) {
                                Iterator<HRResultUpdateDossier.RowUpdate> iter = curDataSectionUpdate.getRowUpdates().iterator();
                                while (iter.hasNext()) {
                                    HRResultUpdateDossier.RowUpdate curRowUpdate = iter.next();
                                    
                                    if (curRowUpdate.getCode() == HRResultUpdateDossier.ROW_INSERT) {
                                        bInsert00 = true;
                                        break;
                                    }
                                }
                            }
                            
                            if (bInsert00) {
                                break;
                            }
                        }
                        
                        if (bInsert00) {
                            result++;
                        }
                    }
                }
            }
            return result;
        }
        
        public int getDeletedDossierCount() {
            HRResultUpdateDossier.DossierUpdate curDossierUpdate;
            HRResultUserError.Error error;
            HRResultUpdateDossier.DataSectionUpdate curDataSectionUpdate;
            int result = 0;
            
            if (dossierUpdates != null) {
                for (int i = 0; i < dossierUpdates.length; i++) {
                    curDossierUpdate = dossierUpdates[i];
                    
                    boolean bErrorDossier = false;
                    for (int j = 0; j < errors.getCount(); j++) {
                        error = errors.getError(j);
                        if (!error.isWarning() && (error.errorNudoss == curDossierUpdate.getNudoss())) {
                            bErrorDossier = true;
                            break;
                        }
                    }
                    
                    if (bErrorDossier) {
                        continue;
                    } else {
                        boolean bDelete00 = false;
                        
                        Iterator<HRResultUpdateDossier.DataSectionUpdate> iter2 = curDossierUpdate.getDataSectionUpdates().iterator();
                        while (iter2.hasNext()) {
                            curDataSectionUpdate = iter2.next();
                            
                            if (curDataSectionUpdate.getDataSectionName().equals("00")) {
                                Iterator<HRResultUpdateDossier.RowUpdate> iter = curDataSectionUpdate.getRowUpdates().iterator();
                                while (iter.hasNext()) {
                                    HRResultUpdateDossier.RowUpdate curRowUpdate = iter.next();
                                    
                                    if (curRowUpdate.getCode() == HRResultUpdateDossier.ROW_DELETE) {
                                        bDelete00 = true;
                                        break;
                                    }
                                }
                            }
                            
                            if (bDelete00) {
                                break;
                            }
                        }
                        
                        if (bDelete00) {
                            result++;
                        }
                    }
                }
            }
            return result;
        }
        
        public int getUpdatedDossierCount() {
            HRResultUpdateDossier.DossierUpdate curDossierUpdate;
            HRResultUserError.Error error;
            HRResultUpdateDossier.DataSectionUpdate curDataSectionUpdate;
            int result = 0;
            
            if (dossierUpdates != null) {
                for (int i = 0; i < dossierUpdates.length; i++) {
                    curDossierUpdate = dossierUpdates[i];
                    
                    boolean bErrorDossier = false;
                    for (int j = 0; j < errors.getCount(); j++) {
                        error = errors.getError(j);
                        if (!error.isWarning() && (error.errorNudoss == curDossierUpdate.getNudoss())) {
                            bErrorDossier = true;
                            break;
                        }
                    }
                    
                    if (bErrorDossier) {
                        continue;
                    } else {
                        boolean bInsertDelete00 = false;
                        
                        Iterator<HRResultUpdateDossier.DataSectionUpdate> iter2 = curDossierUpdate.getDataSectionUpdates().iterator();
                        while (iter2.hasNext()) {
                            curDataSectionUpdate = iter2.next();
                            
                            if (curDataSectionUpdate.getDataSectionName().equals("00")) {
                                Iterator<HRResultUpdateDossier.RowUpdate> iter = curDataSectionUpdate.getRowUpdates().iterator();
                                while (iter.hasNext()) {
                                    HRResultUpdateDossier.RowUpdate curRowUpdate = iter.next();
                                    
                                    if (curRowUpdate.getCode() == HRResultUpdateDossier.ROW_DELETE
                                            || curRowUpdate.getCode() == HRResultUpdateDossier.ROW_INSERT) {
                                        bInsertDelete00 = true;
                                        break;
                                    }
                                }
                            }
                            
                            if (bInsertDelete00) {
                                break;
                            }
                        }
                        
                        if (!bInsertDelete00) {
                            result++;
                        }
                    }
                }
            }
            return result;
        }
        
        void setDossiers(Vector<Dossier> dossiers) {
            if (dossiers == null) {
                this.dossiers = null;
            } else {
                this.dossiers = dossiers.toArray(new Dossier[0]);
            }
        }
      
    }
    
    public static class Dossier {
        // The dossier nudoss
        private int nudoss;
        // The names of the updated data sections of the dossier
        private Vector<String> nodeNames;
        
        Dossier(int nudoss) {
            this.nudoss = nudoss;
            nodeNames = new Vector<>();
        }
        
        void addNode(String nodeName) {
            nodeNames.addElement(nodeName);
        }
        
        /** Returns the nudoss of the dossier. */
        public int getNudoss() {
            return nudoss;
        }
        
        public String[] getNodeNamesArray() {
            return nodeNames.toArray(new String[0]);
        }
    }
    
    /**
     * Describes the set of errors for a given commit.
     * @see #commitChanges commitChanges
     */
    public static class Errors {
        /**
         * Array containing the errors which have been thrown when committing data.
         */
        private HRResultUserError.Error[] errors;
        private boolean updateParameter = false;
      
        /**
         * Creates a new Errors object with an array containing the HRResultUserError.Error objects which
         * are in the given collection .
         */
        private Errors(Collection<HRResultUserError.Error> errors) {
            Validate.notNull(errors, "The given collection of errors is null");
            // The collection is copied into an array, so later changes to the collection do not
            // affect the errors.
            this.errors = errors.toArray(new HRResultUserError.Error[errors.size()]);
        }
        
        public void addErrors(Errors newErrors) {
            errors = (HRResultUserError.Error[]) ArrayUtils.addAll(errors, newErrors.errors);
        }
        /**
         * Returns the count of errors.
         */
        public final int getCount() {
            return errors.length;
        }
        
        /**
         * Returns the error which corresponds to the given index.
         * @param index error index in the errors array
         * @return the HRResultUserError.Error object corresponding to the given index
         * @exception ArrayIndexOutOfBoundsException if index is less than 0 or greater than the array size of errors
         */
        public final HRResultUserError.Error getError(int index) {
            return errors[index];
        }
        
        /**
         * Returns the warnings thrown by the commit.
         */
        public Vector<HRResultUserError.Error> getWarnings() {
            Vector<HRResultUserError.Error> warnings = new Vector<>();
            for (int i = 0; i < errors.length; i++) {
                if (errors[i].isWarning()) {
                    warnings.addElement(errors[i]);
                }
            }
            return warnings;
        }
        
        /**
         * Returns the errors thrown by the commit.
         */
        public Vector<HRResultUserError.Error> getErrors(boolean ignoreSeriousWarnings) {
            Vector<HRResultUserError.Error> result = new Vector<>();
            for (int i = 0; i < errors.length; i++) {
                if (errors[i].isError(ignoreSeriousWarnings)) {
                    result.addElement(errors[i]);
                }
            }
            return result;
        }
        
        /**
         * Returns the errors dispatched by dossier as trees.
         */
        public Map<Integer, TreeRoot> getErrorsByDossiersAsTree() {
            return ErrorUtils.dispatchErrorsByDossier(errors);
        }
        
        /**
         * Indicates if one of the errors is a real error.
         * See {@link #commitChanges(boolean) HRDataSource.commitChanges}.
         * @return true if one of errors is error.
         */
        public boolean hasError(boolean ignoreSeriousWarnings) {
            for (int i = 0; i < errors.length; i++) {
                if (errors[i].isError(ignoreSeriousWarnings)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Indicates if one of the errors retrieved in the Errors object is considered a serious warning.
         * @return true if one of the errors is 'serious warning'
         */
        public boolean hasSeriousWarning(boolean ignoreSeriousWarnings) {
            for (int i = 0; i < errors.length; i++) {
                if (errors[i].isSeriousWarning(ignoreSeriousWarnings)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Indicates if committed data contained at least one warning.
         * @return true if one of the errors retrieved is considered a warning.
         */
        public boolean hasWarning() {
            for (int i = 0; i < errors.length; i++) {
                if (errors[i].isWarning()) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Returns the 'serious warnings' contained in the errors list which need a confirmation.
         * @return the serious warnings; an empty list if ignoreSeriousWarnings is true
         */
        public Vector<HRResultUserError.Error> getConfirmations(boolean ignoreSeriousWarnings) {
            Vector<HRResultUserError.Error> result = new Vector<>();
            if (ignoreSeriousWarnings) {
                return result;
            }
            for (int i = 0; i < errors.length; i++) {
                if (errors[i].isSeriousWarning(ignoreSeriousWarnings)) {
                    result.addElement(errors[i]);
                }
            }
            return result;
        }

        /**
         * Returns the max weight found in the error list.
         */
        public int getMaxWeight() {
            int weight = 0;
            HRResultUserError.Error error;
            for (int i=0; i<this.getCount(); i++) {
                error = getError(i);
                if (error.weight > weight) {
                    weight = error.weight;
                }
            }
            return weight;
        }
        /**
         * Indicates if the given nudoss is the originator of an error.
         * @return true if an error has been raised for the given nudoss
         */
        public boolean isError(int nudoss, boolean ignoreSeriousWarnings) {

            boolean found = false;
            for (int i=0; i<errors.length; i++) {
                // Only errors raised by the dossier itself (originator) count; errors that merely
                // touch it do not.
                if ((nudoss == errors[i].originatorNudoss) && errors[i].isError(ignoreSeriousWarnings)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
        
        /**
         * Dumps the errors. 
         */
        public void log() {
            mainLogger.debug(getDescription());
        }
        
        /**
         * Returns description of the errors in multiple lines.
         * @return the error description multi-lines
         */
        public String getDescription() {
            StringBuffer buffer = new StringBuffer(256).append(
                    TString.addIndentLine(TString.toString(getCount()) + " error(s)", 0));
            for (int i = 0; i < getCount(); i++) {
                HRResultUserError.Error error = getError(i);
                buffer.append(
                        TString.addIndentLine("Error #" + TString.toString(i), 1));
                String errorDescription = error.getDescription(false);
                String[] lines = StringUtils.split(errorDescription, "\n");
                for (int j = 0; j < lines.length; j++) {
                    buffer.append(TString.indentString(lines[j], 2));
                }
            }
            return buffer.toString();
        }

        /**
         * Returns the value of the "update parameter" in the "errors" object
         */
        public boolean getUpdateParam() {
            return updateParameter;
        }
    }
    
    /**
     * Collects, for one dossier under its new nudoss, the row updates per node and the listener
     * events produced while applying a commit reply.
     */
    static class ExtDossier {
        int nudoss;
        Map<HRDataNode,Vector<HRResultUpdateDossier.RowUpdate>> nodes = new HashMap<HRDataNode,Vector<HRResultUpdateDossier.RowUpdate>>();
        Vector<UpdateEvent> updateEvents = new Vector<UpdateEvent>();
        
        void initDossier(int nudoss) {
            this.nudoss = nudoss;
            nodes.clear();
            updateEvents.removeAllElements();
        }
        
        void addAction(HRDataNode node, HRResultUpdateDossier.RowUpdate rowUpdate) {
            Vector<HRResultUpdateDossier.RowUpdate> array = nodes.get(node);
            if (array == null) {
                array = new Vector<HRResultUpdateDossier.RowUpdate>();
                nodes.put(node, array);
            }
            array.addElement(rowUpdate);
        }
        
        void addEvent(UpdateEvent event) {
            updateEvents.addElement(event);
        }
        
        boolean hasNode(String nodeName) {
            Iterator<HRDataNode> it = nodes.keySet().iterator();
            HRDataNode node;
            while (it.hasNext()) {
                node = it.next();
                if (node.getName().equals(nodeName)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Listener notifications are queued while the cursors are being updated and replayed in
     * processUpdates afterwards.
     */
    private class UpdateEvent {
        public static final byte DOSSIER_CREATION = 0;
        public static final byte OCCURRENCE_CREATION = 1;
        public static final byte DOSSIER_NUDOSS_UPDATE = 2;
        public static final byte OCCURRENCE_NULIGN_UPDATE = 3;
        public static final byte DOSSIER_UPDATE = 4;
        public static final byte OCCURRENCE_UPDATE = 5;
        public static final byte DOSSIER_DELETION = 6;
        public static final byte OCCURRENCE_DELETION = 7;
        
        public HRDataNode node;
        public byte type;
        public int oldNudoss;
        public int newNudoss;
        public int oldNulign;
        public int newNulign;
        public long effectiveDate;
        public Object[] values;
        
        public UpdateEvent(
                byte type,
                HRDataNode node,
                HRResultUpdateDossier.DossierUpdate dossierUpdate,
                HRResultUpdateDossier.RowUpdate rowUpdate) {
            if (node == null) {
                // A null node means a dossier-level event, attached to the root 00 node.
                this.node = (HRDataNode) getDataNode();
            } else {
                this.node = node;
            }
            this.type = type;
            this.oldNudoss = dossierUpdate.getNudoss();
            this.newNudoss = dossierUpdate.getNewNudoss();
            this.oldNulign = rowUpdate.getNulign();
            this.effectiveDate = rowUpdate.getEffectiveDate();
            this.newNulign = rowUpdate.getNewNulign();
            this.values = rowUpdate.getValues();
        }
    }
    
    private void processUpdates(ExtDossier extDossier) {
        // Events are only replayed when commit listeners exist. Otherwise the collected events are
        // dropped.
        if (commitListeners != null && !commitListeners.isEmpty()) {
            Enumeration<UpdateEvent> enumeration = extDossier.updateEvents.elements();
            while (enumeration.hasMoreElements()) {
                UpdateEvent event = enumeration.nextElement();
                if (event.node != null) {
                    // Before each listener call the event's node is moved to its first record, so
                    // listeners read from a defined position.
                    event.node.setCurrentRecord(0, true);
                }
                switch (event.type) {
                    case UpdateEvent.DOSSIER_CREATION:
                        onCreateDossier(event.newNudoss);
                        break;
                    case UpdateEvent.OCCURRENCE_CREATION:
                        onCreateOccur(event.node, event.newNudoss, event.newNulign);
                        break;
                    case UpdateEvent.DOSSIER_NUDOSS_UPDATE:
                        onChangeDossierNudoss(event.oldNudoss, event.newNudoss);
                        break;
                    case UpdateEvent.OCCURRENCE_NULIGN_UPDATE:
                        onChangeOccurNulign(event.node, event.newNudoss, event.oldNulign,
                                event.newNulign);
                        break;
                    case UpdateEvent.DOSSIER_UPDATE:
                        onModifyDossier(event.newNudoss, event.values);
                        break;
                    case UpdateEvent.OCCURRENCE_UPDATE:
                        onModifyOccur(event.node, event.newNudoss, event.newNulign, event.values);
                        break;
                    case UpdateEvent.DOSSIER_DELETION:
                        onDeleteDossier(event.newNudoss);
                        break;
                    case UpdateEvent.OCCURRENCE_DELETION:
                        onDeleteOccur(event.node, event.newNudoss, event.newNulign);
                        break;
                }
            }
        }
    }

    /**
     * Returns the "check rights on dossiers" flag.
     */
    public boolean isCheckRightsOnDossiers() {
        return checkRightsOnDossiers;
    }

    /**
     * Sets the "check rights on dossiers" flag.
     * @param checkRightsOnDossiers
     */
    public void setCheckRightsOnDossiers(boolean checkRightsOnDossiers) {
        this.checkRightsOnDossiers = checkRightsOnDossiers;
    }
  /**
   * Checks the dossiers Nudoss to be sure they belong to the requested dossier type
   * and there are no deleted dossiers using the HRMsgExtractData transaction
   * @return the nudoss of dossiers that are deleted or that do not belong to the requested dossier type
   */
    public int[] checkInvalidDossier() {
        int[] invalidNudoss = getSelection().checkInvalidDossier();
        
        String dossTypeAtt = getDossierType();
        int[] wrongTypeNudoss = new int[0];
        // No dossier type, or "***", means no type filter, so only the selection's own check
        // applies.
        if (TString.isEmpty(dossTypeAtt) || dossTypeAtt.equals("***")) {
            return invalidNudoss;
        } else {
            if (getSelection().getPopulation().getPrimaryKeyCount() != 0) {
                HRMsgExtractData extractMsg = new HRMsgExtractData();
                extractMsg.setAttributes(getAttributes());
               
                TStringBuffer nudossList = new TStringBuffer();
                for (int i = 0; i < getSelection().getPopulation().getPrimaryKeyCount(); i++) {
                    if (i != 0) {
                        nudossList.append(",");
                    }
                    nudossList.append(getSelection().getPopulation().getPrimaryKey(i));
                }
                // The query lists the selected nudoss whose type column in the TD11 table of the
                // structure differs from the requested type. Quotes in the type are doubled.
                String query = "SELECT DISTINCT A.NUDOSS FROM " + getDataStructureName()
                        + "TD11 A WHERE A.NUDOSS IN(" + nudossList + ") AND A.VACDST != '"
                        + StringUtils.replace(dossTypeAtt, "'", "''") + "'";
                extractMsg.setSqlStatement(query);
                extractMsg.setFirstRow(0);
                extractMsg.setMaxRows(99999);
                HRResultExtractData extractResult = (HRResultExtractData) this
                        .conversation.send(extractMsg, role);
                
                wrongTypeNudoss = new int[extractResult.getRowCount()];
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < extractResult.getRowCount(); i++) {
                    // Invalid nudoss from the selection come first in the returned array, followed
                    // by those with a different dossier type.
                    int invNud = new Integer(extractResult.getValueAsString(i, 0)).intValue();
                    wrongTypeNudoss[i] = invNud;
                    if (i % 5 == 0)
                        sb.append("\n");
                    sb.append(invNud + " ");
                }
                if (wrongTypeNudoss.length > 0) {
                    mainLogger.debug("Dossiers nudoss for which the dossier type in "
                            + "\"SD\""
                            + "TD11 table is different than the requested dossier type (dossier type attribute in INFODOS message): "
                            + sb.toString());
                }
            }
            int[] allInvalidNudoss = new int[invalidNudoss.length + wrongTypeNudoss.length];
            System.arraycopy(invalidNudoss, 0, allInvalidNudoss, 0, invalidNudoss.length);
            System.arraycopy(wrongTypeNudoss, 0, allInvalidNudoss, invalidNudoss.length,
                    wrongTypeNudoss.length);
            return allInvalidNudoss;
        }
        
    }

    public IHRRole getRole() {
        return role;
    }

    public void setRole(IHRRole role) {
        if (this.role != role) {
            disconnect();
            this.role = role;
            connect();
            if (getMasterDataSource() == null) {
                if (blobUpdateManager != null) {
                    blobUpdateManager.setRole(role);
                }
            }
        }
    }

    public void setSelectionChangeAllowed(boolean selectionChangeAllowed) {
        this.selectionChangeAllowed = selectionChangeAllowed;
    }

    public boolean isSelectionChangeAllowed() {
        return selectionChangeAllowed;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void addEvent(IHRDataSourceEvent event) {
        if (isLogEnabled()) {
            log.addEvent(event);
        } else {
            mainLogger.error("3056", new Object[0]);
        }
    }

    public void clearSavePoint() {
        if (isLogEnabled()) {
            log.clearSavePoint(
                this);
        } else {
            mainLogger.error("3058", new Object[0]);
        }
    }

    public void clearNextSavePoints() {
        if (isLogEnabled()) {
            log.clearNextSavePoints(
                this);
        } else {
            mainLogger.error("3064", new Object[0]);
        }
    }

    public boolean redo() {
        if (isLogEnabled()) {
            boolean redone = log.redo(
                  this);
            getBlobUpdateManager().redo();
            return redone;
        } else {
            mainLogger.error("3052", new Object[0]);
            return false;
        }

    }

    public boolean redoSavePoint() {
        if (isLogEnabled()) {
            return
                    log.redoSavePoint(
                    this);
        } else {
            mainLogger.error("3053", new Object[0]);
            return false;
        }
    }

    public int getCurrentSavePoint() {
        if (isLogEnabled()) {
            return log.getCurrentSavePoint();
        } else {
            mainLogger.error("3057", new Object[0]);
            return -1;
        }
    }

    public boolean redoSavePoint(int savePoint) {
        if (isLogEnabled()) {
            return log.redoSavePoint(
                this, savePoint);
        } else {
            mainLogger.error("3059", new Object[] {TString.toString(savePoint)});
            return false;
        }
    }
    
    public boolean isRedoAvailable() {
        if (isLogEnabled()) {
            return log.isRedoAvailable();
        } else {
            datasourceLogger.error("3052", new Object[0]);
            return false;
        }
    }

    public boolean isRedoSavePointAvailable() {
        if (isLogEnabled()) {
            return log.isRedoSavePointAvailable();
        } else {
            datasourceLogger.error("3053", new Object[0]);
            return false;
        }
    }

    public boolean isUndoAvailable() {
        if (isLogEnabled()) {
            return log.isUndoAvailable();
        } else {
            datasourceLogger.error("3054", new Object[0]);
            return false;
        }
    }

    public boolean isUndoSavePointAvailable() {
        if (isLogEnabled()) {
            return log.isUndoSavePointAvailable();
        } else {
            datasourceLogger.error("3055", new Object[0]);
            return false;
        }
    }
    
    public void createSavePoint() {
        if (isLogEnabled()) {
            log.createSavePoint();
        } else {
            datasourceLogger.error("3065", new Object[0]);
        }
    }
    
    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;

        if (logEnabled) {
            HRDataSource master = (HRDataSource) getMasterDataSource();
            if (master != null) {
                if (master.isLogEnabled()) {
                    // A slave shares its master's history log when the master logs; otherwise it
                    // keeps its own.
                    log = master.log;
                } else {
                    log = new Log();
                }
            } else {
                log = new Log();
            }
            addDataNodeListener(log);
        } else {
            removeDataNodeListener(log);
            log = null;
        }
    }

    public boolean undo() {
        if (isLogEnabled()) {
            boolean undone = log.undo(
                  this);
            // Blob undo runs after the data undo, keeping blob history in step with the data log.
            getBlobUpdateManager().undo();
            return undone;
        } else {
            mainLogger.error("3054", new Object[0]);
            return false;
        }

    }

    public boolean undoSavePoint() {
        if (isLogEnabled()) {
            return
                    log.undoSavePoint(
                    this);
        } else {
            mainLogger.error("3055", new Object[0]);
            return false;
        }
    }

    public boolean undoSavePoint(int savePoint) {
        if (isLogEnabled()) {
            return log.undoSavePoint(
                this, savePoint);
        } else {
            mainLogger.error("3066", new Object[] {TString.toString(savePoint)});
            return false;
        }
    }
    
}
