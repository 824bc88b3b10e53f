package com.quatetro.dbnav;

import com.quatetro.storage.IndexVector;
import com.quatetro.storage.TAllocMemoryStorage;

/**
 * This class stands for a table in the Browsable Database Navigation layer
 * (DBNAV). It contains a collection of child tables, a parent table, a
 * field collection and an in-memory
 * {@link com.quatetro.storage.TAllocMemoryStorage TAllocMemoryStorage}
 * together with the parent and record index vectors.
 *
 * <br><br><b>Table relationships</b>
 * <br><br>Tables can initially stand alone, and then be linked to a main
 * table using the {@link #setChildren setChildren} or
 * {@link #addChildren addChildren} methods. Linked children receive the
 * parent table's {@link com.quatetro.dbnav.TDBNavDatabase TDBNavDatabase}.
 * <br><br>
 * A table built on a master table is a slave: it shares the storage and
 * the field collection of its master.
 *
 */
public class TDBNavTable {

	private TDBNavDatabase database;
    private TDBNavTable parent;
    private TDBNavTable[] children;
    private int indexInParent;
    private IFieldCollection fieldCollection;
	
	  //Slave-link parameter---------------------------------------------
    private TDBNavTable masterTable;
    
    //Table fields---------------------------------------------------
    protected IndexVector parentIndexVector;
    protected IndexVector recordIndexVector;
    private TAllocMemoryStorage storage;    

    /**
     * Constructs a new, empty instance of TDBNavTable, which is then to 
     * be completed with relevant structural information
     * (for instance, 
     * {@link #setFieldCollection setFieldCollection} method to define fields,
     * {@link #setChildren setChildren} method to define table hierarchy etc.)
     *
     */
    public TDBNavTable() {     
    	database = null;
        parent = null;
        children = null;
        indexInParent = -1;
        fieldCollection = null;
        storage = new TAllocMemoryStorage();
    	storage.open();
    	// Both index vectors are built with the same arguments in every constructor and in
    	// refreshTable. Keep all four call sites in step, or a slave or a refreshed table gets a
    	// different record layout from a fresh one.
    	parentIndexVector = new IndexVector(TDBNavCursor.PARENT_SIZE, 2, 3);
        recordIndexVector = new IndexVector(TDBNavCursor.RECORD_SIZE, 2, 3);
    }

    /**
     * Constructs a new instance of TDBNavTable, linked to a given field
     * collection.
     * <br><br>
     * Subsequent hierarchical linking methods can still be called
     * so as to further complete the information contained in the
     * new TDBNavTable class instance.
     *
     * @param fieldCollection the {@link IFieldCollection IFieldCollection}
     *        to which the TDBNavTable will be associated with.
     */
    public TDBNavTable(IFieldCollection fieldCollection) {
    	database = null;
        parent = null;
        children = null;
        indexInParent = -1;
    	storage = new TAllocMemoryStorage();
    	storage.open();
    	parentIndexVector = new IndexVector(TDBNavCursor.PARENT_SIZE, 2, 3);
        recordIndexVector = new IndexVector(TDBNavCursor.RECORD_SIZE, 2, 3);
        setFieldCollection(fieldCollection);
    }
    
    /**
     * Constructs a new instance of TDBNavTable, linked to a TDBNavTable.
     * TDBNavTable becomes a slave of the given TDBNavTable (master). 
     * It uses the same storage and field collection as the master table,
     * but has its own index vectors.
     *
     * @param masterTable the master TDBNavTable to which the new
     *        TDBNavTable will be linked to.
     */    
    public TDBNavTable(TDBNavTable masterTable) {
    	
    	parent = null;
        children = null;
        indexInParent = -1;
    	parentIndexVector = new IndexVector(TDBNavCursor.PARENT_SIZE, 2, 3);
        recordIndexVector = new IndexVector(TDBNavCursor.RECORD_SIZE, 2, 3);
    	// Setting masterTable is what makes isSlave() true. refreshTable relies on it to re-read
    	// the master's storage instead of allocating new storage.
    	this.masterTable = masterTable;
    	// A slave never opens storage of its own. It uses the master's object directly, so records
    	// written through either table are visible to both.
    	this.storage = masterTable.getStorage();
    	// This constructor leaves database null. Only the package constructor, or linking the
    	// table as a child, gives it a database.
    	this.database = null;
        // The field collection is the one held by the master when this constructor runs. A later
        // setFieldCollection on the master does not reach this slave.
        setFieldCollection(masterTable.getFieldCollection());      
    }
    
    TDBNavTable(TDBNavDatabase database, IFieldCollection fieldCollection) {
    	// Delegation runs first and sets database to null, so the database is assigned afterwards.
    	this(fieldCollection);
    	this.database = database;        
    }    
    
    /**
     * Constructs a slave table linked to the given database.
     * @param database
     * @param masterTable
     */    

    TDBNavTable(TDBNavDatabase database, TDBNavTable masterTable) {
    	this(masterTable);
    	this.database = database;
    }  
        
    //Class properties----------------------------------------------
            
    /**
     * Return the table storage. This method will be used for
     * all data storage accesses to that TDBNavTable instance, even when it
     * is a slave of another TDBNavTable.
     *
     * @return the TAllocMemoryStorage class instance of the table.
     */
    public final TAllocMemoryStorage getStorage() {
        return storage;
    }
    
    /**
     * Return the table's root database.
     *
     * @return the {@link TDBNavDatabase TDBNavDatabase} instance at the root 
     * of the table and child tables hierarchy.
     */    
    public final TDBNavDatabase getDatabase() {
        return database;
    }
    
    /**
     * Return the table's parent.
     *
     * @return the table's parent {@link TDBNavTable TDBNavTable} instance.
     * For the root table, <b>null</b> is returned.
     */
    public final TDBNavTable getParent() {
        return parent;
    }
    
    /**
     * Return the children order (beginning with the eldest) for this table
     * amongst his parent table.
     *
     * @return an integer providing the table's index in parent table
     *         starting at 0 for the eldest. For the root table, this value
     *         is -1.
     */
    public final int getIndexInParent() {
        return indexInParent;
    }
    
    /**
     * Return the table's field collection.
     *
     * @return the collection of fields (which store field attributes, not
     *         values) for the table, referenced by the 
     *         {@link IFieldCollection IFieldCollection} interface. A slave
     *         table uses the collection of its master.
     */
    public final IFieldCollection getFieldCollection() {
        return fieldCollection;
    }
    
    /**
     * Set the table's field collection.
     *
     * @param fieldCollection the collection of fields (which store field
     *                        attributes, not values) for the table, 
     *                        referenced by the {@link IFieldCollection 
     *                        IFieldCollection} interface.
     */
    public final void setFieldCollection(IFieldCollection fieldCollection) {
        this.fieldCollection = fieldCollection;
    }
    
    /**
     * Return the number of children and sub-tables that are linked to the
     * table, or 0 (zero) if there are no sub-tables.  
     *
     * @return the number of children and sub-tables that are linked to the
     *         table. Only the immediate children of the table are counted.
     */
    public final int getChildCount() {
        // Children may be null when none were set; that is reported as 0.
        return (children != null) ? children.length : 0;
    }
    
    /**
     * Return the children and sub-tables that are linked to the
     * table, or null if none were set.
     *
     * @return an array of class instances (only the immediate children of
     *         the table are returned) of type
     *         {@link TDBNavTable TDBNavTable} representing all children tables
     *         of the table.
     */
    public final TDBNavTable[] getChildren() {
        return children;
    }
    
    /**
     * Return children and sub-tables at a given zero-based ordinal position.
     *
     * @param index the specified index amongst the children list. This index
     *              is comprised between 0 (zero) and the count value
     *              return by the {@link #getChildCount getChildCount} method.
     *
     * @return a class instance of type {@link TDBNavTable TDBNavTable} 
     *         representing the children table at this position amongst
     *         all table children.
     */
    public TDBNavTable getChild(int index) {
    	// No bounds check is done. An index outside 0 to getChildCount()-1 throws, and so does any
    	// index when no children were set.
    	return children[index];
    }

    /**
     * Reinitialize the internal memory storage and index vectors.
     */
    public void refreshTable() {
    	
    	// A master drops its old storage and gets a fresh, opened one. Its existing slaves keep
    	// the old storage until they are refreshed too.
    	if (!isSlave()) {
    		storage = new TAllocMemoryStorage();
        	storage.open();
    	} else
    		storage = masterTable.getStorage();
    	
    	// Both index vectors are replaced even for a slave, so every record and parent address
    	// held so far is dropped.
    	parentIndexVector = new IndexVector(TDBNavCursor.PARENT_SIZE, 2, 3);
        recordIndexVector = new IndexVector(TDBNavCursor.RECORD_SIZE, 2, 3);
    }
    
    //Table read write access methods-----------------------------

    /**
     * Link a list of TDBNavTable instance to the current table, as 
     * sub-tables for the table hierarchy. This method 
     * replaces the table children and sub-tables assignment made on any 
     * earlier call to the {@link #setChildren setChildren} method, and
     * links the whole sub-hierarchy to this table's database.
     *
     *
     * @param children an array of TDBNavTable instances to set to the table
     *        children.
     *
     * @see #getChildren getChildren
     */
    public final void setChildren(TDBNavTable[] children) {
        this.children = children;
        initChildren();
    }
    
    /**
     * This walks the whole sub-tree recursively. Each child takes this table's database and its
     * array position as indexInParent. A cycle in the hierarchy would recurse without end.
     */
    private final void initChildren() {
        // A null children array gives a count of 0, so setChildren(null) just clears the children.
        for (int i=0; i<getChildCount(); i++) {
            TDBNavTable child = children[i];
            child.parent = this;
            // The database is copied when linking happens. If this table gets a database later,
            // the children do not follow until initChildren runs again.
            child.database = database;
            child.indexInParent = i;
            child.initChildren();
        }
    }
    
    /**
     * Link a list of TDBNavTable instance to the current table, as 
     * sub-tables for the table hierarchy. The given list elements are
     * appended to the existing children. The method also sets the parent,
     * database and index in parent of the appended tables.
     * 
     * @param children
     * @see #getChildren getChildren
     */
    public final void addChildren(TDBNavTable[] children) {
    	
    	int oldCount = getChildCount();
    	// A null argument throws here. An existing null children array counts as 0.
    	TDBNavTable[] allChildren = new TDBNavTable[oldCount + children.length];
    	
    	for(int i=0; i < oldCount; i++)
    		allChildren[i] = this.children[i];
    	
    	for(int i=0; i < children.length; i++) {
    		
    		TDBNavTable child = children[i];
            // Unlike setChildren, this does not recurse: grandchildren of the appended tables keep
            // their old database. For example, with 2 existing children, appending 3 gives them
            // indexInParent 2, 3 and 4.
            child.parent = this;
            child.database = database;
            child.indexInParent = oldCount + i;
            allChildren[child.indexInParent] = child;
    	}
    	
    	// The new array is built apart from the old one and swapped in at the end, so the old
    	// array still holds only the earlier children.
    	this.children = allChildren;
    }
    
    //Low-level methods for storage dynamic updates-------------------    
    
    //The below methods are wrappers to be used by the 
    //DBNavCursor classes for local access and must not be called directly by
    //classes outside the DBNAV layer. They give access to the table's
    //record and parent index vectors.
        
    final int getRecordByte(int recordAddr, int offset) {
        return recordIndexVector.getByte(recordAddr, offset);
    }
    
    final void setRecordByte(int recordAddr, int offset, int value) {
       // Only the low 8 bits of value are stored.
       recordIndexVector.setByte(recordAddr, offset, (byte) value);
    }
    
    final int getParentByte(int parentAddr, int offset) {
        return parentIndexVector.getByte(parentAddr, offset);
    }
    
    final void setParentByte(int parentAddr, int offset, int value) {
        parentIndexVector.setByte(parentAddr, offset, (byte) value);
    }
    
    final int getRecordInt(int recordAddr, int offset) {
        return recordIndexVector.getInt(recordAddr, offset);
    }
    
    final void setRecordInt(int recordAddr, int offset, int value) {   
       recordIndexVector.setInt(recordAddr, offset, value);
    }
    
    final int getParentInt(int parentAddr, int offset) {
        return parentIndexVector.getInt(parentAddr, offset);
    }
    
    final void setParentInt(int parentAddr, int offset, int value) {
       parentIndexVector.setInt(parentAddr, offset, value);
    }     
    
    final long getRecordLong(int recordAddr, int offset) {
        return recordIndexVector.getLong(recordAddr, offset);
    }
    
    final void setRecordLong(int recordAddr, int offset, long value) {
        recordIndexVector.setLong(recordAddr, offset, value);
    }     
    
    final long getParentLong(int parentAddr, int offset) {
        return parentIndexVector.getLong(parentAddr, offset);
    }
    
    final void setParentLong(int parentAddr, int offset, long value) {
       parentIndexVector.setLong(parentAddr, offset, value);
    }    

    final int getNewRecordInIndex() {
        return recordIndexVector.getNewElement();
    }
    
    public boolean existsParentIndex(int parentAddr) {
    	return parentIndexVector.existElement(parentAddr);
    }
    
    /**
     * Returns true only when the element did not exist and was created. Asking for an existing
     * address leaves it as it is and returns false.
     */
    boolean createParentIndex(int parentAddr) {
    	
    	if (!parentIndexVector.existElement(parentAddr)) {
    		parentIndexVector.createElement(parentAddr);
    		return true;
    	} else
    		return false;
    }
    
    /**
     * Returns false, with no change, when the address has no element.
     */
    boolean deleteParentIndex(int parentAddr) {
    	
    	if (parentIndexVector.existElement(parentAddr)) {
    		parentIndexVector.deleteElement(parentAddr);
    		return true;
    	} else
    		return false;
    }    
    
    boolean deleteRecordIndex(int recordAddr) {
    	
    	if (recordIndexVector.existElement(recordAddr)) {
    		recordIndexVector.deleteElement(recordAddr);
    		return true;
    	} else
    		return false;
    }

    public boolean isSlave() {
    	return masterTable != null;
    }
    
    public TDBNavTable getMasterTable() {
    	return masterTable;
    }
}
