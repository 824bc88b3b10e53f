package com.quatetro.dbnav;

import com.quatetro.datasource.IBookmark;
import com.quatetro.datasource.IDataNodeListener;
import com.quatetro.datasource.TDataBuffer;
import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.event.DataNodeEvent;
import com.quatetro.util.TDatatype;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TException;
import com.quatetro.util.TString;
import com.quatetro.util.TStringBuffer;
import com.quatetro.util.TVariant;
import com.quatetro.util.TVariantArray;

import java.util.List;

/**
 * Specialized TDataNode implementation for the Browsable Database
 * Navigation layer.
 * <br><br>
 * The TNavDataNode adds support for cursor-based operations. A 
 * {@link TDBNavCursor TDBNavCursor} is associated to the class and provides it
 * with handling capacities at the record level (record contents
 * manipulation and record navigation). Cursor operations notify the
 * data node listeners of the data source.
 *
 */
public abstract class TNavDataNode extends TDataNode {
    
    // Unique indices to be distributed to new records
    private static int newIndex = -100;
    
    // Master DataNode info;
    private transient TNavDataNode masterDataNode;
    
    private transient TDBNavTable navTable;
    private transient TDBNavCursor navCursor;
    
    //Getters and setters-------------------------------------------
    
    /**
     * Return the navigation-level table attached with the class instance.
     *
     *  @return the {@link TDBNavTable TDBNavTable} instance attached to
     *  this data node.
     *
     *  @see #getNavFieldCollection getNavFieldCollection
     */    
    public final TDBNavTable getNavTable() {
        return navTable;
    }
    
    // package method that should only be used by DBNavDatabase
    final void setNavTable(TDBNavTable navTable) {
        this.navTable = navTable;
    }
    
    /**
     * Return the table cursor attached with the class instance.
     *
     *  @return the {@link TDBNavCursor TDBNavCursor} instance against which
     *  cursor navigating methods are applied.
     *
     *  @see #getNavFieldCollection getNavFieldCollection
     */
    public final TDBNavCursor getNavCursor() {
        return navCursor;
    }

    // Package method that should only be used in com.quatetro.dbnav
    final void setNavCursor(TDBNavCursor navCursor) {
        this.navCursor = navCursor;
    }
  
    //Interface with TDataNode abstract class----------------------------   
    
    /**
     * Get the table-level navigation field collection.
     *
     *  @see #getNavCursor getNavCursor
     */
    protected abstract IFieldCollection getNavFieldCollection();

    public final boolean isMasked() {
       
        try {
       	
        	return getNavCursor().isMasked();
            
        } catch (TException te) {
            
            return false;
        }
    }  
    
    public final boolean isNewlyCreated() {
       
        try {
       	
        	return !getNavCursor().isInitial();
            
        } catch (TException te) {
            
            return false;
        }
    } 
    
    public boolean hasPendingChanges() {
    	
    	// A record has pending changes when it was created, masked or modified
    	TDBNavCursor cursor = getNavCursor();
    	
    	try {
    		// Any cursor error is reported as "no pending changes", not passed on.
    		return (!cursor.isInitial() || cursor.isMasked() || cursor.isModified());
    	} catch (TException te) {
    		return false;
    	}
    }
    
    public final boolean isInvalid() {
    	
    	try {
    		
    		return getNavCursor().isInvalid();
    		
    	} catch (TException te) {
    		
    		return false;
    	}
    }  
    
    public final int getUserData() {
    	
    	try {
    		
    		return getNavCursor().getUserData();
    	} catch (TException te) {
    		
    		// -1 is returned when the cursor fails, so it cannot be told apart from stored user
    		// data of -1.
    		return -1;
    	}
    }
    
    public final boolean gotoUserData(int userData) {
    	
    	// searchUserData is not wrapped in try/catch here, unlike the other accessors. A negative
    	// result means not found and returns false without moving.
    	int found = getNavCursor().searchUserData(userData, false);
    	
    	if (found >= 0) {
    		return setCurrentRecord(found);
    	} else {
    		return false;
    	}
    }
    
    public final boolean gotoUserData(int userData, boolean absInRecordList) {
    	
    	int found = getNavCursor().searchUserData(userData, false);
    	
    	if (found >= 0) {
    		return setCurrentRecord(found, absInRecordList);
    	} else {
    		return false;
    	}
    }  
    
	/**
	 * Generate a String dump of table-level internals 
	 * 
	 * @return String dump of internals (class-specific format)
	 * 
	 */
	@Override
	public String getNodeDumpSpecific() {
		
		String debugS;
        
        try {
        	
        	debugS = TDateUtilities.DateStruct.toString(getNavCursor().getGlobalTimestamp());
        } catch (Exception e) {
        	debugS = "<Error>";
        }
        
         return debugS;
	}
	
	/**
	 * Generate a String dump of record-level internals 
	 * 
	 * @return String dump of internals (class-specific format)
	 * 
	 */
	@Override
	public String getRecordDumpSpecific() {
		
		String debugS = null;
		
        try {        
 			
			String currentUD = TString.toString(getNavCursor().getUserData());
	       
			debugS = TString.format("ud=%1, ts=%2", currentUD,
					TDateUtilities.DateStruct.toString(getNavCursor().getTimestamp()));
			
			String sFlags;
			int flags = 0;
			
			// Bit values: 1 created, 2 masked (shown as DELETED), 4 modified, 8 invalid, 16 empty.
			// For example, a created and modified record gives 5, shown as " [CREATED, MODIFIED]".
			if (!getNavCursor().isInitial()) {
				flags |= 1;
			}
			if (getNavCursor().isMasked()) {
				flags |= 2;
			}
			if (getNavCursor().isModified()) {
				flags |= 4;
			}
			if (getNavCursor().isInvalid()) {
				flags |= 8;
			}
			if (getNavCursor().isEmpty()) {
				flags |= 16;
			}
			   
			if (flags != 0) {
				TStringBuffer buffer = new TStringBuffer();
				
				buffer.addSymbolic(flags, 1, "CREATED", ", ");
				buffer.addSymbolic(flags, 2, "DELETED", ", ");
				buffer.addSymbolic(flags, 4, "MODIFIED", ", ");
				buffer.addSymbolic(flags, 8, "INVALID", ", ");
				buffer.addSymbolic(flags, 16, "EMPTY", ", ");
				
				sFlags = " [" + buffer.toString() + "]"; 
				
			} else {
				sFlags = "";
			}
			
			return (debugS + sFlags);
	       
			
        } catch (TException te) {
        	
          // Returns null on a cursor error, while getNodeDumpSpecific returns "<Error>".
          return null;
        }
	}
    
    @Override
    public Object[][] getHistoryValues() {
    	
    	try {
    		
    		return getNavCursor().getHistoryValues();
    		
    	} catch (TException te) {
    		
    		return null;
    	}   	
    }
    
    @Override
    protected boolean syncToParent() {
    	
    	try {
    		
    		getNavCursor().syncToParent();
    		
    		return true;
    		
    	} catch (TException te) {
    		
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return false;
    	}
    }    
  
    /**
     * Indicate if a certain value field is used in the linking structure with a
     * master table or data node.
     * 
     * @param column the column to match.
     * 
     * @return <b>true<b> if there is a match, <b>false</b> otherwise.
     */
    @Override
    protected boolean linkedWith(int column) {
    	
    	// This node never reports linked columns, so populateLinkedFields has nothing to fill.
    	return false;
    }
        
    @Override
    protected void populateLinkedFields() {
    	
    	 // Nothing to populate
       
    }    

    
    @Override
    protected int cursorRecordCount() {
    	
    	try{
    		return getNavCursor().getCount();
    		
    	}catch (TException te) { 
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return 0;
    	}
    }
    
    @Override
    protected boolean cursorGotoFirst() {
    	
    	try{
    		return getNavCursor().gotoFirstWithoutSync();
    		
    	}catch (TException te) { 
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return false;
    	}        
    }
    
    @Override
    protected boolean cursorGotoRelative(int nRecords) {
    	
    	try{
    		return getNavCursor().gotoRelativeWithoutSync(nRecords);
    		
    	}catch (TException te) {
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return false;
    	}
    }

    @Override
    public boolean cursorGotoRecord(int record) {
    	   	
    	try{
    		return getNavCursor().gotoRecordWithoutSync(record);
    		
    	}catch (TException te) {
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return false;
    	}
    }
    
    @Override
    protected boolean cursorGetValue(TVariant value, int field) {
    	
    	try{
    		int dataIdx = getColumn(field).getDataIndex();
    		
    		value.copyFrom( getNavCursor().getValue(dataIdx) );
    		
    		return true;
    		
    	}catch (TException te) { 
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return false;
    	}
    }
    
    private synchronized int getNewIndex() {
    	// Hands out -100, -101 and so on down to -999999, then starts again at -100. The counter
    	// is static, but the method is an instance-synchronized method, so calls from different
    	// nodes are not serialized against each other.
    	int result = newIndex--;
    	// The wrap check runs after the decrement, so -999999 itself is still returned once before
    	// the reset.
    	if (newIndex < -999999) newIndex = -100;
    	return result;
    }
  
    @Override
    protected boolean cursorInsertRecord(IBookmark bookMark, TDataBuffer editBuffer) {
    	  	
    	try{
    		TNavBookmark b = (TNavBookmark) bookMark;
    		// A null bookmark inserts at record address 0.
    		int recordAddr = b != null ? b.getRecordAddr() : 0;
    		
    		long effectiveDate = 0;
    		
    		boolean inserted; 
   		
    		// The user data for the new record comes from the negative counter, and the effective
    		// date is always 0.
    		inserted = getNavCursor().insert(recordAddr, getNewIndex(), 0, effectiveDate,
    				editBuffer.getVariantArray(), false);
    		
    		if(inserted) {
    			// The event reports the current record after the insert and the address that was
    			// passed in.
    			notifyRecordInsertion(this.getCurrentRecord(), recordAddr);
    			
    		}
    		return inserted;
			
    	}catch (TException te) { 
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return false;
    	}
    }    
    
    @Override
    protected boolean cursorModifyRecord(TDataBuffer editBuffer) {
    	
    	try{
    		int currentR = this.getCurrentRecord();
    	
    		boolean modified = getNavCursor().modify( editBuffer.getVariantArray(), 
    				true, isForceModificationEnabled());
    		
    		if(modified)
    			notifyRecordModification(currentR);
    		
    		return modified;
    		
    	}catch (TException te) { 
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return false;
    	}
    }    

    @Override
    protected boolean cursorDeleteRecord() {
    	
    	try{
    		// Identity and position are read before mask(), because masking may change what the
    		// cursor reports.
    		int userData = getNavCursor().getUserData();
    		TVariantArray values = new TVariantArray(getColumnCount());
    		
    		int recordAddr = getNavCursor().getRecordAddr();
    		int prevRecordAddr = getNavCursor().getRecordPrevAddr();
    		int currentR = getCurrentRecord();
    		boolean initial = false;
    		
    		// values are only captured when isInitial(true) is false. In that case the full
    		// deletion event carries the address, the previous address and the values; otherwise 0
    		// and null are sent.
    		if (!getNavCursor().isInitial(true)) {
    			initial = true;
    			getNavCursor().getValues(values);
    		}
 
    		boolean masked = getNavCursor().mask(true);
    		
    		if(masked) {
    			if (initial)
    				notifyRecordDeletion(userData, currentR, recordAddr, prevRecordAddr, values);
    			else
    				notifyRecordDeletion(userData, currentR, recordAddr, 0, null);
    		}
    			
    		
    		return masked;
    		
    	}catch (TException te) { 
    		OPHRCLogger.main.error("9999", te, new Object[] {});
    		return false;
    	}
    }
    
    @Override
    protected int cursorGetPhysicalRecord() {
    	    	
    	// Not wrapped in try/catch, so cursor errors propagate to the caller.
    	return getNavCursor().computeRecordNumber();
    } 
    
    @Override
    protected boolean cursorLockRecord() {
    	
    	return true;
    } 
    
    @Override
    protected boolean cursorUnlockRecord() {
    	
    	return true;
    }   
    
    @Override
    protected IBookmark cursorCreateBookmark() {
    	
    	return new TNavBookmark();
    }
  
    @Override
    protected void cursorGetBookmark(IBookmark bookmark) {
    	
    	((TNavBookmark) bookmark).setRecordAddr( getNavCursor().getRecordAddr());
    }
        
    @Override
    protected boolean cursorGotoBookmark(IBookmark bookmark) {
    	
    	// The address is applied without being checked, and true is always returned.
    	getNavCursor().setRecordAddr(((TNavBookmark) bookmark).getRecordAddr());
    
    	return true;    	
    }    
  
    public void notifyRecordDeletion(int userData) { 
    	
    	// Single-argument deletion event: only the user data is sent, with no position or values.
    	TVariant userDataVariant = new TVariant(TDatatype.INTEGER);
    	userDataVariant.setInteger(userData);    	
    	notifyEvent(DataNodeEvent.EVENT_RECORD_DELETION, 
    			new DataNodeEvent(this.getDataSource(), this, null, userDataVariant));    	
    } 
    
    
    public void notifyRecordInsertion() {  
    	
    	notifyEvent(DataNodeEvent.EVENT_RECORD_INSERTION, 
    			new DataNodeEvent(this.getDataSource(), this));
    	
    }
    
    public void notifyUserDataChanged(int oldUserData, int newUserData) {
    	
    	TVariant variant = new TVariant(TDatatype.OBJECT);
    	variant.setObject(new int[] {oldUserData, newUserData});    	
    	
    	notifyEvent(DataNodeEvent.EVENT_USER_DATA_CHANGE,
    			new DataNodeEvent(this.getDataSource(), this, null, variant));    	
    }
    
    public void notifyCursorUnmasking() {
    	
       	notifyEvent(DataNodeEvent.EVENT_CURSOR_UNMASKING, 
    			new DataNodeEvent(this.getDataSource(), this));    	
    }

	public TNavDataNode getMasterDataNode() {
		return masterDataNode;
	}

	public void setMasterDataNode(TNavDataNode masterDataNode) {
		this.masterDataNode = masterDataNode;
	}
	
	/**
	 * Sort record set according to the results returned by a class instance
	 * implementing the ISortCompare interface.
	 * 
	 * @param compareObject the comparing object from which the compare result
	 * will be collected.
	 * @param reverseOrder a boolean indicating if the record sort order has 
	 * to be reversed.
	 * @param applyToDataSource a boolean indicating if the resulting 
	 * sort order has to be applied to the data source. If not, only the
	 * array denoting the sorted record list will be returned.  
	 * @return the array of record list resulting from the sorting operation,
	 * or null if there is no valid current record.
	 * @throws TException
	 */
    public int[] sort(ISortCompare compareObject, boolean reverseOrder, 
    		boolean applyToDataSource ) throws TException {
   	   	
    	if (isValidRecord()) {
        
	    	int currentRecord = getCurrentRecord();
	    	int nRecords = getRecordCount();
	    	int result;
	    		    	
	    		    	
	    	int[] recordList = new int[nRecords];
	    	int swap;
	    		    	
	    	// The record count and current record are read before first(). The cursor is put back
	    	// at the end, so comparisons may move it freely.
	    	first();
	    	
	    	for( int i=0; i< nRecords; i++) {
	    		recordList[i] = i;
	    	}
	    	
	    	boolean changed = true;
	    	
	    	// Bubble sort on record numbers: O(n²) compare calls. Passes repeat until one pass
	    	// makes no swap. Equal results never swap, so the sort is stable.
	    	while( changed) {
	    		
	    		changed = false;
	    		
	    		for( int i=0; i < nRecords-1; i++) {
	    			
	    			result = compareObject.compare( this, recordList[i], recordList[i+1]);
	    			
	    			// With reverseOrder, a negative compare result triggers the swap, giving
	    			// descending order.
	    			if ( (result > 0 && !reverseOrder) || (result < 0 && reverseOrder) ) { // swap 
	    				swap = recordList[i];
	    				recordList[i] = recordList[i+1];
	    				recordList[i+1] = swap;
	    				changed = true;
	    			}    		
	    		}    		
	    	}    	
	
	    	setCurrentRecord(currentRecord);
			
			if (applyToDataSource) reorder(recordList);
	    	
	    	return recordList;
    	
	    } else return null;
    }
    
    /**
     * Reorder the records of the cursor following the given list, then
     * go back to the record that was current before.
     * 
     * @param recordList indirection list of record numbers referencing the 
     * initial record data set ordering to the new one.
     * 
     * @throws TException
     */
    public void reorder(int[] recordList) throws TException {
 	
	  // Nothing happens unless there is a valid current record and the list has exactly one entry
	  // per record.
	  if ( (isValidRecord()) && 
	    	   (recordList.length == this.getRecordCount()) ) {
	    	
	    	int userData = getUserData();
	    	int nRecords = this.getRecordCount();
	    	int[] addressList = new int[nRecords];
	    	
	    	for( int i=0; i < nRecords; i++) {
	    		// Record numbers are turned into addresses before sorting, because positions
	    		// change once the cursor is reordered.
	    		addressList[i] = getNavCursor().getRecordAddr(recordList[i]);
	    	}
	    	    	    	
	    	//Reorder in navCursor
	    	getNavCursor().sort(addressList);
	    	
	    	//Reset the locate to the first record
	    	setCurrentRecord(0, true);
	    	
	    	// The previous current record is found again by its user data, not by its position,
	    	// because the sort changes positions.
	    	gotoUserData(userData);
	    }
    }

    
    /**
     * Indicate if this data node is linked to a master data node.
     * 
     * @return <b>true<b> if there is a master data node, <b>false</b> otherwise.
     */
    public boolean isSlave() {
    	
    	return masterDataNode != null;
    }
    
    /**
     * Reset the data node cursor through the 
     * TDBNavCursor instance upon which the TNavDataNode is based.
     */
    public void resetNode() {  	
    	
    	getNavCursor().resetCursor();
    }
    
	/**
	 * Get the last history values of the current record.
	 * 
	 * @return an Object array storing the values, or null on error.
	 */
	public Object[] getLastHistoryValues() {  
		
	   	try{
    		
    		return getNavCursor().getLastHistoryValues();
    		
    	}catch (TException te) { 
    		
    		return null;
    	}
	}
	
    public void notifyRecordDeletion(int userData, int currentR, 
    		int recordAddr, int recordPrevAddr, TVariantArray variant) {
    	
    	TVariant varObject = new TVariant(TDatatype.OBJECT);    	
    	
    	// Payload order is userData, current record, record address, previous address. Listeners
    	// read it by this position.
    	varObject.setObject(new Integer[] { userData, currentR, 
    			recordAddr, recordPrevAddr} );    	
    	notifyEvent(DataNodeEvent.EVENT_RECORD_DELETION, 
    			new DataNodeEvent(this.getDataSource(), this, varObject, variant));    	
    } 	
	  
    public void notifyRecordInsertion(int currentRecord, int recordAddress) { 
    	
    	TVariant varObject = new TVariant(TDatatype.OBJECT);    	
    	
    	// Payload order is current record, then record address.
    	varObject.setObject(new Integer[] {currentRecord, recordAddress});    	
    	notifyEvent(DataNodeEvent.EVENT_RECORD_INSERTION, 
    			new DataNodeEvent(this.getDataSource(), this, null, varObject));    	
    }  
    
    public void notifyRecordModification(int currentR) {
    	
      	// The modification event carries the record number in the first slot, unlike the other
      	// events, which use the second.
      	TVariant userDataVariant = new TVariant(TDatatype.INTEGER);
    	userDataVariant.setInteger(currentR);
    	notifyEvent(DataNodeEvent.EVENT_RECORD_MODIFICATION, 
    			new DataNodeEvent(this.getDataSource(), this, userDataVariant, null));    	
    }    
    
    // Event ids are the DataNodeEvent EVENT_ constants: delete, insert, user data change, unmask,
    // modify.
    private void notifyEvent(int id, DataNodeEvent event) {
    	    	
        // Listeners are read from the data source on every event and called in list order. An id
        // outside these five reaches no listener.
        List<IDataNodeListener> listeners = this.getDataSource().getDataNodeListeners();
        if (!listeners.isEmpty()) {
        	
	         for (int i=0; i<listeners.size(); i++) {
	        	 
	        	 IDataNodeListener curListener = listeners.get(i);
	        	 
	        	 switch(id) {
	        	 case DataNodeEvent.EVENT_RECORD_DELETION:
	        		 
	        		 curListener.onCursorDeleteRecord(event);
	        		 break;
	        		 
	        	 case DataNodeEvent.EVENT_RECORD_INSERTION:
	        		 
	        		 curListener.onCursorInsertRecord(event);
	        		 break;	       	          		
	        		 
	        	 case DataNodeEvent.EVENT_RECORD_MODIFICATION:
	        		 
	        		 curListener.onCursorModifyRecord(event);
	        		 break;	 	 
	        		 
	        	 case DataNodeEvent.EVENT_CURSOR_UNMASKING:
	        		 
	        		 curListener.onCursorUnmask(event);
	        		 break;	 	 
	        		 
	        	 case DataNodeEvent.EVENT_USER_DATA_CHANGE:
	        		 
	        		 curListener.onCursorChangeUserData(event);
	        		 break; 	 	 
	        	 }
	         }
        }    	
    }
}
