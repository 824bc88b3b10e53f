package com.quatetro.openhr.beans;

import com.quatetro.datasource.TDataNode;
import com.quatetro.dbnav.FieldAttr;
import com.quatetro.dbnav.IFieldCollection;
import com.quatetro.dbnav.TNavDataNode;
import com.quatetro.io.HRReaderHelper;
import com.quatetro.io.HRWriterHelper;
import com.quatetro.openhr.AccessMode;
import com.quatetro.openhr.HRCurrency;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.blob.IUndoableBlobUpdateManager;
import com.quatetro.openhr.desc.BlobDescriptor;
import com.quatetro.openhr.desc.ExternalDesc;
import com.quatetro.openhr.desc.ExternalDescriptorResult;
import com.quatetro.openhr.desc.ItemDescriptorResult;
import com.quatetro.openhr.desc.LocalDesc;
import com.quatetro.openhr.desc.NodeDescriptorResult;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.impl.ReadOnlyBlob;
import com.quatetro.openhr.impl.TransactionalBlob;
import com.quatetro.openhr.impl.UnmanagedBlob;
import com.quatetro.openhr.security.AccessLevel;
import com.quatetro.openhr.security.Action;
import com.quatetro.util.TDatatype;
import com.quatetro.util.TException;
import com.quatetro.util.TString;
import com.quatetro.util.TVariant;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class HRDataNode extends TNavDataNode 
{
    // Procedure attached to this node only as info
    private String              procedureGroup;
    private String              procedureCode;

    /** Number of records to return from the server */
    private int packetSize = 10;

    /** Vector of external descriptors to describe local external columns.  */
    private Vector<ExternalDesc> externalDescs = new Vector<ExternalDesc>();

    /** Vector of local descriptors to describe local local columns.  */
    private Vector<LocalDesc> localDescs = new Vector<LocalDesc>();

    /** Vector of {@link BlobDescriptor} to describe local BLOB items.  */
    private Vector<BlobDescriptor> blobDescriptors = new Vector<BlobDescriptor>();

    /** Metadata that describe this DataNode. */
    private NodeDescriptorResult nodeDescriptorResult;

    private int                 itemCount;            // number of HR columns, external columns not included
    private boolean             preInit = false;            // true for a preinitialized datanode

    private IFieldCollection     navFieldCollection;
    private String           dataSectionName;
    private String           segmentName;
    protected boolean        automaticColumns;
    private String           sqlFilter;
    private boolean hasVirtuals;
    private boolean virtual;

    /**
     * This is the platform's default console encoding, passed to addValue.
     */
    private final String         encoding            = new OutputStreamWriter(System.out).getEncoding();
    
    /**
     * These maps hold BLOB changes pending until post. Each key identifies nudoss, structure,
     * section, item and nulign.
     */
    private Map<IHRBlob.Key, TransactionalBlob> blobsToUpdate = new HashMap<IHRBlob.Key, TransactionalBlob>();
    private Map<IHRBlob.Key, IHRBlob> blobsToDelete = new HashMap<IHRBlob.Key, IHRBlob>();
    private Map<IHRBlob.Key, UnmanagedBlob> blobsToCreate = new HashMap<IHRBlob.Key, UnmanagedBlob>();

    
    /**
     * Type code used for setting a value as object.
     */
    private static final short TYPE_AS_OBJECT = 14;
    

    /** Create a HRDataNode copying the descriptors of the given node.
    * @param dataSource Datasource of the new node
    * @param node Node to copy the data section, name and descriptors from
    */
    public HRDataNode(HRDataSource dataSource, HRDataNode node) {
        // The copy shares the source node's externalDescs, localDescs and blobDescriptors vectors;
        // they are not copied. Changes through either node are seen by both.
        this(dataSource, node.getDataSectionName(), node.getName());

        externalDescs = node.getExternalDescs();
        localDescs = node.localDescs;
        procedureCode = node.getProcedureCode();
        procedureGroup = node.getProcedureGroup();

        blobDescriptors = node.blobDescriptors;
        
    }


    /**
    * Constructor that creates Node with alias set to subdatasection.
    * @param dataSource Parent datasource.
    * @param dataSectionName Name of datasection
    */
    public HRDataNode(HRDataSource dataSource, String dataSectionName) {
        this(dataSource, dataSectionName, dataSectionName);
    }

    /**
     * Constructor that creates Node with the given name alias.
     * @param dataSource Parent datasource.
     * @param dataSectionName Name of datasection
     * @param name the name
     */
    public HRDataNode(HRDataSource dataSource, String dataSectionName, String name) {
        automaticColumns = true;

        setName(name);
        setDataSectionName(dataSectionName);
        setDataSource(dataSource);


        // add the external columns DtJour and TimJdo
        if (isSystemDataSection() && "**".equals(dataSectionName)) {
            externalDescs.addElement(new ExternalDesc("DTJOUR", "DTJOUR", "**", "DTJOUR", null, dataSource
                    .getDataStructureName()));
            externalDescs.addElement(new ExternalDesc("TIMJDO", "TIMJDO", "**", "TIMJDO", null, dataSource
                    .getDataStructureName()));
        }
    }

    /**
    * Add slave HRDataNode to this master HRDataNode.
    * @param dataNode The slave HRDataNode.
    */
    @Override
    public boolean addChild(TDataNode dataNode) {
        return addChild(dataNode, -1);
    }

    @Override
    public boolean addChild(TDataNode dataNode, int index) {
        // Only node "00" may have children, and any other node throws. When the data source has a
        // master data source, every new slave that isn't already a slave is linked to a node of
        // the same name in the master, which is created there if needed.
        if (getDataSectionName().equals("00")) {
            if (((HRDataSource) getDataSource()).getMasterDataSource() != null) {
                HRDataSource masterDs = (HRDataSource) ((HRDataSource) getDataSource()).getMasterDataSource();
                HRDataNode slaveNode = (HRDataNode) dataNode;
                if (!slaveNode.isSlave()) {
                    // Master contains Node
                    if (masterDs.getDataNodeByName(slaveNode.getName()) != null) {
                        // Node is in datanodes master cursor
                        slaveNode.setMasterDataNode((TNavDataNode) masterDs.getDataNodeByName(slaveNode.getName()));
                    }
                    else {
                        // add slaveNode to master datanode
                        HRDataNode masterNode = new HRDataNode(masterDs, slaveNode);
                        slaveNode.setMasterDataNode(masterNode);
                        ((HRDataNode) masterDs.getDataNode()).addChild(masterNode);
                    }
                }
            }

            // Connection state is read before adding. Only a node added to a live source forces
            // the database reset and column re-init, so the new node gets its columns.
            boolean wasConnected = getDataSource().isConnected();
            boolean result = super.addChild(dataNode, index);

            //the new node must be initialized
            if (wasConnected && result) {
                ((HRDataSource) getDataSource()).resetDatabase(true, true);
                getDataSource().getDataNode().initConnect(true, true);
                getDataSource().getDataNode().initColumns(true);
                setInitialized(true);
                setCurrentRecord(getCurrentRecord(), true);
            }
            return result;
        }
        else
            throw new IllegalArgumentException("Only HRDataNode '00' can have children.");
    }

    /** Add an array of slaves to this master */
    public int addChildArray(TDataNode[] dataNodeArray) {
        return addChildArray(dataNodeArray, true);
    }

    private int addChildArray(TDataNode[] dataNodeArray, boolean setCurrent) {
        if (getDataSectionName().equals("00")) {
            if (((HRDataSource) getDataSource()).getMasterDataSource() != null) {
                HRDataSource masterDs = (HRDataSource) ((HRDataSource) getDataSource()).getMasterDataSource();
                Vector<HRDataNode> nodeVector = new Vector<HRDataNode>();

                for (int i = 0; i < dataNodeArray.length; i++) {
                    HRDataNode slaveNode = (HRDataNode) dataNodeArray[i];
                    if (!slaveNode.isSlave()) {
                        if (masterDs.getDataNodeByName(slaveNode.getName()) != null) {
                            
                            // Node is in datanodes master cursor
                            HRDataNode node = (HRDataNode) masterDs.getDataNodeByName(slaveNode.getName());

                            // Check whether all externals defined in the slave are already defined in the master node 
                            Vector<ExternalDesc> nodeExternals = node.externalDescs;
                            Vector<ExternalDesc> slaveExternals = slaveNode.externalDescs;
                            boolean containsAll = true;
                            for (int j = 0; j < slaveExternals.size(); j++) {
                                if(!nodeExternals.contains(slaveExternals.elementAt(j))){
                                    OPHRCLogger.main.info("1049", slaveExternals.elementAt(j).sourceItem);
                                    nodeExternals.addElement(slaveExternals.elementAt(j));
                                    containsAll = false;
                                } 
                            }
                            slaveNode.externalDescs = nodeExternals; 
                            if (containsAll){
                                // if all node externals are known...
                                slaveNode.setMasterDataNode((TNavDataNode) masterDs.getDataNodeByName(slaveNode.getName()));
                            } else {
                                // else we must replace master node with the node containing all externals
                                OPHRCLogger.main.info("1050", node.getName());
                                // The old master node is removed before its replacement is queued.
                                // Replacements are added at the end in one batch.
                                masterDs.getDataNode().removeChild(node);                                
                                HRDataNode newNode = new HRDataNode(masterDs, node);
                                slaveNode.setMasterDataNode(newNode);
                                nodeVector.addElement(newNode);
                            }
                        }
                        else {
                            // A new master node also takes the slave's SQL filter and packet size.
                            // Packet size may be overridden to 99 by the ONE_SHOT rule.
                            HRDataNode masterNode = new HRDataNode(masterDs, slaveNode);
                            masterNode.setSQLFilter(slaveNode.getSQLFilter());
                            masterNode.setPacketSize(slaveNode.getPacketSize());
                            
                            slaveNode.setMasterDataNode(masterNode);
                            nodeVector.addElement(masterNode);
                        }
                    }
                }

                // Master nodes are added in one call with setCurrent false, so the master's
                // current record is not reset at this point.
                if (nodeVector.size() > 0) {
                    TDataNode[] masterDataNodeArray = new TDataNode[nodeVector.size()];
                    nodeVector.copyInto(masterDataNodeArray);
                    ((HRDataNode) masterDs.getDataNode()).addChildArray(masterDataNodeArray, false);
                }
            }

            boolean wasConnected = getDataSource().isConnected();
            int n = 0;
            // The count returned covers only the nodes that super.addChild accepted.
            for (int i = 0; i < dataNodeArray.length; i++) {
                if (super.addChild(dataNodeArray[i], -1))
                    n++;

            }
            //the new node must be initialized
            if (wasConnected && n > 0) {
                ((HRDataSource) getDataSource()).resetDatabase(true, true);
                getDataSource().getDataNode().initConnect(true, true);
                getDataSource().getDataNode().initColumns(true);

                setInitialized(true);
                if (setCurrent)
                    setCurrentRecord(getCurrentRecord(), true);
            }
            return n;
        }
        else
            throw new IllegalArgumentException("Only HRDataNode '00' can have children.");
    }

    /**
    * Add an external column.
    * An external column only gives a link to another datanode column and read item from there.
    * @param sourceItem Source item that defines the name and datatype of column.
    * @param targetDataSection Target datasection to read.
    * @param targetItem Name of target item.
    */
    public final boolean addExternal(String sourceItem, String targetDataSection, String targetItem) {
        // The system section "**" takes no user externals. The default field name prefix is
        // "EXTR_".
        if (isSystemDataSection()) {
            return false;
        }
        return addExternal("EXTR_" + sourceItem, sourceItem, targetDataSection, targetItem);
    }

    /**
    * Add an external column.
    * An external column only gives a link to another datanode column and read item from there.
    * @param fieldName Name of the external-column.
    * @param sourceItem Source item that defines the name and datatype of column.
    * @param targetDataSection Target datasection to read.
    * @param targetItem Name of target item.
    */
    public boolean addExternal(String fieldName, String sourceItem, String targetDataSection, String targetItem) {
        if (isSystemDataSection()) {
            return false;
        }

        addExternal(fieldName, sourceItem, targetDataSection, targetItem, null, null);
        return true;
    }

    /**
    * Add an external column.
    * An external column only gives a link to another datanode column and read item
    * from there.
    * @param fieldName Name of the external-column.
    * @param sourceItem Source item that defines the name and datatype of column.
    * @param targetDataSection Target datasection to read.
    * @param targetItem Name of target item.
    * @param linkName the name of the corresponding link (if any)
    * @return true if successful, false otherwise.
    */
    public boolean addExternal(String fieldName, String sourceItem, String targetDataSection, String targetItem, final String linkName) {
        if (isSystemDataSection()) {
            return false;
        }

        addExternal(fieldName, sourceItem, targetDataSection, targetItem, linkName, null);
        return true;
    }

    /**
    * Add an external column.
    * An external column only gives a link to another datanode column and read item
    * from there.
    * @param fieldName Name of the external-column.
    * @param sourceItem Source item that defines the name and datatype of column.
    * @param targetDataSection Target datasection to read.
    * @param targetItem Name of target item.
    * @param linkName the name of the corresponding link (if any)
    * @param targetDataStructure the name of the datastructure containing the target
    * datasection
    * @return true if successful, false otherwise.
    */
    public boolean addExternal(String fieldName, String sourceItem, String targetDataSection, String targetItem, final String linkName,
            String targetDataStructure) {
        if (isSystemDataSection()) {
            return false;
        }

        externalDescs.addElement(new ExternalDesc(fieldName, sourceItem, targetDataSection, targetItem, linkName, targetDataStructure));
        return true;
    }


    /**
     * Descriptors are compared with equals, so a duplicate is not added and false is returned.
     */
    public boolean addBlob(String fieldName, boolean eagerLoading) {
        BlobDescriptor descriptor = new BlobDescriptor(fieldName, eagerLoading);
        if (!blobDescriptors.contains(descriptor)) {
            return blobDescriptors.add(descriptor);
        }
        return false;
    }
    public boolean addBlob(String fieldName) {
        return addBlob(fieldName, false);
    }

    /**
    * Add local column.
    * @param name Name of column.
    * @param type Datatype.
    * @param size Data size.
    */
    public final boolean addLocalColumn(String name, short type, int size) {
        // Local columns hold client-side values. They come after items and externals in the field
        // layout and always return true.
        LocalDesc colDesc = new LocalDesc(name, type, size);
        localDescs.addElement(colDesc);
        return true;
    }

    /**
     * An unsupported value class and any runtime or I/O error are all reported as TException
     * naming the item.
     */
    private final void addValue(Writer writer, ItemDescriptorResult item, Object value, String encode) throws TException {
        try {
            new HRWriterHelper(writer).writeValue(item.hrType, item.size, item.decimal, value, true);
        }
        catch (ClassCastException e) {
            throw new TException("Can't use a value of type '%1' (=%2) for a datatype %3", value.getClass().toString(), 
                    TString.toString(value), TString.toString(item.hrType));
        }
        catch (RuntimeException e) {
            throw new TException("Error %1 while setting item '%2', type=%3, size=%4, decimal=%5", e.toString(), 
                        item.name, TString.toString(item.hrType), 
                        TString.toString(item.size), TString.toString(item.decimal));
        }
        catch (IOException e) {
            throw new TException("An I/O error occurred when writing value <" + value + ">");
        }
    }

    /**
    * The current record can be deleted if at least one of its items grants the delete action
    * (always when rights are not checked on dossiers).
    */
    @Override
    public boolean canDelete() {
        // When rights are checked, deletion needs at least one item of the current record that
        // allows DELETE. A node with no items can never delete.
        if (!super.canDelete()) {
            return false;
        }

        if (!((HRDataSource) getDataSource()).isCheckRightsOnDossiers()) {
            return true;
        }

        for (int i = 0; i < nodeDescriptorResult.items.length; i++) {
            if (getAccess(nodeDescriptorResult.items[i].name).getAccessLevel().isActionAllowed(Action.DELETE)) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean canEdit() {
        // Editing needs both the base permission and UPDATE on the current record's access.
        return super.canEdit() && this.getAccess().isActionAllowed(Action.UPDATE);
    }

    @Override
    public boolean canInsert() {
        // The root node takes access from the role for its segment, or full access when rights are
        // not checked. A child node uses its parent's global access, and falls back to the role
        // only when that access is undefined. With no role, or on a child whose parent has no
        // valid record, the level stays UNDEFINED.
        if (super.canInsert()) {
            try {
                HRDataSource ds = ((HRDataSource) getDataSource());
                AccessLevel accessLevel = AccessLevel.UNDEFINED;
                if (this == ds.getDataNode() ) {
                    OPHRCLogger.main.info("1051");
                    if (ds.isCheckRightsOnDossiers()) {
                        IHRRole role = ds.getRole();
                        if (role != null){
                            accessLevel = role.getAccessLevel(ds.getDataStructureName(), getSegmentName());
                        }
                        else {
                            OPHRCLogger.main.warn("No role defined for data source. User can't insert record on data node <" + getName() + ">");
                        }
                    }
                    else {
                        accessLevel = AccessLevel.CREATE_OR_DELETE;
                    }
                }
                else if (getNavCursor().getParent().isValidRecord()) {
                    accessLevel = getNavCursor().getGlobalAccess(); // parent node access
                    if (accessLevel.isUndefined()) {
                        IHRRole role = ds.getRole();
                        if (role != null){
                            accessLevel = role.getAccessLevel(ds.getDataStructureName(), getSegmentName());
                        }
                        else {
                            OPHRCLogger.main.warn("No role defined for data source. User can't insert record on data node <" + getName() + ">");
                        }
                    }
                }

                return accessLevel.isActionAllowed(Action.CREATE);
            }
            catch (TException e) {
                // An access lookup error means insertion is refused.
                OPHRCLogger.main.error("9999", e);
                return false;
            }
        }
        else {
            return false;
        }
    }

    protected void createCharArray() {
        StringWriter writer = null;
        try {
            Object[] values = getValuesAsObjects();

            writer = new StringWriter();
            HRWriterHelper helper = new HRWriterHelper(writer);

            // decimal places for Gxx and Fxx items
            int GDecimal = -1;
            int FDecimal = -1;

            int nItems = nodeDescriptorResult.itemCount;


            for (int i = 0; i < nItems; i++) {
                ItemDescriptorResult item = nodeDescriptorResult.items[i];
                switch (item.hrType) {
                    case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
                        HRCurrency currency = getDictionary().getCurrency((String) values[i + 1]);
                        FDecimal = currency == null ? 3 : currency.getDecimal();
                        helper.writeHRDF( (Number)values[i], FDecimal, item.size);
                        break;

                    // Every item of this type shares one decimal count. It is looked up once, from
                    // the item with role ROLE_CURRENCY, and then reused for the rest of the loop.
                    case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
                        if (GDecimal < 0) {
                            HRCurrency hrCurrency = getDictionary().getCurrency((String) values[nodeDescriptorResult.getItemIndexByRole(
                                    IHRItem.ROLE_CURRENCY)]);
                            GDecimal = hrCurrency == null ? 3 : hrCurrency.getDecimal();
                        }
                        helper.writeHRDG( (Number)values[i], GDecimal, item.size);
                        break;

                    default:
                        addValue(writer, item, values[i], encoding);
                        break;
                }

                // Items with role ROLE_CURRENCY or ROLE_F_CURRENCY are followed by one extra
                // character: the decimal count as a single digit (for example, 2 decimals writes
                // '2'). A blank is written when the code is empty or the count falls outside 0..9.
                // This extra character shifts every later physical position by one, so the layout
                // must match what HRReaderHelper reads back.
                switch (item.role) {
                    case IHRItem.ROLE_CURRENCY:
                        if (!TString.isEmpty((String) values[i])) {
                            if (GDecimal >= 0 && GDecimal <= 9)
                                helper.writeChar(Integer.valueOf(GDecimal).toString().charAt(0));
                            else
                                helper.writeWhitespace();

                        }
                        else
                            helper.writeWhitespace();

                        break;

                    // Only FDecimal is used here, so it holds whatever the last
                    // TYPE_MONETARY_AMOUNT_WITH_CURRENCY item set. It is still -1 (a blank) when
                    // no such item came before.
                    case IHRItem.ROLE_F_CURRENCY:
                        if (!TString.isEmpty((String) values[i])) {
                            if (FDecimal >= 0 && FDecimal <= 9)
                                helper.writeChar(Integer.valueOf(FDecimal).toString().charAt(0));
                            else
                                helper.writeWhitespace();

                        }
                        else
                            helper.writeWhitespace();

                        break;

                    default:
                        ;
                }
            }
            // This rebuilt buffer is what getValue and setRedefinedValue read redefined items
            // from. It is rebuilt only when the buffer has been reset.
            dataBuffer.setCharArray(writer.toString().toCharArray());
        }
        catch (Exception e) {
            throw new HRRuntimeException("An error occurred when creating char buffer", e);
        }
        finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Field layout: all HR items by index first, then externals and locals in the order they
     * appear among the columns. This ordering must match the data indexes set by ExternalColumn
     * and LocalColumn.
     */
    protected IFieldCollection createNavFieldCollection() {
        int itemCount = nodeDescriptorResult.itemCount;
        int externalCount = getExternalColumnCount();
        int localCount = localDescs.size();
        Field[] fields = new Field[itemCount + externalCount + localCount];

        for (int i = 0; i < itemCount; i++) {
            fields[i] = new Field(nodeDescriptorResult.items[i].type, nodeDescriptorResult.items[i].flags);

        }

        int nColumns = getColumnCount();
        int col = 0;
        for (int j = 0; j < nColumns; j++) {
            Column column = getColumn(j);

            if (column instanceof ExternalColumn || column instanceof LocalColumn) {
                fields[itemCount + col++] = new Field(column.getDatatype(), (short) 0);
            }
        }

        navFieldCollection = new FieldCollection(fields);
        return navFieldCollection;
    }

    /**
    * get access for current record
    * @return AccessLevel for current record.
    */
    public final AccessLevel getAccess() {
        try {
            AccessLevel accessLevel = AccessLevel.UNDEFINED;
            HRDataSource dataSource = (HRDataSource) getDataSource();
            IHRRole role = dataSource.getRole();

            // Node "00" without checking of rights on dossiers is always fully editable.
            if(getDataSectionName().equals("00") && !dataSource.isCheckRightsOnDossiers()){
                // if rights are not checked on including datasection, dossiers can be edited
                return AccessLevel.CREATE_OR_DELETE;
            }
            
            // Existing records use the cursor's own access on the root node and the parent's
            // global access elsewhere. An undefined level falls back to the role, when there is
            // one.
            if (isConnected() && isValidRecord() && !isInserting()) {
                if (this == dataSource.getDataNode()) {
                    accessLevel = getNavCursor().getAccess();
                }
                else {
                    accessLevel = getNavCursor().getGlobalAccess(); // parent node access
                }

                if (accessLevel.isUndefined() && role != null) {
                    accessLevel = role.getAccessLevel(dataSource.getDataStructureName(), getSegmentName());
                }
            }
            else if (getNavCursor().getParent().isValidRecord()) {
                accessLevel = getNavCursor().getGlobalAccess(); // parent node access
                if (accessLevel.isUndefined() && role != null) {

                    accessLevel = role.getAccessLevel(dataSource.getDataStructureName(), getSegmentName());
            }

            }

            return accessLevel;
        }
        catch (TException e) {
            // A lookup error gives UNDEFINED, which allows no action.
            OPHRCLogger.main.error("9999", e);
            return AccessLevel.UNDEFINED;
        }

    }

    /**
    * get access for specified field for current record
    * @param field Fieldname.
    * @return FieldAttr for the column of current record.
    */
    public final FieldAttr getAccess(String field) {
        try {
            AccessLevel globalAccess = getAccess();
            FieldAttr attr = null;
            // The field's own attributes are used first, then the record-wide attributes under "",
            // and finally empty defaults.
            if (getNavCursor().isValidRecord()) {
                attr = getNavCursor().getAttrValue(field);
            }

            if(attr == null && getNavCursor().isValidRecord()) {
                attr = getNavCursor().getAttrValue("");
            }

            if(attr == null){
                attr = new FieldAttr(field, "");
            }
            
            if(getDataSectionName().equals("00") 
                            && !((HRDataSource) getDataSource()).isCheckRightsOnDossiers()){
                // if rights are not checked on including datasection, dossiers can be edited
                attr.setAccessLevel(AccessLevel.CREATE_OR_DELETE);
                return attr;
            }
            
            // An inserting record takes the global level unchanged. Otherwise a hidden field or no
            // global rights means FORBIDDEN, a protected field or global read-only means
            // READ_ONLY, and anything else means full access.
            if(isInserting()) {
                attr.setAccessLevel(globalAccess);
            }
            else {
                if (globalAccess.isNoActionAllowed() || attr.isHidden()) {
                    attr.setAccessLevel(AccessLevel.FORBIDDEN);
                }
                else {
                    if (attr.isProtected() || globalAccess.isReadOnly()) {
                        attr.setAccessLevel(AccessLevel.READ_ONLY);
                    }
                    else {
                        attr.setAccessLevel(AccessLevel.CREATE_OR_DELETE);
                    }
                }
            }
            return attr;
        }
        catch (TException e) {
            OPHRCLogger.main.error("3042", e);
            // On error, fresh default attributes are returned, with whatever default level
            // FieldAttr holds.
            return  new FieldAttr(field, "");
        }
    }

    /**
    * Get value of column as boolean.
    * @param columnName Name of column to get.
    * @return the boolean value of the column, false if there is no value.
    */
    public final boolean getBooleanByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getBoolean();
        }
        else {
            return false;
        }
    }

    /**
    * Returns the nudoss of the current record.
    * @return Nudoss of current record.
    */
    public final int getCurrentNudoss() {
        if (getDataSectionName().equals("00")) {
            // Node "00" stores the nudoss as its user data. Other nodes read it from their parent.
            return getUserData();
        }
        else {
            return ((TNavDataNode) getParent()).getUserData();
        }
    }

    /**
    * Returns the current nulign of current record.
    * @return Nulign of currentrecord.
    */
    public final int getCurrentNulign() {
        // Only nodes of a multiple data section store a nulign. Single sections report -1, which
        // the BLOB code maps to 0.
        if (isMultiple()) {
            return getUserData();
        }
        else {
            return -1;
        }
    }

    /**
    * Returns the data section corresponding to this data node
    * @return IHRDataSection.
    */
    public final IHRDataSection getDataSection() {
        if (dataSectionName != null) {
            IHRDataStructure ids = this.getDataStructure();
            if (ids != null) {
                return ids.getDataSectionByName(dataSectionName);
            }
        }

        return null;
    }

    /**
    * Returns the name of the datasection.
    * @return The name of the datasection
    */
    public String getDataSectionName() {
        return dataSectionName;
    }

    /**
    * Returns the data structure of the data source
    * @return IHRDataStructure
    */
    public final IHRDataStructure getDataStructure() {
        HRDataSource ds = (HRDataSource) getDataSource();
        if (ds != null) {
            return ds.getDataStructure();
        }

        return null;
    }

    /**
    * Get value of column as Date object.
    * @param columnName Name of column to get.
    * @return Returns Date object or null.
    */
    public final Date getDateByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getDate();
        }
        else {
            return null;
        }
    }

    /**
    * Get value of column as Timestamp object.
    * @param columnName Name of column to get.
    * @return Returns Timestamp object or null.
    */
    public final Timestamp getDatetimeByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getDatetime();
        }
        else {
            return null;
        }
    }

    /**
    * Returns the dictionary associated to the datasource
    * @return IHRDictionary.
    */
    public final IHRDictionary getDictionary() {
        HRDataSource ds = (HRDataSource) getDataSource();
        if (ds != null) {
            return ds.getDictionary();
        }

        return null;
    }

    /**
    * Gets value of column by columnname converted
    * to double datatype.
    * @param columnName Name of the column to get.
    * @return Returns the double representation of the value.
    */
    public final double getDoubleByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getDouble();
        }
        else {
            return 0.0;
        }
    }

    /**
     * This counts the actual external columns, which may differ from the number of descriptors
     * before initNode has run.
     */
    public final int getExternalColumnCount() {
        int count = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumn(i) instanceof ExternalColumn) count++;
        }

        return count;
    }

    /**
     * This returns the live vector. addChildArray and the copy constructor share it between nodes.
     */
    public Vector<ExternalDesc> getExternalDescs() {
        return externalDescs;
    }

    public Vector<BlobDescriptor> getBlobDescriptors() {
        // returns a copy to avoid reuse of the class-level blob descriptors collection
        return new Vector<BlobDescriptor>(blobDescriptors);
    }

    /**
     * Gets the blob descriptor for the given item name, or null if the 
     * requested blob descriptor can't be found.
     */
    BlobDescriptor getBlobDescriptor(String itemName) {
        Iterator<BlobDescriptor> iter = blobDescriptors.iterator();
        while (iter.hasNext()) {
            BlobDescriptor curDescriptor = iter.next();
            if (StringUtils.equals(curDescriptor.getItemName(), itemName)) {
                return curDescriptor;
            }
        }
        return null;
    }

    public void resetExternalDescs() {
        externalDescs.removeAllElements();
    }

    public void resetBlobDescriptors() {
        blobDescriptors.removeAllElements();
    }

    /**
    * Gets value of column by columnname converted
    * to integer datatype.
    * @param columnName Name of the column to get.
    * @return Returns the integer representation of the value.
    */
    public final int getIntegerByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getInteger();
        }
        else {
            return 0;
        }
    }

    /**
    * Return the ItemDescriptorResult object of the item named 'name' stored into
    * this DataNode, null if no item is stored with this name.
    */
    public ItemDescriptorResult getItem(String name) {
        // HR items are searched first, then redefined items. A null name finds nothing.
        ItemDescriptorResult[] items = nodeDescriptorResult.items;
        if (name != null && items != null) {
            for (int i = 0; i < items.length; i++) {
                if (name.equals(items[i].name))
                    return items[i];
            }
        }
        return getRedefinedItem(name);
    }

    public final int getItemCount() {
        return itemCount;
    }

    public Timestamp getLastModifiedTimestamp() {
        try {
            // On cursor error, the epoch (0) is returned after logging.
            return new Timestamp(getNavCursor().getLastModifiedTimestamp());
        }
        catch (TException e) {
            OPHRCLogger.main.error("3043", e);
            return new Timestamp(0);
        }
    }

    public int getTotalRowCount() {
        try {
            return getNavCursor().getAllChildCount();
        }
        catch (TException e) {
            OPHRCLogger.main.error("3044", e);
            return 0;
        }
    }

    /**
    * Get value of column by columnname converted
    * to long datatype.
    * @param columnName Name of the column to get.
    * @return Returns the long representation of the value.
    */
    public final long getLongByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getLong();
        }
        else {
            return 0;
        }
    }

    /**
    * Returns the field collection describing each field of the data,
    * creating it if needed.
    * @return the field collection
    */
    protected IFieldCollection getNavFieldCollection() {
        if (navFieldCollection == null) {
            createNavFieldCollection();
        }

        return navFieldCollection;
    }

    /** Returns an integer array of all nulign values contained
    * in the stored records; the current record is restored afterwards.
    * @return an integer array of the nulign
    */
    public int[] getNuligns() {
        // The records are walked from first to last. The result is null when no record is found or
        // fewer than getRecordCount() are visited. The current record is always restored.
        int[] nuligns = null;
        int current = getCurrentRecord();
        if (first()) {
            nuligns = new int[getRecordCount()];
            int i = 0;
            do {
                if (i >= getRecordCount()) {
                    break;
                }
                nuligns[i] = getCurrentNulign();
                i++;
            }
            while (next());

            if (i < getRecordCount())
                nuligns = null;
        }
        setCurrentRecord(current, true);
        return nuligns;
    }

    public NodeDescriptorResult getNodeDescriptorResult() {
        return nodeDescriptorResult;
    }

    /**
     * Collects key items from both items and redefined items, then orders them by physicalPosition
     * using a selection sort. For example, positions 8, 0, 4 become 0, 4, 8.
     */
    public ItemDescriptorResult[] getOrderedKeys() {
        ItemDescriptorResult[] items = nodeDescriptorResult.items;
        ItemDescriptorResult[] redefinedItems = nodeDescriptorResult.redefinedItems;

        Vector<ItemDescriptorResult> keyItemsVector = new Vector<ItemDescriptorResult>();

        // Get the items
        for (int i = 0; i < items.length; i++) {
            if (items[i].isKey())
                keyItemsVector.addElement(items[i]);
        }

        // Get the redefined items
        for (int i = 0; i < redefinedItems.length; i++) {
            if (redefinedItems[i].isKey())
                keyItemsVector.addElement(redefinedItems[i]);
        }

        // Vector to basic array
        ItemDescriptorResult[] keyItems = new ItemDescriptorResult[keyItemsVector.size()];
        for (int i = 0; i < keyItemsVector.size(); i++) {
            keyItems[i] = keyItemsVector.elementAt(i);
        }

        // Order the key items
        for (int i = 0; i < keyItems.length; i++) {
            int littlePosition = i;
            for (int j = i; j < keyItems.length; j++) {
                if (keyItems[j].physicalPosition < keyItems[littlePosition].physicalPosition)
                    littlePosition = j;
            }
            if (littlePosition != i) {
                ItemDescriptorResult old = keyItems[i];
                keyItems[i] = keyItems[littlePosition];
                keyItems[littlePosition] = old;
            }
        }

        return keyItems;
    }

    /**
     * Returns the number of records required from the server
     */
    public int getPacketSize() {
        // ONE_SHOT access always requests 99 records, whatever packetSize holds.
        HRDataSource aDataSource = (HRDataSource) getDataSource();
        if (aDataSource != null && AccessMode.ONE_SHOT.equals(aDataSource.getAccessMode()))
            return 99;
        return packetSize;
    }

    public String getProcedureCode() {
        return procedureCode;
    }

    public String getProcedureGroup() {
        return procedureGroup;
    }

    /**
    * Return the ItemDescriptorResult object of the redefined item named 'name' stored into
    * this DataNode, null if no redefined item is stored with this name.
    * (note that redefined items must have unique names).
    */
    protected ItemDescriptorResult getRedefinedItem(String name) {
        ItemDescriptorResult[] redefinedItems = nodeDescriptorResult.redefinedItems;
        if (name != null && redefinedItems != null) {
            for (int i = 0; i < redefinedItems.length; i++) {
                if (name.equals(redefinedItems[i].name))
                    return redefinedItems[i];
            }
        }
        return null;
    }


    /**
    * get timestamp marker for this node
    * does not contact the hostserver.
    * @return the timestamp of the master node or the global timestamp otherwise
    */
    public long getRequestTimestamp() throws TException {
        long requestTimestamp = 0;
        // The timestamp is chosen by the node name, not by the data section: "00" uses the
        // cursor's own timestamp, and all other nodes use the global one.
        if (getName().equals("00")) {
            requestTimestamp = getNavCursor().getTimestamp();
        }
        else {
            requestTimestamp = getNavCursor().getGlobalTimestamp();
        }
        return requestTimestamp;
    }

    /**
    * set timestamp marker for this node
    * does not contact the hostserver.
    * @param timestamp the timestamp to set
    */
    public void setRequestTimestamp(long timestamp) throws TException {
        if (getName().equals("00")) {
            getNavCursor().setTimestamp(timestamp);
        }
        else {
            getNavCursor().setGlobalTimestamp(timestamp);
        }

    }

    /**
    * Returns the name of the segment associated to the datanode
    * @return the segment name
    */
    public String getSegmentName() {
        return segmentName;
    }

    /**
    * Returns the sql filter (if any) associated to the data node
    * @return String
    */
    public String getSQLFilter() {
        return sqlFilter;
    }

    /**
    * Get value of column by name.
    * @param columnName Name of column to get.
    * @return Returns null if there is no value, otherwise string of value.
    */
    public final String getStringByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getString();
        }
        else {
            return null;
        }
    }

    /**
    * Get value of column as Time object.
    * @param columnName Name of column to get.
    * @return Returns Time object or null.
    */
    public final Time getTimeByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getTime();
        }
        else {
            return null;
        }
    }

    /**
     * Returns instance representation of the value stored in the given item.
     */
    private Object getValue(ItemDescriptorResult item) {
        // Redefined items are read from the character buffer, which is rebuilt first if a setter
        // reset it.
        if (dataBuffer.isReset()) {
            createCharArray();
        }

        try {
            return HRReaderHelper.getValue(new String(dataBuffer.getCharArray()), item.physicalPosition, item.hrType, item.size, item.decimal);
        }
        catch (IOException e) {
            OPHRCLogger.main.error("9999", e);
            OPHRCLogger.main.error("3046", new String(dataBuffer.getCharArray()));
            return null;
        }
    }

    public Object getValueAsObjectByName(String columnName) {
        // These names are computed values rather than columns. Unlike getValueByName, here they
        // are returned whether or not a record exists.
        if ("TIMJIF".equals(columnName)) return getLastModifiedTimestamp();

        if ("TIMXXX".equals(columnName)) return getEffectiveDate();

        if ("NOMBRE".equals(columnName)) return new Integer(getTotalRowCount());

        columnName = computeItemName(columnName);

        int index = getColumnIndexByName(columnName);
        if (index >= 0) return getValueAsObject(index);

        ItemDescriptorResult item = getRedefinedItem(columnName);
        if (item != null)
            return getValue(item);

        return null;
    }

    /**
    * Get value of column by name as string.
    * @param columnName Name of column to get.
    * @return the string representation of the value, null if there is no value.
    */
    public String getValueAsStringByName(String columnName) {
        TVariant result = getValueByName(columnName);

        if (result != null) {
            return result.getAsString();
        }
        else {
            return null;
        }
    }

    public Timestamp getEffectiveDate() {
        try {
            return new java.sql.Timestamp(getNavCursor().getEffectiveDate());
        }
        catch (TException e) {
            OPHRCLogger.main.error("3043", e);
            return new java.sql.Timestamp(0);

        }

    }

    private boolean isSystemDataSection() {
        return "**".equals(dataSectionName);
    }

    public TVariant getValueByName(String columnName) {
        if (!isConnected())
            return null;

        TVariant result = new TVariant();

        // The computed names are answered only when there is a valid root record, or when the
        // parent has records. Otherwise they fall through and are treated as ordinary column
        // names.
        if ((getDataSectionName().equals("00") && isValidRecord())
                || (getParent() != null && getParent().getRecordCount() > 0)) {

            if ("TIMJIF".equals(columnName)) {
                // TIMJIF and TIMXXX are typed as DATETIME and NOMBRE as INTEGER.
                result.setDatatype(TDatatype.DATETIME);
                result.setAsObject(getLastModifiedTimestamp());
                return result;
            }

            if ("TIMXXX".equals(columnName)) {
                result.setDatatype(TDatatype.DATETIME);
                result.setAsObject(getEffectiveDate());
                return result;
            }

            if ("NOMBRE".equals(columnName)) {
                result.setDatatype(TDatatype.INTEGER);
                result.setAsObject(new Integer(getTotalRowCount()));
                return result;
            }
        }

        // Without a valid current record, any non-computed column is null. isNullByName relies on
        // this.
        if (!isValidRecord()) return null;

        columnName = computeItemName(columnName);

        int index = getColumnIndexByName(columnName);
        if (index >= 0) {
            // Columns are copied into a fresh TVariant. Redefined items are decoded from the
            // buffer and given the item's type.
            result.copyFrom(getValue(index));
            return result;
        }
        ItemDescriptorResult item = getRedefinedItem(columnName);
        if (item != null) {
            Object value = getValue(item);
            result.setDatatype(item.type);
            result.setAsObject(value);
            return result;
        }

        OPHRCLogger.main.error("3047", columnName);
        return null;
    }

    /**
     * If this data node is attached to the system data section, column names
     * starting with TIMJDO_ or DTJOUR_ are mapped to the items TIMJDO and DTJOUR.
     */
    private String computeItemName(String columnName) {
        // This only applies to the system section: any name with the TIMJDO_ or DTJOUR_ prefix
        // reads the single TIMJDO or DTJOUR item.
        if (isSystemDataSection()) {
            if (columnName.startsWith("TIMJDO_")) {
                columnName = "TIMJDO";
            }
            else
                if (columnName.startsWith("DTJOUR_")) {
                    columnName = "DTJOUR";
                }
        }
        return columnName;
    }

    /**
    * Set cursor to nudoss value.
    * nudoss defines the 'key' for a parent-nodecursor
    * @param nudoss Value to set cursor to.
    * @return Returns true if successful.
    */
    public final boolean gotoNudoss(int nudoss) {
        // Only node "00" can be positioned by nudoss. Other nodes return false.
        if (getDataSectionName().equals("00")) {
            return gotoUserData(nudoss);
        }
        else {
            return false;
        }
    }

    /**
    * Set cursor to nulign value.
    * nulign defines the 'key' for a child-nodecursor
    * @param nulign Value to set cursor to.
    * @return Returns true if successful.
    */
    public final boolean gotoNulign(int nulign) {
        if (isMultiple()) {
            return gotoUserData(nulign);
        }
        else {
            return false;
        }
    }

    /**
    * Returns true if the data section has virtual items.
    */
    public boolean hasVirtualItems() {
        return hasVirtuals;
    }

    /**
     * Init automatic columns (corresponding to each item of the HR data section)
     * @param result NodeDescriptorResult
     */
    protected void initAutomaticColumns(NodeDescriptorResult result) {

        // Previous automatic columns are always cleared. When automatic columns are off, itemCount
        // keeps its old value.
        clearAutoColumns();

        if (isAutomaticColumns()) {
            int nItems = result.items.length;
            for (int i = 0; i < nItems; i++) {
                ItemColumn column = new ItemColumn(result.items[i]);
                addAutoColumn(column);
            }
            itemCount = nItems;
        }
    }

    /**
     * Init external columns (one for each external descriptor)
     * @param result NodeDescriptorResult
     * @throws TException if the number of externals doesn't match the external descriptors
     */
    protected void initExternalColumns(NodeDescriptorResult result) throws TException {

        // Externals are paired with the server's results by position, so the descriptors must not
        // be reordered between request and reply.
        if (getExternalDescs().size() != result.externals.length)
            throw new TException("invalid result node descriptor for node : " + result.dataSectionName
                    + ": externalDescs.size=" + getExternalDescs().size() + " while result.externals.length="
                    + result.externals.length);

        for (int i = 0; i < result.externals.length; i++) {
            ExternalDesc desc = getExternalDescs().elementAt(i);
            ExternalColumn column = new ExternalColumn(desc, result.externals[i]);
            addColumn(column);
        }
    }

    /**
    * Add local columns.
    */
    protected void initLocalColumns() {
        for (int i = 0; i < localDescs.size(); i++) {
            LocalDesc desc = localDescs.elementAt(i);
            LocalColumn locCol = new LocalColumn(desc);
            addColumn(locCol);
        }
    }

    /**
    * Initialize this node with a NodeDescriptorResult:
    * external, automatic and local columns and the field collection are initialized.
    */
    public void initNode(NodeDescriptorResult result) throws TException {
        if (result == null)
            throw new IllegalArgumentException("The given node descriptor result is null.");

        // Externals are set up before automatic and local columns. The field collection is built
        // last, because it counts the columns already added.
        nodeDescriptorResult = result;
        setSegmentName(result.dataSectionSegment);
        setMultiple(result.dataSectionMultiple);
        setReadOnly(result.dataSectionReadOnly);
        setVirtual(result.dataSectionVirtual);
        setHasVirtualItems(result.dataSectionHasVirtuals);

        initExternalColumns(result);

        initAutomaticColumns(result);

        initLocalColumns();

        createNavFieldCollection();

        preInit = true;
    }

    public boolean isAutomaticColumns() {
        return automaticColumns;
    }

    public boolean isNullByName(String columnName) {
        return getValueByName(columnName) == null;
    }

    /**
    * response from the server information about the datanode and the columns.
    * only then can the node be used.
    */
    public boolean isPreInit() {
        return preInit;
    }


    public boolean isVirtual() {
        return virtual;
    }

    /**
    * Remove a slave datanode.
    * The data source is deactivated during the removal.
    * @param dataNode The slave node.
    * @see TDataNode#removeChild
    */
    public boolean removeChild(TDataNode dataNode) {
        // The source is deactivated for the removal and then restored to its previous state, even
        // if it was inactive before.
        boolean wasActive = getDataSource().isActive();
        getDataSource().setActive(false);
        boolean result = super.removeChild(dataNode);
        getDataSource().setActive(wasActive);
        return result;
    }

    /** Remove an array of slaves from this master */
    public int removeChildArray(TDataNode[] dataNodeArray) {
        boolean wasActive = getDataSource().isActive();
        int n = 0;
        getDataSource().setActive(false);
        for (int i = 0; i < dataNodeArray.length; i++) {
            if (super.removeChild(dataNodeArray[i]))
                n++;

        }
        getDataSource().setActive(wasActive);
        return n;
    }

    /**
    * Set to true to add/remove automatically all columns.
    */
    public void setAutomaticColumns(boolean automaticColumns) {
        if (this.automaticColumns != automaticColumns) {
            this.automaticColumns = automaticColumns;
        }
    }

    /**
     * Set value of column by index. Version that allows or not to check if target item is of type BLOB.
     *
     * @param column  0-based Index of the column to set.
     * @param value Value to change to.
     * @param performBlobRoleCheck When set to true, the corresponding item won't be set if it has got a BLOB role.
     * @return   true if the change succeeded, false if the change failed or if
     *    the column was read only.
     */
    protected boolean setValue(int column, Object value, short type, boolean performBlobRoleCheck) {
        // Items with the BLOB role (ROLE_BLOB) are set only through the BLOB methods. The internal
        // calls pass false to write "0"/"1" flags.
        if (performBlobRoleCheck && isItemWithBlobRole(getColumn(column).getName())) {
            Column aColumn = getColumn(column);
            OPHRCLogger.main.warn("The item <" + aColumn.getName() + "> has a BLOB role and therefore can't be explicitly set");
            return false;
        }
        else {
            return super.setValue(column, value, type);
        }
    }

    @Override
    protected boolean setValue(int column, Object value, short type) {
        return setValue(column, value, type, true);
    }

    private boolean setValueByName(String columnName, Object value, short type) {
        // The access check runs before the column lookup, so unknown names and forbidden columns
        // both return false. Only the forbidden case is logged.
        if (!isColumnModifiable(columnName)) {
            OPHRCLogger.main.info("1101", columnName, getAccess(columnName).getAccessLevel().getName());
            return false;
        }
        else {
            int index = getColumnIndexByName(columnName);
            if (index >= 0) {
                // Resetting the buffer makes the next read of a redefined item rebuild it from the
                // column values, so it always reflects this change.
                dataBuffer.reset();

                // These codes are the TYPE_ constants passed by the set...ByName methods, plus
                // TYPE_AS_OBJECT. TYPE_OBJECT is never passed. An unknown code falls through to
                // return false.
                switch (type) {
                    case TYPE_BOOLEAN:
                        return setBoolean(index, ((Boolean) value).booleanValue());

                    case TYPE_DATE:
                        return setDate(index, (Date) value);

                    case TYPE_MONTH:
                        return setMonth(index, (Date) value);

                    case TYPE_YEAR:
                        return setYear(index, (Date) value);

                    case TYPE_DATETIME:
                        return setDatetime(index, (java.sql.Timestamp) value);

                    case TYPE_DOUBLE:
                        return setDouble(index, ((Double) value).doubleValue());

                    case TYPE_INTEGER:
                        return setInteger(index, ((Integer) value).intValue());

                    case TYPE_LONG:
                        return setLong(index, ((Long) value).longValue());

                    case TYPE_NULL:
                        return setNull(index);

                    case TYPE_STRING:
                        // For upper-case string items, a value whose case differs is rejected with
                        // an exception rather than a false return.
                        if (!isValueCaseCompatibleWithItem(columnName, (String) value)) {
                             throw new IllegalArgumentException("The given value's case <" + (String) value
                                + "> doesn't comply to the item's format");
                        }
                        return setString(index, (String) value);

                    case TYPE_TIME:
                        return setTime(index, (java.sql.Time) value);

                    case TYPE_VARIANT:
                        return setValue(index, (TVariant) value);

                    case TYPE_AS_OBJECT:
                        return setValueAsObject(index, value);

                    case TYPE_AS_STRING:
                        if (!isValueCaseCompatibleWithItem(columnName, (String) value)) {
                            throw new IllegalArgumentException("The given value's case <" + (String) value
                               + "> doesn't comply to the item's format");
                       }
                       return setValueAsString(index, (String) value);

                    } // switch on the type

            }
            else { // column index not found
                // Redefined items have no column. They can only be written while editing and when
                // the item is modifiable. Otherwise false is returned with no log.
                ItemDescriptorResult item = getRedefinedItem(columnName);
                if (isEditing() && item != null && item.isModifiable()) {
                    switch (type) {
                        // A TVariant is unwrapped to its object. A string is first parsed into the
                        // item's type, so setRedefinedValue always receives a typed value.
                        case TYPE_VARIANT:
                            return setRedefinedValue(item, ((TVariant) value).getAsObject());
                        case TYPE_AS_STRING:
                            if (!isValueCaseCompatibleWithItem(columnName, (String) value)) {
                                throw new IllegalArgumentException("The given value's case <" + (String) value
                                                + "> doesn't comply to the item's format");
                            }
                            TVariant variant = new TVariant(item.type);
                            variant.changeAsString(item.type, (String) value);
                            return setRedefinedValue(item, variant.getAsObject());
                        default:
                            return setRedefinedValue(item, value);
                    }
                }
                else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
    * Set value of column by name from logical value.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setBooleanByName(String columnName, boolean value)  {
        return setValueByName(columnName, value, TYPE_BOOLEAN);
    }

    /**
    * Set datasection name
    * @param dataSectionName Name of datasection.
    */
    public void setDataSectionName(String dataSectionName) {
        this.dataSectionName = dataSectionName;
    }

    /**
    * Set value of column by name from date value.
    * Because the SimpleDate datatype doesn't exist in java
    * like a separate datatype, the Date object from the
    * java.sql package must be used instead.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setDateByName(String columnName, Date value) {
        return setValueByName(columnName, value, TYPE_DATE);
    }

    /**
    * Set value of column by name from month value.
    * The Date object from the java.sql package is used.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public  boolean setMonthByName(String columnName, Date value) {
    return setValueByName(columnName, value, TYPE_MONTH);
    }

    public  boolean setYearByName(String columnName, Date value){
            return setValueByName(columnName, value, TYPE_YEAR);
    }


    /**
    * Set value of column by name from datetime value.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setDatetimeByName(String columnName, Timestamp value){
      return setValueByName(columnName, value, TYPE_DATETIME);
    }

    /**
    * Set value of column by name from double value.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setDoubleByName(String columnName, double value){
      return setValueByName(columnName, new Double(value), TYPE_DOUBLE);
    }

    private void setHasVirtualItems(boolean hasVirtuals) {
        this.hasVirtuals = hasVirtuals;
    }

    /**
    * Set value of column by name from integer value.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setIntegerByName(String columnName, int value) {
         return setValueByName(columnName, new Integer(value), TYPE_INTEGER);
    }

    /**
    * Set value of column by name from long value.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setLongByName(String columnName, long value){
        return setValueByName(columnName, new Long(value), TYPE_LONG);
    }


    public boolean setNullByName(String columnName){
       return setValueByName(columnName, null, TYPE_NULL);
    }

    /**
     * Sets the number of records required from the server
     * @param packetSize
     */
    public void setPacketSize(int packetSize) {
        // ONE_SHOT always forces 99. Otherwise only values from 1 to 99 are stored, and anything
        // else is ignored silently.
        HRDataSource hrds = ((HRDataSource) getDataSource());
        if (hrds != null && hrds.getAccessMode().equals(AccessMode.ONE_SHOT))
             this.packetSize = 99;
        else if (packetSize > 0 && packetSize < 100)
            this.packetSize = packetSize;
    }

    /**
    * response from the server information about the datanode and the columns.
    * only then can the node be used.
    */
    public void setPreInit(boolean PreInit) {
        this.preInit = PreInit;
    }

    public void setProcedureCode(String procedureCode) {
        this.procedureCode = procedureCode;
    }

    public void setProcedureGroup(String procedureGroup) {
        this.procedureGroup = procedureGroup;
    }

    /**
    * Set value of redefined item.
    * @param item ItemDescriptorResult corresponding to the redefined item.
    * @param value Value to insert into the redefined field
    */
    private boolean setRedefinedValue(ItemDescriptorResult item, Object value) {
        StringWriter writer = null;
        try {
            if (dataBuffer.isReset()) {
                createCharArray();
            }

            // The new value is spliced over [position, position + size). For example, position 4
            // and size 3 keep chars 0..3, write 3 new chars, then copy from char 7 to the end. The
            // buffer length is therefore unchanged only if addValue writes exactly item.size
            // chars.
            int position = item.physicalPosition;
            writer = new StringWriter();
            writer.write(dataBuffer.getCharArray(), 0, position);
            addValue(writer, item, value, encoding);
            writer.write(dataBuffer.getCharArray(), position + item.size, dataBuffer.getCharArray().length - position - item.size);

            dataBuffer.setCharArray(writer.toString().toCharArray());

            int begin = item.physicalPosition;
            int end = begin + item.size;

            // update every item overlapping the redefined item
            for (int i = 0; i < nodeDescriptorResult.items.length; i++) {
                ItemDescriptorResult curItem = nodeDescriptorResult.items[i];
                int curBegin = curItem.physicalPosition;
                int curEnd = curBegin + nodeDescriptorResult.items[i].size;
                if ((curBegin <= begin && begin < curEnd) || (begin <= curBegin && curBegin < end)) {
                    // On the first overlapping item that can't be set, this returns false. Items
                    // already updated stay updated.
                    if (!setValueAsObject(getColumnIndexByName(curItem.name), getValue(curItem))) {
                        return false;
                    }
                }
            }
            return true;
        }
        catch (TException e) {
            throw new HRRuntimeException("An error occurred when setting a redefined item", e);
        }
        finally {
            IOUtils.closeQuietly(writer);
        }

    }

    /**
    * Set the name of the HRP segment associated to the data node
    * @param segmentName : segment name to set
    */
    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    /**
    * Set sql-filter for node. only valid if node is not
    * connected (eg. should be decided at constructor-time).
    * @param sqlFilter Valid filterstring.
    */
    public void setSQLFilter(String sqlFilter) {
        // Ignored once connected, so the filter must be set before connecting.
        if (!isConnected()) {
            this.sqlFilter = sqlFilter;
        }
    }

    /**
    * Set value of column by name from string value
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setStringByName(String columnName, String value) {
        return setValueByName(columnName, value, TYPE_STRING);
    }

    /**
     * Throws when the data section description is missing, rather than reporting the item as not a
     * BLOB.
     */
    private boolean isItemWithBlobRole(String columnName){
        boolean result = false;
        IHRDataSection aDataSection = getDataSection();
        if (aDataSection == null) {
            throw new RuntimeException("Unable to retrieve description for data section <" + getDataStructure().getName() + getDataSectionName() + ">");
        }

        IHRItem anItem = aDataSection.getItemByName(columnName);
        if (anItem != null && anItem.getRole() == IHRItem.ROLE_BLOB) {
            result = true;
        }
        return result;
    }

    /**
     * Checks that the value is upper case when the string item requires it.
     */
    private boolean isValueCaseCompatibleWithItem(String columnName, String value){
        IHRDataSection aDataSection = getDataSection();
        if (aDataSection == null) {
            throw new RuntimeException("Unable to retrieve description for data section <" + getDataStructure().getName() + getDataSectionName() + ">");
        }

        IHRItem anItem = aDataSection.getItemByName(columnName);
        // Names with no item in the section are accepted when they match a column (external or
        // local). Otherwise the name is rejected with an exception.
        if (anItem == null) {
            // the column may not be an item of the data section (e.g. external or local column)
            if (getColumnIndexByName(columnName) == -1) {
                throw new RuntimeException("Unable to retrieve description for item <" + getDataStructure().getName() + getDataSectionName() + columnName + ">");
            }
            else {
                return true;
            }
        }
       
        // Blank values, and all non-string or mixed-case items, always pass.
        if (StringUtils.isBlank(value)) {
            return  true;
        }

        boolean result = true;
        if (anItem.isString()) {
            if (anItem.isUpperCase()) {
                result = value.toUpperCase().equals(value);
            }
            else {
                result = true;
            }
        }
        return result;
    }

    /**
    * Set value of column by name from time value.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setTimeByName(String columnName, java.sql.Time value){
      return setValueByName(columnName, value, TYPE_TIME);
    }

    /**
    * Set value of column by name from the value in parameter converted to the
    * datatype of the column.
    * @param columnName Name of the column to change.
    * @param value value to change to
    */
    public boolean setValueAsObjectByName(String columnName, Object value )  {
        return setValueByName(columnName, value, TYPE_AS_OBJECT);
    }

    /**
    * Set value of column by name from string value parsed to the
    * current datatype of the column.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setValueAsStringByName(String columnName, String value) {
        return setValueByName(columnName, value, TYPE_AS_STRING);
    }

    /**
    * Set value of column by name from TVariant value.
    * @param columnName Name of the column to change.
    * @param value Value to change to.
    */
    public boolean setValueByName(String columnName, TVariant value) {
        return setValueByName(columnName, value, TYPE_VARIANT);
    }

    /**
     * A column counts as modifiable when its effective access from getAccess(String) allows
     * UPDATE.
     */
    private boolean isColumnModifiable(String columnName) {
        return getAccess(columnName).getAccessLevel().isActionAllowed(Action.UPDATE);
    }

    private void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    // BLOB related methods

    public boolean hasBlob(String itemName) {
        return getBlob(itemName) != null;
    }

    public IHRBlob getBlob(String itemName) {

        IUndoableBlobUpdateManager updateManager = getBlobUpdateManager(); 
        
        if (StringUtils.isBlank(itemName)) {
            throw new IllegalArgumentException("The given item name is blank: <" + itemName + ">");
        }
        
        IHRDataSection dataSection = getDataSection();
        if (dataSection == null) {
            throw new RuntimeException("Unable to retrieve description for data section with name <" + dataSectionName + ">");
        }
        
        IHRItem item = dataSection.getItemByName(itemName);
        if (item == null) {
            throw new RuntimeException("Unable to retrieve description for item with name <" + itemName + "> from data section <" + dataSectionName + ">");
        }
        if (item.getRole() != IHRItem.ROLE_BLOB) {
            throw new IllegalArgumentException("The named item <" + itemName + "> from data section <" + dataSectionName + "> hasn't got a BLOB role");
        }
        
        // The BLOB key nulign identifies the row. A record being inserted uses UNDEFINED_NULIGN,
        // and post() replaces it with the real nulign. Nuligns of -100 or below are rows added in
        // this session and are kept as they are. A single data section reports -1, which is
        // stored as 0.
        int realNulign;
        if (Mode.INSERT.equals(getMode())) {
            // a new record is being added
            realNulign = IHRBlob.Key.UNDEFINED_NULIGN;
        }
        else if (Mode.EDIT.equals(getMode())) {
            if (this.getCurrentNulign() <= -100) {
                // current row is an added row
                realNulign = this.getCurrentNulign();
            }
            else {
                if (!isMultiple() && this.getCurrentNulign() == -1) {
                    // record from a single data section
                    realNulign = 0;
                }
                else {
                    realNulign = getCurrentNulign();
                }
            }
        }
        else {
            // browse mode
            realNulign = getCurrentNulign();
            if (!isMultiple() && realNulign == -1) {
                realNulign = 0;
            }
        }
        
        IHRBlob.Key key =
            new IHRBlob.Key(
                getCurrentNudoss(),
                getDataStructure().getName(),
                getDataSectionName(),
                itemName,
                realNulign);
        
        // Lookup order matters. A pending deletion hides the BLOB, even if the manager still has
        // it. Pending updates and creations are returned before the manager's copy, so the same
        // instance is edited across calls.
        if (blobsToDelete.containsKey(key)) {
            // the BLOB has been deleted within the current transaction
            return null;
        }

        if (blobsToUpdate.containsKey(key)) {
            // the BLOB has already been fetched within the current transaction
            return blobsToUpdate.get(key);
        }

        if (blobsToCreate.containsKey(key)) {
            // the BLOB has already been created within the current transaction
            return blobsToCreate.get(key);
        }

        IHRBlob cachedBlob = updateManager.getBlob(key);

        if (cachedBlob != null) {

            // Archive-volume BLOBs are always wrapped read-only, even in edit mode, so they never
            // enter blobsToUpdate.
            if (IHRBlob.Storage.ARCHIVE_VOLUME.equals(cachedBlob.getStorage())) {
                // we always fetch an exact copy within a read-only mode BLOB
                return new ReadOnlyBlob(cachedBlob);
            }
            else {
                // Only in edit or insert mode is the wrapper registered in blobsToUpdate. That
                // makes post() see its pending changes.
                if (isEditing()) {
                    // within edit or insert mode, we deal with
                    // transactional BLOBs
                    TransactionalBlob transactionalBlob =
                        new TransactionalBlob(cachedBlob);
                    blobsToUpdate.put(key, transactionalBlob);
                    return transactionalBlob;
                }
                else {
                    // we always fetch an exact copy within a read-only mode BLOB
                    return new ReadOnlyBlob(cachedBlob);
                }
            }
        }
        
        return null;
    }

    @Override
    public boolean cancel() {
        // The pending BLOB registries are dropped only if the underlying cancel succeeded.
        boolean cancelled = super.cancel();
        if (cancelled) {
            // we just have to empty the registries
            blobsToUpdate.clear();
            blobsToDelete.clear();
            blobsToCreate.clear();
        }
        return cancelled;
    }

    @Override
    protected void onAfterInsert() {
        // we clean the BLOB items
        IHRDataSection dataSection = getDataSection();
        Iterator<String> iter = dataSection.getItemsWithBlobRole().iterator();
        while (iter.hasNext()) {
            String curItemName = iter.next();
            // After an insert, a BLOB item whose value is neither "1" nor "0" is forced to "0" (no
            // BLOB). This bypasses the check against BLOB role.
            if ("1".equals(getStringByName(curItemName)) ||
                "0".equals(getStringByName(curItemName))) {
                // BLOB item already filled, we don't reset it
            }
            else {
                setValue(getColumnIndexByName(curItemName), "0",
                        TYPE_STRING, false);
            }
        }
        super.onAfterInsert();
    }

    @Override
    public boolean delete() {
        // the nulign is saved since it is no longer available once the
        // record has been deleted
        int currentNulign = getCurrentNulign();
        boolean deleted = super.delete();
        if (deleted) {
            getBlobUpdateManager().registerRowDeletion(
                    getCurrentNudoss(), getDataStructure().getName(),
                    getDataSectionName(), currentNulign);
        }
        return deleted;
    }

    @Override
    protected boolean post(boolean forceUnlock) {
        // Items with pending BLOB changes are flagged "1" before the record is saved, so the flag
        // goes out with the record. The check against BLOB role is skipped because this code owns
        // these items.
        if (!blobsToUpdate.isEmpty()) {
            Iterator<TransactionalBlob> iter =
                blobsToUpdate.values().iterator();
            while (iter.hasNext()) {
                TransactionalBlob curBlob = iter.next();
                if (curBlob.hasPendingChanges()) {
                    setValue(getColumnIndexByName(curBlob.getKey().getItem()), 
                            "1", TYPE_STRING, false);
                }
            }
        }
        
        // first we save the record
        boolean posted = super.post(forceUnlock);
        if (posted) {
            
            // then we process the BLOB changes within a BLOB transaction
            IUndoableBlobUpdateManager updateManager = getBlobUpdateManager();
            updateManager.startTransaction();
            try {
                if (!blobsToUpdate.isEmpty()) {
                    Iterator<TransactionalBlob> iter =
                        blobsToUpdate.values().iterator();
                    while (iter.hasNext()) {
                        TransactionalBlob curBlob = iter.next();
                        if (curBlob.hasPendingChanges()) {
                            // we register the BLOB update
                            updateManager.registerBlobUpdate(curBlob);
                        }
                    }
                    // Each registry is cleared only after all its entries are registered. An
                    // exception part way through leaves the rest in place.
                    blobsToUpdate.clear();
                }
                if (!blobsToDelete.isEmpty()) {
                    Iterator<IHRBlob> iter = blobsToDelete.values().iterator();
                    while (iter.hasNext()) {
                        IHRBlob curBlob = iter.next();
                        updateManager.registerBlobDeletion(curBlob);
                    }
                    blobsToDelete.clear();
                }
                if (!blobsToCreate.isEmpty()) {
                    Iterator<UnmanagedBlob> iter =
                        blobsToCreate.values().iterator();
                    while (iter.hasNext()) {
                        UnmanagedBlob curBlob = iter.next();
                        // After the post, the current nulign is that of the saved row. Creations
                        // keyed with UNDEFINED_NULIGN (made during insert) take it, with a single
                        // section's -1 mapped to 0.
                        int realNulign = getCurrentNulign();
                        if (!isMultiple() && realNulign == -1) {
                            realNulign = 0;
                        }
                        IHRBlob.Key curKey = curBlob.getKey();
                        if (curKey.getNulign() == IHRBlob.Key.UNDEFINED_NULIGN) {
                            // new row, the BLOB gets the nulign of the posted record
                            curBlob.updateNulign(realNulign);
                        }
                        updateManager.registerBlobCreation(curBlob);
                    }
                    blobsToCreate.clear();
                }            
    
                // we commit the BLOB transaction
                updateManager.commitTransaction();
            }
            catch (Exception e) {
                // we roll back the BLOB transaction
                updateManager.rollbackTransaction();
                throw new RuntimeException("An error occurred when processing a BLOB update transaction", e);
            }
        }
        
        return posted;
    }

    public boolean deleteBlob(String itemName) {

        if (StringUtils.isBlank(itemName)) {
            throw new IllegalArgumentException("The given item name is blank: <" + itemName + ">");
        }

        IHRDataSection dataSection = getDataSection();
        if (dataSection == null) {
            throw new RuntimeException("Unable to retrieve description for data section with name <" + dataSectionName + ">");
        }
        
        IHRItem item = dataSection.getItemByName(itemName);
        if (item == null) {
            throw new RuntimeException("Unable to retrieve description for item with name <" + itemName + "> from data section <" + dataSectionName + ">");
        }
        if (item.getRole() != IHRItem.ROLE_BLOB) {
            throw new IllegalArgumentException("The named item <" + itemName + "> from data section <" + dataSectionName + "> hasn't got a BLOB role");
        }

        // Deletion is allowed only in edit or insert mode, and insert uses the same
        // UNDEFINED_NULIGN placeholder as createBlob. Unlike getBlob, rows added in this session
        // are not treated specially here.
        int nulign;
        if (Mode.EDIT.equals(getMode())) {
            nulign = getCurrentNulign();
        }
        else if (Mode.INSERT.equals(getMode())) {
            nulign = IHRBlob.Key.UNDEFINED_NULIGN;
        }
        else {
            throw new IllegalStateException("The data node is in an unexpected mode <" + getMode() +
                    ">. Can't delete BLOB. The node should be in " + Mode.EDIT.getName() + " mode");
        }
        
        if (!isMultiple()) {
            if (nulign == -1) {
                // record from a single data section
                nulign = 0;
            }
        }
        
        IHRBlob.Key key = new IHRBlob.Key(
            getCurrentNudoss(),
            getDataStructure().getName(),
            getDataSectionName(),
            itemName,
            nulign);
        
        // A BLOB created in this same transaction is simply dropped from blobsToCreate and its
        // flag reset to "0". The manager is never asked about it.
        if (blobsToCreate.containsKey(key)) {
            // the BLOB was created within the current transaction, we just
            // cancel its creation
            blobsToCreate.remove(key);
            setValue(getColumnIndexByName(itemName), "0",
                    TYPE_STRING, false);
            return true;
        }
        
        // The BLOB must exist in the manager. Deleting it twice in one transaction throws.
        IHRBlob blobToDelete = getBlobUpdateManager().getBlob(key);
        if (blobToDelete == null) {
            throw new IllegalStateException("Can't delete the BLOB with given key <" + key.serialize() +
                    "> since this BLOB doesn't exist");
        }
        
        // This branch is empty: archive and external BLOBs are deleted the same way as others.
        if (IHRBlob.Storage.ARCHIVE_VOLUME.equals(blobToDelete.getStorage()) ||
            IHRBlob.Storage.EXTERNAL_VOLUME.equals(blobToDelete.getStorage())) {
            // deletion of archived or external BLOBs is accepted as is
        }
        
        if (blobsToDelete.containsKey(key)) {
            throw new IllegalStateException("Can't delete the BLOB with given key <" + key.serialize() +
                    "> since this BLOB has already been deleted");
        }
        blobsToDelete.put(key, blobToDelete);

        // the item no longer holds a BLOB
        setValue(
            getColumnIndexByName(itemName), "0",
            TYPE_STRING, false);

        return true;
    }

    public IHRBlob createBlob(String itemName) {

        if (StringUtils.isBlank(itemName)) {
            throw new IllegalArgumentException("The given item name is blank: <" + itemName + ">");
        }
        
        IHRDataSection dataSection = getDataSection();
        if (dataSection == null) {
            throw new RuntimeException("Unable to retrieve description for data section with name <" + dataSectionName + ">");
        }
        
        IHRItem item = dataSection.getItemByName(itemName);
        if (item == null) {
            throw new IllegalArgumentException("Unable to retrieve description for item with name <" + itemName + "> from data section <" + dataSectionName + ">");
        }
        if (item.getRole() != IHRItem.ROLE_BLOB) {
            throw new IllegalArgumentException("The named item <" + itemName + "> from data section <" + dataSectionName + "> hasn't got a BLOB role");
        }

        int realNulign;
        // Creation is only allowed while inserting or editing. Browse mode throws.
        if (Mode.INSERT.equals(getMode())) {
            // a new record is being added
            realNulign = IHRBlob.Key.UNDEFINED_NULIGN;
        }
        else if (Mode.EDIT.equals(getMode())) {
            if (this.getCurrentNulign() <= -100) {
                // current row is an added row
                realNulign = this.getCurrentNulign();
            }
            else {
                if (!isMultiple() && this.getCurrentNulign() == -1) {
                    // record from a single data section
                    realNulign = 0;
                }
                else {
                    realNulign = getCurrentNulign();
                }
            }
        }
        else {
            throw new IllegalStateException("The data node is in an unexpected mode <" + getMode() +
                    ">. Can't create new BLOB. The node should be in " + Mode.EDIT.getName() + " or " +
                    Mode.INSERT.getName() + " mode");
        }
        
        IHRBlob.Key key = new IHRBlob.Key(
            getCurrentNudoss(),
            getDataStructure().getName(),
            getDataSectionName(),
            itemName,
            realNulign);

        // Creation fails if a BLOB already exists under the key, whether in the manager or pending
        // creation. The item is flagged "1" before registration.
        if (getBlobUpdateManager().getBlob(key) != null) {
            throw new IllegalStateException("Can't create the BLOB with given key <" + key.serialize() +
                   "> since this BLOB already exists");
        }
        if (blobsToCreate.containsKey(key)) {
            throw new IllegalStateException("Can't create the BLOB with given key <" + key.serialize() +
                    "> since this BLOB has already been created");
        }

        UnmanagedBlob newBlob = new UnmanagedBlob(key);

        // the item now holds a BLOB
        setValue(
            getColumnIndexByName(itemName), "1", TYPE_STRING,
            false);

        blobsToCreate.put(key, newBlob);

        return newBlob;
    }

    private IUndoableBlobUpdateManager getBlobUpdateManager() {
        // BLOB state is held by the data source's manager, which all its nodes share.
        return ((HRDataSource) getDataSource()).getBlobUpdateManager();
    }

    public boolean hasTechnicalItems() {
        return getDataSection().hasTechnicalItems();
    }

    /**
     * An external column reads an item of another data section. Its data index comes after all HR
     * items.
     */
    public static class ExternalColumn extends DataColumn {

        String sourceItemName;
        String targetDataSectionName;
        String targetDataStructureName;
        String targetItemName;
        String linkName;

        /**
        * Creates an external column with the given value.
        */
        public ExternalColumn(String colName, String SourceItemName, IHRItem targetItem) {
            sourceItemName = SourceItemName;
            targetDataSectionName = targetItem.getDataSection().getName();
            targetItemName = targetItem.getName();
            setName(colName);
            setLabel(SourceItemName + " -> " + targetItem.getName());
            setDatatype(targetItem.getJavaType(), targetItem.getSize());
            OPHRCLogger.main.info("1048", getName(), TString.toString(getDatatype()), TString.toString(getDataSize()));
            setReadOnly(false);

        }


        /**
         * Creates an external column with the given external descriptor result.
         */
        public ExternalColumn(ExternalDesc desc, ExternalDescriptorResult target)  {
            if (target == null) {
                throw new IllegalArgumentException("The given external descriptor result is null");
            }

            sourceItemName = desc.sourceItem;
            targetDataSectionName = desc.targetDataSection;
            targetDataStructureName = desc.targetDataStructure;
            targetItemName = desc.targetItem;
            linkName = desc.linkName;

            setName(desc.fieldName);
            setLabel(sourceItemName + " -> " + targetItemName);
            setDatatype(target.type, target.size);
            setReadOnly(false);

        }

        public void setReadOnly(boolean readOnly) {
            super.setReadOnly(readOnly);
        }



        @Override
        protected void initDataIndex(int index) {
            // Its index is itemCount plus its rank among the externals. For example, with 10
            // items, the second external gets index 11.
            int nColumns = getDataNode().getColumnCount();
            int nExternals = 0;
            for (int i = 0; i < nColumns; i++) {
                Column column = getDataNode().getColumn(i);
                if (column instanceof ExternalColumn) {
                    if (column == this) {
                        setDataIndex(((HRDataNode) getDataNode()).getItemCount() + nExternals);
                        return;
                    }
                    else {
                        nExternals++;
                    }
                }
            }
        }
    }


    static final class Field {

        public short datatype;
        public short flags;

        public Field(short datatype, short flags) {
            this.datatype = datatype;
            this.flags = flags;
        }

    }

    static final class FieldCollection implements IFieldCollection {

        Field[] fields;

        FieldCollection(Field[] fields) {
            this.fields = fields;
        }

        public int getFieldCount() {
            return fields.length;
        }

        /**
         * Field names are synthetic: field 3 is named "F_3".
         */
        public String getFieldName(int field) {

            return TString.format("F_%1", TString.toString(field));
        }


        public short getFieldDatatype(int field) {
            return fields[field].datatype;
        }

        public short getFieldFlags(int field) {
            return fields[field].flags;
        }

    }

    /**
     * An item column takes its data index straight from the descriptor and ignores the index it is
     * given.
     */
    public static class ItemColumn extends DataColumn {


        /**
        *  Create a column instance using the given IHRItem description.
        */
        public ItemColumn(IHRItem item) {
            setName(item.getName());
            setLabel(item.getLabel());
            setDatatype(item.getJavaType(), item.getSize());
            setReadOnly(item.isSystem() || item.isReadOnly());
            setKeyField(item.isKey());
            setDataIndex(item.getIndex());

        }


        public ItemColumn(ItemDescriptorResult description) {
            setName(description.name);
            setLabel(description.label);
            setDatatype(description.type, description.size);
            setReadOnly(description.isSystem() || description.isReadOnly());
            setKeyField(description.isKey());
            setDataIndex(description.index);
        }

        @Override
        protected void initDataIndex(int index) {

        }


        public boolean isKeyField() {
            // In NO_REPLY update mode, no item column acts as a key.
            return ((HRDataSource) getDataSource()).getUpdateMode().equals(UpdateMode.NO_REPLY) ? false : super
                    .isKeyField();
        }

    }

    public static class LocalColumn extends DataColumn {

        public LocalColumn(LocalDesc description) {
            setName(description.name);
            setDatatype(description.type, description.size);
        }

        /**
         * Its index comes after items and external descriptors. For example, 10 items and 2
         * externals give the first local index 12 and the second 13.
         */
        @Override
        protected void initDataIndex(int index) {
            int nColumns = getDataNode().getColumnCount();
            int nLocals = 0;
            for (int i = 0; i < nColumns; i++) {
                Column column = getDataNode().getColumn(i);
                if (column instanceof LocalColumn) {
                    if (column == this) {
                        setDataIndex(((HRDataNode) getDataNode()).getItemCount() + ((HRDataNode) getDataNode()).getExternalDescs().size() + nLocals);
                        return;
                    }
                    else {
                        nLocals++;
                    }
                }
            }
        }

    }


}
