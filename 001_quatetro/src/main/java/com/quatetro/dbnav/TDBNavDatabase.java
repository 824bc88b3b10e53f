package com.quatetro.dbnav;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

import java.util.Vector;

/**
 * A navigational database consists of a table and additional objects.
 * <p>
 * Navigational databases consist of a lot of navigational tables. Each of them
 * must be associated with a row buffer for general storage of one row (a sort
 * of structure used for initial creation process of data sets). Navigational
 * database itself consists of a collection of tables. These tables can be
 * related to tables from other navigational databases (using the method of
 * masked tables). For each table there can exist more structures/hierarchies of
 * some objects for that table (e.g. in data trees).
 * </p>
 * 
 */
public class TDBNavDatabase {

	/**
	 * Creates a new navigational database.
	 * 
	 * @param mainChildren
	 *            The children of the main table.
	 */
	public TDBNavDatabase(TDBNavTable[] mainChildren) {
		// Without a master database the main table gets an empty field collection.
		this(null, mainChildren);
	}

	/**
	 * Creates a new navigational database.
	 * 
	 * @param masterDatabase
	 *            The masterdatabase.
	 * @param mainChildren
	 *            The children of the main table.
	 */
	public TDBNavDatabase(TDBNavDatabase masterDatabase, TDBNavTable[] mainChildren) {
		this(masterDatabase);
		mainTable.setChildren(mainChildren);
	}

	TDBNavDatabase(TDBNavDatabase masterDatabase) {
		if (masterDatabase == null) {
			mainTable = new TDBNavTable(this, new FieldCollection());
		} else {
			// With a master database the main table is built from the master's main table.
			mainTable = new TDBNavTable(this, masterDatabase.getMainTable());
		}
	}

	/** Queries for the main table. */
	public final TDBNavTable getMainTable() {
		return mainTable;
	}

	/** <b>Resets</b> the data of this database. */
	public void resetData() {
		refreshTable(getMainTable());
		// Child tables are refreshed before their parents, then a fresh main record is added.
		firstAddr = TDBNavCursor.addMainRecord(getMainTable());
	}

	/**
	 * Refreshes the table, after refreshing all its child tables recursively.
	 * 
	 * @param refreshTable
	 *            The table to refresh.
	 */
	private static void refreshTable(TDBNavTable refreshTable) {
		if (refreshTable != null) {
			for (int i = 0; i < refreshTable.getChildCount(); i++) {
				refreshTable(refreshTable.getChild(i));
			}
			refreshTable.refreshTable();
		}
	}

	/** Returns the address of the main record. */
	public int getFirstAddr() {
		return firstAddr;
	}

	/**
	 * Query for value as string.
	 * 
	 * @return The string value of this instance.
	 */
	@Override
	public String toString() {
		return "Navigational database";
	}

	/**
	 * Dumps the database in order to be able to increase the logger level and
	 * check the contents of the database.
	 */
	public void log() {
		OPHRCLogger.main.debug(getDescription());
	}

	/**
	 * Builds up the description that is dumped by the {@link #log} method.
	 */
	public String getDescription() {
		String desc = "";

		desc += TString.addIndentLine(toString(), 0);
		if (isOpen()) {
			// The temporary cursors register themselves with this database and are removed after use.
			TDBNavCursors cursors = new TDBNavCursors(this);
			try {
				// Masked records are included so the dump shows everything.
				cursors.setShowMasked(true);
				desc += TString.addIndentLine(cursors.getDescription(), 1);
			} finally {
				removeCursors(cursors);
			}
		} else {
			desc += TString.addIndentLine("Database closed!", 0);
		}

		return desc;
	}

	/**
	 * Opens the database.
	 * 
	 * @throws TException if the database is already opened.
	 */
	public final void open() throws TException {
		// Open and close are not idempotent; a repeated call throws.
		if (!isOpen()) {
			opened = true;
		} else {
			throw new TException("The database is already opened");
		}
	}

	/**
	 * Closes the database.
	 * 
	 * @throws TException if the database is already closed.
	 */
	public final void close() throws TException {
		if (isOpen()) {
			opened = false;
		} else {
			throw new TException("The database is already closed");
		}
	}

	/**
	 * Queries if the database is opened.
	 * 
	 * @return <code>true</code>, if the database is open.<br>
	 *         <code>false</code>, if the database is closed.
	 */
	public boolean isOpen() {
		return opened;
	}

	/**
	 * Populates data.
	 * 
	 * @param cursor
	 *            The cursor for populating.
	 * @return <code>true</code>, if the data has been populated.<br>
	 *         <code>false</code>, if the data cannot be populated.
	 */
	public boolean populateData(TDBNavCursor cursor) {
		if (populate != null) {
			return populate.populate(cursor);
		} else {
			// Without a populate object nothing is populated and false is returned.
			return false;
		}
	}

	/**
	 * Sets the populating of data.
	 * 
	 * @param populate
	 *            The object capable of populating data.
	 */
	public void setPopulateData(IPopulateData populate) {
		this.populate = populate;
	}

	// ---------------------------------------

	/** Adds a cursors to this database */
	void addCursors(TDBNavCursors cursors) {
		cursorsVector.addElement(cursors);
	}

	/** Removes a cursors from this database */
	void removeCursors(TDBNavCursors cursors) {
		cursorsVector.removeElement(cursors);
	}

	int getCursorsCount() {
		return cursorsVector.size();
	}

	TDBNavCursors getCursors(int pos) {
		return cursorsVector.elementAt(pos);
	}

	/** Refreshes the structure of all cursors associated with this database */
	void refreshCursors() {
		// The count is re-read each pass, so cursors registered during refresh are also refreshed.
		for (int i = 0; i < getCursorsCount(); i++) {
			getCursors(i).refreshStructure(this);
		}
	}

	// ---------------------------------------
	// Inner classes

	/** Faked field collection class for main table. No fields. */
	private static final class FieldCollection implements IFieldCollection {

		/** {@inheritDoc} */
		public final int getFieldCount() {
			// The main table has no fields, so every per-field query returns an empty value.
			return 0;
		}

		/** {@inheritDoc} */
		public final String getFieldName(int i) {
			return "";
		}

		/** {@inheritDoc} */
		public final short getFieldDatatype(int i) {
			return 0;
		}

		/** {@inheritDoc} */
		public final short getFieldFlags(int i) {
			return 0;
		}
	}

	// ---------------------------------------
	// Variables

	/** If the database is opened. */
	private boolean opened;

	/** The main table. */
	private TDBNavTable mainTable;

	/** The first address - the address of the main record. */
	private int firstAddr;

	/** The populate object. */
	private IPopulateData populate;

	/** The corresponding cursors for this database. */
	private Vector<TDBNavCursors> cursorsVector = new Vector<TDBNavCursors>();

}
