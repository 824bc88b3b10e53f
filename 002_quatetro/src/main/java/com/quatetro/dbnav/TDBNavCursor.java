/*
 * Navigates and edits a tree of linked record lists held in table storage, with one cursor per
 * table linked to a parent cursor and its child cursors. In each table, fixed-size record index
 * entries are chained by prev and next addresses under a parent index entry. That entry is keyed
 * by the parent cursor's current record address and holds the first and last pointers and the
 * visible and total counts. A slave table's records point to a record in a master table. Values,
 * timestamps, effective dates and access are read and written on the record at the end of that
 * master chain, while flag changes are written along the whole chain. Moving a cursor can skip
 * masked records and can trigger lazy population of empty initial records through the database; it
 * then moves every child cursor to the first record under the new position. Record values are kept
 * in separately allocated blocks, each linked to the older version it replaced, which keeps a
 * history.
 */
package com.quatetro.dbnav;

import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.security.AccessLevel;
import com.quatetro.storage.TMemoryStorage;
import com.quatetro.util.TDatatype;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TException;
import com.quatetro.util.TString;
import com.quatetro.util.TStringBuffer;
import com.quatetro.util.TVariant;
import com.quatetro.util.TVariantArray;

import java.util.Vector;


public class TDBNavCursor {

  private static final Log logger=OPHRCLogger.main;




  /**
   * Bits of a record's one-byte flags field. Masked, modified, invalid and read-only checks read
   * the byte of the record at the end of the master chain. Initial and empty checks such as
   * doIsInitial and doIsEmpty read this table's own record.
   */
  private final static int F_MASKED=0x01;
  private final static int F_INITIAL=0x02;
  private final static int F_MODIFIED=0x04;
  private final static int F_EMPTY=0x08;
  private final static int F_INVALID=0x10;
  private final static int F_READONLY=0x20;


  /**
   * Bit of a parent index entry's flags byte. addAll and addFromMaster set it when records were
   * added in reverse order, and addFromMaster reads the master's copy to pick its walk direction.
   */
  private final static int F_REVERSEORDER=0x01;



  /**
   * Byte layout of one record index entry: flags, parent key, master record address, prev and next
   * links, user data, timestamp, effective date, access byte, data block address and attribute
   * block address. The fields are packed back to back, so each offset is the previous offset plus
   * its length.
   */
  private final static int RECORD_FLAGS_OFFSET=0;
  private final static int RECORD_FLAGS_LENGTH=1;
  private final static int RECORD_PARENT_OFFSET=1;
  private final static int RECORD_PARENT_LENGTH=4;
  private final static int RECORD_MASTER_OFFSET=5;
  private final static int RECORD_MASTER_LENGTH=4;
  private final static int RECORD_PREV_OFFSET=9;
  private final static int RECORD_PREV_LENGTH=4;
  private final static int RECORD_NEXT_OFFSET=13;
  private final static int RECORD_NEXT_LENGTH=4;
  private final static int RECORD_USER_DATA_OFFSET=17;
  private final static int RECORD_USER_DATA_LENGTH=4;
  private final static int RECORD_TIMESTAMP_OFFSET=21;
  private final static int RECORD_TIMESTAMP_LENGTH=8;
  private final static int RECORD_EFFECTIVE_DATE_OFFSET=29;
  private final static int RECORD_EFFECTIVE_DATE_LENGTH=8;
  private final static int RECORD_ACCESS_OFFSET=37;
  private final static int RECORD_ACCESS_LENGTH=1;
  private final static int RECORD_DATA_OFFSET=38;
  private final static int RECORD_DATA_LENGTH=4;
  private final static int RECORD_ATTR_OFFSET=42;
  private final static int RECORD_ATTR_LENGTH=4;

   /**
    * The entry size follows from the layout: the attribute offset 42 plus its length 4 gives 46
    * bytes.
    */
   final static int RECORD_SIZE=46;

   /**
    * Byte layout of a parent index entry, one for each parent record that has children in a table:
    * master parent key, first and last child links, total and visible child counts, timestamp,
    * access byte, flags byte, last-modified timestamp and a stored all-child count. Offset 38 plus
    * length 4 gives the 42 bytes of PARENT_SIZE.
    */
   private final static int PARENT_MASTER_OFFSET=0;
  private final static int PARENT_MASTER_LENGTH=4;
  private  final static int PARENT_CHILD_FIRST_OFFSET=4;
  private  final static int PARENT_CHILD_FIRST_LENGTH=4;
  private  final static int PARENT_CHILD_LAST_OFFSET=8;
  private  final static int PARENT_CHILD_LAST_LENGTH=4;
  private  final static int PARENT_CHILD_TOTAL_COUNT_OFFSET=12;
  private  final static int PARENT_CHILD_TOTAL_COUNT_LENGTH=4;
  private  final static int PARENT_CHILD_COUNT_OFFSET=16;
  private  final static int PARENT_CHILD_COUNT_LENGTH=4;
  private  final static int PARENT_CHILD_TIMESTAMP_OFFSET=20;
  private  final static int PARENT_CHILD_TIMESTAMP_LENGTH=8;
  private  final static int PARENT_CHILD_ACCESS_OFFSET=28;
  private  final static int PARENT_CHILD_ACCESS_LENGTH=1;
  private  final static int PARENT_CHILD_FLAGS_OFFSET=29;
  private  final static int PARENT_CHILD_FLAGS_LENGTH=1;
  private  final static int PARENT_LAST_MODIFIED_TIMESTAMP_OFFSET=30;
  private  final static int PARENT_LAST_MODIFIED_TIMESTAMP_LENGTH=8;
  private  final static int PARENT_ALL_CHILD_COUNT_OFFSET=38;
  private  final static int PARENT_ALL_CHILD_COUNT_LENGTH=4;

   final static int PARENT_SIZE=42;

  /**
   * Shared by every cursor of the tree. It holds the global show-masked setting and the flag that
   * marks a population in progress.
   */
  private TDBNavCursors cursors;
  private TDBNavTable table;
  /**
   * Null only for the root cursor, whose record address is the database's first address. Every
   * other cursor uses parent.getRecordAddr() as its parent index key.
   */
  private TDBNavCursor parent;
  private TDBNavCursor[] children;
  /**
   * Address of the current record index entry in this table. 0 means there is no current record,
   * which isValidRecord reports as false.
   */
  private int recordAddr;
  /**
   * showMasked is derived: it is the requested value OR the shared cursors setting, recomputed by
   * initShowMasked. When it is false, navigation skips records whose root master flags carry
   * F_MASKED.
   */
  private boolean requestedShowMasked;
  private TDBNavDatabase database;
  private int indexInParent;
  private boolean showMasked;
  /**
   * Cached by syncDatabase from the table. Encoding and decoding of values size their field offset
   * tables from it, so it must be set before any value is accessed.
   */
  private IFieldCollection fieldCollection;
  private int fieldCount;


  /**
   * Links each given child back to this cursor as its parent. The database, the field collection
   * and the effective show-masked state stay unset until syncDatabase runs.
   */
  public TDBNavCursor(

      TDBNavCursors cursors,
      TDBNavTable table,
      TDBNavCursor[] children) {

      this.cursors=cursors;
      this.table=table;
      this.children=children;
      this.requestedShowMasked=false;
      recordAddr=0;

      if(children!=null) {
          for(int i=0; i<children.length; i++) {
              children[i].parent=this;
          }
      }
      database=null;
      indexInParent=-1;
      this.showMasked=false;
  }

  /**
   * Replaces the child array and points the parent of each new child back to this cursor. The old
   * children keep their parent reference.
   */
  void setChildren(TDBNavCursor[] children) {
      this.children=children;
      if(children!=null) {
          for(int i=0; i<children.length; i++) {
              children[i].parent=this;
          }
      }
  }

  public final TDBNavCursors getCursors() {
      return cursors;
  }

  public final TDBNavCursor getParent() {
      return parent;
  }

  public final TDBNavTable getTable() {
      return table;
  }

  public final TDBNavDatabase getDatabase() {
      return database;
  }

  /**
   * Binds the cursor to an open database and caches data of the table. A root cursor is placed on
   * the database's first address, which serves as the parent key for its children. The effective
   * show-masked state is recomputed last because it reads the shared cursors setting.
   */
  void syncDatabase(TDBNavDatabase database) {
      if(getParent()==null) {
          setRecordAddr(database.getFirstAddr());
      }
      this.database=database;
      this.indexInParent=getTable().getIndexInParent();
      this.fieldCollection=table.getFieldCollection();
      this.fieldCount=fieldCollection.getFieldCount();
      initShowMasked();
  }

  public final int getChildCount() {
      return (children!=null?children.length:0);
  }

  public final TDBNavCursor getChild(int index) {
      return children[index];
  }

  public final boolean isValidRecord() {
      return getRecordAddr()!=0;
  }

  public final int getRecordAddr() {
      return recordAddr;
  }

    public final void setRecordAddr(int recordAddr) {
        this.recordAddr=recordAddr;
    }

  /**
   * Finds the address of the record at a zero-based visible index without moving the cursor: it
   * jumps there, reads the address, then puts back the previous address. An index out of range
   * yields 0. Navigation errors are logged and ignored, and whatever address was reached is
   * returned.
   */
  public final int getRecordAddr(int record) {
      int oldRecordAddr=getRecordAddr();
      try {
          doGotoRecord(record);
      }
      catch(TException e) {
          if(logger.isDebugEnabled()) {
              logger.debug("Error when getting record address for record <"+record+
                                  ">. This error will be ignored",e);
          }
      }
      int newRecordAddr=getRecordAddr();
      setRecordAddr(oldRecordAddr);
      return newRecordAddr;
  }

  public final int getIndexInParent() {
      return indexInParent;
  }




  /**
   * Counts the records of the current parent whose own flags, not the master's, carry F_INITIAL,
   * masked or not, by walking the raw next chain, then puts the old position back. Errors are
   * logged and the count reached so far is returned.
   */
  public final int getInitialCount() {
      int i=0;
      try {
          int oldRecordAddr=getRecordAddr();
          setRecordAddr(getParentInt(PARENT_CHILD_FIRST_OFFSET));
          // Skips ahead to the first initial record; the inner loop below does the same after each
          // counted record.
          while(getRecordAddr()>0 && !doIsInitial()) {
              setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
          }
          while(getRecordAddr()>0) {
              i++;
              setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
              while(getRecordAddr()>0 && !doIsInitial()) {
                  setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
              }
          }
          setRecordAddr(oldRecordAddr);
      }
      catch(TException e) {
          if(logger.isDebugEnabled()) {
              logger.debug("Error when getting initial count. This error will be ignored",e);
          }
      }
      return i;
  }

  /**
   * Returns the zero-based index of the current record among the records this cursor can see. It
   * returns -1 when there is no current record, when the walk never meets it, or on error. With
   * masked records hidden, a masked current record is never met, so it also gives -1. Example: in
   * the chain A, B (masked), C with C current and masked records hidden, A counts as 0, B is
   * skipped and C is found at 1.
   */
  public final int computeRecordNumber() {
      int recordNumber=-1;
      if(getRecordAddr()>0) {
          try {
              int addr=getParentInt(PARENT_CHILD_FIRST_OFFSET);
              if(!showMasked) {
                  while(addr>0 && (getFlags(addr,true)&F_MASKED)!=0) {
                      addr=getRecordInt(addr,RECORD_NEXT_OFFSET);
                  }
              }
              recordNumber=0;
              while(addr>0) {
                  if(addr==getRecordAddr()) {
                      break;
                  }
                  addr=getRecordInt(addr,RECORD_NEXT_OFFSET);
                  if(!showMasked) {
                      while(addr>0 && (getFlags(addr,true)&F_MASKED)!=0) {
                          addr=getRecordInt(addr,RECORD_NEXT_OFFSET);
                      }
                  }
                  recordNumber++;
              }
              // Reaching the end of the chain means the current record was never met.
              if(addr<=0) {
                  recordNumber=-1;
              }
          }
          catch(TException e) {
              if(logger.isDebugEnabled()) {
                  logger.debug("Error when computing record count. This error will be ignored",e);
              }
          }
      }
      return recordNumber;
  }

  public final boolean isShowMasked() {
      return showMasked;
  }

  /**
   * Only a change of the requested value has any effect. When the effective value then changes on
   * an open database, the cursor moves to the first visible record, or is cleared, because the set
   * of visible records has changed.
   */
  public final void setShowMasked(boolean showMasked) {
      if(this.requestedShowMasked!=showMasked) {
          boolean oldShowMasked=isShowMasked();
          this.requestedShowMasked=showMasked;
          initShowMasked();
          if(getDatabase()!=null && getDatabase().isOpen()&&isShowMasked()!=oldShowMasked) {
              try {
                  if(getParentInt(PARENT_CHILD_COUNT_OFFSET)>0) {
                      first();
                  }
                  else {
                      setRecordAddr(0);
                  }
              }
              catch(TException e) {
                  if(logger.isDebugEnabled()) {
                      logger.debug("Error when setting showMasked property to <"+showMasked+
                                          ">. This error will be ignored",e);
                  }
              }
          }
      }
  }

  /**
   * The shared cursors setting can make masked records visible even when this cursor did not ask
   * for it.
   */
  void initShowMasked() {
      showMasked=requestedShowMasked||getCursors().isShowMasked();
  }

  /**
   * Sets the effective value directly, bypassing requestedShowMasked, and does not reposition. A
   * later initShowMasked, run by syncDatabase or setShowMasked, overwrites it.
   */
  public final void setShowMaskedWithoutSync(boolean showMasked) {
      this.showMasked=showMasked;
  }

  /**
   * The masked state is read from the record at the end of the master chain.
   */
  public final boolean isMasked() throws TException {
      assertRecordValid();
      return (getFlags(true)&F_MASKED)!=0;
  }

  public final boolean isMasked(boolean masterFlags) throws TException {
      assertRecordValid();
      return (getFlags(masterFlags)&F_MASKED)!=0;
  }

  /**
   * Unchecked form used while walking chains; the caller must make sure the record address is not
   * 0.
   */
  private final boolean doIsMasked() {
      return (getFlags(true)&F_MASKED)!=0;
  }


  /**
   * Reads F_INITIAL from this table's own record at any address, with no open or validity check.
   * createParentRecord calls it on the parent cursor with a parent key.
   */
  public final boolean isInitial(int tmpRecordAddr) {
      return (getFlags(tmpRecordAddr,false)&F_INITIAL)!=0;
  }

  /**
   * The initial state comes from this table's own record, not from the master's as isMasked does.
   */
  public final boolean isInitial() throws TException {
      assertRecordValid();
      return (getFlags(false)&F_INITIAL)!=0;
  }

  public final boolean isInitial(boolean masterFlags) throws TException {
      assertRecordValid();
      return (getFlags(masterFlags)&F_INITIAL)!=0;
  }

  private final boolean doIsInitial() {
      return (getFlags(false)&F_INITIAL)!=0;
  }

  public final boolean isModified(boolean masterFlags) throws TException {
      assertRecordValid();
      return (getFlags(masterFlags)&F_MODIFIED)!=0;
  }

  /**
   * The modified state defaults to the flags of the root master record.
   */
  public final boolean isModified() throws TException {
      assertRecordValid();
      return (getFlags(true)&F_MODIFIED)!=0;
  }

  /**
   * The empty state comes from this table's own record; for a slave record, initRecord copies it
   * from the root master when the record is created.
   */
  public final boolean isEmpty() throws TException {
      assertRecordValid();
      return (getFlags(false)&F_EMPTY)!=0;
  }

  private final boolean doIsEmpty() {
      return (getFlags(false)&F_EMPTY)!=0;
  }

  /**
   * Unchecked form for any address, used by callers that walk chains themselves.
   */
  public final boolean isEmpty(int addr) {
      return (getFlags(addr,false)&F_EMPTY)!=0;
  }

  public final boolean isInvalid() throws TException {
      assertRecordValid();
      return (getFlags(true)&F_INVALID)!=0;
  }

  /**
   * Reads, changes and writes back the root master's flags byte, so only F_INVALID changes and the
   * other bits are kept.
   */
  public final void setInvalid(boolean invalid) throws TException {
      assertRecordValid();
      int flags=getFlags(true);
      if(invalid) {
          flags=flags|F_INVALID;
      }
      else {
          flags=flags&~F_INVALID;
      }
      setFlags(flags,true);
  }

  public final boolean isReadonly() throws TException {
      assertRecordValid();
      return (getFlags(true)&F_READONLY)!=0;
  }


  /**
   * Same read-modify-write pattern as setInvalid, applied to F_READONLY.
   */
  public final void setReadonly(boolean readonly) throws TException {
      assertRecordValid();
      int flags=getFlags(true);
      if(readonly) {
          flags=flags|F_READONLY;
      }
      else {
          flags=flags&~F_READONLY;
      }
      setFlags(flags,true);
  }


  /**
   * With showMasked set, the count comes from the stored total and includes masked records;
   * otherwise it is the stored visible count. Reading either one can create the parent index entry
   * for the parent's current record.
   */
  public final int getCount() throws TException {
      assertDatabaseOpen();
      return doGetCount();
  }

  private final int doGetCount() throws TException {

      return getParentInt(showMasked ?PARENT_CHILD_TOTAL_COUNT_OFFSET
                                     :PARENT_CHILD_COUNT_OFFSET);

  }

  /**
   * Moves to the first visible record under the parent's current record and, on success, moves all
   * descendants as well. It returns false without moving when the parent has no current record.
   * When the parent has no visible children, the cursor ends at address 0 and the children are not
   * synced.
   */
  public final boolean first() throws TException {
      // getDirection reports this value: 1 for forward moves, -1 for backward ones.
      direction=1;
      assertDatabaseOpen();
      if( parent.isValidRecord()) {
          doFirst();
          if(isValidRecord()) {
              syncChildren();
              return true;
          }
      }
      return false;
  }

  /**
   * Reads the parent's first-child pointer, which creates the parent index entry if it does not
   * exist yet and can populate the parent record first. With masked records hidden, it then walks
   * forward past masked ones and ends at 0 if none is visible.
   */
  private final void doFirst() throws TException {

      setRecordAddr(getParentInt(PARENT_CHILD_FIRST_OFFSET));
      if(!showMasked) {
          while(getRecordAddr()>0&&doIsMasked()) {
              setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
          }
      }
  }

  /**
   * Works like first, but never creates a parent index entry and skips records flagged empty. It
   * neither populates nor syncs children. It returns false when the parent has no current record,
   * when no parent entry exists, or when no loaded record is found.
   */
  public final boolean firstLoaded() throws TException {
      if(!parent.isValidRecord()) {
          return false;
      }
      else if(!table.existsParentIndex(parent.getRecordAddr())) {
          return false;
      }
      else {
          doFirst();
          while(getRecordAddr()>0&&isEmpty()) {
              doNext(1);
          }
          return isValidRecord();
      }
  }


  /**
   * Mirror of first: it starts from the parent's last-child pointer and walks prev links past
   * masked records.
   */
  public final boolean last() throws TException {
      direction=-1;
      assertDatabaseOpen();
      if( parent.isValidRecord()) {
          doLast();
          if(isValidRecord()) {
              syncChildren();
              return true;
          }
      }
      return false;
  }

  private final void doLast() throws TException {

      setRecordAddr(getParentInt(PARENT_CHILD_LAST_OFFSET));
      if(!showMasked) {
          while(getRecordAddr()>0&&doIsMasked()) {
              setRecordAddr(getRecordInt(RECORD_PREV_OFFSET));
          }
      }
  }

  public final boolean next() throws TException {
      direction=1;
      assertDatabaseOpen();
      if( parent.isValidRecord()) {
          doNext(1);
          if(isValidRecord()) {
              syncChildren();
              return true;
          }
      }
      return false;
  }

  /**
   * Moves forward by nRecords visible records along next links. Each step follows one link and
   * then, with masked records hidden, keeps going past masked ones. It stops early at address 0,
   * so moving past the end leaves no current record. A count of zero or less does nothing.
   */
  private final void doNext(int nRecords) {
      while(getRecordAddr()>0&&nRecords>0) {
          setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
          if(!showMasked) {
              while(getRecordAddr()>0&&doIsMasked()) {
                  setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
              }
          }
          nRecords--;
      }
  }

  /**
   * Steps forward, passing over records flagged empty, and stops on the next loaded one. It
   * returns false without moving when no parent entry exists for the parent's current record.
   * Unlike next, it neither populates nor syncs children.
   */
  public final boolean nextLoaded() throws TException {

      if(!table.existsParentIndex(parent.getRecordAddr())) {
          return false;
      }
      else {
          doNext(1);
          while(getRecordAddr()>0&&isEmpty()) {
              doNext(1);
          }
          return isValidRecord();
      }
  }

  /**
   * Backward counterpart of next. doPrev takes a negative count, so -1 means one step back.
   */
  public final boolean prev() throws TException {
      direction=-1;
      assertDatabaseOpen();
      if( parent.isValidRecord()) {
          doPrev(-1);
          if(isValidRecord()) {
              syncChildren();
              return true;
          }
      }
      return false;
  }

    /**
     * Asks the table to refresh itself and drops the current record; child cursors are left as
     * they are.
     */
    public void resetCursor()  {
        getTable().refreshTable();
        setRecordAddr(0);
    }


  /**
   * Counts up from a negative nRecords to 0, moving one visible record back along prev links per
   * step; a count of zero or more does nothing. Example: doPrev(-2) from the last of five visible
   * records ends on the third.
   */
  private final void doPrev(int nRecords) {
      while(getRecordAddr()>0&&nRecords<0) {
          setRecordAddr(getRecordInt(RECORD_PREV_OFFSET));
          if(!showMasked) {
              while(getRecordAddr()>0&&doIsMasked()) {
                  setRecordAddr(getRecordInt(RECORD_PREV_OFFSET));
              }
          }
          nRecords++;
      }
  }

  /**
   * Moves by a signed number of visible records: forward when positive, backward when negative,
   * and not at all for 0. It then syncs children if a record was reached.
   */
  public final boolean gotoRelative(int nRecords) throws TException {
      if(nRecords<0) {
          direction=-1;
      }
      else {
          direction=1;
      }
      assertDatabaseOpen();
      if( parent.isValidRecord()) {
          doGotoRelative(nRecords);
          if(isValidRecord()) {
              syncChildren();
              return true;
          }
      }
      return false;
  }

  private final void doGotoRelative(int nRecords) {
      if(nRecords>0) {
          doNext(nRecords);
      }
      else {
          doPrev(nRecords);
      }
  }

  /**
   * Moves to the zero-based visible index and syncs children. An index at or past the count leaves
   * no current record and returns false. A negative index lands on the first record, because
   * doNext ignores counts that are not positive.
   */
  public final boolean gotoRecord(int record) throws TException {
      direction=1;
      assertDatabaseOpen();
      if( parent.isValidRecord()) {
          doGotoRecord(record);
          if(isValidRecord()) {
              syncChildren();
              return true;
          }
      }
      return false;
  }

  /**
   * Walks from whichever end is nearer. Indexes above half the count start from the last visible
   * record and step back count-1-record times: with count 10 and record 7 this is doPrev(-2),
   * going from index 9 to 7. Lower indexes start from the first record and step forward.
   */
  private final void doGotoRecord(int record) throws TException {
      int count=doGetCount();
      if(record>=count) {
          setRecordAddr(0);
      }
      else {
          if(record>count/2) {
              doLast();
              doPrev(record-(count-1));
          }
          else {
              doFirst();
              doNext(record);
          }
      }
  }

  /**
   * Moves to the first visible record and populates it if it is empty and initial. It does not
   * move children and does not check that the database is open.
   */
  public final boolean gotoFirstWithoutSync() throws TException {
      direction=1;
      doFirst();
      checkPopulateRecord();
      return isValidRecord();
  }

  /**
   * Moves to the first visible record with no population, no child sync and no open check.
   */
  public final boolean gotoFirstWithoutCheck() throws TException {
      direction=1;
      doFirst();
      return isValidRecord();
  }

  /**
   * Relative move that populates the record it reaches if needed, but leaves children where they
   * are.
   */
  public final boolean gotoRelativeWithoutSync(int nRecords) throws TException {
      if(nRecords<0) {
          direction=-1;
      }
      else {
          direction=1;
      }
      doGotoRelative(nRecords);
      checkPopulateRecord();
      return isValidRecord();
  }

  /**
   * Relative move with no population, no child sync and no open check.
   */
  public final boolean gotoRelativeWithoutCheck(int nRecords) {
      if(nRecords<0) {
          direction=-1;
      }
      else {
          direction=1;
      }
      doGotoRelative(nRecords);
      return isValidRecord();
  }

  /**
   * Moves to an index and populates the record reached if needed. It neither updates direction nor
   * syncs children; the parameter is an index, not a step count.
   */
  public final boolean gotoRecordWithoutSync(int nRecords) throws TException {
      doGotoRecord(nRecords);
      checkPopulateRecord();
      return isValidRecord();
  }

  /**
   * Moves to the first visible record under the parent's current record and populates it if
   * needed, without touching this cursor's children. With no parent record, the cursor is cleared.
   */
  public final boolean syncToParent() throws TException {
      if(parent.isValidRecord()) {
          doFirst();
          checkPopulateRecord();
          return isValidRecord();
      }
      setRecordAddr(0);
      return false;
  }

  /**
   * iAddr 0 appends through add. Any other value inserts a new record in front of the current
   * record. It returns false when the parent key is 0 or less.
   */
  public final boolean insert(int iAddr,
                              int userData,
                              long timestamp,
                              long effectiveDate,
                              TVariantArray values,
                              boolean initial) throws TException {
      if(iAddr==0) {
          return add(userData,timestamp,effectiveDate,values,initial);
      }
      else {
          assertDatabaseOpen();
          if(getParentAddr()>0) {
              doInsert(iAddr,userData,timestamp,effectiveDate,values,initial);
              return true;
          }
          return false;
      }
  }

  /**
   * For a slave table, first finds or creates the matching master record by user data. It then
   * creates the new record and links it in front of the current record. Only the current record's
   * prev pointer and its predecessor's next pointer (or the parent's first pointer) are updated,
   * so the chain stays consistent only when iAddr is the current record's address. The last
   * pointer never changes, because the new record is never placed at the end.
   */
  private final int doInsert(int iAddr,
                             int userData,
                             long timestamp,
                             long effectiveDate,
                             TVariantArray values,
                             boolean initial) throws TException {

      int masterAddr=0;

      // A slave record needs a master record with the same user data under the master parent key
      // stored in this parent entry. An existing one is reused; otherwise one is appended to the
      // master table, recursively up the chain.
      if(table.isSlave()) {
          TDBNavTable masterTable=getTable().getMasterTable();
          int masterParent=getTable().getParentInt(getParentAddr(),PARENT_MASTER_OFFSET);
          if(!masterTable.existsParentIndex(masterParent)) {
              createParentRecord(masterTable,masterParent);
          }
          masterAddr=searchUserData(masterTable,masterParent,userData);
          if(masterAddr<=0) {
              masterAddr=doAdd(masterTable,masterParent,userData,timestamp,effectiveDate,values,
                               initial);
          }
      }

      int addr=table.getNewRecordInIndex();
      int prevAddr=getRecordInt(RECORD_PREV_OFFSET);
      if(prevAddr==0) {
          setParentInt(PARENT_CHILD_FIRST_OFFSET,addr);
      }
      else {
          setRecordInt(prevAddr,RECORD_NEXT_OFFSET,addr);
      }
      int nextAddr=iAddr;
      setRecordInt(RECORD_PREV_OFFSET,addr);
      // The total count is always raised. The visible count is raised only when the record at
      // the end of the master chain is unmasked.
      setParentInt(PARENT_CHILD_TOTAL_COUNT_OFFSET,
                   getParentInt(PARENT_CHILD_TOTAL_COUNT_OFFSET)+1);
      boolean masked=false;
      if(masterAddr!=0) {
          TDBNavTable tmpMasterTable=getTable().getMasterTable();
          int tmpMasterAddr=masterAddr;
          while(tmpMasterTable.isSlave()) {
              tmpMasterAddr=tmpMasterTable.getRecordInt(tmpMasterAddr,RECORD_MASTER_OFFSET);
              tmpMasterTable=tmpMasterTable.getMasterTable();
          }
          masked=(tmpMasterTable.getRecordByte(tmpMasterAddr,RECORD_FLAGS_OFFSET)&F_MASKED)!=0;
      }
      if(!masked) {
          setParentInt(PARENT_CHILD_COUNT_OFFSET,getParentInt(PARENT_CHILD_COUNT_OFFSET)+1);
      }

      // Values live only in the root data block. If the master already has data, the caller's
      // values are dropped, so initRecord does not replace the data.
      if(masterAddr!=0&&getDataAddr(getTable().getMasterTable(),masterAddr)!=0) {
          values=null;
      }

      // initRecord writes every link field of the new entry; since the entry is in this cursor's
      // table, it also moves the cursor onto it and syncs children.
      initRecord(getTable(),addr,masterAddr,getParentAddr(),prevAddr,nextAddr,userData,
                 timestamp,effectiveDate,values,initial);
      return addr;
  }

  /**
   * Copies the list of master records under a given parent record into this slave table. The
   * master parent key is the parent record's master address; when the master table has no entry
   * for it, nothing is added and false is returned. Each master record whose root flags are not
   * masked, and, with onlyCreation, not initial, gets a new initial record with the same user data
   * and timestamp, appended in walk order.
   */
  public final boolean addFromMaster(int parentAddr, boolean reverseOrder, boolean onlyCreation)
                                                                            throws TException {
      if(!getTable().isSlave()) {
          return false;
      }
      else {
          int masterAddr=getTable().getParent().getRecordInt(parentAddr,RECORD_MASTER_OFFSET);
          TDBNavTable masterTable=getTable().getMasterTable();
          if(masterTable.existsParentIndex(masterAddr)) {
              createParentRecord(getTable(),parentAddr);

              int rev=masterTable.getParentByte(masterAddr,PARENT_CHILD_FLAGS_OFFSET);
              // The walk direction is the master's stored reverse bit XOR the request. A master
              // already stored in reverse plus a reverse request (true != true) gives a forward
              // walk over the master chain.
              boolean reverse=((rev&F_REVERSEORDER)!=0)!=reverseOrder;
              int masterRecordAddr;
              if(reverse) {
                  masterRecordAddr=masterTable.getParentInt(masterAddr,PARENT_CHILD_LAST_OFFSET);
              }
              else {
                  masterRecordAddr=masterTable.getParentInt(masterAddr,PARENT_CHILD_FIRST_OFFSET);
              }
              while(masterRecordAddr>0) {
                  boolean add;
                  TDBNavTable rootTable=masterTable;
                  int rootAddr=masterRecordAddr;
                  // The masked and initial states are judged at the root of the master chain, as
                  // isMasked does.
                  while(rootTable.isSlave()) {
                      rootAddr=rootTable.getRecordInt(rootAddr,RECORD_MASTER_OFFSET);
                      rootTable=rootTable.getMasterTable();
                  }
                  int flags=rootTable.getRecordByte(rootAddr,RECORD_FLAGS_OFFSET);
                  add=(flags&F_MASKED)==0 && (!onlyCreation || (flags&F_INITIAL)==0);
                  if(add) {
                      int userData=masterTable.getRecordInt(masterRecordAddr,RECORD_USER_DATA_OFFSET);
                      long timestamp=masterTable.getRecordLong(masterRecordAddr,RECORD_TIMESTAMP_OFFSET);
                      long effectiveDate=0;
                      // doAdd looks up the master record by user data under the same master parent
                      // key, so it finds the first master record with this user data. Values stay
                      // null, so the empty bit of the copy comes from the root master. Because the
                      // target is this cursor's table, each add also moves the cursor onto the new
                      // record and syncs its children.
                      doAdd(getTable(),parentAddr,userData,timestamp,effectiveDate,null,true);
                  }
                  if(reverse) {
                      masterRecordAddr=masterTable.getRecordInt(masterRecordAddr,RECORD_PREV_OFFSET);
                  }
                  else {
                      masterRecordAddr=masterTable.getRecordInt(masterRecordAddr,RECORD_NEXT_OFFSET);
                  }
              }
              // Only sets the bit; a reverse bit already stored is never cleared here.
              if(reverseOrder) {
                  int parentFlags=getTable().getParentByte(parentAddr,PARENT_CHILD_FLAGS_OFFSET);
                  getTable().setParentByte(parentAddr,PARENT_CHILD_FLAGS_OFFSET,
                                           parentFlags|F_REVERSEORDER);
              }
              return true;
          }
          else {
              return false;
          }
      }
  }

  /**
   * Appends a record at the end of the parent's chain and makes it current. It returns false
   * without any change when the parent has no current record.
   */
  public final boolean add(int userData,
                           long timestamp,
                           long effectiveDate,
                           TVariantArray values,
                           boolean initial) throws TException {
      assertDatabaseOpen();
      if( parent.isValidRecord()) {
          doAdd(getTable(),getParentAddr(),userData,timestamp,effectiveDate,values,initial);
          return true;
      }
      return false;
  }

  /**
   * Appends one record for each user data value that is not already present under the parent's
   * current record; see doAddAll.
   */
  public final boolean addAll(int[] userData, long timestamp, boolean initial,
                              boolean reverseOrder) throws TException {
      assertDatabaseOpen();
      if( parent.isValidRecord()) {
          doAddAll(getTable(),getParentAddr(),userData,timestamp,initial,reverseOrder);
          return true;
      }
      return false;
  }

  /**
   * For a slave table, the master parent entry is created if needed. If the master lacks the first
   * value, the whole list is added to the master first, recursively; values the master already
   * holds are looked up again by doAdd. Each value is then appended here unless a record with it
   * already exists, so duplicates in the list or in the chain are skipped. New records start with
   * null values, so they are flagged empty, or for a slave they take the root master's empty bit.
   */
  private final void doAddAll(TDBNavTable tmpTable, int tmpParentAddr, int[] userData,
                              long timestamp,
                              boolean initial,
                              boolean reverseOrder) throws TException {

      if(tmpTable.isSlave()) {
          TDBNavTable masterTable=tmpTable.getMasterTable();
          int masterParent=tmpTable.getParentInt(tmpParentAddr,PARENT_MASTER_OFFSET);
          if(!masterTable.existsParentIndex(masterParent)) {
              createParentRecord(masterTable,masterParent);
          }
          if(userData.length>0 && searchUserData(masterTable,masterParent,userData[0])<=0) {
              doAddAll(masterTable,masterParent,userData,timestamp,initial,reverseOrder);
          }
      }
      for(int i=0;i<userData.length;i++) {
          // With reverseOrder the list is read from its end, so {1,2,3} is appended as 3, 2, 1.
          int currentUserData=(reverseOrder?userData[userData.length-i-1]:userData[i]);
          int masterAddr=searchUserData(tmpTable,tmpParentAddr,currentUserData);
          if(masterAddr<=0) {
              long effectiveDate=0;
              doAdd(tmpTable,tmpParentAddr,currentUserData,timestamp,effectiveDate,null,initial);
          }
      }
      // Overwrites the whole parent flags byte with the reverse bit; a false reverseOrder leaves
      // the byte unchanged.
      if(reverseOrder) {
          tmpTable.setParentByte(tmpParentAddr,PARENT_CHILD_FLAGS_OFFSET,F_REVERSEORDER);
      }
  }

  /**
   * Appends a record at the end of tmpParentAddr's chain in tmpTable and returns its address,
   * first finding or creating its master record for a slave table. The total count always rises;
   * for a slave, the timestamp argument is replaced by the root master's timestamp.
   */
  private final int doAdd(TDBNavTable tmpTable, int tmpParentAddr, int userData,
                          long timestamp,
                          long effectiveDate,
                          TVariantArray values,
                          boolean initial) throws TException {

      int masterAddr=0;

      if(tmpTable.isSlave()) {
          TDBNavTable masterTable=tmpTable.getMasterTable();
          int masterParent=tmpTable.getParentInt(tmpParentAddr,PARENT_MASTER_OFFSET);
          if(!masterTable.existsParentIndex(masterParent)) {
              createParentRecord(masterTable,masterParent);
          }
          masterAddr=searchUserData(masterTable,masterParent,userData);
          if(masterAddr<=0) {
              masterAddr=doAdd(masterTable,masterParent,userData,timestamp,effectiveDate,values,
                               initial);
          }
      }

      // prevAddr is the old last child. When it is 0 the chain was empty, and the new record also
      // becomes the first.
      int addr=tmpTable.getNewRecordInIndex();
      int prevAddr=tmpTable.getParentInt(tmpParentAddr,PARENT_CHILD_LAST_OFFSET);
      if(prevAddr==0) {
          tmpTable.setParentInt(tmpParentAddr,PARENT_CHILD_FIRST_OFFSET,addr);
      }
      else {
          tmpTable.setRecordInt(prevAddr,RECORD_NEXT_OFFSET,addr);
      }
      tmpTable.setParentInt(tmpParentAddr,PARENT_CHILD_LAST_OFFSET,addr);
      tmpTable.setParentInt(tmpParentAddr,PARENT_CHILD_TOTAL_COUNT_OFFSET,
                            tmpTable.getParentInt(tmpParentAddr,PARENT_CHILD_TOTAL_COUNT_OFFSET)+1);

      boolean masked=false;
      if(masterAddr!=0) {
          TDBNavTable tmpMasterTable=tmpTable.getMasterTable();
          int tmpMasterAddr=masterAddr;
          while(tmpMasterTable.isSlave()) {
              tmpMasterAddr=tmpMasterTable.getRecordInt(tmpMasterAddr,RECORD_MASTER_OFFSET);
              tmpMasterTable=tmpMasterTable.getMasterTable();
          }
          int masterFlags=tmpMasterTable.getRecordByte(tmpMasterAddr,RECORD_FLAGS_OFFSET);
          masked=(masterFlags&F_MASKED)!=0;
          timestamp=tmpMasterTable.getRecordLong(tmpMasterAddr,RECORD_TIMESTAMP_OFFSET);
      }
      // The visible count is raised only when the record is unmasked.
      if(!masked) {
          tmpTable.setParentInt(tmpParentAddr,PARENT_CHILD_COUNT_OFFSET,
                                tmpTable.getParentInt(tmpParentAddr,PARENT_CHILD_COUNT_OFFSET)+1);
      }

      if(masterAddr!=0&&getDataAddr(tmpTable.getMasterTable(),masterAddr)!=0) {
          values=null;
      }
      // The next link is 0 because the record is appended at the tail.
      initRecord(tmpTable,addr,masterAddr,tmpParentAddr,prevAddr,0,userData,timestamp,
                 effectiveDate,values,initial);
      return addr;
  }
  /**
   * Converts the objects to each field's datatype before appending; createVariantArrayFromObjects
   * decides what happens when the lengths differ.
   */
  public final boolean addAsObjects(int userData,
                                    long timestamp,
                                    long effectiveDate,
                                    Object[] values,
                                    boolean initial) throws TException {
      TVariantArray array=createVariantArrayFromObjects(values);
      return add(userData,timestamp,effectiveDate,array,initial);
  }

  /**
   * Fills in a freshly allocated entry. Flags get F_INITIAL when requested; a slave record gets
   * F_EMPTY copied from the root master record, and any other record gets F_EMPTY exactly when
   * values are null. Only an entry of this cursor's table moves the cursor onto it and has its
   * timestamp, effective date and values written, all of which land on the root master record;
   * children are then synced. Entries created in master tables get only links, flags and user data
   * here.
   */
  private void initRecord(TDBNavTable table,
                          int addr,
                          int masterAddr,
                          int parentAddr,
                          int prevAddr,
                          int nextAddr,
                          int userData,
                          long timestamp,
                          long effectiveDate,
                          TVariantArray values,
                          boolean initial) throws TException {

      int flags=0;

      if(initial) {
          flags|=F_INITIAL;
      }

      if(masterAddr!=0) {
          TDBNavTable tmpTable=table.getMasterTable();
          int tmpRecordAddr=masterAddr;
          while(tmpTable.isSlave()) {
              tmpRecordAddr=tmpTable.getRecordInt(tmpRecordAddr,RECORD_MASTER_OFFSET);
              tmpTable=tmpTable.getMasterTable();
          }
          int masterFlags=tmpTable.getRecordByte(tmpRecordAddr,RECORD_FLAGS_OFFSET);
              flags|=masterFlags&F_EMPTY;
      }
      else if(values==null) {
          flags|=F_EMPTY;
      }

      table.setRecordByte(addr,RECORD_FLAGS_OFFSET,flags);
      table.setRecordInt(addr,RECORD_PARENT_OFFSET,parentAddr);
      table.setRecordInt(addr,RECORD_MASTER_OFFSET,masterAddr);
      table.setRecordInt(addr,RECORD_PREV_OFFSET,prevAddr);
      table.setRecordInt(addr,RECORD_NEXT_OFFSET,nextAddr);
      table.setRecordInt(addr,RECORD_USER_DATA_OFFSET,userData);

      if(table==getTable()) {
          setRecordAddr(addr);
          setTimestamp(timestamp);
          setEffectiveDate(effectiveDate);
          if(values!=null) {
              setValues(values,0);
          }
          syncChildren();
      }
  }


  /**
   * Allocates a standalone record with zeroed links, flags, user data, timestamp and data pointer,
   * and returns its address. For a slave table, its master address is the master database's first
   * address, so the master chain from this record reaches the record at that address.
   */
  static int addMainRecord(TDBNavTable table) {
      int tmpRecordAddr=table.getNewRecordInIndex();
      if(table.isSlave()) {
          table.setRecordInt(tmpRecordAddr,RECORD_MASTER_OFFSET,
                             table.getMasterTable().getDatabase().getFirstAddr());
      }
      else {
          table.setRecordInt(tmpRecordAddr,RECORD_MASTER_OFFSET,0);
      }
      table.setRecordInt(tmpRecordAddr,RECORD_PARENT_OFFSET,0);
      table.setRecordByte(tmpRecordAddr,RECORD_FLAGS_OFFSET,0);
      table.setRecordInt(tmpRecordAddr,RECORD_PREV_OFFSET,0);
      table.setRecordInt(tmpRecordAddr,RECORD_NEXT_OFFSET,0);
      table.setRecordInt(tmpRecordAddr,RECORD_USER_DATA_OFFSET,0);
      table.setRecordLong(tmpRecordAddr,RECORD_TIMESTAMP_OFFSET,0L);
      table.setRecordInt(tmpRecordAddr,RECORD_DATA_OFFSET,0);
      return tmpRecordAddr;
  }



  /**
   * With deleteIfNonInitial, a record whose root flags lack F_INITIAL is deleted instead of
   * masked. Otherwise an unmasked record is masked on every level of its chain and, if masked
   * records are hidden, the cursor jumps to the first visible record or is cleared. It returns
   * false when there is no current record, or when the record is already masked and was not
   * deleted.
   */
  public final boolean mask(boolean deleteIfNonInitial) throws TException {
      assertDatabaseOpen();
      if(isValidRecord()) {
          if(deleteIfNonInitial && (getFlags(true)&F_INITIAL)==0) {
              return delete();
          }
          else if(!doIsMasked()) {
              doMask(getTable(),getRecordAddr());
              if(!showMasked) {
                  if(getParentInt(PARENT_CHILD_COUNT_OFFSET)>0) {
                      first();
                  }
                  else {
                      setRecordAddr(0);
                  }
              }
              return true;
          }
      }
      return false;
  }

  /**
   * Recurses to the master first, then lowers the visible count of this level's parent entry and
   * sets F_MASKED. Callers must check that the record is not already masked, or the count would
   * drop twice for one record.
   */
  private void doMask(TDBNavTable table, int addr) {
      if(table.isSlave()) {
          TDBNavTable tmpTable=table.getMasterTable();
          int tmpAddr=table.getRecordInt(addr,RECORD_MASTER_OFFSET);
          doMask(tmpTable,tmpAddr);
      }
      int parentAddr=table.getRecordInt(addr,RECORD_PARENT_OFFSET);
      table.setParentInt(parentAddr,PARENT_CHILD_COUNT_OFFSET,
                         table.getParentInt(parentAddr,PARENT_CHILD_COUNT_OFFSET)-1);
      table.setRecordByte(addr,RECORD_FLAGS_OFFSET,
                          table.getRecordByte(addr,RECORD_FLAGS_OFFSET)|F_MASKED);
  }

  /**
   * Returns true for any current record, masked or not; the cursor stays where it is and children
   * are not synced.
   */
  public final boolean unMask() throws TException {
      assertDatabaseOpen();
      if(isValidRecord()) {
          if(doIsMasked()) {
              doUnmask(getTable(),getRecordAddr());
          }
          return true;
      }
      return false;
  }

  /**
   * Handles the master first, then raises this level's visible count and flips F_MASKED with XOR.
   * doMask sets the bit on every level, so flipping it after doMask clears it on each level.
   */
  private void doUnmask(TDBNavTable table, int addr) {
      if(table.isSlave()) {
          TDBNavTable tmpTable=table.getMasterTable();
          int tmpAddr=table.getRecordInt(addr,RECORD_MASTER_OFFSET);
          doUnmask(tmpTable,tmpAddr);
      }
      int parentAddr=table.getRecordInt(addr,RECORD_PARENT_OFFSET);
      table.setParentInt(parentAddr,PARENT_CHILD_COUNT_OFFSET,
                         table.getParentInt(parentAddr,PARENT_CHILD_COUNT_OFFSET)+1);
      table.setRecordByte(addr,RECORD_FLAGS_OFFSET,
                          table.getRecordByte(addr,RECORD_FLAGS_OFFSET)^F_MASKED);
  }

  /**
   * Unlinks the current record and its whole master chain, then moves to the first visible record
   * or clears the cursor. The masked state is taken from the root flags before unlinking, because
   * it decides whether the visible counts drop.
   */
  public final boolean delete() throws TException {
      assertDatabaseOpen();
      if(isValidRecord()) {
          boolean wasMasked=(getFlags(true)&F_MASKED)!=0;
          doDelete(getTable(),getRecordAddr(),wasMasked);
          if(doGetCount()>0) {
              first();
          }
          else {
              setRecordAddr(0);
          }
          return true;
      }
      return false;
  }

  /**
   * Unlinking patches the neighbours, or at either end the parent's first or last pointer.
   * Removing B from A, B, C sets A.next to C and C.prev to A; removing the only record sets both
   * parent pointers to 0. The total count always drops.
   */
  private void doDelete(TDBNavTable table, int addr, boolean wasMasked) {
      if(table.isSlave()) {
          TDBNavTable tmpTable=table.getMasterTable();
          int tmpAddr=table.getRecordInt(addr,RECORD_MASTER_OFFSET);
          doDelete(tmpTable,tmpAddr,wasMasked);
      }
      int parentAddr=table.getRecordInt(addr,RECORD_PARENT_OFFSET);
      int prevAddr=table.getRecordInt(addr,RECORD_PREV_OFFSET);
      int nextAddr=table.getRecordInt(addr,RECORD_NEXT_OFFSET);
      if(prevAddr==0) {
          table.setParentInt(parentAddr,PARENT_CHILD_FIRST_OFFSET,nextAddr);
      }
      else {
          table.setRecordInt(prevAddr,RECORD_NEXT_OFFSET,nextAddr);
      }
      if(nextAddr==0) {
          table.setParentInt(parentAddr,PARENT_CHILD_LAST_OFFSET,prevAddr);
      }
      else {
          table.setRecordInt(nextAddr,RECORD_PREV_OFFSET,prevAddr);
      }
      table.setParentInt(parentAddr,PARENT_CHILD_TOTAL_COUNT_OFFSET,
                         table.getParentInt(parentAddr,PARENT_CHILD_TOTAL_COUNT_OFFSET)-1);
      if(!wasMasked) {
          table.setParentInt(parentAddr,PARENT_CHILD_COUNT_OFFSET,
                             table.getParentInt(parentAddr,PARENT_CHILD_COUNT_OFFSET)-1);
      }
  }



  /**
   * Tells whether newValues differ from the oldest stored version of the record (see
   * getInitialValue), ignoring fields whose field flags have bit 0x10 set. With no stored version,
   * any new value that is non-null and not ignored counts as a change, and null newValues counts
   * as none. An error while reading the stored version is logged and treated as no change.
   */
  private final boolean isInitialValuesModified(TVariantArray newValues) {
      TVariantArray initialValues=null;
      try {
          initialValues=getInitialValue();
      }
      catch(TException te) {
          if(logger.isDebugEnabled()) {
              logger.debug("Error when testing whether initial values were modified [newValues="+
                                  newValues+". This error will be ignored",te);
          }
          return false;
      }
      if(initialValues==null) {
          if(newValues!=null) {
              for(int i=0;i<newValues.size();i++) {
                  TVariant variantNV=newValues.getVariant(i);
                  if(variantNV!=null && !variantNV.isNull() && 
                            (fieldCollection.getFieldFlags(i)&0x10)==0) {
                      return true;
                  }
              }
          }
          else {
              return false;
          }
      }
      else {
          // Compares only as many fields as the stored version has; extra new values are not
          // examined.
          for(int i=0;i<initialValues.size();i++) {
              TVariant variantI=initialValues.getVariant(i);
              TVariant variantNV=newValues.getVariant(i);
              if(!variantI.equals(variantNV) && 
                        (fieldCollection.getFieldFlags(i)&0x10)==0) {
                  return true;
              }
          }
          return false;
      }
      return false;
  }

  /**
   * This default forces F_MODIFIED whenever history is kept on a non-empty record.
   */
  public final boolean modify(TVariantArray values, boolean keepHistory) throws TException {
      return modify(values,keepHistory,true);
  }

  /**
   * Replaces the current record's values. With keepHistory on a non-empty record, the old data
   * block becomes the history link of the new one and F_MODIFIED is set. When
   * isForceModificationEnabled is false, F_MODIFIED is set only if isInitialValuesModified reports
   * a change. The flags byte is then rewritten on each level of the master chain, and the new
   * block is stored at the root.
   */
  public final boolean modify(TVariantArray values,
                              boolean keepHistory,
                              boolean isForceModificationEnabled) throws TException {
      assertDatabaseOpen();
      if(isValidRecord()) {
          boolean empty=doIsEmpty();
          int flags=0;
          if(keepHistory && !empty) {
            if(isForceModificationEnabled) {
              flags|=F_MODIFIED;
            }
            else {
              if(isInitialValuesModified(values)) {
                  flags|=F_MODIFIED;
              }
              else {
                  flags&=~F_MODIFIED;
              }
            }
          }
          TDBNavTable tmpTable=getTable();
          int tmpAddr=getRecordAddr();
          // Each level keeps its own F_INITIAL when history is kept, gets F_INITIAL when it is
          // not, keeps F_MASKED, and gets F_EMPTY for null values. Every other bit, such as
          // F_INVALID and F_READONLY, is cleared by this write.
          while(true) {
              int casFlags=flags;

              if(values==null) {
                  casFlags|=F_EMPTY;
              }
              int tmpFlags=tmpTable.getRecordByte(tmpAddr,RECORD_FLAGS_OFFSET);
              if(keepHistory && (tmpFlags&F_INITIAL)!=0) {
                  casFlags|=F_INITIAL;
              }
              else if(!keepHistory) {
                  casFlags|=F_INITIAL;
              }
              if((tmpFlags&F_MASKED)!=0) {
                  casFlags|=F_MASKED;
              }
              tmpTable.setRecordByte(tmpAddr,RECORD_FLAGS_OFFSET,casFlags);


              if(!tmpTable.isSlave()) {
                  // setValues walks to the root itself, so it runs once, after the last level.
                  // Example: keeping history on a record whose data is at D gives a new block
                  // whose first int is D. Without history, or on an empty record, the link is 0
                  // and earlier versions can no longer be reached from this record.
                  setValues(values,keepHistory&&!empty?getDataAddr():0);
                  break;
              }
              tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
              tmpTable=tmpTable.getMasterTable();
          }
          return true;
      }
      return false;
  }


  public final boolean modify(TVariantArray values) throws TException {
      return modify(values,true);
  }

  public final boolean modifyAsObjects(Object[] values,boolean keepHistory) throws TException {
      TVariantArray array=createVariantArrayFromObjects(values);
      return modify(array,keepHistory);
  }

  public final boolean modifyAsObjects(Object[] values) throws TException {
      return modifyAsObjects(values,true);
  }

  /**
   * Builds min(values.length, fieldCount) variants and converts each object to its field's
   * datatype. With 3 objects for 5 fields, fields 3 and 4 are absent, and setValues stores them as
   * null; with 7 objects for 5 fields, the last two objects are ignored.
   */
  private TVariantArray createVariantArrayFromObjects(Object[] values) {
      TVariantArray array=new TVariantArray(Math.min(values.length,fieldCount));
      for(int i=0; i<array.size(); i++) {
          array.getVariant(i).changeAsObject(fieldCollection.getFieldDatatype(i),values[i]);
      }
      return array;
  }



  /**
   * Populates the current record if needed, unless a population is already running. Then each
   * child moves to its first visible record under this one, or is cleared when this cursor has no
   * record, and the sync recurses into it. During a population, a child with no parent entry yet
   * keeps its address, so doFirst does not create that entry in the middle of the population.
   */
  final void syncChildren() throws TException {
      if(!getCursors().isCurrentlyPopulating()) {
          checkPopulateRecord();
      }
      for(int i=0;i<getChildCount();i++) {
          if(isValidRecord()) {
              if(!getCursors().isCurrentlyPopulating() ||
                          children[i].getTable().existsParentIndex(getRecordAddr())) {
                  children[i].doFirst();
              }
          }
          else {
              children[i].setRecordAddr(0);
          }

          children[i].syncChildren();
      }
  }

  public final int getUserData() throws TException {
      assertRecordValid();
      return getRecordInt(RECORD_USER_DATA_OFFSET);
  }

  /**
   * Collects the user data of every record under the parent, masked or not, in chain order, into
   * an array sized by the total count, then puts the old position back.
   */
  public final int[] getAllUserData() throws TException {
      int oldRecordAddr=getRecordAddr();
      int[] userDataList=new int[getParentInt(PARENT_CHILD_TOTAL_COUNT_OFFSET)];
      setRecordAddr(getParentInt(PARENT_CHILD_FIRST_OFFSET));
      int index=0;
      while(isValidRecord()) {
          userDataList[index++]=getRecordInt(RECORD_USER_DATA_OFFSET);
          setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
      }
      setRecordAddr(oldRecordAddr);
      return userDataList;
  }

  /**
   * Same walk, but takes only records whose root flags are unmasked, into an array sized by the
   * visible count.
   */
  public final int[] getAllNotMaskedUserData() throws TException {
      int oldRecordAddr=getRecordAddr();
      int[] userDataList=new int[getParentInt(PARENT_CHILD_COUNT_OFFSET)];
      setRecordAddr(getParentInt(PARENT_CHILD_FIRST_OFFSET));
      int index=0;
      while(isValidRecord()) {
          if(!isMasked()) {
              userDataList[index++]=getRecordInt(RECORD_USER_DATA_OFFSET);
          }
          setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
      }
      setRecordAddr(oldRecordAddr);
      return userDataList;
  }


  /**
   * Writes the same user data on every level of the master chain and stops when getMasterTable
   * returns null, so lookups by user data in master tables still match.
   */
  public final void setUserData(int value) throws TException {
    assertRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      do {
          tmpTable.setRecordInt(tmpAddr,RECORD_USER_DATA_OFFSET,value);
          tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      } while(tmpTable!=null);
  }


  /**
   * Timestamps are kept on the root master record; the timestamp fields of slave records are not
   * read here.
   */
  public final long getTimestamp() throws TException {
      assertRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      return tmpTable.getRecordLong(tmpAddr,RECORD_TIMESTAMP_OFFSET);
  }


  public final void setTimestamp(long timestamp) throws TException {
      assertRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      tmpTable.setRecordLong(tmpAddr,RECORD_TIMESTAMP_OFFSET,timestamp);
  }


  /**
   * Effective dates are stored on the root master record, like timestamps.
   */
  public final long getEffectiveDate() throws TException {
      assertRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      return tmpTable.getRecordLong(tmpAddr,RECORD_EFFECTIVE_DATE_OFFSET);
  }


  public final void setEffectiveDate(long effectiveDate) throws TException {
      assertRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      tmpTable.setRecordLong(tmpAddr,RECORD_EFFECTIVE_DATE_OFFSET,effectiveDate);
  }

  /**
   * Values stored per parent follow the master parent keys held in each parent entry up to the
   * root table, so slave parent entries that map to the same master parent share one value.
   */
  public final long getGlobalTimestamp() throws TException {
    assertParentRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getParentAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getParentInt(tmpAddr,PARENT_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      return tmpTable.getParentLong(tmpAddr,PARENT_CHILD_TIMESTAMP_OFFSET);
  }


  public final void setGlobalTimestamp(long timestamp) throws TException {
      assertParentRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getParentAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getParentInt(tmpAddr,PARENT_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      tmpTable.setParentLong(tmpAddr,PARENT_CHILD_TIMESTAMP_OFFSET,timestamp);
  }

  public final long getLastModifiedTimestamp() throws TException {
      assertParentRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getParentAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getParentInt(tmpAddr,PARENT_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      return tmpTable.getParentLong(tmpAddr,PARENT_LAST_MODIFIED_TIMESTAMP_OFFSET);
  }

  public final void setLastModifiedTimestamp(long timestamp) throws TException {
      assertParentRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getParentAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getParentInt(tmpAddr,PARENT_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      tmpTable.setParentLong(tmpAddr,PARENT_LAST_MODIFIED_TIMESTAMP_OFFSET,timestamp);
  }

  /**
   * Returns the all-child count stored on the root parent entry by setAllChildCount; it is
   * separate from the counts kept up to date by add, mask and delete.
   */
  public final int getAllChildCount() throws TException {
      assertParentRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getParentAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getParentInt(tmpAddr,PARENT_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      return tmpTable.getParentInt(tmpAddr,PARENT_ALL_CHILD_COUNT_OFFSET);
  }


  public final void setAllChildCount(int count) throws TException {
      assertParentRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getParentAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getParentInt(tmpAddr,PARENT_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      tmpTable.setParentInt(tmpAddr,PARENT_ALL_CHILD_COUNT_OFFSET,count);
  }


  /**
   * A stored 0 means no level was set and maps to UNDEFINED; any other byte is converted through
   * AccessLevel.byValue.
   */
  public final AccessLevel getAccess() throws TException {
      assertRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
    int level=tmpTable.getRecordByte(tmpAddr,RECORD_ACCESS_OFFSET);
    if(level==0) {
          return AccessLevel.UNDEFINED;
    }
    else {
          return AccessLevel.byValue((char)level);
    }
  }


  /**
   * Stores the level as one byte on the root master record, where getAccess reads it.
   */
  public final void setAccess(AccessLevel accessLevel) throws TException {
      assertRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      tmpTable.setRecordByte(tmpAddr,RECORD_ACCESS_OFFSET,(byte)accessLevel.getLevel());
  }

  /**
   * Same mapping as getAccess, read from the access byte of the root parent entry.
   */
  public final AccessLevel getGlobalAccess() throws TException {
      assertParentRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getParentAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getParentInt(tmpAddr,PARENT_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
    int level=tmpTable.getParentByte(tmpAddr,PARENT_CHILD_ACCESS_OFFSET);
    if(level==0) {
          return AccessLevel.UNDEFINED;
    }
    else {
          return AccessLevel.byValue((char)level);
    }
  }


  public final void setGlobalAccess(AccessLevel accessLevel) throws TException {
      assertParentRecordValid();
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getParentAddr();
      while(tmpTable.isSlave()) {
          tmpAddr=tmpTable.getParentInt(tmpAddr,PARENT_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }
      tmpTable.setParentByte(tmpAddr,PARENT_CHILD_ACCESS_OFFSET,(byte)accessLevel.getLevel());
  }


  /**
   * Population is lazy: only a current record flagged both empty and initial is loaded, and never
   * while another population is running.
   */
  private final void checkPopulateRecord() throws TException {
      if(!getCursors().isCurrentlyPopulating()  && isValidRecord() && doIsEmpty() && doIsInitial()) {
          populateRecord();
      }
  }

  /**
   * The shared populating flag is raised around the database call, so syncChildren and
   * checkPopulateRecord do not start a nested population. A false result clears the flag and
   * raises TException.
   */
  private final void populateRecord() throws TException {
      getCursors().setCurrentlyPopulating(true);
      if(!getDatabase().populateData(this)) {
          getCursors().setCurrentlyPopulating(false);
          throw new TException("Delayed populate data failed");
      }
      getCursors().setCurrentlyPopulating(false);
  }


  private int getDataAddr() {
      return getDataAddr(getTable(),getRecordAddr());
  }

  private int getDataAddr(int tmpRecordAddr) {
      return getDataAddr(getTable(),tmpRecordAddr);
  }

  /**
   * The data pointer lives on the root of the master chain; 0 means there is no value block.
   */
  private static int getDataAddr(TDBNavTable table, int tmpRecordAddr) {
      if(table.isSlave()) {
          return getDataAddr(table.getMasterTable(),table.getRecordInt(tmpRecordAddr,
                                                                       RECORD_MASTER_OFFSET));
      }
      else {
          return table.getRecordInt(tmpRecordAddr,RECORD_DATA_OFFSET);
      }
  }

  /**
   * The attribute block address, like the data address, is read from the root master record.
   */
  private static int getAttrAddr(TDBNavTable table, int tmpRecordAddr) {
      if(table.isSlave()) {
          return getAttrAddr(table.getMasterTable(),table.getRecordInt(tmpRecordAddr,
                                                                       RECORD_MASTER_OFFSET));
      }
      else {
          return table.getRecordInt(tmpRecordAddr,RECORD_ATTR_OFFSET);
      }
  }

  /**
   * Decodes one field from a data block. The unsigned short at 8 + field*2 is the offset of the
   * value inside the block, so field 2 reads its offset at byte 12. An offset of 0 means null and
   * gives a null variant typed for the field. Durations are read as ints, years and months as
   * dates, and monetary amounts as doubles, matching setValues. A datatype not listed returns the
   * variant as it was built.
   */
  private TVariant getDataValue(int field, int dataAddr) throws TException {

      TVariant result=new TVariant();
      int offset=8+field*2;
      int valueOffset=table.getStorage().getUnsignedShort(dataAddr,offset);
      if(valueOffset>0) {
          switch(fieldCollection.getFieldDatatype(field)) {
              case TDatatype.CHAR: {
                  result.changeToChar(table.getStorage().getChar(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.BYTE: {
                  result.changeToByte(table.getStorage().getByte(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.SHORT: {
                  result.changeToShort(table.getStorage().getShort(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.INTEGER: {
                  result.changeToInteger(table.getStorage().getInt(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.LONG: {
                  result.changeToLong(table.getStorage().getLong(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.FLOAT: {
                  result.changeToFloat(table.getStorage().getFloat(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.DOUBLE: {
                  result.changeToDouble(table.getStorage().getDouble(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.MONETARY_AMOUNT: {
                  result.changeToMonetaryAmount(table.getStorage().getDouble(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.BOOLEAN: {
                  result.changeToBoolean(table.getStorage().getBoolean(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.STRING: {
                  result.changeToString(table.getStorage().getString(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.DATE: {
                  result.changeToDate(table.getStorage().getDate(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.TIME: {
                  result.changeToTime(table.getStorage().getTime(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.DATETIME: {
                  result.changeToDatetime(table.getStorage().getDatetime(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.DURATION: {
                  result.changeToDuration(table.getStorage().getInt(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.YEAR: {
                  result.changeToYear(table.getStorage().getDate(dataAddr,valueOffset));
                  break;
              }
              case TDatatype.MONTH: {
                  result.changeToMonth(table.getStorage().getDate(dataAddr,valueOffset));
                  break;
              }
              default: {
                  break;
              }
          }
      }
      else {
          result.setDatatype(fieldCollection.getFieldDatatype(field));
      }
      return result;
  }

  public TVariant getValue(int field) throws TException {
      assertRecordValid();
      return getDataValue(field,getDataAddr());
  }

  /**
   * Fills the first maxFields variants of the caller's array from the current data block; asking
   * for more than fieldCount throws. The array must already hold at least maxFields variants.
   */
  public final void getValues(TVariantArray values,
                              int maxFields
                              ) throws TException {
      assertRecordValid();
      if(maxFields>fieldCount) {
          throw new TException("Too much fields ");
      }
      int dataAddr=getDataAddr();
      for(int i=0;i<maxFields;i++) {
          values.getVariant(i).copyFrom(getDataValue(i,dataAddr));
      }
  }

  public final void getValues(TVariantArray values) throws TException {
      getValues(values,fieldCount);
  }

  /**
   * Converts every field to a plain object through a temporary array sized to fieldCount.
   */
  public final Object[] getValuesAsObjects() throws TException {
      TVariantArray values=new TVariantArray(fieldCount);
      getValues(values);
      return values.getAsObjects();
  }

  /**
   * Returns the payload size stored at byte 4 of the data block, which excludes the header and the
   * field offset table; empty records report 0.
   */
  public final int getRecordLength() throws TException {
      assertRecordValid();
      if(!doIsEmpty()) {
          return getTable().getStorage().getInt(getDataAddr(),4);
      }
      else {
          return 0;
      }
  }

  /**
   * Returns only older versions, newest first, by following the link in the first int of each
   * block. Blocks D -> H1 -> H2 give rows for H1, then H2. It returns null for an empty record or
   * one with no history.
   */
  public final Object[][] getHistoryValues() throws TException {
      if(!isEmpty()) {
          int dataAddr=getDataAddr();
          if(table.getStorage().getInt(dataAddr,0)!=0) {
              Vector<Object[]> records=new Vector<Object[]>();
              while((dataAddr=table.getStorage().getInt(dataAddr,0))!=0) {
                  Object[] row=new Object[fieldCount];
                  for(int i=0; i<fieldCount; i++) {
                      row[i]=getDataValue(i,dataAddr).getAsObject();
                  }
                  records.addElement(row);
              }
              Object[][] rows=new Object[records.size()][];
              for(int i=0; i<rows.length; i++) {
                  rows[i]=records.elementAt(i);
              }
              return rows;
          }
      }
      return null;
  }

  /**
   * Walks the whole history chain and overwrites the result at each block, so the values of the
   * oldest block are returned; with no history, that is the current block. It returns null for an
   * empty record.
   */
  public TVariantArray getInitialValue() throws TException {
      if(!isEmpty()) {
          TVariantArray variantArrayValues=null;
          int dataAddr=getDataAddr();
          do {
              variantArrayValues=new TVariantArray(fieldCount);
              for(int i=0;i<fieldCount;i++) {
                  variantArrayValues.getVariant(i).copyFrom(getDataValue(i,dataAddr));
              }
          }  while((dataAddr=table.getStorage().getInt(dataAddr,0))!=0);
          return variantArrayValues;
      }
      return null;

  }

  /**
   * Reverts the record to its oldest stored version. The loop leaves prevDataAddr on the last
   * block of the history chain, and the root data pointer is switched to that block. F_MODIFIED is
   * flipped by XOR on each level of the chain. Nothing changes when the record has no history.
   */
  public void getFirstInHistory() {
      int dataAddr=getDataAddr();
      int prevDataAddr=0;
      while((dataAddr=table.getStorage().getInt(dataAddr,0))!=0) {
          prevDataAddr=dataAddr;
      }
      if(prevDataAddr!=0) {
          TDBNavTable tmpTable=getTable();
          int tmpAddr=getRecordAddr();
          tmpTable.setRecordByte(tmpAddr,RECORD_FLAGS_OFFSET,
                                 tmpTable.getRecordByte(tmpAddr,RECORD_FLAGS_OFFSET)^F_MODIFIED);
          while(tmpTable.isSlave()) {
              tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
              tmpTable=tmpTable.getMasterTable();
              tmpTable.setRecordByte(tmpAddr,RECORD_FLAGS_OFFSET,
                                     tmpTable.getRecordByte(tmpAddr,RECORD_FLAGS_OFFSET)^F_MODIFIED);
          }
          tmpTable.setRecordInt(tmpAddr,RECORD_DATA_OFFSET,prevDataAddr);
      }
  }


  /**
   * Serialises values into a new data block and points the root master record at it. Layout: the
   * int link to previousAddr at 0, the int payload length at 4, one unsigned-short offset per
   * field from 8, then the packed values. Example with 3 fields: the offsets take bytes 8 to 13,
   * so the first value starts at 14. A null field, or one beyond values.size(), gets offset 0.
   */
  public final void setValues(TVariantArray values, int previousAddr) throws TException {
      assertRecordValid();


      // The block is built in a scratch memory storage first, because its final size is known only
      // after every value is written.
      TMemoryStorage st=new TMemoryStorage();
      st.open();
      int stAddr=st.getNextAddr();
      st.setInt(stAddr,0,previousAddr);

      int indexOffset=8;
      int stOffset=indexOffset+fieldCollection.getFieldCount()*2;
      int firstValueOffset=stOffset;

      for(int i=0;i<fieldCollection.getFieldCount();i++) {
          if(values==null||i>=values.size()||values.getVariant(i).isNull()) {
              st.setUnsignedShort(stAddr,indexOffset+i*2,0);
          }
          else {
              st.setUnsignedShort(stAddr,indexOffset+i*2,stOffset);
              TVariant variant=values.getVariant(i);
              switch(fieldCollection.getFieldDatatype(i)) {
                  case TDatatype.CHAR: {
                      stOffset=st.setChar(stAddr,stOffset,variant.getChar());
                      break;
                  }
                  case TDatatype.BYTE: {
                      stOffset=st.setByte(stAddr,stOffset,variant.getByte());
                      break;
                  }
                  case TDatatype.SHORT: {
                      stOffset=st.setShort(stAddr,stOffset,variant.getShort());
                      break;
                  }
                  case TDatatype.INTEGER: {
                      stOffset=st.setInt(stAddr,stOffset,variant.getInteger());
                      break;
                  }
                  case TDatatype.LONG: {
                      stOffset=st.setLong(stAddr,stOffset,variant.getLong());
                      break;
                  }
                  case TDatatype.FLOAT: {
                      stOffset=st.setFloat(stAddr,stOffset,variant.getFloat());
                      break;
                  }
                  case TDatatype.DOUBLE: {
                      stOffset=st.setDouble(stAddr,stOffset,variant.getDouble());
                      break;
                  }
                  case TDatatype.MONETARY_AMOUNT: {
                      stOffset=st.setDouble(stAddr,stOffset,variant.getMonetaryAmount());
                      break;
                  }
                  case TDatatype.BOOLEAN: {
                      stOffset=st.setBoolean(stAddr,stOffset,variant.getBoolean());
                      break;
                  }
                  case TDatatype.STRING: {
                      stOffset=st.setString(stAddr,stOffset,variant.getString());
                      break;
                  }
                  case TDatatype.DATE: {
                      stOffset=st.setDate(stAddr,stOffset,variant.getDate());
                      break;
                  }
                  case TDatatype.TIME: {
                      stOffset=st.setTime(stAddr,stOffset,variant.getTime());
                      break;
                  }
                  case TDatatype.DATETIME: {
                      stOffset=st.setDatetime(stAddr,stOffset,variant.getDatetime());
                      break;
                  }
                  case TDatatype.DURATION: {
                      stOffset=st.setInt(stAddr,stOffset,variant.getInteger());
                      break;
                  }
                  case TDatatype.YEAR: {
                      stOffset=st.setDate(stAddr,stOffset,variant.getDate());
                      break;
                  }
                  case TDatatype.MONTH: {
                      stOffset=st.setDate(stAddr,stOffset,variant.getDate());
                      break;
                  }
                  default: {
                      break;
                  }
              }
          }
      }
      // The stored payload length excludes the header and the offset table; dataLength, the size
      // allocated, covers the whole block.
      st.setInt(stAddr,4,stOffset-firstValueOffset);
      int dataLength=stOffset;

      int dataAddr=getTable().getStorage().alloc(dataLength);

      // Copies the finished block byte by byte into the table's storage at the newly allocated
      // address.
      for(int k=0;k<dataLength;k++) {
          getTable().getStorage().setByte(dataAddr,k,st.getByte(stAddr,k));
      }
      if(!isSlave()) {
          setRecordInt(RECORD_DATA_OFFSET,dataAddr);
      }
      else {
          TDBNavTable tmpTable=getTable();
          int tmpAddr=getRecordAddr();
          while(tmpTable.isSlave()) {
              tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
              tmpTable=tmpTable.getMasterTable();
          }
          tmpTable.setRecordInt(tmpAddr,RECORD_DATA_OFFSET,dataAddr);
      }
  }





  /**
   * Searches the attribute block of the root master record. Byte 4 holds the entry count, read
   * unsigned, and the unsigned shorts from byte 5 hold the entry offsets. Each entry starts with
   * three one-byte offsets, relative to the entry, to its name, flag and style. The first entry
   * whose name equals field or is empty is returned; the result is null when there is no block or
   * no match.
   */
  public FieldAttr getAttrValue(String field) throws TException {
      assertRecordValid();
      int offset=5;
      int attrAddr=getAttrAddr(getTable(),getRecordAddr());
      if(attrAddr==0) {
          return null;
      }
      int nbAttr=table.getStorage().getByte(attrAddr,4)&0xFF;

      for(int i=0; i<nbAttr; i++) {
          int attrOffset=table.getStorage().getUnsignedShort(attrAddr,offset+i*2);
          int attrValueOffset=table.getStorage().getByte(attrAddr,attrOffset);
          String attrName=table.getStorage().getString(
                                                  attrAddr,attrOffset+attrValueOffset);
          if(attrName.equals(field)||attrName.equals("")) {
              attrValueOffset=table.getStorage().getByte(attrAddr,attrOffset+1);
              byte flag=table.getStorage().getByte(attrAddr,attrOffset+attrValueOffset);
              attrValueOffset=table.getStorage().getByte(attrAddr,attrOffset+2);
              String style=table.getStorage().getString(attrAddr,attrOffset+attrValueOffset);

              return new FieldAttr(attrName,flag,style);
          }
      }
      return null;
  }

  /**
   * Builds an attribute block in the layout getAttrValue reads: the int payload length at 0, the
   * count at 4, the offset table from 5, then for each entry three relative offset bytes followed
   * by name, flag and style. Null or empty input stores address 0, so the record ends up with no
   * attribute block. Example with 2 entries: the table ends at byte 9, so the first entry starts
   * at 9 and its name at 12.
   */
  public final void setAttrValues(FieldAttr[] values) throws TException {
      assertRecordValid();
      int dataAddr=0;
      if(values!=null&&values.length>0) {


          TMemoryStorage st=new TMemoryStorage();
          st.open();
          int stAddr=st.getNextAddr();
          int indexOffset=5;
          int stOffset=indexOffset+values.length*2;
          int firstValueOffset=stOffset;
          st.setUnsignedByte(stAddr,4,values.length);

          for(int i=0;i<values.length;i++) {
              int attrOffset=stOffset;
              int attrValueOffset=3;
              st.setUnsignedShort(stAddr,indexOffset+i*2,attrOffset);
              FieldAttr attr=values[i];

              stOffset+=attrValueOffset;
              st.setByte(stAddr,attrOffset,(byte)(stOffset-attrOffset));
              stOffset=st.setString(stAddr,stOffset,attr.getName());
              st.setByte(stAddr,attrOffset+1,(byte)(stOffset-attrOffset));
              stOffset=st.setByte(stAddr,stOffset,attr.getFlag());
              st.setByte(stAddr,attrOffset+2,(byte)(stOffset-attrOffset));
              stOffset=st.setString(stAddr,stOffset,attr.getStyle());
          }
          st.setInt(stAddr,0,stOffset-firstValueOffset);
          int dataLength=stOffset;
          dataAddr=getTable().getStorage().alloc(dataLength);
          for(int k=0;k<dataLength;k++) {
              getTable().getStorage().setByte(dataAddr,k,st.getByte(stAddr,k));
          }
      }

      if(!isSlave()) {
          setRecordInt(RECORD_ATTR_OFFSET,dataAddr);
      }
      else {
          TDBNavTable tmpTable=getTable();
          int tmpAddr=getRecordAddr();
          while(tmpTable.isSlave()) {
              tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
              tmpTable=tmpTable.getMasterTable();
          }
          tmpTable.setRecordInt(tmpAddr,RECORD_ATTR_OFFSET,dataAddr);
      }
  }

  /**
   * True when there is a current record, its parent entry exists and its root master has a data
   * block; no flags are checked.
   */
  public boolean isPopulated() {
      if(!isValidRecord()) {
          return false;
      }
      if(!table.existsParentIndex(parent.getRecordAddr())) {
          return false;
      }
      return getDataAddr()!=0;
  }

  /**
   * Searches the visible records for the user data. On success the cursor is left on the matching
   * record; otherwise the old position is put back and false returned. Errors are logged and give
   * false.
   */
  public boolean isPopulated(int userData) {
      if(parent.getRecordAddr()<=0) {
          return false;
      }
      if(!table.existsParentIndex(parent.getRecordAddr())) {
          return false;
      }
      int found=-1;
      try {
          int oldRecordAddr=getRecordAddr();
          int i=0;
          doFirst();

          while(getRecordAddr()>0) {
              int value=getUserData();
              if(value==userData) {
                  found=i;
                  break;
              }
              doNext(1);
              i++;
          }
          if(found<0 || getDataAddr()==0) {
              setRecordAddr(oldRecordAddr);
              return false;
          }
          return true;
      }
      catch(TException e) {
          if(logger.isDebugEnabled()) {
              logger.debug("Error when getting populated property [userData="+userData+
                                  ". This error will be ignored",e);
          }
          return false;
      }
  }

  /**
   * Scans the raw chain in order, masked records included, and returns the first matching address,
   * or 0.
   */
  public static int searchUserData(TDBNavTable table, int parentAddr, int userData) {
      int found=0;

      int addr=table.getParentInt(parentAddr,PARENT_CHILD_FIRST_OFFSET);
      while(addr!=0) {
          if(table.getRecordInt(addr,RECORD_USER_DATA_OFFSET)==userData) {
              found=addr;
              break;
          }
          addr=table.getRecordInt(addr,RECORD_NEXT_OFFSET);
      }

      return found;
  }


  public final int searchUserData(int value, boolean gotoRecord) {
      return searchUserData(value,gotoRecord,true);
  }

  /**
   * Returns the zero-based index, among visible records, of the first record with the user data,
   * or -1. The cursor goes back to its old position unless the record is found and gotoRecord is
   * set; in that case children are synced when sync is set.
   */
  public final int searchUserData(int value, boolean gotoRecord, boolean sync) {
      int found=-1;
      try {
          if(parent.isValidRecord()) {
              int oldRecordAddr=getRecordAddr();
              int i=0;

              doFirst();
              while(getRecordAddr()>0) {
                  int userData=getUserData();
                  if(value==userData) {
                      found=i;
                      break;
                  }
                  doNext(1);
                  i++;
              }
              if(found<0 || !gotoRecord) {
                  setRecordAddr(oldRecordAddr);
              }
              else {
                  if(sync) {
                      syncChildren();
                  }
              }
          }
      }
      catch(TException e) {
          if(logger.isDebugEnabled()) {
              logger.debug("Error when searching user data [value="+value+", gotoRecord="+gotoRecord+
                                  ", synchronize="+sync+
                                  "]. This error will be ignored",e);
          }
      }
      return found;
  }

  /**
   * Temporarily shows masked records so that the index counts them too, then restores the flag.
   * searchUserData catches TException itself, so that exception does not skip the restore.
   */
  public final int searchUserDataAmongMasked(int value, boolean gotoRecord) {
      boolean tmpShowMasked=showMasked;
      showMasked=true;
      int result=searchUserData(value,gotoRecord);
      showMasked=tmpShowMasked;
      return result;
  }

  public final int searchUserDataAmongMasked(int value, boolean gotoRecord, boolean sync) {
      boolean tmpShowMasked=showMasked;
      showMasked=true;
      int result=searchUserData(value,gotoRecord,sync);
      showMasked=tmpShowMasked;
      return result;
  }


  /**
   * The index is counted among records whose own flags carry F_INITIAL, masked or not, and the old
   * position is put back afterwards.
   */
  public final int searchUserDataAmongInitials(int value) {
      int found=-1;
      try {
          int oldRecordAddr=getRecordAddr();
          int i=0;
          setRecordAddr(getParentInt(PARENT_CHILD_FIRST_OFFSET));
          while(getRecordAddr()>0 && !doIsInitial()) {
              setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
          }
          while(getRecordAddr()>0) {
              int userData=getUserData();
              if(value==userData) {
                  found=i;
                  break;
              }
              i++;
              setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
              while(getRecordAddr()>0 && !doIsInitial()) {
                  setRecordAddr(getRecordInt(RECORD_NEXT_OFFSET));
              }
          }
          setRecordAddr(oldRecordAddr);
      }
      catch(TException e) {
          if(logger.isDebugEnabled()) {
              logger.debug("Error when searching user data <"+value+
                                  "> among initial values. This error will be ignored",e);
          }
      }
      return found;
  }

  /**
   * Works like searchUserData but returns the record address, or -1 when there is no match, and
   * does not check that the parent has a current record.
   */
  public final int searchAddrByUserData(int value, boolean gotoRecord) {
      int found=-1;
      try {
          int oldRecordAddr=getRecordAddr();
          int i=0;
          doFirst();
          while(getRecordAddr()>0) {
              int userData=getUserData();
              if(value==userData) {
                  found=getRecordAddr();
                  break;
              }
              doNext(1);
              i++;
          }
          if(found<0 || !gotoRecord) {
              setRecordAddr(oldRecordAddr);
          }
          else {
              syncChildren();
          }
      }
      catch(TException e) {
          if(logger.isDebugEnabled()) {
              logger.debug("Error when searching address by user data [value="+value+", gotoRecord="+gotoRecord +
                                  "]. This error will be ignored",e);
          }
      }
      return found;
  }


  /**
   * Collects user data around the current record. It first takes up to size-1 values walking in
   * direction (1 means next links, any other value means prev links), then values from the
   * opposite side if room remains, and finally the current record's own value. In the chain A to E
   * with C current, size 4 and direction 1, the result is [D, E, B, C]. Masked records are
   * included, and a shorter result is trimmed. size must be at least 1, since the current value is
   * always written.
   */
  public int[] buildPacket(int size, int direction) {
      int[] packet=new int[size];
      int nbInPacket=0;
      int addr=getRecordAddr();
      addr=getRecordInt(addr,(direction==1?RECORD_NEXT_OFFSET:RECORD_PREV_OFFSET));
      while(nbInPacket<(size-1)&&addr>0) {
          packet[nbInPacket++]=getRecordInt(addr,RECORD_USER_DATA_OFFSET);
          addr=getRecordInt(addr,(direction==1?RECORD_NEXT_OFFSET:RECORD_PREV_OFFSET));
      }
      if(nbInPacket<(size-1)) {
          addr=getRecordAddr();
          addr=getRecordInt(addr,(direction==1?RECORD_PREV_OFFSET:RECORD_NEXT_OFFSET));
          while(nbInPacket<(size-1)&&addr>0) {
              packet[nbInPacket++]=getRecordInt(addr,RECORD_USER_DATA_OFFSET);
              addr=getRecordInt(addr,(direction==1?RECORD_PREV_OFFSET:RECORD_NEXT_OFFSET));
          }
      }
      packet[nbInPacket++]=getRecordInt(getRecordAddr(),RECORD_USER_DATA_OFFSET);

      if(nbInPacket<size) {
          int[] smallPacket=new int[nbInPacket];
          System.arraycopy(packet,0,smallPacket,0,nbInPacket);
          return smallPacket;
      }
      else {
          return packet;
      }
  }



  /**
   * Relinks a list of record addresses, already in order and sharing one parent, into a fresh
   * prev/next chain and sets the parent's first and last pointers. The parent is found through the
   * first record's parent field, because setParentInt with an address argument reads it from the
   * record. Counts and flags are unchanged, and the list must not be empty.
   */
  void sort(int[] sortedAddressList) throws TException {

      setParentInt(sortedAddressList[0],PARENT_CHILD_FIRST_OFFSET,sortedAddressList[0]);
      setParentInt(sortedAddressList[0],PARENT_CHILD_LAST_OFFSET,
                   sortedAddressList[sortedAddressList.length-1]);

      for(int i=0; i<sortedAddressList.length; i++) {
          if(i==0) {
              setRecordInt(sortedAddressList[i],RECORD_PREV_OFFSET,0);
          }
          else {
              setRecordInt(sortedAddressList[i],RECORD_PREV_OFFSET,sortedAddressList[i-1]);
          }
          if(i==sortedAddressList.length-1) {
              setRecordInt(sortedAddressList[i],RECORD_NEXT_OFFSET,0);
          }
          else {
              setRecordInt(sortedAddressList[i],RECORD_NEXT_OFFSET,sortedAddressList[i+1]);
          }
      }
  }

  public void log() throws TException {
      logger.debug(getDescription());
  }

  /**
   * Builds an indented dump of this cursor's records, flags, values and history, and recursively
   * of its children; the root cursor only dumps its children. It moves the cursor and syncs
   * children as it goes, which makes each child's dump show the children of the record just
   * printed. Once records are listed, the cursor ends with no current record.
   */
  public String getDescription() throws TException {
      assertDatabaseOpen();
      StringBuilder stringBuilder=new StringBuilder(4096);
      TVariantArray values;
      TStringBuffer buffer;
      String flagsString;
      int flags=0;
      Object[][] history;

      if(parent!=null) {
          if(parent.isValidRecord()) {
              if(getTable().isSlave()) {
                  stringBuilder.append(TString.addIndentLine("cursor="+toString()+" table="+getTable().toString()+" "+
                                                             "masterTable="+getTable().getMasterTable(),0));
              }
              else {
                  stringBuilder.append(TString.addIndentLine("cursor="+toString()+" table="+getTable().toString(),0));
              }
              stringBuilder.append(TString.addIndentLine("Count="+TString.toString(doGetCount())+
                              " (Non masked Count="+
                              TString.toString(getParentInt(PARENT_CHILD_COUNT_OFFSET))+
                              ", TotalCount="+
                              TString.toString(getParentInt(PARENT_CHILD_TOTAL_COUNT_OFFSET))+
                              ", Timestamp="+TDateUtilities.DateStruct.toString(getGlobalTimestamp())+")",0));

              int count=doGetCount();
              if(count>0) {
                  values=new TVariantArray(fieldCount);

                  first();
                  int i=0;
                  while(isValidRecord()) {
                      // gotoRecord(i) moves by index, which syncs the children for this record;
                      // doNext below then only serves to end the loop after the last record.
                      gotoRecord(i);
                      flagsString="";
                      flags=0;
                      // Display flags, independent of the record flag bits
                      if(!isInitial()) {
                          flags|=0x01;
                      }
                      if(isMasked()) {
                          flags|=0x02;
                      }
                      if(isModified()) {
                          flags|=0x04;
                      }
                      if(isInvalid()) {
                          flags|=0x08;
                      }
                      if(isEmpty()) {
                          flags|=0x10;
                      }
                      if(isReadonly()) {
                          flags|=0x20;
                      }
                      if(flags!=0) {
                          buffer=new TStringBuffer();
                          // Records that are not initial are labelled CREATED, and masked ones
                          // DELETED.
                          buffer.addSymbolic(flags,0x01,"CREATED",", ");
                          buffer.addSymbolic(flags,0x02,"DELETED",", ");
                          buffer.addSymbolic(flags,0x04,"MODIFIED",", ");
                          buffer.addSymbolic(flags,0x08,"INVALID",", ");
                          buffer.addSymbolic(flags,0x10,"EMPTY",", ");
                          buffer.addSymbolic(flags,0x20,"READONLY",", ");
                          flagsString="["+buffer.toString()+"]";
                      }
                      getValues(values);
                      int recordLength=getRecordLength();
                      String recordDef=TString.format(
                                   "timestamp=%1, masterAddr=%2, addr=%3, "+
                                   "userValue=%4, parentAddr=%5, dataSize=%6",
                                  TDateUtilities.DateStruct.toString(
                                    getRecordLong(RECORD_TIMESTAMP_OFFSET)),
                                  TString.toString(getRecordInt(RECORD_MASTER_OFFSET)),
                                  TString.toString(getRecordAddr()),
                                  TString.toString(getRecordInt(RECORD_USER_DATA_OFFSET)),
                                  TString.toString(getParentAddr()),
                                  TString.toString(recordLength));
                      stringBuilder.append(TString.addIndentLine("Record #"+TString.toString(i)+
                                                                 " ("+recordDef+") "+
                                      flagsString+" = "+TString.toString(values),1));
                      history=getHistoryValues();
                      if(history!=null) {
                          stringBuilder.append(TString.addIndentLine(
                                           ">>> History of #"+
                                          TString.toString(history.length)+" records",1));
                          for(int hi=0;hi<history.length;hi++) {
                              stringBuilder.append(TString.addIndentLine("#"+
                                TString.toString(hi)+" = "+TString.toString(history[hi]),2));
                          }
                      }
                        for(int j=0;j<getChildCount();j++) {
                          stringBuilder.append(TString.addIndentLine(children[j].getDescription(),2));
                      }
                      doNext(1);
                      i++;
                  }
              }
          }
          else {
              stringBuilder.append(TString.addIndentLine("Table not defined",0));
          }
      }
      else {
          for(int j=0;j<getChildCount();j++) {
              stringBuilder.append(TString.addIndentLine(children[j].getDescription(),0));
          }
      }
      return stringBuilder.toString();
  }


  /**
   * The parent cursor's current record address is the key of this table's parent entry, and the
   * entry is created on first use. As a result, read accessors built on getParentInt can create
   * parent entries and populate the parent record.
   */
  private final int getParentAddr() throws TException {
      int parentAddr=parent.getRecordAddr();
      if(!table.existsParentIndex(parentAddr)) {
          createParentRecord(parentAddr);
      }
      return parentAddr;
  }

  /**
   * Takes the parent key from a given record's parent field instead of from the parent cursor;
   * sort uses it through setParentInt.
   */
  private final int getParentAddr(int tmpRecordAddr) throws TException
  {
      int parentAddr=getTable().getRecordInt(tmpRecordAddr,RECORD_PARENT_OFFSET);
      if(!table.existsParentIndex(parentAddr)) {
          createParentRecord(parentAddr);
      }
      return parentAddr;
  }

  /**
   * If the parent record is flagged initial and no population is running, the parent is populated
   * before the entry is created; the existence test comes after that.
   */
  public final void createParentRecord(int parentAddr) throws TException {
      if(!getCursors().isCurrentlyPopulating() && parent.isInitial(parentAddr)) {
          parent.populateRecord();
      }
      if(!getTable().existsParentIndex(parentAddr)) {
          createParentRecord(getTable(),parentAddr);
      }
  }

  /**
   * Creates a zeroed parent entry for parentAddr if none exists. For a slave table, the master
   * parent key is copied from the parent record's master field and the master table's entry is
   * created recursively, so each slave entry created here has a matching master entry. If
   * createParentIndex reports failure, nothing else is written.
   */
  public static final void createParentRecord(TDBNavTable table, int parentAddr) {
      if(!table.existsParentIndex(parentAddr)) {
          if(table.createParentIndex(parentAddr)) {
              if(table.isSlave()) {
                  table.setParentInt(parentAddr,PARENT_MASTER_OFFSET,
                                      table.getParent().getRecordInt(parentAddr,
                                                                      RECORD_MASTER_OFFSET));

                  TDBNavTable masterTable=table.getMasterTable();
                  int masterParent=table.getParentInt(parentAddr,PARENT_MASTER_OFFSET);
                  if(!masterTable.existsParentIndex(masterParent)) {
                      createParentRecord(masterTable,masterParent);
                  }

              }
              else {
                  table.setParentInt(parentAddr,PARENT_MASTER_OFFSET,0);
              }
              table.setParentInt(parentAddr,PARENT_CHILD_TOTAL_COUNT_OFFSET,0);
              table.setParentInt(parentAddr,PARENT_CHILD_COUNT_OFFSET,0);
              table.setParentInt(parentAddr,PARENT_CHILD_FIRST_OFFSET,0);
              table.setParentInt(parentAddr,PARENT_CHILD_LAST_OFFSET,0);
              table.setParentLong(parentAddr,PARENT_CHILD_TIMESTAMP_OFFSET,0);
              table.setParentLong(parentAddr,PARENT_LAST_MODIFIED_TIMESTAMP_OFFSET,0);
              table.setParentInt(parentAddr,PARENT_ALL_CHILD_COUNT_OFFSET,0);
          }
      }
  }

  /**
   * Drops the parent entry for the parent's current record, together with its records. The current
   * record is cleared even when no entry existed.
   */
  public void deleteParentRecord() throws TException {
    if(getTable().existsParentIndex(getParent().getRecordAddr())) {
        deleteParentRecord(getTable(),getParentAddr());
    }
    recordAddr=0;
  }

  /**
   * Deletes the entries at master level first, then every record in this entry's chain from last
   * to first, reading each prev link before its entry is deleted, and finally the parent entry
   * itself.
   */
  private static final void deleteParentRecord(TDBNavTable table, int parentAddr) {
      if(table.existsParentIndex(parentAddr)) {
          if(table.isSlave()) {
              TDBNavTable masterTable=table.getMasterTable();
              int masterParent=table.getParentInt(parentAddr,PARENT_MASTER_OFFSET);
              deleteParentRecord(masterTable,masterParent);
          }
          int tmpRecordAddr=table.getParentInt(parentAddr,PARENT_CHILD_LAST_OFFSET);

          int prev;
          while(tmpRecordAddr>0) {
              prev=table.getRecordInt(tmpRecordAddr,RECORD_PREV_OFFSET);
              table.deleteRecordIndex(tmpRecordAddr);
              tmpRecordAddr=prev;
          }
          table.deleteParentIndex(parentAddr);
      }
  }

  public boolean existParentIndex() {
    return getTable().existsParentIndex(getParent().getRecordAddr());
  }

  public boolean existParentIndex(int addr) {
      return getTable().existsParentIndex(addr);
  }

  private final int getFlags(boolean masterFlags) {


      return getFlags(getRecordAddr(),masterFlags);
  }

  /**
   * masterFlags true selects the flags byte of the root master; false reads this table's own byte
   * at the given address.
   */
  private final int getFlags(int tmpRecordAddr, boolean masterFlags) {


      TDBNavTable tmpTable=getTable();
      int tmpAddr=tmpRecordAddr;
      if(masterFlags) {
          while(tmpTable.isSlave()) {
              tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
              tmpTable=tmpTable.getMasterTable();
          }
      }
      return tmpTable.getRecordByte(tmpAddr,RECORD_FLAGS_OFFSET);
  }

  /**
   * Writes the whole byte, so callers read it, change a bit and write it back.
   */
  private final void setFlags(int value,boolean masterFlags) {


      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      if(masterFlags) {
          while(tmpTable.isSlave()) {
              tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
              tmpTable=tmpTable.getMasterTable();
          }
      }
      tmpTable.setRecordByte(tmpAddr,RECORD_FLAGS_OFFSET,value);
  }

  private final int getRecordInt(int offset) {
      return getTable().getRecordInt(getRecordAddr(),offset);
  }

  private final void setRecordInt(int offset, int value) {
      getTable().setRecordInt(getRecordAddr(),offset,value);
  }

  private final int getRecordInt(int tmpRecordAddr, int offset) {
      return getTable().getRecordInt(tmpRecordAddr,offset);
  }

  private final void setRecordInt(int tmpRecordAddr, int offset, int value) {
      getTable().setRecordInt(tmpRecordAddr,offset,value);
  }

  /**
   * Goes through getParentAddr, so it can create the parent entry.
   */
  private final int getParentInt(int offset) throws TException {
      return getTable().getParentInt(getParentAddr(),offset);
  }

  private final void setParentInt(int offset, int value) throws TException {
      getTable().setParentInt(getParentAddr(),offset,value);
  }

  private final void setParentInt(int tmpRecordAddr, int offset, int value) throws TException {
      getTable().setParentInt(getParentAddr(tmpRecordAddr),offset,value);
  }

  private final long getRecordLong(int offset) {
      return getTable().getRecordLong(getRecordAddr(),offset);
  }

  private final long getRecordLong(int tmpRecordAddr, int offset) {
      return getTable().getRecordLong(tmpRecordAddr,offset);
  }


   /**
    * Guards public navigation and editing; it also rejects a cursor that syncDatabase never bound.
    */
   private void assertDatabaseOpen() throws TException
  {
      if(getDatabase()==null||!getDatabase().isOpen()) {
      throw new TException("The database is not open (cannot access data)");
      }
  }

  private void assertRecordValid() throws TException
  {
      assertDatabaseOpen();
      if(!isValidRecord()) {
      throw new TException("Not on a valid record");
      }
  }

  /**
   * Accessors at parent level need a parent record, because the parent key comes from it.
   */
  private void assertParentRecordValid() throws TException
  {
      assertDatabaseOpen();
      if(getParent()==null||!getParent().isValidRecord()) {
      throw new TException("Parent is not on a valid record");
      }
  }


  public boolean isSlave() {
      return getTable().isSlave();
  }

  public int getDirection() {
      return direction;
  }


  public void technicalLogRecord(int addr) throws TException {
      logger.debug(getTechnicalRecordDescription(addr));
  }

  /**
   * Dumps the raw index entry at addr with its own flags and links and its decoded values. For
   * each child cursor it then dumps the parent entry keyed by addr and, recursively, every record
   * in it. Masked records are included and no cursor moves.
   */
  public String getTechnicalRecordDescription(int addr) throws TException {
      StringBuilder stringBuilder=new StringBuilder(4096);
      StringBuffer line=new StringBuffer();

      int flags=getFlags(addr,false);
      line.append("<RecordIndex #"+addr+"> ");
      line.append("flags=|");
      if((flags&F_MASKED)!=0) {
          line.append("F_MASKED|");
      }
      if((flags&F_INITIAL)!=0) {
          line.append("F_INITIAL|");
      }
      if((flags&F_MODIFIED)!=0) {
          line.append("F_MODIFIED|");
      }
      if((flags&F_EMPTY)!=0) {
          line.append("F_EMPTY|");
      }
      if((flags&F_INVALID)!=0) {
          line.append("F_INVALID|");
      }
      if((flags&F_READONLY)!=0) {
          line.append("F_READONLY|");
      }
      line.append(",parent="+Integer.toString(getRecordInt(addr,RECORD_PARENT_OFFSET)));
      line.append(",master="+Integer.toString(getRecordInt(addr,RECORD_MASTER_OFFSET)));
      line.append(",prev="+Integer.toString(getRecordInt(addr,RECORD_PREV_OFFSET)));
      line.append(",next="+Integer.toString(getRecordInt(addr,RECORD_NEXT_OFFSET)));
      line.append(",userData="+Integer.toString(getRecordInt(addr,RECORD_USER_DATA_OFFSET)));
      line.append(",timestamp="+Long.toString(getRecordLong(addr,RECORD_TIMESTAMP_OFFSET)));
      line.append(",data="+Integer.toString(getDataAddr(addr)));
      stringBuilder.append(TString.addIndentLine(line.toString(),0));
      line=new StringBuffer();
      line.append("--> { ");
      if(getDataAddr(addr)!=0) {
          for(int j=0;j<fieldCount;j++) {
              if(j>0) {
                  line.append(", ");
              }
              line.append(getDataValue(j,getDataAddr(addr)) .getAsString());
          }
      }
      line.append(" }");
      stringBuilder.append(TString.addIndentLine(line.toString(),0));

      for(int i=0;i<getChildCount();i++) {
          TDBNavCursor childCursor=getChild(i);
          TDBNavTable childTable=childCursor.getTable();
          if(childTable.existsParentIndex(addr)) {
              line=new StringBuffer();
              line.append("<ParentIndex #"+addr+"> ");
              line.append("master="+Integer.toString(childTable.getParentInt(addr,
                                                                             PARENT_MASTER_OFFSET)));
              line.append(",childFirst="+
                          Integer.toString(childTable.getParentInt(addr,
                                                                   PARENT_CHILD_FIRST_OFFSET)));
              line.append(",childLast="+
                          Integer.toString(childTable.getParentInt(addr,
                                                                   PARENT_CHILD_LAST_OFFSET)));
              line.append(",childTotalCount="+
                          Integer.toString(childTable.getParentInt(addr,
                                                                   PARENT_CHILD_TOTAL_COUNT_OFFSET)));
              line.append(",childCount="+
                          Integer.toString(childTable.getParentInt(addr,
                                                                   PARENT_CHILD_COUNT_OFFSET)));
              line.append(",childTimestamp="+
                          Long.toString(childTable.getParentLong(addr,
                                                                 PARENT_CHILD_TIMESTAMP_OFFSET)));
              line.append(",last Modified Timestamp="+
                          Long.toString(childTable.getParentLong(addr,
                                                                 PARENT_LAST_MODIFIED_TIMESTAMP_OFFSET)));
              line.append(",all child count="+
                          Integer.toString(childTable.getParentInt(addr,
                                                                   PARENT_ALL_CHILD_COUNT_OFFSET)));

              stringBuilder.append(TString.addIndentLine(line.toString(),1));

              int childAddr=childTable.getParentInt(addr,PARENT_CHILD_FIRST_OFFSET);
              while(childAddr>0) {
                  stringBuilder.append(TString.addIndentLine(childCursor.getTechnicalRecordDescription(childAddr),2));
                  childAddr=childTable.getRecordInt(childAddr,RECORD_NEXT_OFFSET);
              }
          }
          else {
              stringBuilder.append(TString.addIndentLine("<parent index does not exist>",1));
          }
      }
      return stringBuilder.toString();
  }


  protected void setDirection(int direction) {
      this.direction=direction;
  }

  /**
   * Last navigation direction: 1 for forward, -1 for backward; it starts at 1.
   */
  private int direction=1;


    /**
     * Sets the empty bit and clears the modified bit on each level of the chain, keeping the other
     * bits. firstLoaded and nextLoaded then skip the record, and if it is initial,
     * checkPopulateRecord loads it again.
     */
    public final void setFlagsForDuplication() {
        TDBNavTable tmpTable=getTable();
        int tmpAddr=getRecordAddr();
        while(true) {
            int flags=tmpTable.getRecordByte(tmpAddr,RECORD_FLAGS_OFFSET);
            flags|=F_EMPTY;
            flags&=~F_MODIFIED;
            tmpTable.setRecordByte(tmpAddr,RECORD_FLAGS_OFFSET,flags);

            if(!tmpTable.isSlave()) {
                break;
            }
            tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
            tmpTable=tmpTable.getMasterTable();
        }
    }

  /**
   * Sets the initial bit and clears the modified bit on each level of the chain, keeping the other
   * bits.
   */
  public final void setFlagsForGroupEntry()
  {
      TDBNavTable tmpTable=getTable();
      int tmpAddr=getRecordAddr();
      while(true) {
          int flags=tmpTable.getRecordByte(tmpAddr,RECORD_FLAGS_OFFSET);
          flags|=F_INITIAL;
          flags&=~F_MODIFIED;
          tmpTable.setRecordByte(tmpAddr,RECORD_FLAGS_OFFSET,flags);
          if(!tmpTable.isSlave()) {
              break;
          }
          tmpAddr=tmpTable.getRecordInt(tmpAddr,RECORD_MASTER_OFFSET);
          tmpTable=tmpTable.getMasterTable();
      }

  }

  /**
   * Walks the raw chain of the parent's current record looking for the address, masked records
   * included. Passing 0 returns true, because the walk ends on the 0 terminator.
   */
  public boolean existsRecordAddr(int recordAddr) {
      try {
        int next=getParentInt(PARENT_CHILD_FIRST_OFFSET);
        if(next==recordAddr) {
            return true;
        }
        else {
            while(next>0) {
                next=getRecordInt(next,RECORD_NEXT_OFFSET);
                if(next==recordAddr) {
                    return true;
                }
            }
        }
      } catch(TException te) {
          if(logger.isDebugEnabled()) {
              logger.debug("Error when testing whether record address <"+recordAddr+
                                  "> exists. This error will be ignored",te);
          }
      }
      return false;
  }

  /**
   * Returns only the version just before the current one, which is the block linked from the
   * current block. It returns null for an empty record or one with no history.
   */
  public final Object[] getLastHistoryValues() throws TException {
      if(!isEmpty()) {
          Object[] lastValues=null;
          int dataAddr=getDataAddr();
          int precAddr=table.getStorage().getInt(dataAddr,0);
          if(precAddr!=0) {
              lastValues=new Object[fieldCount];
              for(int i=0; i<fieldCount; i++) {
                  lastValues[i]=getDataValue(i,precAddr).getAsObject();
              }
              return lastValues;
          }
      }
      return null;
  }

  /**
   * Raw prev link of the current record, masked records included. Any exception is logged and 0
   * returned, the same value as for the first record.
   */
  public int getRecordPrevAddr() {
      try {
          return getRecordInt(RECORD_PREV_OFFSET);
      }
      catch(Exception e) {
          logger.error("3083",e,new Object[0]);
          return 0;
      }
  }

  /**
   * String form of every field of the current record, produced through TVariantArray.getAsStrings.
   */
  public final String[] getValuesAsStrings() throws TException {
      TVariantArray values=new TVariantArray(fieldCount);
      getValues(values);
      return values.getAsStrings();
  }

}
