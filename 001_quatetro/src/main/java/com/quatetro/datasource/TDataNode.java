package com.quatetro.datasource;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.event.DataNodeEvent;
import com.quatetro.util.TAssert;
import com.quatetro.util.TDatatype;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;
import com.quatetro.util.TStringBuffer;
import com.quatetro.util.TVariant;
import com.quatetro.util.TVariantArray;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Vector;

public abstract class TDataNode {
	/* column type constants */
	protected final static short TYPE_BOOLEAN = 0;
	protected final static short TYPE_DATE = 1;
	protected final static short TYPE_MONTH = 2;
	protected final static short TYPE_YEAR = 3;
	protected final static short TYPE_DATETIME = 4;
	protected final static short TYPE_DOUBLE = 5;
	protected final static short TYPE_INTEGER = 6;
	protected final static short TYPE_LONG = 7;
	protected final static short TYPE_NULL = 8;
	protected final static short TYPE_STRING = 9;
	protected final static short TYPE_TIME = 10;
	protected final static short TYPE_VARIANT = 11;

	public final static int RANK_FIRST = 0;
	public final static int RANK_RELATIVE = 1;
	public final static int RANK_LAST = 2;

	protected final static short TYPE_OBJECT = 12;
	protected final static short TYPE_AS_STRING = 13;
	private final static int STATE_NOT_MODIFIED = 0;
	private final static int STATE_MODIFIED = 1;

	private final static int STATE_KEY_MODIFIED = 2;

	/**
	 * This primitive type-safe enumeration is used to change mode of the data
	 * node.
	 */
	public static final class Mode extends org.apache.commons.lang.enums.Enum {

		public static final long serialVersionUID = -3203824733798090778L;

		/**
		 * where the user cant edit the data but only browse through
		 */
		public static final Mode BROWSE = new Mode("BROWSE");

		/**
		 * in edit mode the user can change values for a given row
		 */
		public static final Mode EDIT = new Mode("EDIT");

		/**
		 * in insert mode the user provides new data for a new row
		 */
		public static final Mode INSERT = new Mode("INSERT");

		private Mode(String name) {
			super(name);
		}

	}

	private TDataNode[] ancestors;

	private Vector<TDataNode> children = new Vector<>();

	private boolean connected;

	private boolean multiple = false;

	private TDataNode parent;

	private String name;

	private String label;

	private Vector<Column> autoColumns = new Vector<>(); // column; automatically added before

	// building the data node

	private Vector<Column> userColumns = new Vector<>(); // column; added by the user

	private boolean readOnly = false;

	private Mode mode = Mode.BROWSE;

	private boolean addingRecord;

	private int currentRecord = -1;

	private boolean validRange;

	private boolean reverseOrder;

	private int state = STATE_NOT_MODIFIED;

	private boolean initialized;

	protected TDataSource dataSource = null;

	protected TDataBuffer dataBuffer = null;

	private boolean forceModification = true;

	private static final int EVENT_ON_AFTER_CANCEL = 0;

	private static final int EVENT_ON_AFTER_DELETE = 1;

	private static final int EVENT_ON_AFTER_EDIT = 2;

	private static final int EVENT_ON_AFTER_INSERT = 3;

	private static final int EVENT_ON_AFTER_POST = 4;

	private static final int EVENT_ON_NEW_RECORD = 5;

	private static final int EVENT_ON_CURRENT_CHANGE = 6;

	private static final int EVENT_ON_COMPUTED_FIELD = 7;

	private static final int EVENT_ON_CURRENT_CHANGED = 8;

	private static final int EVENT_ON_BEFORE_CANCEL = 5;

	private static final int EVENT_ON_BEFORE_DELETE = 6;

	private static final int EVENT_ON_BEFORE_EDIT = 7;

	private static final int EVENT_ON_BEFORE_INSERT = 8;

	private static final int EVENT_ON_BEFORE_POST = 9;

	/**
	 * Switch this DataNode to insert and add a new row at the end of the table.
	 */
	public final boolean add() {
		return insertOrAdd(true);
	}

	/**
	 * Add an autocolumn so that the name of this column will be set uniquely,
	 * and no autocolumn can be added after the node has been connected to the
	 * datasource
	 * 
	 * @param column
	 *            column to add
	 */
	protected boolean addAutoColumn(Column column) {
		// Columns can only be added before connecting, because connecting sizes the buffer and the
		// data indexes from the column list.
		if (!isConnected()) {
			autoColumns.addElement(column);
			column.setDataNode(this);
			// Setting the name again after attaching triggers the unique-name check in
			// Column.setName, which is skipped while the column has no data node.
			column.setName(column.getName());
			return true;
		}
		return false;
	}

	/**
	 * add a child to the end of the children list
	 * 
	 * @param dataNode
	 *            node to add
	 * @see #addChild(TDataNode , int)
	 * @return true if the child was successfully added, false if the nodes was
	 *         already a child
	 */
	public boolean addChild(TDataNode dataNode) {
		return addChild(dataNode, -1);
	}

	/**
	 * add a child in the children list
	 * 
	 * @param dataNode
	 *            node to add
	 * @param index
	 *            position where to set the node; an invalid index (&lt;0,
	 *            &gt;node count) appends the node at the end
	 * @return true if the child was successfully added, false if the node was
	 *         already a child or could not be removed from its previous parent
	 * @see #addChild(TDataNode)
	 */
	public boolean addChild(TDataNode dataNode, int index) {
		// Re-adding a node to its own parent returns false without moving it. A node that cannot
		// be detached from its old parent is not added.
		if (dataNode.getParent() != this) {
			if (dataNode.getParent() != null) {
				if (!dataNode.getParent().removeChild(dataNode))
					return false;
			}
			// index equal to the child count appends; a negative or larger index also appends
			// instead of failing.
			if ((index >= 0) && (index <= children.size())) {
				children.insertElementAt(dataNode, index);
			} else {
				children.addElement(dataNode);
			}
			// The child takes this node's data source; a later change of the parent's source does
			// not reach children already attached.
			dataNode.setParent(this);
			dataNode.setDataSource(getDataSource());
			return true;
		}
		return false;
	}

	/**
	 * add a column and generate automatically a unique name for this new column
	 * (only before the data node has been connected to the datasource)
	 * 
	 * @param column
	 *            column to add
	 */
	public boolean addColumn(Column column) {
		if (!isConnected()) {
			userColumns.addElement(column);
			column.setDataNode(this);
			column.setName(column.getName());
			return true;
		}
		return false;
	}

	private boolean afterSetValue(int column) {
		Column dataColumn = getColumn(column);
		// set the key field of the current data node as modified
		if (dataColumn.isKeyField()) { state = STATE_KEY_MODIFIED; } else if (state != STATE_KEY_MODIFIED) { state = STATE_MODIFIED;
		}
		// Resync all the descendants with the modified value (namely the
		// linked records and field
		int nChildren = this.getChildCount();
		// Only children linked to the changed column are resynced and moved to their first record;
		// other children keep their position.
		for (int i = 0; i < nChildren; i++) {
			TDataNode child = getChild(i);
			if (child.linkedWith(column)) {
				// resync the important stuff with the parent and push the
				// child at its first record
				child.validRange = child.syncToParent();
				child.setCurrentRecord(0, true);
			}
		}
		return true;
	}

	protected void calculateField(int index, TVariant variant) {
		ComputedColumn column = (ComputedColumn) getColumn(index);
		if (!column.calculateField(variant)) {
			// notify the listener to calculate the field
			notifyOnAfterEvent(EVENT_ON_COMPUTED_FIELD, new DataNodeEvent(
					getDataSource(), this, column, variant));
		}
	}

	/**
	 * Check whether this dataNode can cancel its modifications
	 */
	public boolean canCancel() {
		return (isConnected() && isEditing());
	}

	/**
	 * Cancel any operations on this dataNode, and switch into browse mode
	 * 
	 * @see #flush
	 */
	public boolean cancel() {
		if (dataBuffer.isTemporary()) {
			return false;
		}
		if (!isEditing() || !canCancel()) {
			return false;
		}
		if (!notifyOnBeforeEvent(EVENT_ON_BEFORE_CANCEL)) {
			return false;
		}

		// Cancelling an edit unlocks the record and forces a refetch, so the buffer goes back to
		// the stored values. Cancelling an insert removes the pending row through delete.
		if (mode.equals(Mode.EDIT)) {
			cursorUnlockRecord();
			mode = Mode.BROWSE;
			setCurrentRecord(currentRecord, true); // force set current record
		} else if (mode.equals(Mode.INSERT)) {
			delete();
		}
		// The state is reset and the active node is cleared after either branch, so the data
		// source no longer sees pending changes on this node.
		state = STATE_NOT_MODIFIED;
		dataSource.setActiveDataNode(null);
		notifyOnAfterEvent(EVENT_ON_AFTER_CANCEL, new DataNodeEvent(
				getDataSource(), this));
		return true;
	}

	/**
	 * Check whether this dataNode can delete the current record
	 */
	public boolean canDelete() {
		return isConnected() && !isReadOnly();
	}

	/**
	 * Check whether this dataNode can be in edit mode
	 */
	public boolean canEdit() {
		return (isConnected() && !isReadOnly());
	}

	/**
	 * Check whether we can set the currentRecord to the first
	 */
	public boolean canFirst() {
		// There is a first record only with a valid range and at least one record, counting a
		// pending insert.
		if (hasRecords()) { return true; }
		return false;
	}

	/**
	 * Check whether we can insert data into this dataNode
	 */
	public boolean canInsert() {
		return (isConnected() && !isReadOnly());
	}

	/**
	 * Check whether we can set the currentRecord to the last
	 */
	public boolean canLast() {
		if (hasRecords()) { return true; }
		return false;
	}

	/**
	 * Check whether we can set the currentRecord to currentRecord+offset
	 * 
	 * @param offset
	 *            the relative position to check
	 */
	public boolean canMove(int offset) {
		if (hasRecords()) {
			int newIndex = getCurrentRecord() + offset;
			// Example: at record 2 of 5, an offset of 2 is allowed (index 4) and an offset of 3 is
			// not.
			return ((newIndex >= 0) && (newIndex < getRecordCount()));
		}
		return false;
	}

	/**
	 * Check whether we can set the currentRecord to the next
	 * 
	 * @see #canMove
	 */
	public boolean canNext() {
		return canMove(1);
	}

	/**
	 * Check whether this dataNode can post modifications
	 */
	public boolean canPost() {
		return (isConnected() && isEditing());
	}

	/**
	 * Check whether we can set the currentRecord to the previous
	 * 
	 * @see #canMove
	 */
	public boolean canPrev() {
		return canMove(-1);
	}

	/**
	 * Check whether we can set the current record to the given index (absolute
	 * position)
	 * 
	 * @param index
	 *            new current record
	 */
	public final boolean canSetCurrentRecord(int index) {
		if (hasRecords()) { return ((index >= 0) && (index < getRecordCount())); }
		return false;
	}

	/**
	 * @param index
	 * @return if the given column can be modified
	 */
	private boolean isModifiable(int index) {
		// Writes need edit or insert mode, an index within the column count (so -1 from a failed
		// name lookup is refused), and a writable column.
		return ((index >= 0) && (index < getColumnCount()) && isEditing() && (!getColumn(
				index).isReadOnly()));
	}

	/**
	 * clear the set of autocolumns
	 */
	protected void clearAutoColumns() {
		autoColumns.removeAllElements();
	}

	/**
	 * Delete the current record
	 */
	public boolean delete() {
		if (dataBuffer.isTemporary()) {
			return false;
		}
		if (validRange && (currentRecord >= 0)) {
			if (isReadOnly() || !canDelete()) {
				return false;
			}
			if (!notifyOnBeforeEvent(EVENT_ON_BEFORE_DELETE)) {
				return false;
			}
			// In browse or edit mode a stored row is removed through the driver. In insert mode
			// nothing is stored, so only the index is adjusted when the pending row was the last
			// one.
			if (mode.equals(Mode.BROWSE) || mode.equals(Mode.EDIT)) {
				// delete the current record
				if (!cursorDeleteRecord()) {
					return false;
				}
				// if we delete last record, move back to prev
				if (currentRecord >= getRecordCount()) {
					currentRecord--;
				}
			} else if (mode.equals(Mode.INSERT)
					&& (currentRecord >= getRecordCount() - 1)) {
				currentRecord--;
			}
			mode = Mode.BROWSE;
			// reset cursor at the current position (if records were deleted
			// before)
			cursorGotoRecord(currentRecord);
			setCurrentRecord(currentRecord, true); // force refetch
			notifyOnAfterEvent(EVENT_ON_AFTER_DELETE, new DataNodeEvent(
					getDataSource(), this));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Function taking care of properly setting the current record of a data
	 * node
	 * 
	 * @param current
	 *            new current
	 * @param temporarySet
	 *            whether doing a temporary set (thus storing buffers)
	 * @param force
	 *            whether to always do a complete set
	 */
	private final void doSetCurrent(int current, boolean temporarySet,
			boolean force) {
		// Integer.MIN_VALUE is the restore sentinel passed by restoreCurrentRecord; it pops the
		// buffer saved by storeBuffer and goes back to the bookmarked cursor position, so it is
		// only valid while a temporary buffer is on top.
		if (current == Integer.MIN_VALUE) {
			// restore the last set ...
			TAssert.hrAssert(dataBuffer.isTemporary());
			currentRecord = dataBuffer.getCurrentRecord();
			cursorGotoBookmark(dataBuffer.getBookmark());
			dataBuffer = dataBuffer.popBuffer();
		} else {
			// A temporary move first pushes a new buffer holding the current record and bookmark,
			// for this node and every child, so restoreCurrentRecord can return to it.
			if (temporarySet) {
				storeBuffer();
			}
			if (validRange) {
				// Any target at or below zero goes to the first record; -1 results only when the
				// cursor cannot reach the first record, which is how an empty set is shown.
				if (current <= 0) {
					if (!cursorGotoFirst()) {
						current = -1;
					} else {
						current = 0;
					}
				} else if (current > 0) {
					// An absolute cursor move is used when there is no known position yet or when
					// forced; otherwise the cursor moves by the difference, e.g. from record 3 to
					// 7 it moves relative +4.
					if ((currentRecord < 0) || force) {
						if (!cursorGotoRecord(current)) {
							// should not happen, since we checked the bounds
							// before
							current = -1;
						}
					} else {
						int toMove = current - currentRecord;
						if ((toMove != 0) && !cursorGotoRelative(toMove)) {
							// should not happen
							current = -1;
						}
					}
				}
			} else {
				current = -1;
			}
			// moved to position, clear buffer and fetch new values (lazy,
			// wont do anything before requested
			currentRecord = current;
			// The buffer is cleared only in browse mode so values are refetched lazily on the next
			// read; while editing, the pending values in the buffer must survive the move.
			if ((currentRecord >= 0) && !isEditing()) {
				dataBuffer.clear();
			}
		}

		// setCurrent all children
		int nChildren = getChildCount();
		for (int i = 0; i < nChildren; i++) {
			TDataNode child = getChild(i);
			if ((currentRecord >= 0) && !isInserting()) {
				child.validRange = child.syncToParent();
				// Children keep the restore sentinel while restoring, so each child also pops its
				// own saved buffer; otherwise children restart at their first record (0) after the
				// parent moves.
				child.doSetCurrent(current != Integer.MIN_VALUE ? 0
						: Integer.MIN_VALUE, false, force);
			} else {
				// With no current parent record, or while the parent is inserting, a child has no
				// valid range, so it is forced to -1 instead of being synced.
				child.validRange = false;
				child.doSetCurrent(current != Integer.MIN_VALUE ? -1
						: Integer.MIN_VALUE, false, force);
			}
		}
	}

	/**
	 * Switch this DataNode to edit mode for the current record
	 */
	public boolean edit() {
		if (dataBuffer.isTemporary()) {
			return false;
		}
		if (isEditing()) { return true; }
		if (!notifyOnBeforeEvent(EVENT_ON_BEFORE_EDIT)) {
			return false;
		}
		// A node with no current record cannot edit, so the call turns into an insert. The
		// before-edit event has already fired by then.
		if (currentRecord < 0) { return insert(); // we are on an empty dataset,
		// shift to insert mode
		}
		if (isReadOnly() || !canEdit()) {
			return false;
		}
		if (!validRange) {
			return false;
		}
		// Other nodes' pending changes are saved before this record is locked; a failed save or a
		// refused lock leaves the node in browse mode.
		if (!flush()) { // flush pending changes
			return false;
		}
		if (!cursorLockRecord()) { // try to lock
			return false;
		}

		mode = Mode.EDIT;
		state = STATE_NOT_MODIFIED;
		// ugrade calculated fields throughout the line if they have been
		// skipped until now
		for (int i = 0; i < getColumnCount(); ++i) {
			Column col = getColumn(i);
			if (col instanceof ComputedColumn) {
				// we reset the datatype, so that if already fetched in
				// browsing, it is readch
				dataBuffer.getVariant(i).setDatatype(col.getDatatype());;
			} else {
				// fetch the value from datasource
				TVariant variant = dataBuffer.getVariant(i);
				if (!cursorGetValue(variant, i)) {
					variant.setDatatype(col.getDatatype());
				}
			}
		}

		dataSource.setActiveDataNode(this);
		notifyOnAfterEvent(EVENT_ON_AFTER_EDIT, new DataNodeEvent(
				getDataSource(), this));
		return true;
	}

	/**
	 * Shift to the first possible record
	 * 
	 * @see #canSetCurrentRecord
	 * @see #setCurrentRecord
	 */
	public final boolean first() {
		if (canFirst()) { return internalSetCurrentRecord(0, false); }
		return false;
	}

	/**
	 * Used internally to have the data source flush pending changes. Returns
	 * true if the previous data has been successfully saved.
	 */
	public final boolean flush() {
		return flush(false);
	}

	private final boolean flush(boolean force) {
		return dataSource.flush(force);
	}

	/**
	 * Retrieve the current record value for the given column as a string
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getAsString(java.lang.String)
	 */
	public final String getAsString(int column) {
		return getBufferVariant(column).getAsString();
	}

	/**
	 * Retrieve the current record value for the given column as a string
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 * @see #getAsString(int)
	 */
	public final String getAsString(String columnName) {
		return getAsString(getColumnIndexByName(columnName));
	}

	/**
	 * Returns the number of automatically added columns.
	 */
	final public int getAutoColumnCount() {
		return autoColumns.size();
	}

	/**
	 * Retrieve the current record value for the given column as a boolean
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getBooleanByName
	 */
	public final boolean getBoolean(int column) {
		return getBufferVariant(column).getBoolean();
	}

	/**
	 * Retrieve the current record value for the given column as a boolean
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public boolean getBooleanByName(String columnName) {
		return getBoolean(getColumnIndexByName(columnName));
	}

	private final TVariant getBufferVariant(int column) {
		// Values are read lazily: an empty buffer slot is filled from the cursor on first access.
		// Without a connection or a valid record an empty variant is returned.
		if (isConnected() && isValidRecord()) {
			TVariant variant = dataBuffer.getVariant(column);
			if (variant.isEmpty()) {
				Column col = getColumn(column);
				if (col instanceof ComputedColumn) {
					variant.setDatatype(col.getDatatype());;
					// In browse mode a computed value is first asked of the column, then of the
					// listeners, and is converted to the column's datatype. In edit mode it is
					// left empty with only its datatype set.
					if (!isEditing()) {
						// Le champ n'a pas été vraiment calculé, il faut inviter le utilisateur
						// à le calculer !
						calculateField(column, variant);
						variant.convertTo(col.getDatatype());
					}
				} else {
					if (!cursorGetValue(variant, column)) {
						variant.setDatatype(col.getDatatype());
					}
				}
			}
			return variant;
		} else {
			return TVariant.EMPTY;
		}
	}

	/**
	 * index counts only computed columns, in column order, e.g. index 1 is the second computed
	 * column even if it sits at column 5. An index past the end throws with the number found.
	 */
	public final ComputedColumn getCalculatedColumn(int index) {
		int nc = 0;
		int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			if (getColumn(i) instanceof ComputedColumn) {
				if (nc == index) { return (ComputedColumn) getColumn(i); }
				++nc;
			}
		}
		throw new IllegalArgumentException(TString.format(
				"Invalid column index %1 (nbCol=%2)", TString
				.toString(index), TString.toString(nc)));
	}

	public final int getCalculatedColumnCount() {
		int nc = 0;
		int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			if (getColumn(i) instanceof ComputedColumn) {
				++nc;
			}
		}
		return nc;
	}

	/**
	 * Returns a child of this TDataRecord with the given index
	 * 
	 * @return returns child with the given index
	 * @exception Exception
	 *                thrown when the child does not exist
	 */
	public final TDataNode getChild(int index) {
		return children.elementAt(index);
	}

	/**
	 * Returns a count of children of this record
	 * 
	 * @return returns count of children of this record
	 */
	public final int getChildCount() {
		return children.size();
	}

	/**
	 * Retrieves / Computes the column with the given index NOTE: The index may
	 * be in the range: 0 &lt;= index &lt; [ autoColumnCount +
	 * userColumnCount[ which value is returned by the {@link TDataNode#getColumnCount()}
	 * method
	 * 
	 * @param index
	 *            index of the column to retrieve
	 */
	public final Column getColumn(int index) {
		// Indexes run through the auto columns first and then the user columns, e.g. with 2 auto
		// columns, index 3 is user column 1. Indexes out of range throw from the Vector.
		if (index >= autoColumns.size()) { return userColumns.elementAt(index
				- autoColumns.size()); }
		return autoColumns.elementAt(index);
	}

	/**
	 * Retrieves the column with the coressponding name. Note: The system
	 * generates automatically unique names for all the columns.
	 * 
	 * @param name
	 *            name of the column to retrieve
	 */
	public final Column getColumnByName(String name) {
		if (name != null) {
			int count = getColumnCount();
			for (int i = 0; i < count; i++) {
				if (name.equals(getColumn(i).getName())) { return getColumn(i); }
			}
		}
		return null; // column with the given name not found ...
	}

	/**
	 * Function retrieving number of columns known by the datarecord
	 * 
	 * @return return the sum of the count of the user-columns and the
	 *         database-columns
	 */
	public final int getColumnCount() {
		return autoColumns.size() + userColumns.size();
	}

	/**
	 * Retrieve the column index corresponding to the given name by looking up
	 * the column names
	 * 
	 * @param name
	 *            name of the column to retrieve
	 */
	public final int getColumnIndexByName(String name) {
		if (name != null) {
			int count = getColumnCount();
			for (int i = 0; i < count; i++) {
				if (name.equals(getColumn(i).getName())) { return i; }
			}
		}
		return -1; // column with the given name is not found
	}

	public int getCurrentRecord() {
		return currentRecord;
	}

	TDataBuffer getDataBuffer() {
		return dataBuffer;
	}

	/**
	 * Returns DataBridge associated with this datarecord
	 * 
	 * @return returns DataBridge associated with this datarecord
	 */
	public final TDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Retrieve the current record value for the given column as a date
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getDateByName
	 */
	public final Date getDate(int column) {
		return getBufferVariant(column).getDate();
	}

	/**
	 * Retrieve the current record value for the given column as a date
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public Date getDateByName(String columnName) {
		return getDate(getColumnIndexByName(columnName));
	}

	/**
	 * Retrieve the current record value for the given column as a datetime
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getDatetimeByName
	 */
	public final Timestamp getDatetime(int column) {
		return getBufferVariant(column).getDatetime();
	}

	/**
	 * Retrieve the current record value for the given column as a datetime
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public Timestamp getDatetimeByName(String columnName) {
		return getDatetime(getColumnIndexByName(columnName));
	}

	/**
	 * Retrieve the current record value for the given column as a double
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getDoubleByName
	 */
	public final double getDouble(int column) {
		return getBufferVariant(column).getDouble();
	}

	/**
	 * Retrieve the current record value for the given column as a double
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public double getDoubleByName(String columnName) {
		return getDouble(getColumnIndexByName(columnName));
	}

	/**
	 * retrieve a list containing all the nodes between the root of the tree and
	 * the current node
	 */
	public final TDataNode[] getAncestors() {
		// The ancestor list runs from the root down to this node, e.g. [root, parent, this]. It is
		// cached after the first call while connected and cleared on reconnect; before that, null
		// is returned.
		if ((ancestors == null) && isConnected()) { // calculate ancestors
			// the ancestors list has never been calculated before
			int nodeCount = 0;
			TDataNode parent = this;
			while (parent != null) {
				nodeCount++;
				parent = parent.getParent();
			}
			ancestors = new TDataNode[nodeCount];
			TDataNode node = this;
			for (int i = nodeCount - 1; i >= 0; i--) {
				ancestors[i] = node;
				node = node.getParent();
			}
		}
		return ancestors;
	}

	public Object[][] getHistoryValues() {
		return null;
	}

	/**
	 * Retrieve the current record value for the given column as a integer
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getIntegerByName
	 */
	public final int getInteger(int column) {
		return getBufferVariant(column).getInteger();
	}

	/**
	 * Retrieve the current record value for the given column as a integer
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public int getIntegerByName(String columnName) {
		return getInteger(getColumnIndexByName(columnName));
	}

	/**
	 * Retrieves the label of the DataNode
	 * 
	 * @see #getName
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Retrieve the current record value for the given column as a long
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getLongByName
	 */
	public final long getLong(int column) {
		return getBufferVariant(column).getLong();
	}

	/**
	 * Retrieve the current record value for the given column as a long
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public long getLongByName(String columnName) {
		return getLong(getColumnIndexByName(columnName));
	}

	/**
	 * returns the first ancestor which is multiple
	 */
	public final TDataNode getMaster11() {
		TDataNode master = this;
		// The walk stops at the root even if no node is multiple, so the root is returned in that
		// case.
		while (master.getParent() != null && !master.isMultiple()) {
			master = master.getParent();
		}
		return master;
	}

	/**
	 * Retrieves the name of the DataNode
	 * 
	 * @see #getLabel
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the name of the data node followed by its label (if any)
	 */
	public final String getNameAndLabel() {
		return TString.nameAndLabel(name, label);
	}

	/**
	 * This method may be overrided to provide additional details about the node.
	 * It may be used in a debug methods to provide node details.
	 * 
	 * @return the additional details about the node
	 */
	public String getNodeDumpSpecific() {
		return null;
	}

	/**
	 * Retrieves the parent of the data node
	 */
	public final TDataNode getParent() {
		return parent;
	}

	/**
	 * returns number of records in the record set of the given node
	 */
	public final int getRecordCount() {
		// While inserting, the new row is counted on top of the cursor count, e.g. 5 stored
		// records plus an insert gives 6; an invalid range always reports 0.
		if (validRange) { return cursorRecordCount()
				+ (isInserting() ? 1 : 0); }
		return 0;
	}

	/**
	 * This method may be overrided to provide additional details about the
	 * record. It may be used in a debug methods to provide node details.
	 * 
	 * @return the additional details about the node
	 */
	public String getRecordDumpSpecific() {
		return null;
	}

	/**
	 * This method return a string which simply represent the current record on
	 * screen The user may use this method for components description
	 * 
	 * @return the string containing record informations
	 */
	public String getRecordRepresentation() {
		if (isValidRecord()) {
			return TString.format("#%1 = %2", TString
					.toString(getCurrentRecord()), getValuesAsString());
		} else {
			return "<Invalid record>";
		}
	}

	public TVariant getRelativeFieldByName(int rank, int offset,
			String fieldName) {
		TVariant result = new TVariant();

		// Get the master11 of this DataNode.
		// It will be the data node user for the relative position rank.
		TDataNode master11 = getMaster11();

		if (master11.hasRecords()) {

			int masterCurrent = master11.getCurrentRecord();
			int masterCount = master11.getRecordCount();
			int record = -1;

			// The target record is found from the master's position. Example: with 10 records and
			// the current at 4, RANK_FIRST with offset 2 gives 2, RANK_RELATIVE with offset -1
			// gives 3, and RANK_LAST with offset -1 gives 8. Targets outside 0..count-1 yield an
			// empty variant.
			switch (rank) {
			case RANK_FIRST:
				record = 0 + offset;
				break;
			case RANK_RELATIVE:
				record = masterCurrent + offset;
				break;
			case RANK_LAST:
				record = (masterCount - 1) + offset;
				break;

			default:
				throw new IllegalArgumentException("The given rank <" + rank
						+ "> is invalid. Expected values are ["
						+ RANK_FIRST + "," + RANK_LAST + ","
						+ RANK_RELATIVE + "]");
			}

			if ((record >= 0) && (record < masterCount)) {
				// Temporary positioning keeps edits and listeners out of the lookup: no flush, no
				// current-changed event. The value is read and then the master is restored to
				// where it was.
				if (master11.setTempCurrentRecord(record)) {
					result = getValueByName(fieldName);
					master11.restoreCurrentRecord();
				}
			}

		}
		return result;
	}

	/**
	 * Retrieve the current record value for the given column as a string
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getStringByName
	 */
	public final String getString(int column) {
		return getBufferVariant(column).getString();
	}

	/**
	 * Retrieve the current record value for the given column as a string
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public String getStringByName(String columnName) {
		return getString(getColumnIndexByName(columnName));
	}

	/**
	 * Retrieve the current record value for the given column as a time
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getTimeByName
	 */
	public final Time getTime(int column) {
		return getBufferVariant(column).getTime();
	}

	/**
	 * Retrieve the current record value for the given column as a time
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public Time getTimeByName(String columnName) {
		return getTime(getColumnIndexByName(columnName));
	}

	/**
	 * Returns the number of columns added by the user.
	 */
	final public int getUserColumnCount() {
		return userColumns.size();
	}

	/**
	 * Method will return the value of a column. This version returns a new data
	 * buffer so that the data cannot be updated inadvertently by the user.
	 * 
	 * @param column
	 *            index of the column to get value of
	 * @return value for the given column if connected and on a valid record, an
	 *         empty value otherwise
	 */
	public TVariant getValue(int column) {
		// A copy is returned so that changes by the caller do not reach the record buffer.
		TVariant result;
		result = new TVariant();
		result.copyFrom(getBufferVariant(column));
		return result;
	}

	/**
	 * Retrieve the current record value for the given column as an object
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getValueAsObjectByName
	 */
	public Object getValueAsObject(int column) {
		return getBufferVariant(column).getAsObject();
	}

	/**
	 * Retrieve the current record value for the given column as an object
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public Object getValueAsObjectByName(String columnName) {
		return getValueAsObject(getColumnIndexByName(columnName));
	}

	/**
	 * Retrieve the current record value for the given column as a string
	 * 
	 * @param column
	 *            column to get value of
	 * @see #getValueAsStringByName
	 */
	public String getValueAsString(int column) {
		return getBufferVariant(column).getAsString();
	}

	/**
	 * Retrieve the current record value for the given column as a string
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 */
	public String getValueAsStringByName(String columnName) {
		return getValueAsString(getColumnIndexByName(columnName));
	}

	/**
	 * Method will return the value of a column. This version returns a new data
	 * buffer so that the data cannot be updated inadvertently by the user.
	 * 
	 * @param columnName
	 *            name of the column to get value of
	 * @return value for the given column if connected and on a valid record, an
	 *         empty value otherwise
	 */
	public TVariant getValueByName(String columnName) {
		return getValue(getColumnIndexByName(columnName));
	}

	/**
	 * Returns the values of all the columns of the current record. Values are
	 * empty if the node is not on a valid record.
	 */
	public final TVariantArray getValues() {
		return getValues(new TVariantArray(getColumnCount()));
	}

	/**
	 * Method fills result with all column values of the data node. The result
	 * will be correctly dimensionned Note that the order of the values in the
	 * array is the same as the order in the data-node
	 * 
	 * @param result
	 *            values array
	 */
	public final TVariantArray getValues(TVariantArray result) {
		int nColumns = getColumnCount();
		for (int i = 0; i < nColumns; i++) {
			result.getVariant(i).copyFrom(getBufferVariant(i));
		}
		return result;
	}

	/**
	 * Returns the values of all the columns of the current record as objects.
	 */
	public final Object[] getValuesAsObjects() {
		int nColumns = getColumnCount();
		Object[] data = new Object[nColumns];
		for (int i = 0; i < nColumns; i++) {
			data[i] = getValueAsObject(i);
		}
		return data;
	}

	/**
	 * Returns the values of all the columns separated by a ";"
	 */
	public final String getValuesAsString() {
		return getValuesAsString(';');
	}

	/**
	 * Returns the values of all the columns separated by the given separator
	 */
	public final String getValuesAsString(char sep) {
		TStringBuffer b = new TStringBuffer();
		int nColumns = getColumnCount();
		for (int i = 0; i < nColumns; i++) {
			if (i > 0) {
				b.append(sep);
			}
			b.append(getValueAsString(i));
		}
		return b.toString();
	}

	/**
	 * Method returns an array containing the "valuesAsString" the array is
	 * correctly dimensionned
	 */
	public final String[] getValuesAsStrings() {
		int nColumns = getColumnCount();
		String[] data = new String[nColumns];
		for (int i = 0; i < nColumns; i++) {
			data[i] = getValueAsString(i);
		}
		return data;
	}

	/**
	 * Returns true if the current data node has records (opened, connected and
	 * non-empty)
	 */
	public boolean hasRecords() {
		return validRange && getRecordCount() > 0;
	}

	/**
	 * Background method that can be overloaded in descendant classes to
	 * automatically intialize some values for the data buffer
	 * 
	 * @param buffer
	 *            buffer to initialize
	 */
	protected void initBuffer(TDataBuffer buffer) {
	}

	/**
	 * See documentation of {@link TDataNode#initConnect(boolean, boolean)}
	 */
	private void doInitConnect(boolean connect, boolean refreshOnly) {
		// save pending modifications
		if (!refreshOnly) {
			// A full reconnect saves pending changes first, even if some other check fails; a
			// refresh skips the save.
			flush(true);
		}
		// A refresh of a node that is already initialized keeps its position, buffer and state;
		// otherwise the node is reset and the buffer is dropped so that initColumns builds a new
		// one.
		if (!refreshOnly || !isInitialized()) {
			currentRecord = -1;
			state = STATE_NOT_MODIFIED;
			ancestors = null;
			// force a new dataBuffer
			dataBuffer = null;
			if (connect) {
				connected = true;
				// Only a root gets a valid range at once; a child gets its range from syncToParent
				// when its parent sets a current record.
				validRange = (getParent() == null);
				// zero master can compute their range directly
				// slave (multiple) will just set the range to
				// true, meaning that this range should be checked
				// on the go
			} else {
				connected = false;
				validRange = false;
			}
		}
	}

	/**
	 * This method will be called after when the DataNode has been connected to
	 * the LNI layer This way, the user can add all additional columns to the
	 * set, and they will be taken into account for taking after
	 */
	public void initColumns(boolean refreshOnly) {
		// Column data indexes follow the combined order, auto columns first and then user columns,
		// so they match getColumn indexes.
		if (!refreshOnly || !isInitialized()) {
			setDataBuffer(new TDataBuffer(this));
			int columnCount = getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				getColumn(i).initDataIndex(i);
			}
		}
		for (int i = 0; i < getChildCount(); ++i) {
			getChild(i).initColumns(refreshOnly);
		}
	}

	/**
	 * Method called when the DataNode is connected/ disconnected from the
	 * DataSource
	 */
	public void initConnect(boolean connect, boolean refreshOnly) {
		doInitConnect(connect, refreshOnly);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			TDataNode child = getChild(i);
			// Only direct children are reset here, through doInitConnect; deeper descendants are
			// not visited by this call.
			child.doInitConnect(connect, refreshOnly);
		}
	}

	/**
	 * Switch this DataNode to insert and add a new row
	 */
	public final boolean insert() {
		return insertOrAdd(false);
	}

	/**
	 * factorisation of insert and add code
	 */
	private boolean insertOrAdd(boolean adding) {
		if (dataBuffer.isTemporary()) {
			return false;
		}
		// A new insert starts only when none is already pending, or when the pending one has been
		// modified. An untouched insert is not stacked again and returns false.
		if (isModified() || !isInserting()) {
			if (isReadOnly() || !canInsert()) {
				return false;
			}
			if (!validRange) {
				return false;
			}
			if (!notifyOnBeforeEvent(EVENT_ON_BEFORE_INSERT)) {
				return false;
			}
			// Pending changes anywhere in the data source are saved before the buffer is reset to
			// null values; a failed save aborts the insert and leaves the node unchanged.
			if (!flush()) {
				return false; // error in flush, cancel insert command
			}
			if (adding) {
				addingRecord = true;
				// set current record to the end
				currentRecord = getRecordCount();
			} else {
				addingRecord = false;
				// Inserting remembers the cursor position as a bookmark; post inserts the row
				// there, and an empty set starts at index 0.
				cursorGetBookmark(dataBuffer.getBookmark());
				if (currentRecord == -1) {
					currentRecord = 0;
				}
			}
			dataBuffer.initNullValues();
			// initialize the values in the buffer
			initBuffer(dataBuffer);
			// Only child nodes have parent key values to copy into the new row; a root node has
			// none.
			if (getParent() != null) {
				populateLinkedFields();
			}
			mode = Mode.INSERT;
			state = STATE_NOT_MODIFIED;
			notifyOnAfterEvent(EVENT_ON_NEW_RECORD, new DataNodeEvent(
					getDataSource(), this));
			dataSource.setActiveDataNode(this);
			// invalidate all children as we are inserting
			int nChildren = getChildCount();
			// Children are invalidated because they cannot have records under a parent row that is
			// not stored yet.
			for (int i = 0; i < nChildren; i++) {
				TDataNode child = getChild(i);
				child.validRange = false;
				child.doSetCurrent(-1, false, false);
			}
			// The order is new-record event, then active node, then children reset, and the
			// after-insert event comes last, once the node is fully in insert mode.
			onAfterInsert();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This function tries to set the internal current to the given record if
	 * the datanode hasnt been modified, and it makes reposition of any
	 * child/parents node
	 * 
	 * @param current
	 *            index to shift to
	 */
	protected boolean internalSetCurrentRecord(int current, boolean force) {
		if (isConnected()) {
			// Moving to the same index is a no-op unless forced. An unforced move saves pending
			// changes first and is refused if that save fails.
			if ((currentRecord != current) || force) {
				if (!dataBuffer.isTemporary() && !force) {
					// flush changes
					if (!flush(force)) {
						return false;
					}
				}
				doSetCurrent(current, false, force);
				// The current-changed event is not sent during a temporary move, so listeners see
				// only real position changes.
				if (!dataBuffer.isTemporary()) {
					notifyOnAfterEvent(EVENT_ON_CURRENT_CHANGED,
							new DataNodeEvent(getDataSource(), this));
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * called to return whether the current driver is connected
	 * (by calling initialize and disconnected)
	 */
	public final boolean isConnected() {
		return connected;
	}

	/**
	 * Returns whether this DataNode is second state of edit or insert mode
	 */
	public final boolean isEditing() {
		// A node on a temporary buffer never counts as editing, so edits and mode changes are
		// blocked until it is restored.
		return !dataBuffer.isTemporary() && !Mode.BROWSE.equals(mode);
	}

	/**
	 * Retrieves whether this datanode has been initialized for taking after
	 * connect.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Returns whether this DataNode is second state of insert mode
	 */
	public final boolean isInserting() {
		return !dataBuffer.isTemporary() && Mode.INSERT.equals(mode);
	}

	/**
	 * Retrieve modification status of the key fields for the current record
	 */
	public final boolean isKeyModified() {
		return state == STATE_KEY_MODIFIED;
	}

	/**
	 * Retrieve modification status of the current record
	 */
	public final boolean isModified() {
		return state != STATE_NOT_MODIFIED;
	}

	/**
	 * Retrieves whether this DataNode will have multiple children corresponding
	 * to a one-to-many linkage between TAbles
	 */
	public final boolean isMultiple() {
		return multiple;
	}

	/**
	 * Checks whether the current record value for the given column is null
	 * 
	 * @param column
	 *            column to check
	 * @see #isNullByName
	 */
	public boolean isNull(int column) {
		return getBufferVariant(column).isNull();
	}

	/**
	 * Checks whether the current record value for the given column is null
	 * 
	 * @param columnName
	 *            name of the column to check
	 */
	public boolean isNullByName(String columnName) {
		return isNull(getColumnIndexByName(columnName));
	}

	/**
	 * returns whether the passed dataNode is a child of the current
	 */
	public final boolean isParentOf(TDataNode node) {
		// The walk starts at the node's parent, so a node is never reported as its own parent.
		TDataNode master = node.getParent();
		while (master != null) {
			if (master == this) { return true; }
			master = master.getParent();
		}
		return false;
	}

	public boolean isForceModificationEnabled() {
		return forceModification;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Tests whether the reverse order has been set
	 * 
	 * @see #setReverseOrder
	 */
	public boolean isReverseOrder() {
		return reverseOrder;
	}

	public boolean isValidRecord() {
		return validRange && (getCurrentRecord() >= 0);
	}

	/**
	 * Shift to the last possible record
	 * 
	 * @see #canSetCurrentRecord
	 * @see #setCurrentRecord
	 */
	public final boolean last() {
		return canLast()
				&& internalSetCurrentRecord(getRecordCount() - 1, false);
	}

	/**
	 * Function checking whether this datanode is linked with the given column
	 * of its parent
	 */
	protected abstract boolean linkedWith(int columnIndex);

	/**
	 * Internal function handling moving to the next in the data record
	 * 
	 * @param offset
	 *            the relative position to point to
	 */
	public final boolean move(int offset) {
		if (canMove(offset)) {
			return internalSetCurrentRecord(getCurrentRecord() + offset, false);
		}
		return false;
	}

	/**
	 * Internal function handling moving to the next in the data record
	 * 
	 * @see #move
	 */
	public final boolean next() {
		return move(1);
	}

	/**
	 * Calls the model in case of an after event function
	 * 
	 * @param eventId
	 */
	private void notifyOnAfterEvent(int eventId, DataNodeEvent event) {
		// After events go to every listener with no veto; the loop rereads the list size on each
		// pass.
		if (!getDataSource().dataNodeListeners.isEmpty()) {
			for (int i = 0; i < getDataSource().dataNodeListeners.size(); i++) {
				IDataNodeListener curListener = getDataSource().dataNodeListeners
				.elementAt(i);
				switch (eventId) {
				case EVENT_ON_AFTER_CANCEL:
					curListener.onAfterCancel(event);
					break;
				case EVENT_ON_AFTER_DELETE:
					curListener.onAfterDelete(event);
					break;
				case EVENT_ON_AFTER_EDIT:
					curListener.onAfterEdit(event);
					break;
				case EVENT_ON_AFTER_INSERT:
					curListener.onAfterInsert(event);
					break;
				case EVENT_ON_AFTER_POST:
					curListener.onAfterPost(event);
					break;
				case EVENT_ON_NEW_RECORD:
					curListener.onNewRecord(event);
					break;
				case EVENT_ON_CURRENT_CHANGE:
					curListener.onCurrentChange(event);
					break;
				case EVENT_ON_COMPUTED_FIELD:
					curListener.onCalcField(event);
					break;
				case EVENT_ON_CURRENT_CHANGED:
					curListener.onCurrentChange(event);
					break;
				}
			}
		}
	}

	/**
	 * Calls the model in case of a before event function
	 * 
	 * @param eventId
	 */
	private boolean notifyOnBeforeEvent(int eventId) {
		// Listeners are asked in order, all sharing one event; the first one that disables the
		// event vetoes the operation and the rest are not asked.
		if (getDataSource().dataNodeListeners.size() > 0) {
			DataNodeEvent event = new DataNodeEvent(getDataSource(), this);
			for (int i = 0; i < getDataSource().dataNodeListeners.size(); i++) {
				IDataNodeListener curListener = getDataSource().dataNodeListeners.elementAt(i);
				switch (eventId) {
				case EVENT_ON_BEFORE_CANCEL:
					curListener.onBeforeCancel(event);
					break;
				case EVENT_ON_BEFORE_DELETE:
					curListener.onBeforeDelete(event);
					break;
				case EVENT_ON_BEFORE_EDIT:
					curListener.onBeforeEdit(event);
					break;
				case EVENT_ON_BEFORE_INSERT:
					curListener.onBeforeInsert(event);
					break;
				case EVENT_ON_BEFORE_POST:
					curListener.onBeforePost(event);
					break;
				}
				if (!event.isEnabled()) {
					return false;
				}
			}
		}
		return true;
	}

	protected void onAfterInsert() {
		notifyOnAfterEvent(EVENT_ON_AFTER_INSERT, new DataNodeEvent(
				getDataSource(), this));
	}

	/**
	 * Function populating linked fields with the master11 parent nodes in case
	 * of a new record
	 */
	protected abstract void populateLinkedFields();

	/**
	 * Post edits of current record immediately to the driver
	 */
	public boolean post() {
		return post(false);
	}

	protected boolean post(boolean forceUnlock) {
		if (dataBuffer.isTemporary()) {
			return false;
		}
		if (Mode.BROWSE.equals(mode)) {
			return true;
		}
		// A listener veto stops the post, unless forceUnlock is set, in which case the post goes
		// ahead anyway so the record lock is still released.
		if (!notifyOnBeforeEvent(EVENT_ON_BEFORE_POST)) {
			if (!forceUnlock) {
				return false;
			}
		}
		// In edit mode the record is written only if it was modified, and the lock is released
		// either way. With forceUnlock, a failed write still unlocks and leaves edit mode, and the
		// changes are lost.
		if (Mode.EDIT.equals(mode)) {
			if (isModified()) {
				// post data only if the record was modified
				if (!cursorModifyRecord(dataBuffer)) {
					if (!forceUnlock) {
						return false;
					}
				}
			}
			cursorUnlockRecord();
		} else if (Mode.INSERT.equals(mode)) {
			if (isModified()) {
				// A null bookmark makes the driver append the row; otherwise the row goes after
				// the bookmark taken at insert time.
				boolean result = cursorInsertRecord(addingRecord ? null
						: dataBuffer.getBookmark(), dataBuffer);
				if (!result) {
					if (!forceUnlock) {
						return false;
					} else {
						// With forceUnlock, an insert that cannot be stored is discarded through
						// delete, which returns the node to browse mode.
						return delete();
					}
				}
			}
		}
		Mode prevMode = mode;
		// The key flag must be read before state is reset on the next lines, because a changed key
		// can move the record within the sorted set.
		boolean keyModified = isKeyModified();
		mode = Mode.BROWSE;
		state = STATE_NOT_MODIFIED;
		if (getRecordCount() > 0) {
			if (keyModified) {
				// to be sure of the new current record, refetch it in a
				// virginal way
				currentRecord = -1;
				int newCurrent = cursorGetPhysicalRecord();
				if (newCurrent >= 0) {
					setCurrentRecord(newCurrent, true);
				} else {
					setCurrentRecord(0, true);
				}
			} else {
				int newCurrent;
				// After an append the new row is the last one; a single remaining record is always
				// index 0; otherwise the same index is refetched.
				if (addingRecord && Mode.INSERT.equals(prevMode)) {
					// adding record (at the end)
					newCurrent = getRecordCount() - 1;
				} else if (getRecordCount() == 1) {
					// only one record, see to it
					newCurrent = 0;
				} else {
					// just refresh current record
					newCurrent = currentRecord;
				}

				setCurrentRecord(newCurrent, true);
			}
		} else {
			// An empty set after posting leaves the node on no record, and children are
			// invalidated.
			setCurrentRecord(-1, true);
		}
		dataSource.setActiveDataNode(null);
		notifyOnAfterEvent(EVENT_ON_AFTER_POST, new DataNodeEvent(
				getDataSource(), this));
		return true;
	}

	/**
	 * Internal function handling moving to the prev in the data record
	 * 
	 * @see #move
	 */
	public final boolean prev() {
		return move(-1);
	}

	public void refresh() {

		// just refresh the current record
		currentRecord = -1;
		internalSetCurrentRecord(0, true);
		// leave state as is
	}

	public boolean removeChild(TDataNode dataNode) {
		if (dataNode.getParent() == this) {
			children.removeElement(dataNode);
			dataNode.setParent(null);
			dataNode.setDataSource(null);
			// A detached node is marked disconnected so it cannot move or edit without a data
			// source.
			dataNode.connected = false;
			return true;
		}
		return false;
	}

	/**
	 * replaces a child dataNode
	 * 
	 * @param oldNode
	 *            node to replace
	 * @param newNode
	 *            new node to put in place of the old one
	 * @return true if operation is ok, false if there wasn't in the first place
	 *         oldNode in the tree
	 */
	public boolean replaceChild(TDataNode oldNode, TDataNode newNode) {
		if (oldNode.getParent() == this) {
			// The index is read before removal so the new node goes into the same place.
			int index = children.indexOf(oldNode);
			if (removeChild(oldNode)) { return addChild(newNode, index); }
		}
		return false;
	}

	/**
	 * Force current record to be the one when the data node has been temporary
	 * set to an other value.
	 */
	public boolean restoreCurrentRecord() {
		if (isConnected()) {
			doSetCurrent(Integer.MIN_VALUE, true, false);
			return true;
		}
		return false;
	}

	/**
	 * Function that can be overrided for specific handling of columns
	 * 
	 * @param column
	 *            column to set
	 * @param value
	 *            new value to set in the dataBuffer
	 */
	protected boolean setValue(int column, Object value, short type) {
		if (isModifiable(column)) {
			switch (type) {
			case TYPE_BOOLEAN:
				dataBuffer.getVariant(column).setBoolean(
						((Boolean) value).booleanValue());
				break;

			case TYPE_DATE:
				Date date = null;
				// The date bounds apply only when the buffer slot has a date-based datatype and
				// the value is not null. The absolute minimal and maximal dates are always
				// allowed, even outside the configured range.
				if (dataBuffer.getVariant(column).isBaseDate()
						&& (value != null)) {
					date = (Date) value;
					if ((TFormatter.getMinimalDate() != null)
							&& !date.equals(TFormatter
									.getAbsoluteMinimalDate())
									&& date.before(TFormatter.getMinimalDate())) {

						DateFormat formatter = TFormatter
						.getSqlTimestampFormat();

						throw new IllegalArgumentException("The given date <"
								+ formatter.format(date)
								+ "> is too early "
								+ "(absolute minimal date = "
								+ formatter.format(TFormatter
										.getAbsoluteMinimalDate())
										+ ", "
										+ "minimal date = "
										+ formatter.format(TFormatter
												.getMinimalDate()) + ")");
					}
					if ((TFormatter.getMaximalDate() != null)
							&& !date.equals(TFormatter
									.getAbsoluteMaximalDate())
									&& date.after(TFormatter.getMaximalDate())) {

						DateFormat formatter = TFormatter
						.getSqlTimestampFormat();

						throw new IllegalArgumentException("The given date <"
								+ formatter.format(date)
								+ "> is too late "
								+ "(absolute maximal date = "
								+ formatter.format(TFormatter
										.getAbsoluteMaximalDate())
										+ ", "
										+ "maximal date = "
										+ formatter.format(TFormatter
												.getMaximalDate()) + ")");
					}
				}
				// date stays null unless the slot is date-based and a value was given, so any
				// other call stores null.
				dataBuffer.getVariant(column).setDate(date);
				break;

			case TYPE_MONTH:
				dataBuffer.getVariant(column).setMonth((Date) value);
				break;
			case TYPE_YEAR:
				dataBuffer.getVariant(column).setYear((Date) value);
				break;

			case TYPE_DATETIME:
				dataBuffer.getVariant(column).setDatetime((Timestamp) value);
				break;

			case TYPE_DOUBLE:
				dataBuffer.getVariant(column).setDouble(
						((Double) value).doubleValue());
				break;

			case TYPE_INTEGER:
				dataBuffer.getVariant(column).setInteger(
						((Integer) value).intValue());
				break;

			case TYPE_LONG:
				dataBuffer.getVariant(column).setLong(
						((Long) value).longValue());
				break;

			case TYPE_NULL:
				dataBuffer.getVariant(column).setNull();
				break;

			case TYPE_STRING:
				dataBuffer.getVariant(column).setString((String) value);
				break;

			case TYPE_TIME:
				dataBuffer.getVariant(column).setTime((Time) value);
				break;

			case TYPE_VARIANT:
				dataBuffer.getVariant(column).copyFrom((TVariant) value);
				break;

			case TYPE_OBJECT:
				java.util.Date dtValue;
				if (dataBuffer.getVariant(column).isBaseDate()
						&& (value != null)) {
					dtValue = (java.util.Date) value;
					if ((TFormatter.getMinimalDate() != null)
							&& !TFormatter.getAbsoluteMinimalDate().equals(
									dtValue)
									&& dtValue.before(TFormatter.getMinimalDate())) {

						DateFormat formatter = TFormatter
						.getSqlTimestampFormat();

						throw new IllegalArgumentException("The given date <"
								+ formatter.format(dtValue)
								+ "> is too early "
								+ "(absolute minimal date = "
								+ formatter.format(TFormatter
										.getAbsoluteMinimalDate())
										+ ", "
										+ "minimal date = "
										+ formatter.format(TFormatter
												.getMinimalDate()) + ")");
					}
					if ((TFormatter.getMaximalDate() != null)
							&& !TFormatter.getAbsoluteMaximalDate().equals(
									dtValue)
									&& dtValue.after(TFormatter.getMaximalDate())) {

						DateFormat formatter = TFormatter
						.getSqlTimestampFormat();

						throw new IllegalArgumentException("The given date <"
								+ formatter.format(dtValue)
								+ "> is too late "
								+ "(absolute maximal date = "
								+ formatter.format(TFormatter
										.getAbsoluteMaximalDate())
										+ ", "
										+ "maximal date = "
										+ formatter.format(TFormatter
												.getMaximalDate()) + ")");
					}
				}
				dataBuffer.getVariant(column).setAsObject(value);
				break;

			case TYPE_AS_STRING:
				String string = (String) value;
				TVariant var = dataBuffer.getVariant(column);
				if (var.isBaseDate() && (string != null)) {
					java.util.Date d = null;
					DateFormat df = null;
					// pick the parsing format from the variant's datatype code
					switch (var.getDatatype()) {
					case TDatatype.TIME:
						df = TFormatter.getTimeFormat();
						break;
					case TDatatype.DATETIME:
						df = TFormatter.getTimestampFormat();
						break;
					case TDatatype.YEAR:
						df = TFormatter.getYearFormat();
						break;
					case TDatatype.MONTH:
						df = TFormatter.getMonthFormat();
						break;
					default:
						df = TFormatter.getDateFormat();
						break;
					}
					try {
						d = new Date(df.parse(string).getTime());
					} catch (ParseException e) {
						OPHRCLogger.main.debug("unable to parse date in setValueAsString",e);
					}
					if ((d != null)
							&& (TFormatter.getMinimalDate() != null)
							&& !d.equals(TFormatter.getAbsoluteMinimalDate())
							&& d.before(TFormatter.getMinimalDate())) {
						throw new IllegalArgumentException("date is too early");
					}
					if ((d != null)
							&& (TFormatter.getMaximalDate() != null)
							&& !d.equals(TFormatter.getAbsoluteMaximalDate())
							&& d.after(TFormatter.getMaximalDate())) {
						throw new IllegalArgumentException("date is too late");
					}
				}
				dataBuffer.getVariant(column).setAsString((String) value);
				break;
			default:
				return false;
			}
			// The modified state and the linked children are updated only after the value has been
			// stored; an unknown type code returns false with no change.
			return afterSetValue(column);
		} else {
			return false; // column cannot be modified
		}
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setBooleanByName
	 */
	public final boolean setBoolean(int column, boolean value) {
		return setValue(column, Boolean.valueOf(value), TYPE_BOOLEAN);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setBooleanByName(String columnName, boolean value) {
		return setBoolean(getColumnIndexByName(columnName), value);
	}

	/**
	 * This function tries to setCurrentRecord to a given position If for some
	 * reason, the currentRecord cannot be set, the old value if kept
	 * 
	 * @param current
	 *            the index of the record to set to
	 */
	public final boolean setCurrentRecord(int current) {
		return setCurrentRecord(current, false);
	}

	/**
	 * see {@link TDataNode#setCurrentRecord(int)} add the possibility to
	 * refresh the current record force is true.
	 */
	public final boolean setCurrentRecord(int current, boolean force) {
		// force skips the bounds check, which lets internal callers set -1 or refetch the current
		// record on an empty or changed set.
		if (!canSetCurrentRecord(current) && !force) { return false; }
		return internalSetCurrentRecord(current, force);
	}

	void setDataBuffer(TDataBuffer dataBuffer) {
		this.dataBuffer = dataBuffer;
	}

	public final void setDataSource(TDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setDateByName
	 */
	public final boolean setDate(int column, Date value) {
		return setValue(column, value, TYPE_DATE);
	}

	public final boolean setMonth(int column, Date value) {
		return setValue(column, value, TYPE_MONTH);
	}

	public final boolean setYear(int column, Date value) {
		return setValue(column, value, TYPE_YEAR);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setDateByName(String columnName, Date value) {
		return setDate(getColumnIndexByName(columnName), value);
	}
	public boolean setMonthByName(String columnName, Date value) {
		return setMonth(getColumnIndexByName(columnName), value);
	}
	public boolean setYearByName(String columnName, Date value) {
		return setYear(getColumnIndexByName(columnName), value);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setDatetimeByName
	 */
	public final boolean setDatetime(int column, Timestamp value) {
		return setValue(column, value, TYPE_DATETIME);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setDatetimeByName(String columnName, Timestamp value) {
		return setDatetime(getColumnIndexByName(columnName), value);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setDoubleByName
	 */
	public final boolean setDouble(int column, double value) {
		return setValue(column, Double.valueOf(value), TYPE_DOUBLE);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setDoubleByName(String columnName, double value) {
		return setDouble(getColumnIndexByName(columnName), value);
	}

	/**
	 * to be called after initializing nodes; propagates the flag to all the
	 * children
	 * 
	 * @param initialized
	 */
	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
		for (int i = 0; i < getChildCount(); ++i) {
			getChild(i).setInitialized(initialized);
		}
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setIntegerByName
	 */
	public final boolean setInteger(int column, int value) {
		return setValue(column, Integer.valueOf(value), TYPE_INTEGER);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setIntegerByName(String columnName, int value) {
		return setInteger(getColumnIndexByName(columnName), value);
	}

	/**
	 * Function to set by the user, before data node is connected
	 * 
	 * @see #getLabel
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setLongByName
	 */
	public final boolean setLong(int column, long value) {
		return setValue(column, Long.valueOf(value), TYPE_LONG);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setLongByName(String columnName, long value) {
		return setLong(getColumnIndexByName(columnName), value);
	}

	/**
	 * Setter called by derived classes when data node is multiple, works only
	 * before connected
	 */
	protected final void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	/**
	 * Method which sets the name of the DataNode.
	 * 
	 * @see #getName
	 * @see #setLabel
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @see #setNullByName
	 */
	public final boolean setNull(int column) {
		return setValue(column, null, TYPE_NULL);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 */
	public boolean setNullByName(String columnName) {
		return setNull(getColumnIndexByName(columnName));
	}

	final void setParent(TDataNode parent) {
		this.parent = parent;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Sets the reverse order for this dataNode
	 * 
	 * @param reverseOrder
	 *            whether the resulting recordset should be reversed
	 */
	public void setReverseOrder(boolean reverseOrder) {
		this.reverseOrder = reverseOrder;
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setStringByName
	 */
	public final boolean setString(int column, String value) {
		return setValue(column, value, TYPE_STRING);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setStringByName(String columnName, String value) {
		return setString(getColumnIndexByName(columnName), value);
	}

	/**
	 * First, save whole record byte buffer Then set the provided current and
	 * send new current to sublevel.
	 * 
	 * @param current
	 *            new current record
	 */
	public boolean setTempCurrentRecord(int current) {
		if (isConnected()) {
			// A pending inserted row is counted by getRecordCount but has no cursor position, so
			// it is excluded from the allowed range for temporary moves.
			int nr = getRecordCount();
			// decrement number of records if inserting
			if (isInserting()) {
				nr--;
			}
			if ((current >= 0) && (current < nr)) {
				doSetCurrent(current, true, false);
				return true;
			}
			return false;
		}
		return false;
	}

	public boolean setForceTempCurrentRecord(int current) {
		if (isConnected()) {
			int nr = getRecordCount();
			// decrement number of records if inserting
			if (isInserting()) {
				nr--;
			}
			if ((current >= 0) && (current < nr)) {
				doSetCurrent(current, true, true);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public final boolean setTime(int column, Time value) {
		return setValue(column, value, TYPE_TIME);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setTimeByName(String columnName, Time value) {
		return setTime(getColumnIndexByName(columnName), value);
	}

	/**
	 * The framework will test if changed values are different of the initial
	 * values. If the values are identical there is no update of the database.
	 * This method sets or unsets this functionnalty.
	 * 
	 * @param value
	 *            boolean value
	 */
	public void setForceModification(boolean value) {
		forceModification = value;
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setValueByName
	 */
	public final boolean setValue(int column, TVariant value) {
		return setValue(column, value, TYPE_VARIANT);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setValueAsObjectByName
	 */
	public final boolean setValueAsObject(int column, Object value) {
		return setValue(column, value, TYPE_OBJECT);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setValueAsObjectByName(String columnName, Object value) {
		return setValueAsObject(getColumnIndexByName(columnName), value);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param column
	 *            column to set value of
	 * @param value
	 *            new value
	 * @see #setValueAsStringByName
	 */
	public final boolean setValueAsString(int column, String value) {
		return setValue(column, value, TYPE_AS_STRING);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setValueAsStringByName(String columnName, String value) {
		return setValueAsString(getColumnIndexByName(columnName), value);
	}

	/**
	 * Set the current field value for the given column to the given value
	 * 
	 * @param columnName
	 *            name of the column to set value of
	 * @param value
	 *            new value
	 */
	public boolean setValueByName(String columnName, TVariant value) {
		return setValue(getColumnIndexByName(columnName), value);
	}

	/**
	 * Method storing the data buffer to a new one.
	 */
	private final void storeBuffer() {
		// The new buffer is stacked on the old one and records this node's current index and
		// cursor bookmark; doSetCurrent with Integer.MIN_VALUE pops it again. Children are stored
		// too, because the parent's move repositions them.
		dataBuffer = dataBuffer.getNewBuffer();
		dataBuffer.setCurrentRecord(currentRecord);
		cursorGetBookmark(dataBuffer.getBookmark());
		for (int i = 0; i < getChildCount(); i++) {
			getChild(i).storeBuffer();
		}
	}

	/***************************************************************************
	 * Function resyncing this data record with orphan records, and updating the
	 * current record (if record)
	 * 
	 * @return true if selection shows some records, after syncing from parent
	 */
	protected abstract boolean syncToParent();

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getNameAndLabel();
	}

	/**
	 * Method retrieving the first TDataNode with the given name
	 */
	TDataNode findNodeByName(String name) {
		if (getName() != null) {
			// The search is depth-first in child order and returns the first match, this node
			// included.
			if (getName().equals(name)) { return this; }
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			TDataNode foundNode = getChild(i).findNodeByName(name);
			if (foundNode != null) { return foundNode; }
		}
		return null;
	}

	/**
	 * Method that positions the cursor to a given record index by first going
	 * to the start, and then moving relatively to the record number
	 */
	protected boolean cursorGotoRecord(int record) {
		return (cursorGotoFirst()) && (cursorGotoRelative(record));
	}

	/**
	 * Creates a new bookmark object that has been already initialized for the
	 * current AbstractConnection
	 * 
	 * @return returns a new, initialized IBookmark object
	 */
	protected abstract IBookmark cursorCreateBookmark();

	protected abstract boolean cursorDeleteRecord();

	protected abstract void cursorGetBookmark(IBookmark bookmark);

	/**
	 * Retrieve the record number where the bookmark points to
	 * 
	 * @return returns the physical record #
	 */
	protected abstract int cursorGetPhysicalRecord();

	/**
	 * Low-level callback System shall return the column value at the current
	 * cursor position the value return is an empty variant if the current
	 * position within the database was not valid.
	 */
	protected abstract boolean cursorGetValue(TVariant value, int column);

	/**
	 * Low-level callback Goto on the position following the given bookmark.
	 * This method will only be called with bookmarks that have been generated
	 * by the driver (thus it can contain driver-specific data). If the given
	 * bookmark is empty (ie 'IBookmark.isEmpty()' returns true' the driver
	 * shall 'goto' the first position in the dataset.
	 */
	protected abstract boolean cursorGotoBookmark(IBookmark bookmark);

	/**
	 * Function used for moving the cursor to the first record
	 */
	protected abstract boolean cursorGotoFirst();

	/**
	 * Move cursor in the dataset from the current position of given relative
	 * offset In case the relative offset is positive, the driver should move up
	 * by calling the next method In case the relative offset is negative, the
	 * driver should move down by calling the prev method The scroll mode is
	 * intended (for optimization only) for use when the offset is positive or
	 * negative (not null)
	 */
	protected abstract boolean cursorGotoRelative(int offset);

	/**
	 * Low-level callback Add the contents of the given data buffer to the end
	 * of the selection
	 * 
	 * @param bookmark
	 *            after this bookmark, else at end
	 * @param dataBuffer
	 *            contents to add
	 * @return true if everything went ok
	 */
	protected abstract boolean cursorInsertRecord(IBookmark bookmark,
			TDataBuffer dataBuffer);

	protected abstract boolean cursorLockRecord();

	/**
	 * Function called to write the contents of the given data buffer to the
	 * current record
	 */
	protected abstract boolean cursorModifyRecord(TDataBuffer dataBuffer);

	/**
	 * Returns the number of records known by the driver
	 * 
	 * @return returns the number of records known by the driver
	 */
	protected abstract int cursorRecordCount();

	protected abstract boolean cursorUnlockRecord();

	/***************************************************************************
	 * Class describing a datacolumn that is hidden to the user
	 * 
	 * @see Column
	 * @see ComputedColumn
	 */
	abstract public static class DataColumn extends Column {
	}

	/***************************************************************************
	 * Class describing a field calculated by the framework
	 * 
	 * 
	 * @see Column
	 * @see DataColumn
	 */
	public static class ComputedColumn extends Column {

		/***************************************************************************
		 * Inits a read-only, non-key column
		 */
		public ComputedColumn() {
			// Computed columns are never keys and are read-only, so isModifiable always rejects
			// writes to them.
			setKeyField(false);
			setReadOnly(true);
		}

		/***************************************************************************
		 * Sets default name, datatype, and datasize for the computed column
		 * 
		 * @param name
		 *            column name
		 * @param dataType
		 *            datatype as defined in this class
		 * @param dataSize
		 *            datasize
		 */
		public ComputedColumn(String name, short dataType, int dataSize) {
			this();
			setName(name);
			setDatatype(dataType, dataSize);
		}

		/***************************************************************************
		 * Sets default name and label, and datatype and datasize for the
		 * computed column
		 * 
		 * @param name
		 *            column name
		 * @param label
		 *            the logical labelling of the column
		 * @param dataType
		 *            datatype as defined in this class
		 * @param dataSize
		 *            datasize
		 */
		public ComputedColumn(String name, String label, short dataType,
				int dataSize) {
			this(name, dataType, dataSize);
			setLabel(label);
		}

		/***************************************************************************
		 * Calculates the field. When this method returns false, the data node
		 * listeners are notified to calculate the field.
		 * 
		 * @param calculatedValue
		 *            value to fill
		 */
		public boolean calculateField(TVariant calculatedValue) {
			// dont do anything by default, as notifying the users does the
			// trick
			return false;
		}
	}

	/***************************************************************************
	 * Class describing a datacolumn that is inserted by the user
	 * 
	 * @see DataColumn
	 * @see ComputedColumn
	 */
	abstract public static class Column {
		/* data node owning this column */
		private TDataNode dataNode;

		private String name = "";

		private String label = "";

		private short datatype = 0;

		private int dataSize = 0;

		private boolean readOnly;

		private boolean keyField;

		private int dataIndex = -1;

		/***************************************************************************
		 * Returns the column table that this column is attached to If the column
		 * has not been added to a column table, then null will be returned.
		 */
		public TDataNode getDataNode() {
			return dataNode;
		}

		/***************************************************************************
		 * Attaches the column to a column table
		 */
		void setDataNode(TDataNode dataNode) {
			this.dataNode = dataNode;
		}

		/***************************************************************************
		 * Returns the data source this column is attached to
		 */
		public TDataSource getDataSource() {
			TDataNode node = getDataNode();
			return node != null ? node.getDataSource() : null;
		}

		/***************************************************************************
		 * Gets the name of the column
		 */
		public String getName() {
			return name;
		}

		/***************************************************************************
		 * Sets the name of the column If the column is already part of a table,
		 * then the column will be renamed if that column's name already exists
		 * in the column table/set
		 * 
		 * @param name
		 *            name of the column
		 */
		public void setName(String name) {
			if (dataNode != null && name != null) {
				// make the name unique within the data node
				Column existing = dataNode.getColumnByName(name);
				if (existing != null && existing != this) {
					String newName = null;
					for (int i = 1;; i++) {
						newName = name + Integer.toString(i);
						if (dataNode.getColumnByName(newName) == null)
							break;
					}
					name = newName;
				}
			}
			this.name = name;
		}

		/***************************************************************************
		 * Gets the label of the column
		 */
		public String getLabel() {
			return label;
		}

		/***************************************************************************
		 * Sets the label of the column.
		 * 
		 * @param label
		 */
		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * Returns the datatype of the data stored by the column. Left public so
		 * that only fetchers can get to it
		 */
		public short getDatatype() {
			return datatype;
		}

		/**
		 * Returns the data size of the data stored by the column. Left public so
		 * that only fetchers can get to it
		 */
		public int getDataSize() {
			return dataSize;
		}

		/**
		 * Returns a character count coressponding to the width of the column,
		 * according to the datatype described by the column.
		 */
		public int getCharWidth() {
			switch (datatype) {
			case TDatatype.BYTE:
				return 4;
			case TDatatype.SHORT:
				return 6;
			case TDatatype.INTEGER:
				return 8;
			case TDatatype.LONG:
			case TDatatype.FLOAT:
			case TDatatype.DOUBLE:
				return 12;
			case TDatatype.BOOLEAN:
				return 6;
			case TDatatype.STRING:
				 // add 3 characters to the data size, capped at 40
				return Math.min(Math.max(dataSize + 3, 0), 40);
			case TDatatype.DATE:
				return 12;
			case TDatatype.TIME:
				return 12;
			case TDatatype.DATETIME:
				return 24;
			default:
				return 20;
			}
		}

		/***************************************************************************
		 * Sets the datatype of the data stored by the column. Must be one of the
		 * values in the TVariant class, or TVariant.OH_EMPTY if not specified,
		 * then the ambient native driver must perform all necessary conversions
		 * to transform the specified datatype into its native data type.
		 * 
		 * @param datatype
		 *            the datatype defined in TVariant
		 * @param dataSize
		 *            datasize
		 * @see TVariant#setAsString
		 */
		public void setDatatype(short datatype, int dataSize) {
			// Datatype, size and the read-only flag are fixed once the owning node is connected;
			// later calls are silently ignored.
			if (dataNode == null || !dataNode.isConnected()) {
				this.datatype = datatype;
				this.dataSize = dataSize;
			}
		}

		public boolean isReadOnly() {
			return readOnly;
		}

		public void setReadOnly(boolean readOnly) {
			if (dataNode == null || !dataNode.isConnected()) {
				this.readOnly = readOnly;
			}
		}

		public boolean isKeyField() {
			return keyField;
		}

		public void setKeyField(boolean keyField) {
			this.keyField = keyField;
		}

		public int getDataIndex() {
			return dataIndex;
		}

		public void setDataIndex(int dataIndex) {
			this.dataIndex = dataIndex;
		}

		protected void initDataIndex(int index) {
		}

		/**
		 * toString method: creates a String representation of the object
		 * 
		 * @return the String representation
		 */
		public String toString() {
			return TString.nameAndLabel(name, label);
		}
	}

	public Mode getMode() {
		return mode;
	}

}
