package com.quatetro.dbnav;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.util.TAssert;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

/**
 * Cursors - special structure for navigational records linked each other. It
 * holds data structure, but not data itself. If more navigational structures on
 * the same navigational cursor exists, it makes sense to use more cursors (e.g.
 * to support more relations in parallel).
 * 
 */
public class TDBNavCursors {

	/**
	 * Creates the cursors of a database.
	 * 
	 * @param database
	 *            The database of this cursor.
	 */
	public TDBNavCursors(TDBNavDatabase database) {

		this.database = database;
		showMasked = false;
		// The cursor tree mirrors the table tree and is built before any sync.
		mainCursor = createCursor(database.getMainTable());

		if (database.isOpen()) {
			// Sync happens only on an open database; syncDatabase asserts it.
			syncDatabase(database);
		}

		// Registering lets the database refresh this structure when its tables change.
		database.addCursors(this);
	}

	/**
	 * Creates a new cursor.
	 * 
	 * @param table
	 *            The main table of database.
	 * @return A new cursor.
	 */
	private TDBNavCursor createCursor(TDBNavTable table) {

		TDBNavCursor[] cursors;

		// Leaf tables get a null child array rather than an empty one.
		cursors = table.getChildCount() > 0 ? new TDBNavCursor[table
				.getChildCount()] : null;

		if (cursors != null) {
			for (int i = 0; i < cursors.length; i++) {
				cursors[i] = createCursor(table.getChild(i));
			}
		}

		return new TDBNavCursor(this, table, cursors);
	}

	/**
	 * Refreshes the cursor structure from an existing database.
	 * 
	 * @param database
	 *            The database of this cursor.
	 */
	public void refreshStructure(TDBNavDatabase database) {

		refreshCursor(mainCursor);

		if (database.isOpen()) {
			syncDatabase(database);
		}
	}

	/**
	 * Refreshes the cursor and its children to match the structure of its
	 * table. Parent can be MainTable.
	 * 
	 * @param cursor
	 *            The parent cursor.
	 */
	private TDBNavCursor refreshCursor(TDBNavCursor cursor) {
		// Only the child count is compared; a table swapped at the same count keeps its old
		// cursor.
		if (cursor.getChildCount() == cursor.getTable().getChildCount()) {

			// For each cursor, refresh that child recursively
			for (int i = 0; i < cursor.getChildCount(); i++) {
				refreshCursor(cursor.getChild(i));
			}

			// Nothing changed, return the same cursor
			return cursor;

		} else { // if the number of children are not the same anymore - refresh

			TDBNavTable table = cursor.getTable();
			TDBNavCursor[] cursors = new TDBNavCursor[table.getChildCount()];
			// Reuse the existing child cursors and create the missing ones

			// For each table, find the cursor or create a new one
			for (int j = 0; j < table.getChildCount(); j++) {
				TDBNavTable childTable = table.getChild(j);
				TDBNavCursor childCursor = null;

				// Search the cursor for that table
				for (int i = 0; i < cursor.getChildCount(); i++) {
					// Tables are matched by identity, so existing cursors and their state survive
					// a reshuffle.
					if (cursor.getChild(i).getTable() == childTable) {
						childCursor = cursor.getChild(i);
						break;
					}
				}

				// If found, refresh recursively (it will check the number of children
				// again)
				if (childCursor != null) {
					cursors[j] = refreshCursor(childCursor);
				}
				// If not found, create a new one from scratch
				else {
					// Child cursors whose tables are gone are dropped when the array is replaced.
					cursors[j] = createCursor(childTable);
				}
			}

			// And update the cursor childs array with this new/modified array
			cursor.setChildren(cursors);

			// Return the cursor
			return cursor;

		}
	}

	/** Query for the database. */
	public final TDBNavDatabase getDatabase() {
		return database;
	}

	/** Initialize the data. */
	public void resetData() throws TException {

		getDatabase().resetData();
		// The main cursor is positioned on the main record that resetData just added.
		mainCursor.setRecordAddr(getDatabase().getFirstAddr());
		mainCursor.syncChildren();
	}

	/**
	 * Sync. the database.
	 * 
	 * @param navDatabase
	 *            The database.
	 */
	public void syncDatabase(TDBNavDatabase navDatabase) {

		TAssert.hrAssert(navDatabase.isOpen());
		syncDatabase(navDatabase, mainCursor);
	}

	/** Sync. the database. */
	private void syncDatabase(TDBNavDatabase navDatabase, TDBNavCursor cursor) {

		cursor.syncDatabase(navDatabase);
		for (int i = 0; i < cursor.getChildCount(); i++) {
			syncDatabase(navDatabase, cursor.getChild(i));
		}
	}

	/** Query for the main cursor. */
	public final TDBNavCursor getMainCursor() {
		return mainCursor;
	}

	/**
	 * Queries if the masked records should be included.
	 * 
	 * @return <code>true</code>, if the masked records should be included.<br>
	 *         <code>false</code>, if the masked records should not be included.
	 */
	public final boolean isShowMasked() {
		return showMasked;
	}

	/**
	 * Sets the showMasked and then refreshes the cursors.
	 * 
	 * @param showMasked
	 *            The value of show masked flag.
	 */
	public void setShowMasked(boolean showMasked) {

		if (this.showMasked != showMasked) {

			this.showMasked = showMasked;
			// Masked state is re-initialized for the whole tree before refresh re-reads children.
			initShowMasked(getMainCursor());
			refresh();
		}
	}

	/** Re-init all show masked. */
	private void initShowMasked(TDBNavCursor cursor) {

		cursor.initShowMasked();
		for (int i = 0; i < cursor.getChildCount(); i++) {
			initShowMasked(cursor.getChild(i));
		}
	}

	/**
	 * Sets the showMasked but <b>does not</b> refresh the cursors. This method
	 * can be used when the changes of data are already made.
	 * 
	 * @param showMasked
	 *            The value of show masked flag.
	 */
	public void setShowMaskedWithoutSync(boolean showMasked) {

		if (this.showMasked != showMasked) {

			this.showMasked = showMasked;
			// Unlike setShowMasked, the cursors are not resynced, so data must already match the
			// new flag.
			initShowMaskedWithoutSync(getMainCursor());
		}
	}

	/**
	 * Re-init all show masked. This method does not force refresh, i.e. for using
	 * with changed data.
	 */
	private void initShowMaskedWithoutSync(TDBNavCursor cursor) {

		cursor.setShowMaskedWithoutSync(showMasked);
		for (int i = 0; i < cursor.getChildCount(); i++) {
			initShowMaskedWithoutSync(cursor.getChild(i));
		}
	}

	/**
	 * Gets the cursor of the table.
	 * 
	 * @param table
	 *            The table.
	 * @see #getCursor(TDBNavCursor, TDBNavTable)
	 */
	public TDBNavCursor getCursor(TDBNavTable table) {
		return getCursor(getMainCursor(), table);
	}

	/**
	 * Returns cursor for a specific database table.
	 * 
	 * @param cursor
	 *            The cursor.
	 * @param table
	 *            The table.
	 */
	private TDBNavCursor getCursor(TDBNavCursor cursor, TDBNavTable table) {

		int iChildCount;

		// Tables are compared by identity; null is returned when no cursor in the tree uses the
		// table.
		if (cursor.getTable() == table) {
			return cursor;
		}

		// Check sub-cursors
		iChildCount = cursor.getChildCount();
		if (iChildCount > 0) {
			for (int i = 0; i < iChildCount; i++) {
				TDBNavCursor found = getCursor(cursor.getChild(i), table);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	/** Refreshes the cursors. */
	public void refresh() {
		// A failure to sync is dropped silently, leaving cursors as they were.
		try {
			getMainCursor().syncChildren();
		} catch (TException e) {
		}
	}

	/**
	 * Dumps the cursor in order to be able to increase the logger level and check
	 * the contents of the table.
	 */
	public void log() throws TException {
		OPHRCLogger.main.debug(getDescription());
	}

	/**
	 * Builds up the description that is dumped by the {@link #log} method.
	 */
	public String getDescription() {
		String desc = "";
		try {
			desc += TString.addIndentLine(mainCursor.getDescription(), 0);
		} catch (TException e) {
			// A failure yields an empty description after logging the error.
			OPHRCLogger.main.error("9999", e);
		}
		return desc;
	}

	public boolean isCurrentlyPopulating() {
		return currentlyPopulating;
	}

	public void setCurrentlyPopulating(boolean currentlyPopulating) {
		this.currentlyPopulating = currentlyPopulating;
	}

	// ---------------------------------------
	// Variables

	/** The database of this cursor. */
	private TDBNavDatabase database;

	/** The main cursor. */
	private TDBNavCursor mainCursor;

	/** The state of showing masked records or not. */
	private boolean showMasked;

	private boolean currentlyPopulating;

}
