package com.quatetro.openhr.dossier;

import com.quatetro.logging.Log;
import com.quatetro.openhr.AccessMode;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierSelector;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.openhr.beans.HRSelection;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.util.TString;
import com.quatetro.util.TVariant;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * <p>
 * Title: AbstractDossierCollection
 * </p>
 * <p>
 * Description: This abstract class factors the behavior common to classes performing dossier
 * update.
 * </p>
 */

public abstract class AbstractDossierCollection {

    /**
	 * Logger for this class
	 */
    private static final Log logger = OPHRCLogger.dossier;
    
    private IHRConversation conversation;
    private IHRRole role;
    private IHRDossierFactory dossierFactory;
    private IHRMapper mapper;
    private IHRDossierChecker dossierChecker;
    private HRDossierCollectionParameters parameters;
    private HRDossier parameterDossier;
    private List<HRDataSourceParameters.DataSection> dataSections =
            new ArrayList<HRDataSourceParameters.DataSection>();
    private List<HRDataSourceParameters.DataSection> parameterDataSections =
            new ArrayList<HRDataSourceParameters.DataSection>();

    /***************************************************************************
	 * Initializes a new instance of the <code>AbstractDossierCollection</code> class using the
	 * given parameters.
	 * <p>
	 * The dossier collection parameters are used by the dossier collection to initialize itself.
	 * They are copied and kept privately.
	 * </p>
	 * 
	 * @param parameters
	 *          The parameters to use for initialization.
	 * @param conversation
	 *          The conversation to use for this instance.
	 * @param role
	 *          The role to use for this instance.
	 * @param factory
	 *          The factory for dossiers.
	 */
    protected AbstractDossierCollection(HRDossierCollectionParameters parameters,
            IHRConversation conversation, IHRRole role, IHRDossierFactory factory) {

        Validate.isTrue(parameters != null, "The given parameters is null");
        Validate.isTrue(conversation != null, "The given conversation is null");
        Validate.isTrue(role != null, "The given role is null");
        Validate.isTrue(factory != null, "The given dossier factory is null");

        this.conversation = conversation;
        this.role = role;
        this.dossierFactory = factory;

        // Kept as a private copy, so later changes to the caller's parameters object do not reach
        // this collection. The only way in afterwards is reinit or the setters on this class.
        this.parameters = new HRDossierCollectionParameters(parameters);

		try {
			// Called from the constructor, so doInit and beforeInitialize run in subclasses before
			// their own constructors and field initializers have run. Overrides must not depend on
			// subclass fields being set yet.
			initialize();
        } catch (HRDossierCollectionException e) {
            // The checked exception is wrapped as a runtime exception because a constructor
            // failure leaves no usable object. Callers see HRRuntimeException, not
            // HRDossierCollectionException, when construction fails.
            throw new HRRuntimeException("Error when initializing dossier collection", e);
		}
    }

    /***************************************************************************
     * Initializes a new instance of the <code>AbstractDossierCollection</code> class using the
     * given parameters.
     * <p>
     * The dossier collection parameters are used by the dossier collection to initialize itself.
     * They are copied and kept privately.
     * </p>
     *
     * @param parameters
     *          The parameters to use for initialization.
     * @param conversation
     *          The conversation to use for this instance.
     * @param role
     *          The role to use for this instance.
     * @param factory
     *          The factory for dossiers.
     * @param checker
     *          The checker that check the dossier modifications.
     */
    protected AbstractDossierCollection(HRDossierCollectionParameters parameters,
            IHRConversation conversation, IHRRole role, IHRDossierFactory factory,
            IHRDossierChecker checker) {

        // The checker is assigned only after this() has run the full initialization, so it is
        // still null while doInit and beforeInitialize execute.
        this(parameters, conversation, role, factory);

        // A null checker is rejected here, yet setDossierChecker accepts null afterwards. The
        // field is therefore not guaranteed to be non-null.
        Validate.isTrue(checker != null, "The given dossier checker is null");
        dossierChecker = checker;
    }

    /***************************************************************************
	 * Gets the conversation used by this collection.
	 * 
	 * @return The conversation used by this collection.
	 */
    public IHRConversation getConversation() {
        return conversation;
    }

    /***************************************************************************
	 * Gets the role used by this collection.
	 * 
	 * @return The role used by this collection.
	 */
    public IHRRole getRole() {
        return role;
    }

    /***************************************************************************
	 * Gets the dictionary used by this collection.
	 * 
	 * @return The dictionary used by this collection. The returned object is the same as the
	 *         dictionary of the conversation.
	 */
    public IHRDictionary getDictionary() {
        // Every link in the chain is null-checked, so this returns null instead of throwing when
        // the conversation has no user, session or dictionary.
        if (conversation != null) {
            IHRUser user = conversation.getUser();
            if (user != null) {
                IHRSession session = user.getSession();
                if (session != null) {
                    return session.getDictionary();
                }
            }
        }
        return null;
    }

    /***************************************************************************
	 * Gets the dossier factory used by this collection.
	 * 
	 * @return The dossier factory used by this collection.
	 */
    public IHRDossierFactory getDossierFactory() {
        return dossierFactory;
    }

    /***************************************************************************
	 * Gets the current IHRMapper
	 * 
	 * @return The current IHRMapper
	 */
    public IHRMapper getMapper() {
        return mapper;
    }

    /***************************************************************************
	 * Sets a new mapper
	 * 
	 * @param mapper
	 *          The new mapper to use
	 */
    public void setMapper(IHRMapper mapper) {
        this.mapper = mapper;
    }

    /***************************************************************************
     * Gets the current IHRDossierChecker
     *
     * @return The current IHRDossierChecker
     */
    public IHRDossierChecker getDossierChecker() {
        return dossierChecker;
    }

    /***************************************************************************
     * Sets a new dossier checker
     *
     * @param dossierChecker
     *          The new dossier checker to use
     */
    public void setDossierChecker(IHRDossierChecker dossierChecker) {
        this.dossierChecker = dossierChecker;
    }

    /***************************************************************************
	 * Checks whether all data sections are available.
	 * 
	 * @exception HRDossierCollectionException
	 *              Thrown if at least one data section is not available.
	 */
    private void checkDataSectionAvailability() throws HRDossierCollectionException {
        // This local list shadows the field of the same name and reads straight from the
        // parameters, not from the dispatched lists.
        List<HRDataSourceParameters.DataSection> dataSections = parameters.getDataSections();

        // An empty list passes silently. In practice initialize has already rejected that case
        // before calling this method.
        if (!dataSections.isEmpty()) {
            for (int i = 0; i < dataSections.size(); i++) {
                String dataSectionName = dataSections.get(i).getDataSectionName();
                if (getDataSection(dataSectionName) == null) {
                    throw new HRDossierCollectionException(
                            TString
                                    .format(
                                            "Data section %1 can't be found in the local dictionnary. Verify the data sections bound to the used process",
                                            dataSectionName));
                }
            }
        }

    }

    /***************************************************************************
	 * Dispatch the data sections between <code>dataSections</code> and
	 * <code>parameterDataSections</code> according to their parameter flag.
	 */
    private void dispatchDataSections() {

        // Both lists are cleared first, so a reinit replaces the previous split instead of adding
        // to it.
        dataSections.clear();
        parameterDataSections.clear();

        List<HRDataSourceParameters.DataSection> list = parameters.getDataSections();

        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                HRDataSourceParameters.DataSection dataSection = list.get(i);

                // Each section goes to exactly one list, and the configured order is kept within
                // each list. Section "00" lands on whichever side its dictionary flag puts it.
                if (isParameterDataSection(dataSection.getDataSectionName())) {
                    parameterDataSections.add(dataSection);
                } else {
                    dataSections.add(dataSection);
                }
            }
        }
    }

    /***************************************************************************
	 * Gets the current data structure.
	 * 
	 * @return The current data structure.
	 */
    public IHRDataStructure getDataStructure() {
        IHRDictionary dictionary = getDictionary();
        if (dictionary != null) {
            // The structure is looked up in the dictionary on every call and is not cached. Its
            // result follows the current parameters after a reinit.
            return dictionary.getDataStructureByName(parameters.getDataStructureName());
        } else {
            return null;
        }
    }

    /***************************************************************************
	 * Gets the name of the configured data structure.
	 * 
	 * @return The name of the configured data structure.
	 */
    public String getDataStructureName() {
        // The parameters are never null after construction, because the constructor and reinit
        // reject null. The null branches in these getters only matter while the fields are still
        // being set up.
        return (parameters != null) ? parameters.getDataStructureName() : null;
    }

    /***************************************************************************
	 * Gets the name of the configured process.
	 * 
	 * @return The name of the configured process.
	 */
    public String getProcessName() {
        return (parameters != null) ? parameters.getProcessName() : null;
    }

    /***************************************************************************
	 * Gets the specified data section.
	 * 
	 * @param name
	 *          The name of the requested data section.
	 * @return The specified data section or null if the name doesn't match one data section of the
	 *         current data structure.
	 */
    public IHRDataSection getDataSection(String name) {
        IHRDataStructure dataStructure = getDataStructure();
        if (dataStructure != null) {
            return dataStructure.getDataSectionByName(name);
        } else {
            return null;
        }
    }

    /***************************************************************************
	 * Gets the dossier type descripion.
	 * 
	 * @return The dossier type descripion or null if no is known.
	 */
    public String getDossierType() {
        // The dossier type is stored as the attribute with type "ST".
        return (parameters != null) ? parameters.getAttribute("ST") : null;
    }

    /***************************************************************************
     * Gets the attributes defined for this collection.
     *
     * @return The attributes defined for this collection.
     */
    public Map<String, String> getAttributes() {
        return (parameters != null) ? parameters.getAttributes() : null;
    }

    /***************************************************************************
	 * Gets the attribute defined for this collection and for the specified attribute type.
	 * 
	 * @param name
	 *          The attribute type.
	 * @return The attributes defined for this collection and for the specified attribute type.
	 */
    public String getAttribute(String name) {
        // A blank name is refused before the lookup, so null, empty and whitespace-only names
        // throw IllegalArgumentException rather than returning null.
        Validate.isTrue(!StringUtils.isBlank(name), "The given attribute name <" + name + "> is blank");

        return (parameters != null) ? parameters.getAttribute(name) : null;
    }

    /***************************************************************************
	 * Gets the activity configured for this collection.
	 * 
	 * @return The activity configured for this collection.
	 */
    public String getActivity() {
        return (parameters != null) ? parameters.getActivity() : null;
    }

    /***************************************************************************
	 * Gets the contextual action code used to identify one button.
	 * 
	 * @return The contextual action code used to identify one button.
	 */
    public String getContextualActionCode() {
        return (parameters != null) ? parameters.getContextualActionCode() : null;
    }

    /***************************************************************************
	 * Indicates whether dossier update parameters have been specified.
	 * 
	 * @return True if dossier update parameters have been specified, false otherwise.
	 */
    public boolean hasParameters() {
        return (parameters != null);
    }

    /***************************************************************************
	 * Gets the initialization parameters of this dossier collection.
	 * 
	 * @return The parameters of this dossier collection.
	 */
    public HRDossierCollectionParameters getParameters() {
        // A fresh copy is returned on each call, so changes to it do not affect this collection.
        // Use reinit to apply them.
        return (parameters != null) ? new HRDossierCollectionParameters(parameters) : null;
    }

    /***************************************************************************
	 * Reinits this dossier collection with the given new set of parameters.
	 * 
	 * @param parameters
	 *          The new set of parameters to use for initialization.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered during reinitialization.
	 */
    public void reinit(HRDossierCollectionParameters parameters)
            throws HRDossierCollectionException {

        Validate.isTrue(parameters != null, "The given parameters is null");

        // Unlike the constructor, this keeps the caller's object itself rather than a copy. Later
        // changes by the caller to that object are seen by this collection, and getParameters
        // still returns a copy.
        this.parameters = parameters;
        // The parameters are replaced before validation. If initialize throws, the collection
        // keeps the new parameters but the old dispatched data section lists.
        initialize();
    }

    /***************************************************************************
	 * Sets a new process name for this collection.
	 * 
	 * @param name
	 *          new process name.
	 */
    protected void setProcessName(String name) {
        // The process name is not validated here. The isValidProcessName check only runs during
        // initialize, so a new name is accepted as given.
        parameters.setProcessName(name);
    }

    /***************************************************************************
     * Indicates whether serious warnings are ignored.
     *
     * @return the defined setting.
     */
    protected boolean isIgnoreSeriousWarnings() {
        // Defaults to false, meaning serious warnings are not ignored, when no parameters are set.
        return (parameters != null) ? parameters.isIgnoreSeriousWarnings() : false;
    }

    /***************************************************************************
	 * Gets the way in which updates performed in this collection are subsequently recorded.
	 * 
	 * @return True if updated dossiers should not be recorded in the history archive.
	 */
    protected boolean isDisableRecordReply() {
        // Equality is tested from the constant side, so a null update mode yields false instead of
        // throwing.
        return UpdateMode.NO_REPLY.equals(getUpdateMode());
    }

    /***************************************************************************
	 * Gets the way in which updates performed in this collection are subsequently recorded.
	 * 
	 * @return The update mode.
	 */
    public UpdateMode getUpdateMode() {
        return (parameters != null) ? parameters.getUpdateMode() : null;
    }

    /***************************************************************************
	 * Sets the way in which updates performed in this collection are subsequently recorded.
	 * 
	 * @param mode
	 *          The new update mode.
	 */
    public void setUpdateMode(UpdateMode mode) {
        // The null guard means a call made before the parameters are set is silently ignored.
        if (parameters != null) {
            parameters.setUpdateMode(mode);
        }
    }

    /***************************************************************************
     * Gets the dossier collection type.
     *
     * @return The dossier collection type.
     */
    protected String getType() {
        return (parameters != null) ? parameters.getType() : null;
    }

    /***************************************************************************
	 * Gets the access mode used by this instance.
	 * 
	 * @return The access mode used by this instance.
	 */
    protected AccessMode getAccessMode() {
        return (parameters != null) ? parameters.getAccessMode() : null;
    }

    /***************************************************************************
	 * Gets the maximum number of dossiers to return in a single server packet.
	 * 
	 * @return The maximum number of dossiers to return in a single server packet.
	 */
    protected int getPacketSize() {
        // -1 is returned when no parameters exist, and callers must treat it as "not configured".
        return (parameters != null) ? parameters.getPacketSize() : -1;
    }

    /***************************************************************************
	 * Gets the configured data sections.
	 * 
	 * @return The list of data sections.
	 */
    protected List<HRDataSourceParameters.DataSection> getRegularDataSections() {
        // This returns the full configured list, parameter sections included, unlike
        // getDataSections. Its contents come straight from the parameters, as of the last
        // initialize.
        return (parameters != null) ? parameters.getDataSections() : null;
    }

    /***************************************************************************
	 * Returns a copy of the data sections of this collection minus the parameter data sections.
	 * 
	 * @return Regular data sections bound to this collections.
	 */
    public ArrayList<HRDataSourceParameters.DataSection> getDcpDataSections() {
        // A defensive copy of the non-parameter list. It has the same contents as getDataSections,
        // differing only in its declared return type.
        return new ArrayList<HRDataSourceParameters.DataSection>(dataSections);
    }

    /***************************************************************************
	 * Gets a copy of the data sections of this collection minus the parameter data sections.
	 * 
	 * @return Regular data sections bound to this collections.
	 */
    public List<HRDataSourceParameters.DataSection> getDataSections() {
        return new ArrayList<HRDataSourceParameters.DataSection>(dataSections);
    }

    /***************************************************************************
	 * Gets a copy of the parameter data sections of this collection.
	 * 
	 * @return The parameter data sections of this collection
	 */
    public ArrayList<HRDataSourceParameters.DataSection> getDcpParamDataSections() {
        // A copy with the same contents as getParameterDataSections, but declared as ArrayList.
        return new ArrayList<HRDataSourceParameters.DataSection>(parameterDataSections);
    }

    /***************************************************************************
	 * Gets a copy of the parameter data sections of this collection.
	 * 
	 * @return The parameter data sections of this collection
	 */
    public List<HRDataSourceParameters.DataSection> getParameterDataSections() {
        return new ArrayList<HRDataSourceParameters.DataSection>(parameterDataSections);
    }

    /***************************************************************************
	 * Indicates whether the specified data section is defined as multiple.
	 * 
	 * @param name
	 *          The name of the specified data section.
	 * @return True if the specified data section is defined as multiple.
	 */
    public boolean isMultipleDataSection(String name) {
        // Throws NullPointerException for an unknown name or a missing dictionary, since
        // getDataSection may return null and is not checked.
        return getDataSection(name).isMultiple();
    }

    /***************************************************************************
	 * Indicates whether the specified data section is defined as being parameter.
	 * 
	 * @param name
	 *          The name of the specified data section.
	 * @return True if the specified data section is defined as parameter.
	 */
    public boolean isParameterDataSection(String name) {
        // Same precondition as isMultipleDataSection: the name must resolve in the current data
        // structure.
        return getDataSection(name).isParameter();
    }

    /***************************************************************************
	 * Gets the specified item.
	 * 
	 * @param dataSection
	 *          The data section of the requested item.
	 * @param item
	 *          The name of the requested item.
	 * @return The specified item or null if the name doesn't match one item of the requested data
	 *         section.
	 */
    public IHRItem getItem(String dataSection, String item) {
        // Throws NullPointerException when the data section is unknown. Only an unknown item name
        // inside a known section yields null.
        return getDataSection(dataSection).getItemByName(item);
    }

    /***************************************************************************
	 * Gets the key items for the specified data section.
	 * 
	 * @param name
	 *          The name of the specified data section.
	 * @return The key items of the specified data section.
	 */
    public IHRItem[] getKeyItems(String name) {
        // Throws NullPointerException when the section name does not resolve.
        return getDataSection(name).getKeys();
    }

    /***************************************************************************
	 * Gets the key items for the configured data structure.
	 * 
	 * @return An array containing the key items of the configured data structure.
	 */
    public IHRItem[] getDossierKeyItems() {
        // Throws NullPointerException when no dictionary is available. The key items come back in
        // the order the structure's list gives them.
        return getDataStructure().getKeyItems().toArray(new IHRItem[0]);
    }

    /***************************************************************************
	 * Gets the parameter dossier associated with this dossier collection.
	 * 
	 * @return The parameter dossier associated with this dossier collection.
	 */
    public HRDossierParameter getHRDossierParameter() {
        // The cast holds because getParameterDossier only ever creates an HRDossierParameter.
        return (HRDossierParameter) getParameterDossier();
    }

    /***************************************************************************
	 * Gets the parameter dossier associated with this dossier collection.
	 * 
	 * @return The parameter dossier associated with this dossier collection.
	 */
    public HRDossier getParameterDossier() {

        // Created lazily on first access and then reused for the life of this collection. A reinit
        // does not replace it.
        if (parameterDossier == null) {
            parameterDossier = new HRDossierParameter(this);
        }
        return parameterDossier;
    }

    /***************************************************************************
	 * Initialization hook.
	 * <p>
	 * The default implementation does nothing. This method is intended to be overridden in
	 * subclasses, in order to perform application-specific initialization.
	 * </p>
	 * 
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered during initialization.
	 */
    public void init() throws HRDossierCollectionException {
    }

    /***************************************************************************
	 * This method performs common initialization codes.
	 * 
	 * @exception HRDossierCollectionException
	 *              thrown if an error was encountered during initialization.
	 */
    private void initialize() throws HRDossierCollectionException {

    	// Runs before any of the checks below, so an override may adjust the conversation, role or
    	// parameters and have them validated. An exception thrown here aborts initialization
    	// before anything is dispatched.
    	beforeInitialize();

        // The constructor has already rejected a null conversation, so this check matters only for
        // a subclass path that calls initialize in some other way.
        if (conversation == null) {
            throw new RuntimeException(
                    "The conversation hasn't been defined. Can't initialize dossier collection");
        }

        // A conversation that was open at construction may be closed by the time reinit is called,
        // so this check applies on every initialization.
        if (conversation.isClosed()) {
            throw new RuntimeException(
                    "The conversation is closed. Can't initialize dossier collection");
        }

        if (role == null) {
            throw new RuntimeException(
                    "The role hasn't been defined. Can't initialize dossier collection");
        }

        // This is the only failure here reported as the checked exception. The other precondition
        // failures are raised as RuntimeException.
        if (parameters == null) {
            throw new HRDossierCollectionException(
                "The dossier collection has no associated instance of HRDossierCollectionParameters");
        }

        if (StringUtils.isBlank(getDataStructureName())) {
            throw new RuntimeException(
                    "The data structure hasn't been configured. Can't initialize dossier collection");
        }

        // This chain has no null checks, unlike getDictionary. A conversation without a user or
        // session fails here with a NullPointerException instead of one of the messages above.
        IHRSession session = getConversation().getUser().getSession();
        IHRDictionary dictionary = session.getDictionary();

        // The existence check comes first, so the lookup on the next line is expected to return a
        // structure. A missing name produces this message rather than a NullPointerException later
        // on.
        if (!dictionary.hasDataStructure(getDataStructureName())) {
            throw new RuntimeException("The given data structure <" + getDataStructureName()
                    + "> doesn't exist. Can't initialize dossier collection");
        }

        IHRDataStructure dataStructure = dictionary.getDataStructureByName(getDataStructureName());
        String processName = getProcessName();

        // Blank covers null, empty and whitespace-only names.
        if (StringUtils.isBlank(processName)) {
            throw new RuntimeException(
                    "The configured process is blank. Can't initialize dossier collection");
        }

        // The name is checked against the session, so a process that is valid for one user session
        // may be rejected in another.
        if (!session.isValidProcessName(processName)) {
            throw new RuntimeException("The configured process <" + processName
                    + "> is invalid. Can't initialize dossier collection");
        }

        List<HRDataSourceParameters.DataSection> dataSections = getRegularDataSections();
        // An empty list is rejected, so the loops that follow always see at least one data
        // section. A null list from getRegularDataSections cannot occur here, since parameters was
        // checked above.
        if (dataSections.isEmpty()) {
            throw new RuntimeException(
                    "There is no defined data section to handle. Can't initialize dossier collection");
        }

        // Every configured name must exist in the structure before section "00" is searched for.
        // An unknown name is therefore reported ahead of a missing "00".
        for (Iterator<HRDataSourceParameters.DataSection> iter = dataSections.iterator(); iter.hasNext();) {

            HRDataSourceParameters.DataSection curDataSection = iter.next();
            if (!dataStructure.hasDataSection(curDataSection.getDataSectionName())) {
                // The message joins the structure name and the section name with no separator. For
                // a structure "ZY" and a section "10" it reads "ZY10".
                throw new RuntimeException("The given data section <" + dataStructure.getName()
                        + curDataSection.getDataSectionName()
                        + "> doesn't exist. Can't initialize dossier collection");
            }
        }

        boolean foundDataSection00 = false;
        for (Iterator<HRDataSourceParameters.DataSection> iter = dataSections.iterator(); iter.hasNext();) {

            HRDataSourceParameters.DataSection curDataSection = iter.next();
            // Exactly "00" is required, compared case-sensitively and without trimming. Duplicate
            // entries are tolerated, since the loop stops at the first match.
            if ("00".equals(curDataSection.getDataSectionName())) {
                foundDataSection00 = true;
                break;
            }
        }

        if (!foundDataSection00) {
            throw new RuntimeException("The data section <" + dataStructure.getName()
                    + "00> is missing. Can't initialize dossier collection");
        }

        // This repeats the existence check through getDataSection, which goes back through the
        // conversation's dictionary. It throws the checked exception instead of a runtime one.
        checkDataSectionAvailability();

        // Dispatch must follow the availability check, because isParameterDataSection dereferences
        // getDataSection without a null test.
        dispatchDataSections();

        // The subclass hook runs last, so it can rely on getDataSections and
        // getParameterDataSections being already filled.
        doInit();
    }

    /***************************************************************************
	 * Does the initialization of the collection.
	 * 
	 */
    abstract void doInit() throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads several dossiers from their keys. A natural order is preserved.
	 * 
	 * @param keys
	 *          An array of dossier keys.
	 * @return An iterator providing access to the loaded dossiers.
	 */
    public abstract HRDossierListIterator loadDossiers(IHRKey[] keys)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads one dossier from its key
	 * 
	 * @param key
	 *          The dossier key.
	 * @return The loaded dossier.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when loading the dossier.
	 */
    public abstract HRDossier loadDossier(IHRKey key) throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads several dossiers based on their row number.
	 * 
	 * @param indexes
	 *          An array of dossier indexes.
	 * @return An iterator providing access to the loaded dossiers.
	 */
    public abstract HRDossierListIterator loadDossiers(int[] indexes)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads one dossier based on its row number.
	 * 
	 * @param index
	 *          A dossier index.
	 * @return The loaded dossier.
	 */
    public abstract HRDossier loadDossier(int index) throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads several dossiers based on a selection criteria. All dossiers are loaded.
	 * 
	 * @param criteria
	 *          A string representing a selection criteria.
	 * @return An iterator providing access to the loaded dossiers.
	 */
    public abstract HRDossierListIterator loadDossiers(String criteria)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads several dossiers based on a selection criteria. A natural order is preserved.
	 * 
	 * @param criteria
	 *          A string representing a selection criteria.
	 * @param start
	 *          The row number of the first dossier to load.
	 * @return An iterator providing access to the loaded dossiers.
	 */
    public abstract HRDossierListIterator loadDossiers(String criteria, int start)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads several dossiers based on a selection criteria. A natural order is preserved.
	 * 
	 * @param criteria
	 *          A string representing a selection criteria.
	 * @param start
	 *          The row number of the first dossier to load.
	 * @param count
	 *          The maximum number of dossiers to load.
	 * @return An iterator providing access to the loaded dossiers.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when loading the dossiers.
	 */
    public abstract HRDossierListIterator loadDossiers(String criteria, int start, int count)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads several dossiers based on a object selection criteria. All dossiers are loaded.
	 * 
	 * @param selector
	 *          The object selection criteria.
	 * @return An iterator providing access to the loaded dossiers.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when loading the dossiers.
	 */
    public abstract HRDossierListIterator loadDossiers(IHRDossierSelector selector)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Loads several dossiers based on the criteria of an HRSelection.
	 * 
	 * @param selection
	 *          The HRSelection which defines the selection criteria.
	 * @return An iterator providing access to the loaded dossiers.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when loading the dossiers.
	 */
    public abstract HRDossierListIterator loadDossiers(HRSelection selection)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Indicates whether the last selection query that was requested had more pending dossiers
	 * available for retrieval. This method returns true if the last requested retrieval wasn't able
	 * to retrieve all records corresponding to the requested selection criteria. Otherwise, it
	 * returns false.
	 * 
	 * @return True if more dossiers are available for retrieval, false otherwise.
	 */
    public abstract boolean isHasMoreDossiers();

    /***************************************************************************
	 * Creates a new empty dossier and adds it to the collection.
	 * 
	 * @return The new empty dossier.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered while creating the new dossier.
	 */
    public abstract HRDossier createDossier() throws HRDossierCollectionException;

    /***************************************************************************
	 * Creates a new empty dossier with the specified key and adds it to the collection.
	 * 
	 * @param key
	 *          The key for the new dossier.
	 * @return The new empty dossier.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered while creating the new dossier.
	 */
    public abstract HRDossier createDossier(HRKey key) throws HRDossierCollectionException;

    /***************************************************************************
	 * Creates one dossier comparable to the provided dossier.
	 * 
	 * @param dossier
	 *          The dossier used to set the activity and the dossier type
	 * @param key
	 *          The inner and secondary keys of the new dossier or null if none.
	 * @return The new dossier.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered while creating the dossier.
	 */
    abstract HRDossier duplicateDossier(HRDossier dossier, HRKey key)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Deletes the specified dossier.
	 * <p>
	 * To actually delete dossiers from the database, you must commit the collection by calling one
	 * of the commit methods. Marked dossiers for deletion but not committed will not be deleted.
	 * </p>
	 * 
	 * @param dossier
	 *          The dossier to delete.
	 * @return The dossier to delete.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when deleting the dossier.
	 */
    public abstract HRDossier deleteDossier(HRDossier dossier) throws HRDossierCollectionException;

    /***************************************************************************
	 * Deletes the specified occur.
	 * <p>
	 * To actually delete dossiers from the database, you must commit the collection by calling one
	 * of the commit methods. Marked dossiers for deletion but not committed will not be deleted.
	 * </p>
	 * 
	 * @param occur
	 *          The occur to delete.
	 * @return The occur to delete.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when deleting the dossier.
	 */
    protected abstract HROccur deleteOccur(HROccur occur) throws HRDossierCollectionException;

    /***************************************************************************
	 * Sets the value of the specified item in the specified data section in the given occur.
	 * 
	 * @param occur
	 *          The occur on which to set the value.
	 * @param name
	 *          The name of the item for which to set the value.
	 * @param value
	 *          The value to set.
	 * @return The occur on which the value has been set.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when setting the value.
	 */
    abstract HROccur setValue(HROccur occur, String name, Object value)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Sets a string representation of the value associated with the specified item in the specified
	 * data section in the given occur.
	 * 
	 * @param occur
	 *          The occur on which to set the value.
	 * @param name
	 *          The name of the item for which to set the value.
	 * @param value
	 *          The string representation of the value.
	 * @return The occur on which the value has been set.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when setting the value.
	 */
    abstract HROccur setStringValue(HROccur occur, String name, String value)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Sets the value represented by the specified TVariant for the specified item in the specified
	 * data section in the given occur.
	 * 
	 * @param occur
	 *          The occur on which to set the value.
	 * @param name
	 *          The name of the item for which to set the value.
	 * @param value
	 *          The value to set.
	 * @return The occur on which the value has been set.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when setting the value or the TVariant value
	 *              is not compatible with the value expected by the item.
	 */
    abstract HROccur setVariantValue(HROccur occur, String name, TVariant value)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Sets the values of items for which an entry is present in the specified
	 * <code>HRValuesMap</code> for the specified occur.
	 * 
	 * @param occur
	 *          The occur on which to set the values.
	 * @param values
	 *          An <code>HRValuesMap</code> instance containing the values to set.
	 * @return The occur on which the values have been set.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when setting the value.
	 */
    abstract HROccur setValues(HROccur occur, HRValuesMap values)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Sets the values of items for which an entry is present in the specified
	 * <code>HRValuesMap</code> for the specified occur.
	 * 
	 * @param occur
	 *          The occur on which to set the values.
	 * @param values
	 *          An <code>HRValuesMap</code> instance containing the values to set.
	 * @param force
	 *          Indicates whether key items should be always set.
	 * @return The occur on which the values have been set.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when setting the value.
	 */
    abstract HROccur setValues(HROccur occur, HRValuesMap values, boolean force)
            throws HRDossierCollectionException;

    /***************************************************************************
	 * Sets the value associated with the specified item in the specified data section in the given
	 * occur to null.
	 * 
	 * @param occur
	 *          The occur on which the value must be null.
	 * @param name
	 *          The name of the item whose value must be null.
	 * @return The occur on which the value has been set to null.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered.
	 */
    abstract HROccur setNull(HROccur occur, String name) throws HRDossierCollectionException;

    /***************************************************************************
	 * Sets the value of every item in the specified data section to null.
	 * 
	 * @param occur
	 *          The occur on which the values must be null.
	 * @return The occur on which the values have been set to null.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered.
	 */
    abstract HROccur setNull(HROccur occur) throws HRDossierCollectionException;

    /***************************************************************************
	 * Commits updates on all dossiers contained in this collection.
	 * 
	 * @return A data structure containing information about the commit.
	 * @exception HRDossierCollectionCommitException
	 *              thrown if an error was encountered during execution.
	 */
    public abstract ICommitResult commitAllDossiers() throws HRDossierCollectionCommitException;

    /***************************************************************************
	 * Commits updates for all dossiers contained in a user-defined collection of dossiers.
	 * 
	 * @param dossiers
	 *          An HRIterator object that references an list of HRDossier objects.
	 * @return A data structure containing information about the commit.
	 * @exception HRDossierCollectionCommitException
	 *              thrown if an error was encountered during execution.
	 */
    public abstract ICommitResult commitDossiers(HRDossierListIterator dossiers)
            throws HRDossierCollectionCommitException;

    /***************************************************************************
     * Commits updates for all dossiers contained in a user-defined collection of dossiers. The
     * dossier are iterated using an iterator over a list
     *
     * @param dossiers
     *          An Iterator object that references a list of HRDossier objects.
     * @return A data structure containing information about the commit.
     * @exception HRDossierCollectionCommitException
     *              thrown if an error was encountered during execution.
     */
    public abstract ICommitResult commitDossiers(Iterator<HRDossier> dossiers)
            throws HRDossierCollectionCommitException;

    /***************************************************************************
	 * Commits updates for a single dossier.
	 * 
	 * @param dossier
	 *          The dossier to commit.
	 * @return A data structure containing information about the commit.
	 * @exception HRDossierCollectionCommitException
	 *              thrown if an error was encountered during execution.
	 */
    public abstract ICommitResult commitDossier(HRDossier dossier)
            throws HRDossierCollectionCommitException;

    /***************************************************************************
	 * Gets the value of the specified item in based on the occur.
	 * 
	 * @param occur
	 *          The requested occur.
	 * @param name
	 *          The name of a data item.
	 * @return A <code>java.lang.Object</code> object representing the value.
	 */
    abstract Object getValue(HROccur occur, String name);

    /***************************************************************************
	 * Gets the value of the specified item based on the occur.
	 * 
	 * @param occur
	 *          The requested occur.
	 * @param name
	 *          The name of a data item.
	 * @return A <code>java.lang.String</code> object representing the value.
	 */
    abstract String getStringValue(HROccur occur, String name);

    /***************************************************************************
	 * Gets the value of the specified item based on the occur.
	 * 
	 * @param occur
	 *          The requested occur.
	 * @param name
	 *          The name of a data item.
	 * @return A <code>TVariant</code> object representing the value.
	 */
    abstract TVariant getVariantValue(HROccur occur, String name);

    /***************************************************************************
	 * Gets the effective change date of the current occur.
	 * 
	 * @param occur
	 *          The specified occur.
	 * @return the timestamp of the effective change date.
	 */
    abstract Timestamp getEffectiveDate(HROccur occur);

    /***************************************************************************
	 * Gets the values of every item in the specified occur.
	 * 
	 * @param occur
	 *          The requested occur.
	 * @return An <code>HRValuesMap</code> containing the values of each data item in the specified
	 *         occur.
	 */
    abstract HRValuesMap getValues(HROccur occur);

    /***************************************************************************
	 * Gets a string representation of the values of every item in the specified occur.
	 * 
	 * @param occur
	 *          The requested occur.
	 * @return An <code>HRStringValuesMap</code> containing the string representation of the values
	 *         of each data item in the specified occur.
	 */
    abstract HRStringValuesMap getStringValues(HROccur occur);

    /***************************************************************************
	 * Gets TVariant values for every item in the specified occur.
	 * 
	 * @param occur
	 *          The requested occur.
	 * @return An <code>HRTVariantValuesMap</code> containing the TVariant values of each data item
	 *         in the specified occur.
	 */
    abstract HRTVariantValuesMap getVariantValues(HROccur occur);

    /***************************************************************************
	 * Gets the key values of the specified occur.
	 * 
	 * @param occur
	 *          The requested occur.
	 * @return An <code>HRStringValuesMap</code> that contains the key values of each data item in
	 *         the specified occur.
	 */
    public abstract HRStringValuesMap getKeyAsStringHRVM(HROccur occur);

    /***************************************************************************
     * Gets the key values of the specified occur.
     *
     * @param occur
     *  The requested occur.
     * @return A map that contains the key values of each data item in the specified occur.
     */
    protected abstract Map<String, Object> getKeyValues(HROccur occur);

    /***************************************************************************
	 * Deletes a BLOB from a specified dossier in the collection.
	 * 
	 * @param occur
	 *          The occur in which the BLOB is stored.
	 * @param item
	 *          The name of the item containing the BLOB object.
	 * @return True if successful, otherwise false.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when deleting the BLOB.
	 */
    abstract boolean deleteBlob(HROccur occur, String item) throws HRDossierCollectionException;

    /***************************************************************************
	 * Creates a BLOB in a specified dossier in the collection.
	 * 
	 * @param occur
	 *          The occur in which to create the BLOB.
	 * @param item
	 *          The name of the item containing the BLOB object.
	 * @return IHRBlob object once the blob is created
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when creating the BLOB.
	 */
    abstract IHRBlob createBlob(HROccur occur, String item) throws HRDossierCollectionException;

    /***************************************************************************
	 * Gets a BLOB from a specified dossier in the collection.
	 * 
	 * @param occur
	 *          The occur in which to retrieve the BLOB.
	 * @param item
	 *          The name of the item containing the BLOB object.
	 * @return The IHRBlob object.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when retrieving the BLOB.
	 */
    abstract IHRBlob getBlob(HROccur occur, String item) throws HRDossierCollectionException;

    /***************************************************************************
	 * Determines whether a BLOB exists without actually retrieving it in a specified dossier within
	 * the collection.
	 * 
	 * @param occur
	 *          The occur in which to retrieve the BLOB.
	 * @param item
	 *          The name of the item containing the BLOB object.
	 * @return True if there is a blob, false otherwise.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered when retrieving the BLOB.
	 */
    abstract boolean hasBlob(HROccur occur, String item) throws HRDossierCollectionException;

    /***************************************************************************
	 * Indicates whether update is permitted for a specified occur in this collection at the time of
	 * the request.
	 * 
	 * @param occur
	 *          The specified occur.
	 * @return True if update is permitted, otherwise false.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered during the check.
	 */
    abstract boolean isEditionAllowed(HROccur occur) throws HRDossierCollectionException;

    /***************************************************************************
	 * Indicates whether deletion is permitted for a specified occur in this collection at the time
	 * of the request.
	 * 
	 * @param occur
	 *          The specified occur.
	 * @return True if deletion is permitted, otherwise false.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered during the check.
	 */
    abstract boolean isDeletionAllowed(HROccur occur) throws HRDossierCollectionException;

    /***************************************************************************
	 * Indicates whether creation is permitted for a specified data section in this collection at the
	 * time of the request.
	 * 
	 * @param dataSection
	 *          The specified data section.
	 * @return True if creation is permitted, otherwise false.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered during the check.
	 */
    abstract boolean isCreationAllowed(HRDataSect dataSection) throws HRDossierCollectionException;

    /***************************************************************************
	 * Indicates whether the specified occur has changed in the collection and not yet committed.
	 * 
	 * @param occur
	 *          The specified occur.
	 * @return True if the occur has uncommitted changes.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered during the check.
	 */
    abstract boolean hasPendingChanges(HROccur occur) throws HRDossierCollectionException;

    /***************************************************************************
	 * Indicates whether the specified data section has changed in the collection and not yet
	 * committed.
	 * 
	 * @param dataSection
	 *          The specified data section.
	 * @return True if the data section has uncommitted changes.
	 * @exception HRDossierCollectionException
	 *              Thrown if an error was encountered during the check.
	 */
    abstract boolean hasPendingChanges(HRDataSect dataSection) throws HRDossierCollectionException;

    /***************************************************************************
	 * Indicates whether undo/redo is enabled.
	 * 
	 * @return True if undo/redo is enabled, false otherwise.
	 */
    public abstract boolean isUndoRedoEnabled();

    /***************************************************************************
	 * Sets whether undo/redo is enabled.
	 * 
	 * @param enabled
	 *          If true, undo/redo is enabled.
	 */
    public abstract void setUndoRedoEnabled(boolean enabled);

    /***************************************************************************
	 * Indicates whether undo is available.
	 * 
	 * @return If undo is available, true, otherwise false.
	 */
    public abstract boolean isUndoAvailable();

    /***************************************************************************
	 * Indicates whether redo is available.
	 * 
	 * @return If redo is available, true, otherwise false.
	 */
    public abstract boolean isRedoAvailable();

    /***************************************************************************
	 * Undo the latest pending change.
	 */
    public abstract void undo();

    /***************************************************************************
	 * Redo the latest pending change.
	 */
    public abstract void redo();

    /***************************************************************************
	 * Called at the start of initialization, before any check is performed.
	 */
    protected void beforeInitialize() throws HRDossierCollectionException {
    	// Nothing by default
    }

}
