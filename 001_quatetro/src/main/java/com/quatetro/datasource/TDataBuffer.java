package com.quatetro.datasource;

import com.quatetro.util.TAssert;
import com.quatetro.util.TVariant;
import com.quatetro.util.TVariantArray;

/**
 * Holds data where data for cursor are stored in buffer subtype for every
 * returned record. If some optimized for some cases, it can hold some data.
 * Other option - array of long values can be used together with an array of
 * bytes which does not have to deal with types during read or so.
 * <p>
 * Data in bookmark are necessary to position exactly to the specified record
 * (when using some auxiliary files or indexes, the bookmark data contain
 * ordinal numbers of records in the auxiliary file). If the database supports
 * bookmark navigation, the bookmark must be unique for the record
 * (natural-index is necessary). The bookmark identifying the most recently
 * returned record always exists on the basic cursor subclasses. If more
 * record bookmarks are necessary, the cursor subclass holds them in separate
 * descendant classes.
 * </p>
 * 
 */
public final class TDataBuffer {

	// ---------------------------------------
	// Constructor and destructor

	/** Creates a new data record holder. */
	public TDataBuffer(TDataNode dataNode) {

		// The buffer keeps the node it was created for; getNewBuffer chains further buffers on the
		// same node.
		this.dataNode = dataNode;
		// -1 means no record of the node has been assigned to this buffer yet.
		currentRecord = -1;
		// Each buffer owns its own bookmark, created once here and never replaced.
		bookmark = dataNode.cursorCreateBookmark();
		// One variant per column of the node, sized at construction; later column changes are not
		// reflected.
		values = new TVariantArray(dataNode.getColumnCount());
	}

	// ---------------------------------------
	// Public methods

	/** Mark the data buffer as empty - initialize value array. */
	public void clear() {
		values.clearValues();
		// A null byte array is what isReset reports, so clearing also forces a re-read.
		byteArray = null;
	}

	/**
	 * Query for bookmark.
	 * 
	 * @return The bookmark.
	 */
	public IBookmark getBookmark() {
		return bookmark;
	}

	/**
	 * Query for byte array.
	 * 
	 * @return The internal byte array.
	 */
	public byte[] getByteArray() {
		return byteArray;
	}

	/**
	 * Query for the current record of the data buffer.
	 * 
	 * @return The current record.
	 */
	public int getCurrentRecord() {
		return currentRecord;
	}

	/**
	 * Query for the data node.
	 * 
	 * @return The data node.
	 */
	private TDataNode getDataNode() {
		return dataNode;
	}

	/**
	 * Returns a new data record buffer - can be used for new values. Can be also
	 * used for cloning previous values, but possibly only with slow mechanism
	 * (reading from database).
	 * 
	 * @return A new data record buffer.
	 */
	public TDataBuffer getNewBuffer() {

		// The next buffer is created lazily and then reused, so repeated calls return the same
		// instance and overwrite its values.
		if (next == null) {
			next = new TDataBuffer(getDataNode());
			// Setting prev marks the new buffer as temporary and lets popBuffer return to this
			// one.
			next.prev = this;
		}

		return next;
	}

	/**
	 * Gets the variant for the given column.
	 * 
	 * @param index
	 *            The column index.
	 * @return The variant for the given column.
	 */
	public TVariant getVariant(int index) {
		return values.getVariant(index);
	}

	/** Query for variant array. */
	public TVariantArray getVariantArray() {
		return values;
	}

	/** Initialize all values to NULL. */
	public void initNullValues() {

		TVariant var;
		TDataNode.Column column;

		for (int i = 0; i < values.size(); i++) {
			column = getDataNode().getColumn(i);
			var = values.getVariant(i);
			// Setting the datatype is what gives each variant its typed NULL; the loop assumes
			// values and the node's columns have the same count.
			var.setDatatype(column.getDatatype());
		}

		byteArray = null;
	}

	/**
	 * Queries if the data buffer is temporary.
	 * 
	 * @return <code>true</code>, if the data buffer is temporary.<br>
	 *         <code>false</code>, if the data buffer is not temporary.
	 */
	public boolean isTemporary() {
		return (prev != null);
	}

	/**
	 * Returns the previous buffer. This method is used for the temporary
	 * returned value, which is not necessary anymore.
	 * 
	 * @return The last buffer.
	 */
	public TDataBuffer popBuffer() {

		// Only a buffer obtained from getNewBuffer has a previous buffer; popping the first buffer
		// fails the assertion.
		TAssert.hrAssert(isTemporary());

		return prev;
	}

	/**
	 * Sets the byte array.
	 * 
	 * @param innerByteArray
	 *            The inner byte array to set.
	 */
	public void setByteArray(byte[] innerByteArray) {
		byteArray = innerByteArray;
	}

	/** Reset the record buffer forcing to re-read the data. */
	public void reset() {
		byteArray = null;
	}

	/**
	 * Queries if the record has been reset forcing to re-read the data.
	 * 
	 * @return <code>true</code>, if the record has been reset.<br>
	 *         <code>false</code>, if the record has not been reset.
	 */
	public boolean isReset() {
		// A buffer whose byte array was never set also counts as reset.
		return (byteArray == null);
	}

	/**
	 * Sets the current record of the data buffer.
	 * 
	 * @param currentNodeRecord
	 *            The current record to set.
	 */
	public void setCurrentRecord(int currentNodeRecord) {
		currentRecord = currentNodeRecord;
	}

	// ---------------------------------------
	// Variables

	private TDataBuffer prev;

	private TDataBuffer next;

	private TDataNode dataNode;

	private TVariantArray values;

	private byte[] byteArray;

	private int currentRecord;

	private IBookmark bookmark;

}
