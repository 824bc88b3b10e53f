package com.quatetro.openhr;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface represents an HR data section. Data section is a part of a data structure. It is composed of one or more
 * items, each item of the section has a given attribute.<br>
 * Internally these items are merged into a segment by the server to optimise access to data sections.<br>
 * There are two kinds of data section: unique data sections and repetitive data sections:
 * <ul>
 * <li>Unique Data Section<br>
 * Data section of this kind is the simplest way of storing data, it is made of a unique VFile record, just reserved for this
 * data section in the dossier.</li>
 * <li>Repetitive Data Section<br>
 * These sections must declare one or more discriminating item for each data field. These fields will compose the VFile key
 * for all dossiers. This key will be used to separate (select) dossier data for several recourses of an entity (e.g. the
 * different jobs held by an employee).</li>
 * <li>Note: In both cases it is possible to declare a dated section. Data are therefore dated with a creation date, a
 * validation date and an end date (not to be confused with VFile's secondary date used in the primary/secondary date
 * discriminator of repetitive data sections).</li>
 * </ul>
 * 
 */
public interface IHRDataSection {
	/**
	 * Data section named ** is a reserved data section that holds data not supported or understood by the client API.
	 */
	String SYSTEM_DATA_SECTION_NAME = "**";

	/** Comparator for data section, that uses their names for comparison. */
	Comparator<IHRDataSection> COMPARATOR_BY_NAME = new Comparator<IHRDataSection>() {
		public final int compare(IHRDataSection dataSection1, IHRDataSection dataSection2) {
			return dataSection1.getName().compareTo(dataSection2.getName());
		}
	};

	/**
	 * Fixed unique data section.
	 * <p>
	 * This item is a constant, representing the data section of type fixed unique, when a data section is described as unique
	 * and not dated.
	 */
	short TYPE_FIXED_UNIQUE = 0;

	/**
	 * Dated unique data section.
	 * <p>
	 * This item is a constant, representing the data section of type dated unique, when a data section is described as unique
	 * and dated.
	 */
	short TYPE_DATED_UNIQUE = 1;

	/**
	 * Fixed repetitive data section.
	 * <p>
	 * This item is a constant, representing the data section of type fixed repetitive, when a data section is described as
	 * repetitive and not dated.
	 */
	short TYPE_FIXED_REPETITIVE = 2;

	/**
	 * Dated repetitive data section.
	 * <p>
	 * This item is a constant, representing the data section of type dated repetitive, when a data section is described as
	 * repetitive and dated.
	 */
	short TYPE_DATED_REPETITIVE = 3;

	/**
	 * Virtual data section.
	 * 
	 * This item is a constant, representing the data section of type virtual
	 */
	short TYPE_VIRTUAL = 4;

	/**
	 * Parameter data section.
	 * 
	 * This item is a constant, representing the data section of type parameter
	 */
	short TYPE_PARAMETER = 5;

	/**
	 * Management dossier data section.
	 * 
	 * This item is a constant, representing the data section of type management dossier
	 */
	short TYPE_MANAGEMENT_DOSSIER = 6;

	/**
	 * The data section fixed length (2 bytes).
	 */
	int DATA_SECTION_LENGTH = 2;

	/**
	 * Return the name of this data section.
	 * 
	 * @return the name of this data section.
	 */
	public String getName();

	/**
	 * Return the full name of this data section.
	 * 
	 * @return the full name of this data section.
	 */
	public String getFullName();

	/**
	 * Return the label in session language of this data section.
	 * 
	 * @return the label in session language of this data section.
	 */
	public String getLabel();

	/**
	 * Return the concatenation of the section's name and label, separated by a space.
	 * 
	 * @return concatenation of the section's name and label, separated by a space.
	 */
	public String getNameAndLabel();

	/**
	 * Return the segment name to which this data section belongs.
	 * 
	 * @return the segment name to which this data section belongs.
	 */
	public String getSegmentName();

	/**
	 * Return date/time (in milliseconds) of last data section update.
	 * 
	 * @return date/time (in milliseconds) of last data section update.
	 */
	public long getLastUpdateTimestamp();

	/**
	 * Return the data structure own to this data section.
	 * 
	 * @return the data structure own to this data section.
	 */
	public IHRDataStructure getDataStructure();

	/**
	 * Return the dictionary own to the parent data structure of this data section.
	 * 
	 * @return the dictionary own to the parent data structure of this data section.
	 */
	public IHRDictionary getDictionary();

	/**
	 * Return #item of this data section.
	 * 
	 * @return #item of this data section.
	 */
	public int getItemCount();

	/**
	 * Return # redifined items in this data section.
	 * 
	 * @return # redifined items in this data section.
	 */
	public int getRedefinedItemCount();

	/**
	 * Return # Virtual items in this data section.
	 * 
	 * @return # Virtual items in this data section.
	 */
	public int getVirtualItemCount();

	/**
	 * return # Writable items in this data section.
	 * 
	 * @return # Writable items in this data section.
	 */
	public int getWritableItemCount();

	/**
	 * Access an item through its index.
	 * 
	 * @param index item index.
	 * @return the item at the given index.
	 */
	public IHRItem getItem(int index);

	/**
	 * Return an unmodifiable list of all items, excepting redefining ones.
	 * 
	 * @return an unmodifiable list of all items, excepting redefining ones.
	 */
	public List<IHRItem> getItems();

	/**
	 * Return the unmodifiable list of mainframe-level items actually declared in this data section. Both redefining and
	 * redefined items are included.
	 * 
	 * @return the list of mainframe-level items actually declared in this data section.
	 * @see IHRItem#isRedefining()
	 * @see IHRItem#isRedefined()
	 */
	public List<IHRItem> getAllItems();

	/**
	 * Returns the items for one occurrence; what the occurrence number stands for is defined by
	 * the implementation.
	 */
	public List<IHRItem> getItems(int occurrence);

	/**
	 * Return an iterator to travel through the items of this data section.
	 * 
	 * @return an iterator to travel through the items of this data section.
	 */
	public Iterator<IHRItem> getItemIterator();

	/**
	 * Return an unmodifiable list of all the redefined items contained within this data section. In this iterator only
	 * non-elementary items (and only them) may appear.
	 * 
	 * @return an unmodifiable list of all the redefined items contained within this data section.
	 */
	public List<IHRItem> getRedefinedItems();

	/**
	 * Return the item whose name matches the given name.
	 * 
	 * @param name item name.
	 * @return the item whose name matches the given name.
	 */
	public IHRItem getItemByName(String name);

	/**
	 * Return the item whose role is equal to given role.
	 * 
	 * @param role role.
	 * @return the item whose role is equal to given role.
	 * @see IHRItem#getRole()
	 */
	public IHRItem getItemByRole(short role);

	/**
	 * Get the number of aggregates in this data section.
	 * 
	 * @return the number of aggregates in this data section.
	 */
	public int getLinkCount();

	/**
	 * Get an unmodifiable list of aggregates in this data section.
	 * 
	 * @return an unmodifiable list of aggregates in this data section.
	 */
	public List<IHRLink> getLinks();

	/**
	 * Return an unmodifiable map of certain aggregates:
	 * 
	 * <pre>
	 * key: aggregate name, value: aggregate.
	 * </pre>
	 * 
	 * contained by this data section.
	 * 
	 * @return an unmodifiable map of certain aggregates.
	 */
	public Map<String, IHRLink> getLinkMap();

	/**
	 * Return the aggregate identified by given name.
	 * 
	 * @param name aggregate name.
	 * @return the aggregate identified by given name.
	 */
	public IHRLink getLinkByName(String name);

	/**
	 * Return the type of this data section.
	 * 
	 * @return the type of this data section.
	 * @see #TYPE_FIXED_REPETITIVE
	 * @see #TYPE_DATED_REPETITIVE
	 * @see #TYPE_FIXED_UNIQUE
	 * @see #TYPE_DATED_UNIQUE
	 * @see #TYPE_VIRTUAL
	 * @see #TYPE_PARAMETER
	 */
	public short getType();

	/**
	 * Return true is this data section is a fixed unique one.
	 * 
	 * @return true is this data section is a fixed unique one.
	 * @see #TYPE_FIXED_UNIQUE
	 */
	public boolean isFixedUnique();

	/**
	 * Return true is this data section is a dated unique one.
	 * 
	 * @return true is this data section is a dated unique one.
	 * @see #TYPE_DATED_UNIQUE
	 */
	public boolean isDatedUnique();

	/**
	 * Return true is this data section is a fixed repetitive one.
	 * 
	 * @return true is this data section is a fixed repetitive one.
	 * @see #TYPE_FIXED_REPETITIVE
	 */
	public boolean isFixedRepetitive();

	/**
	 * Return true is this data section is a dated repetitive one.
	 * 
	 * @return true is this data section is a dated repetitive one.
	 * @see #TYPE_DATED_REPETITIVE
	 */
	public boolean isDatedRepetitive();

	/**
	 * Return true is this data section is a virtual one.
	 * 
	 * @return true is this data section is a virtual one.
	 * @see #TYPE_VIRTUAL
	 */
	public boolean isVirtual();

	/**
	 * Return true is this data section is a real one.
	 * 
	 * @return true is this data section is a real one.
	 * @see #TYPE_VIRTUAL
	 */
	public boolean isReal();

	/**
	 * Return true is this data section is a parameter one.
	 * 
	 * @return true is this data section is a parameter one.
	 * @see #TYPE_PARAMETER
	 */
	public boolean isParameter();

	/**
	 * Return true is this data section is a managment one.
	 * 
	 * @return true is this data section is a managment one.
	 * @see #TYPE_MANAGEMENT_DOSSIER
	 */
	public boolean isManagementDossier();

	/**
	 * Return true if data section data can be accessed depending on session or not. For instance, label is managed by the
	 * language. Therefore, we cannot cache this type of data section and they must be refresh every time the user changes its
	 * language.
	 * 
	 * @return true or false
	 */
	public boolean isManagedByLanguage();

	/**
	 * Return true is this data section is a repetitive one (fixed or dated).
	 * 
	 * @return true is this data section is a repetitive one (fixed or dated).
	 * @see #isDatedRepetitive()
	 * @see #isFixedRepetitive()
	 */
	public boolean isMultiple();

	/**
	 * Return true if this data section is read only.
	 * 
	 * @return true if this data section is read only.
	 */
	public boolean isReadOnly();

	/**
	 * Returns the number of items composing the discriminating key of this type of data section. Normally this method returns
	 * 0 for both unique types.<br>
	 * However declaring VFile field names for both primary and/or secondary keys is allowed, though it corresponds to
	 * declarations that are not seen by the HR Access client.
	 * 
	 * @return the number of items forming the key.
	 */
	public int getKeyCount();

	/**
	 * This method returns an array of all items participating into the definition of the data section's key (if it has one).
	 * 
	 * @return an array of all key items. The order of items in this array is the order in which key was declared by the HR
	 * administrator. Note that among key fields, dates have specific positions: first the primary date (fields indices n=1 and
	 * n=2), then secondary date (n=3 and 4). Integers n of occurrence are supposed to enter into following interval: n in
	 * [1,3] for date items and n in [1,k] for items of other types.
	 * @see #getKeyCount()
	 */
	public IHRItem[] getKeys();

	/**
	 * This method returns a list of all items participating into the definition of the data section's key (if it has one).
	 * 
	 * @return a list of all key items. The index of items in this list is the order in which key was declared by the HR
	 * administrator. Note that among key fields, dates have specific positions: first the primary date (fields indices n=1 and
	 * n=2), then secondary date (n=3 and 4). Integers n of occurrence are supposed to enter into following interval: n in
	 * [1,3] for date items and n in [1,k] for items of other types.
	 * @see #getKeyCount()
	 */
	public List<IHRItem> getKeyItems();

	/**
	 * Get an iterator on item keys.
	 * 
	 * @return an iterator on item keys.
	 * @see #getKeys()
	 */
	public Iterator<IHRItem> getKeyIterator();

	/**
	 * Order of a data section.
	 * 
	 * @return order of a data section.
	 */
	public short getOrder();

	/**
	 * If this data section is described as a text:
	 * <code>VPI_IsGeneralDescription</code> returns true.
	 * 
	 * @return the name of the only data item declared in this data section if and only if this data section is described in
	 * text. If text is restructured, name is <code>SY_ZONE</code>.
	 */
	public String getTextItem();

	/**
	 * Is it a 00 section ?.
	 * 
	 * @return true if it is a 00 section.
	 */
	public boolean is00();

	/**
	 * Logical name of VFile table holding this data section.
	 * 
	 * @return logical name of VFile table holding this data section.
	 */
	public String getTableName();

	/**
	 * Maximum length of read items.
	 * 
	 * @return maximum length of read items.
	 */
	public short getReadBufferLength();

	/**
	 * Maximum length of update items.
	 * 
	 * @return maximum length of update items.
	 */
	public short getUpdateBufferLength();

	/**
	 * Access to a specific data structure used as subdirectory of this data section.
	 * 
	 * @param sdName name of data structure.
	 * @return the referred data structure. Array of keys necessary for next access (array of items of this data section). If
	 * there are no keys: key status is VPI_UNDEFINED_AGGREGATE_KEY. If it is no possible: key is null, key status is
	 * VPI_BAD_AGGREGATE_KEY.
	 */
	public IHRDataStructure getDirectoryDataStructure(String sdName);

	/**
	 * Prints descriptions of data structures in standard output. It is intended to be a debugging tool.
	 */
	public void log();

	/**
	 * Returns a detailed description of the data structure.
	 * 
	 * @return a detailed description of the data structure.
	 */
	public String getDescription();

	/**
	 * Return true if this data section owns technical items.
	 * 
	 * @return true if this data section owns technical items.
	 */
	public boolean hasTechnicalItems();

	/**
	 * Checks if an item with the <em>role</em> passed in parameter exists within the data section
	 * 
	 * @param itemRole the role looked for
	 * @return true if such an item exists within the data section. False if no such item exist
	 */
	public boolean hasItemWithRole(short itemRole);

	/**
	 * Returns a list of all elementary items in the data section.
	 * 
	 * @return a list of all items. If it was not possible to get items, status is VPI_BAD_AGGREGATE_KEY. If there is no item,
	 * status is VPI_BAD_AGGREGATE_KEY.
	 */
	public List<IHRItem> getElementaryItems();

	/**
	 * Get a set of items with ITEM_ROLE_BLOB role in the data section.
	 * 
	 * @return a set of items with ITEM_ROLE_BLOB role in data section or empty Set (never null).
	 */
	public Set<String> getItemsWithBlobRole();

	/**
	 * Indicates if the given item name is the name of an item in this data section.
	 * 
	 * @param itemName item name.
	 * @return true if the given item name is the name of an item in this data section.
	 */
	public boolean hasItem(String itemName);
}
