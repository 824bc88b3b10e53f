package com.quatetro.openhr.dossier;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.sql.Date;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * <code>HRDataSect</code> is a container for one or several occurrences of the
 * same data section as well as a class for creating new occurrences.
 */
public class HRDataSect {

	/**
	 * The dossier is required non-null by the constructor, so every metadata lookup here goes
	 * through it and its dossier collection.
	 */
	private HRDossier dossier;
	private String dataSectionName;
	/**
	 * Kept in insertion order; index-based access, getOccur() and getDescription all rely on that
	 * order, and the date searches sort a separate iterator instead of this list.
	 */
	private Vector<HROccur> occurs = new Vector<HROccur>();

	/** used when sorting data section by item **/
	private class HROccurItemComparator implements Comparator<HROccur> {
		private String itemName;

		public HROccurItemComparator(String itemName) {
			Validate.isTrue(!StringUtils.isBlank(itemName), "The given item name <" + itemName + "> is blank");

			this.itemName = itemName;
		}

		public int compare(HROccur occur1, HROccur occur2) {
			// The unchecked cast means a value that is not Comparable fails with
			// ClassCastException at sort time, not when the comparator is built.
			return ((Comparable<Object>) occur1.getValue(this.itemName)).compareTo(occur2.getValue(this.itemName));
		}
	}

	// ------------------------------------------------------------------
	/**
	 * Constructs a data section by associating it with a dossier and setting
	 * its name.
	 */
	protected HRDataSect(HRDossier dossier, String name) {
		super();

		Validate.isTrue(dossier != null, "The given dossier is null");
		Validate.isTrue(!StringUtils.isBlank(name), "The given data section name <" + name + "> is blank");

		this.dossier = dossier;
		this.dataSectionName = name;
	}

	// ------------------------------------------------------------------
	/**
	 * Returns the name of this data section.
	 */
	public String getDataSectionName() {
		return this.dataSectionName;
	}

	/**
	 * Indicates whether this is the 00 data section.
	 * 
	 * @see com.quatetro.openhr.dossier.HRDataSect#getDataSectionName()
	 */
	public boolean is00() {
		return "00".equals(this.dataSectionName);
	}

	// ------------------------------------------------------------------
	/** Adds the given occurrence to this data section. */
	protected void addOccur(HROccur occur) {
		this.occurs.add(occur);
	}

	/** Indicates if this data section is multiple. */
	public boolean isMultiple() {
		// Asks the metadata each call rather than caching, so the answer follows the dossier
		// collection's current definition of this section.
		return getDossierCollection().getDataSection(this.dataSectionName).isMultiple();
	}

	/** Indicates if this data section is a parameter. */
	public boolean isParameter() {
		return getDossierCollection().getDataSection(this.dataSectionName).isParameter();
	}

	// ------------------------------------------------------------------
	/** Returns an iterator on occurrences of this data section. */
	public HROccurListIterator getOccurs() {
		return new HROccurListIterator(this.occurs);
	}

	/** Indicates if this data section contains at least one occurrence. */
	public boolean hasOccurs() {
		// The null check is defensive only; the field is initialised at construction and never
		// reassigned here.
		return this.occurs != null && this.occurs.size() > 0;
	}

	/** Returns the number of occurrences in this data section. */
	public int getOccurCount() {
		return this.occurs.size();
	}

	/** Returns the occurrence corresponding to the given index. */
	public HROccur getOccur(int i) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..getOccurCount()-1.
		return this.occurs.get(i);
	}

	/**
	 * Returns the first occurrence contained in this data section, or null if
	 * there is none.
	 */
	public HROccur getOccur() {
		if (this.hasOccurs()) {
			return this.occurs.get(0);
		} else {
			return null;
		}
	}

	/** Uses the nulign key to look for a specific occurrence. */
	public HROccur getOccurByNulign(int nulign) {
		HROccur occur = null;
		// For a non-multiple section the nulign argument is ignored and the first occurrence, if
		// any, is returned.
		if (!this.isMultiple()) {
			if (hasOccurs()) {
				occur = this.getOccur();
			}
		} else {
			for (int i = 0; i < this.occurs.size(); i++) {
				HROccur occ = this.occurs.get(i);
				if (occ.getNulign() == nulign) {
					occur = occ;
					break;
				}
			}
		}
		return occur;
	}

	/**
	 * Returns an iterator of occurrences containing the given key.
	 * 
	 * @param key
	 *            the HRKey to be tested for equality
	 * @return a container of HROccur objects whose keys equal the specified key
	 */
	public HROccurListIterator getOccurByKey(IHRKey key) {

		Vector<HROccur> result = new Vector<HROccur>();

		// For a non-multiple section the key is not compared; the single occurrence is returned
		// whatever key is given.
		if (!isMultiple()) {
			if (hasOccurs()) {
				result.add(getOccur());
			}
			return new HROccurListIterator(result);
		}

		for (int i = 0; i < this.occurs.size(); i++) {

			HROccur occur = this.occurs.get(i);

			if (occur.getOccurKey().equals(key)) {
				result.add(occur);
			}

		}
		return new HROccurListIterator(result);
	}

	/**
	 * Returns an iterator of occurrences containing the given key.
	 * 
	 * @param occurKey
	 *            key items and their values
	 * @return a container of HROccur objects whose keys equal the specified key
	 */
	public HROccurListIterator getOccurByKey(HRStringValuesMap occurKey) {

		Vector<HROccur> result = new Vector<HROccur>();
		// Looked up before the multiple check so that both paths share it, although only the
		// multiple path uses the key items.
		List<IHRItem> keys = this.getDossier().getDossierCollection().getDataSection(this.dataSectionName).getKeyItems();

		if (!isMultiple()) {
			if (hasOccurs()) {
				result.add(getOccur());
			}
			return new HROccurListIterator(result);
		}

		for (int i = 0; i < this.occurs.size(); i++) {
			HROccur occur = this.occurs.get(i);
			boolean same = true;

			// Every key item must match; a key item absent from the map matches only an occurrence
			// whose value is also null.
			for (Iterator<IHRItem> iter = keys.iterator(); iter.hasNext();) {

				IHRItem item = iter.next();
				// Both values are cast to String, so a key item holding another type raises
				// ClassCastException here.
				String key = (String) occurKey.get(item.getName());
				String inOccKey = (String) occur.getValue(item.getName());

				if (key != null && inOccKey != null) {
					if (!key.equals(inOccKey)) {
						same = false;
						break;
					}

				} else {
					if (!(key == null && inOccKey == null)) {
						same = false;
						break;
					}
				}
			}

			if (same) {
				result.add(occur);
			}

		}
		return new HROccurListIterator(result);
	}

	// ------------------------------------------------------------------
	/**
	 * Gets all occurrences with date items containing the current date.
	 * 
	 * @see #getCurrentOccurs(Date)
	 */
	public HROccurListIterator getCurrentOccurs() {
		// Time of day is dropped later by getCalendarDate, so only today's calendar date counts.
		return this.getCurrentOccurs(new Date(System.currentTimeMillis()));
	}

	/**
	 * Gets all occurrences with date items containing the given date. The
	 * process applied to seek the occurrences with date items containing the
	 * given date is based on the &lt;DATE&gt; definition: &lt;DATE FROM&gt;,
	 * &lt;DATE TO&gt;, or &lt;DATE BEGIN&gt;. If the data section is not a
	 * unique or repetitive dated data section, an empty list is returned.
	 * 
	 * @param date
	 *            the date against which the analysis will be carried out
	 */
	public HROccurListIterator getCurrentOccurs(Date date) {

		IHRDataSection dataSection = this.getDossierCollection().getDataSection(this.dataSectionName);

		if (!dataSection.isDatedRepetitive() && !dataSection.isDatedUnique()) {
			// non-dated data sections return an empty list
			return new HROccurListIterator(new Vector<HROccur>());
		}

		if (!this.hasOccurs()) {
			// if there are no occurrences, an empty list is returned
			return new HROccurListIterator(new Vector<HROccur>());
		}

		// looking for an item with the <DATE FROM> role
		// if no <DATE FROM> item is found, looking for an item
		// with the <DATE BEGIN> role

		IHRItem startDateItem = dataSection.getItemByRole((short) 2);

		if (startDateItem == null) {

			startDateItem = dataSection.getItemByRole((short) 1);

			if (startDateItem == null) { // neither a <DATE FROM> or a
				// <DATE BEGIN> item was found

				// doesn't have a date item:
				// an empty list is returned
				return new HROccurListIterator(new Vector<HROccur>());
			}
		}

		// looking for an item with the <DATE TO> role
		IHRItem endDateItem = dataSection.getItemByRole((short) 3);

		if (endDateItem != null) { // the dataSection has an <DATE FROM> and a
			// <DATE TO> item:
			return this.findCurrentOccurs(date, startDateItem, endDateItem);

		} else {

			// the data section has an <DATE FROM> or <DATE BEGIN> item:
			return this.findCurrentOccurs(date, startDateItem);

		}
	}

	// ------------------------------------------------------------------
	/**
	 * Gets all occurrences with date items contained in the given interval.
	 * 
	 * @see #getOccursInRange(Date, Date)
	 */
	public HROccurListIterator getOccursInInterval(Date dateStart, Date dateEnd) {
		return this.getOccursInRange(dateStart, dateEnd);
	}

	/**
	 * Gets all occurrences with date items contained in the given range. The
	 * process applied to seek the occurrences with date items contained in the
	 * given range is based on the &lt;DATE&gt; definition: &lt;DATE FROM&gt;,
	 * &lt;DATE TO&gt;, or &lt;DATE BEGIN&gt;. If the data section is not a
	 * unique or repetitive dated data section, an empty list is returned.
	 * 
	 * @param dateStart
	 *            the beginning date of the range within which the analysis will
	 *            be carried out
	 * @param dateEnd
	 *            the ending date of the range within which the search will be
	 *            carried out
	 */
	public HROccurListIterator getOccursInRange(Date dateStart, Date dateEnd) {
		IHRDataSection dataSection = this.getDossierCollection().getDataSection(this.dataSectionName);

		if (!dataSection.isDatedRepetitive() && !dataSection.isDatedUnique()) {

			// non-dated data sections return an empty list
			return new HROccurListIterator(new Vector<HROccur>());
		}

		if (!this.hasOccurs()) {
			// if there are no occurrences, an empty list is returned
			return new HROccurListIterator(new Vector<HROccur>());
		}

		// looking for an item with the <DATE FROM> role
		// if no <DATE FROM> item is found, looking for an item
		// with the <DATE BEGIN> role

		IHRItem startDateItem = dataSection.getItemByRole((short) 2);

		if (startDateItem == null) {

			startDateItem = dataSection.getItemByRole((short) 1);

			if (startDateItem == null) { // neither a <DATE FROM> or a
				// <DATE BEGIN> item was found
				// doesn't have a date item:
				// an empty list is returned
				return new HROccurListIterator(new Vector<HROccur>());
			}
		}

		// looking for an item with the <DATE TO> role
		IHRItem endDateItem = dataSection.getItemByRole((short) 3);

		if (endDateItem != null) {
			// the dataSection has an <DATE FROM> and a <DATE TO> item:
			return this.findOccursInRange(dateStart, dateEnd, startDateItem, endDateItem);

		} else {
			// the data section has only an <DATE FROM> or <DATE BEGIN> item:
			return this.findOccursInRange(dateStart, dateEnd, startDateItem);

		}
	}

	// ------------------------------------------------------------------
	private HROccurListIterator findCurrentOccurs(Date currentDate, IHRItem startDateItem, IHRItem endDateItem) {

		Vector<HROccur> result = new Vector<HROccur>();
		// only get the date part from the current date
		// to avoid time matching problems
		currentDate = getCalendarDate(currentDate);

		// for each occurrence of this data section
		for (int i = 0; i < occurs.size(); i++) {

			HROccur occur = occurs.get(i);

			// A null start or end value is passed to getCalendarDate as is, so its handling of
			// null decides whether this loop fails.
			Date startDate = getCalendarDate((Date) occur.getValue(startDateItem.getName()));
			Date endDate = getCalendarDate((Date) occur.getValue(endDateItem.getName()));

			// date is included in interval
			if (currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0) {

				result.add(occur);
			}
		}

		return new HROccurListIterator(result);
	}

	// ------------------------------------------------------------------

	/**
	 * Returns all occurrences with date items preceding (and including) the
	 * current date.
	 */
	private HROccurListIterator findCurrentOccurs(Date currentDate, IHRItem startDateItem) {

		Vector<HROccur> result = new Vector<HROccur>();

		// only get the date part from the current date
		// to avoid time matching problems
		currentDate = getCalendarDate(currentDate);

		// The iterator is built over the occurrence list and then sorted, so results come back in
		// start-date order.
		HROccurListIterator iterator = this.getOccurs();

		Date startDate;

		iterator.sort(new HROccurItemComparator(startDateItem.getName()));

		// for each occurrence of this data section
		while (iterator.hasNext()) {
			HROccur occur = iterator.nextOccur();
			startDate = getCalendarDate((Date) occur.getValue(startDateItem.getName()));

			int comparison = currentDate.compareTo(startDate);

			// Without an end date, an occurrence stays current until the next start date; only the
			// last start not after the date is kept.
			if (comparison >= 0) // startDate <= currentDate
			{
				// optimize in case an occurrence has a startDate equal to
				// the currentDate
				if (comparison == 0) {
					result.add(occur);

				} else if (!iterator.hasNext()) {
					result.add(occur);

				} else {

					// Peeks at the following occurrence, then steps back so the outer loop visits
					// it next.
					HROccur nextOccur = iterator.nextOccur();
					iterator.previous();

					Date nextStartDate = getCalendarDate((Date) nextOccur.getValue(startDateItem.getName()));

					// Example: starts 01-01, 03-01, 06-01 and date 04-15 keep only 03-01, since
					// 06-01 is later and 03-01 is the last start not after it.
					if (currentDate.compareTo(nextStartDate) < 0) {

						result.add(occur);
					}
				}
			}
		}

		return new HROccurListIterator(result);
	}

	// ------------------------------------------------------------------
	private HROccurListIterator findOccursInRange(Date rangeStartDate, Date rangeEndDate, IHRItem startDateItem,
			IHRItem endDateItem) {

		Vector<HROccur> result = new Vector<HROccur>();

		// only get the date part from the range dates
		// to avoid time matching problems
		rangeStartDate = getCalendarDate(rangeStartDate);
		rangeEndDate = getCalendarDate(rangeEndDate);

		Date startDate, endDate;

		// for each occurrence of this data section
		for (int i = 0; i < occurs.size(); i++) {
			HROccur occur = occurs.get(i);

			startDate = getCalendarDate((Date) occur.getValue(startDateItem.getName()));
			Date itemEndDate = (Date) occur.getValue(endDateItem.getName());
			endDate = (itemEndDate == null) ? null : getCalendarDate(itemEndDate);

			// the occurrence spans the whole range, up to no end date at all
			if (rangeStartDate.compareTo(startDate) >= 0 && (endDate == null || rangeEndDate.compareTo(endDate) <= 0)) {

				result.add(occur);
			}
		}

		return new HROccurListIterator(result);
	}

	// ------------------------------------------------------------------

	/**
	 * Returns all occurrences with date items preceding (and including) the
	 * given range.
	 */
	private HROccurListIterator findOccursInRange(Date rangeStartDate, Date rangeEndDate, IHRItem startDateItem) {

		Vector<HROccur> result = new Vector<HROccur>();

		// only get the date part from the range dates
		// to avoid time matching problems
		rangeStartDate = getCalendarDate(rangeStartDate);
		rangeEndDate = getCalendarDate(rangeEndDate);

		HROccurListIterator iterator = this.getOccurs();

		Date startDate;
		iterator.sort(new HROccurItemComparator(startDateItem.getName()));

		// for each occurrence of this data section
		while (iterator.hasNext()) {
			HROccur occur = iterator.nextOccur();

			startDate = getCalendarDate((Date) occur.getValue(startDateItem.getName()));

			int comparison = rangeStartDate.compareTo(startDate);

			// Only occurrences starting on or before the range start are candidates.
			if (comparison >= 0 && comparison >= 0) // startDate <=
			// rangeStartDate
			{
				if (!iterator.hasNext()) {
					result.add(occur);

				} else {
					HROccur nextOccur = iterator.nextOccur();

					iterator.previous();

					Date nextStartDate = getCalendarDate((Date) nextOccur.getValue(startDateItem.getName()));

					// The candidate is kept when the next start falls after the range end, so no
					// later occurrence begins inside the range.
					int nextComparison = rangeEndDate.compareTo(nextStartDate);

					// Example: starts 01-01 and 03-01 with range 02-01..02-28 keep 01-01; with
					// range 02-01..03-15 neither is kept.
					if (nextComparison < 0) {
						result.add(occur);
					}
				}
			}
		}

		return new HROccurListIterator(result);
	}

	// ------------------------------------------------------------------
	/** Returns an array of the keys of this data section occurrences. */
	public IHRKey[] getOccurKeys() {
		// The array follows occurrence order, one key per occurrence.
		IHRKey[] keys = new IHRKey[this.occurs.size()];

		for (int i = 0; i < this.occurs.size(); i++) {
			keys[i] = this.occurs.get(i).getOccurKey();
		}
		return keys;
	}

	/** Returns the value of the given item name as an Object. */
	public Object getValueAsObjectByName(HROccur occur, String item) {
		Validate.isTrue(occur != null, "The given occurrence is null");
		Validate.isTrue(!StringUtils.isBlank(item), "The given item name <" + item + "> is blank");

		return occur.getValue(item);
	}

	/** Returns the value of the given item name as an Object. */
	public Object getValueAsStringByName(HROccur occur, String item) {
		Validate.isTrue(occur != null, "The given occurrence is null");
		Validate.isTrue(!StringUtils.isBlank(item), "The given item name <" + item + "> is blank");

		return occur.getValueAsStringByName(item);
	}

	/** Returns the value of the given item name as an Object. */
	public Object getValueAsVariantByName(HROccur occur, String item) {
		Validate.isTrue(occur != null, "The given occurrence is null");
		Validate.isTrue(!StringUtils.isBlank(item), "The given item name <" + item + "> is blank");

		// Delegates to the string accessor, so the result matches getValueAsStringByName.
		return occur.getValueAsStringByName(item);
	}

	/** Returns the values of the given occurrence as an HRValuesMap. */
	public HRValuesMap getObjectHRVM(HROccur occurrence) {
		Validate.isTrue(occurrence != null, "The given occurrence is null");

		return occurrence.getValues();
	}

	// ------------------------------------------------------------------
	/** Returns the enclosing dossier. */
	public HRDossier getDossier() {
		return this.dossier;
	}

	/** Returns the dossier collection to which this data section belongs. */
	public AbstractDossierCollection getDossierCollection() {
		return this.getDossier().getDossierCollection();
	}

	// ------------------------------------------------------------------
	/**
	 * Dumps the document occurrence list.
	 * 
	 * @param maxOccurs
	 *            the max number of occurrences to dump
	 * @param indent
	 *            the line indentation level
	 */
	public String getDescription(int maxOccurs, int indent) {
		StringBuffer sb = new StringBuffer(512);

		sb.append(TString.addIndentLine(TString.format("Dump of dataSection %1", this.dataSectionName), indent));

		for (int i = 0; i < this.getOccurCount() && i < maxOccurs; i++) {

			sb.append(this.occurs.get(i).getDescription(indent + 1));
		}

		return sb.toString();
	}

	// ------------------------------------------------------------------
	/**
	 * Creates a new occurrence.
	 * 
	 * @return the new occurrence
	 */
	protected HROccur createOccurrence(HROccurId occurId) {
		HROccur occur = new HROccur(this, occurId);
		return occur;
	}

	/**
	 * Creates a new occurrence.
	 * 
	 * @return the new occurrence
	 * @throws HRDossierCollectionException
	 */
	public HROccur createOccur() throws HRDossierCollectionException {

		// The new occurrence is registered with the collection first and only added to this list
		// when that succeeds, so a failure leaves the list unchanged.
		HROccur occur = this.createOccurrence(new HROccurId());

		if (!((HRDossierCollection)this.getDossierCollection()).createOccurrence(occur)) {
			// The message joins the structure name and section name with no separator.
			throw new HRDossierCollectionException("Failed to create a new occurrence of data section <"
					+ this.getDossierCollection().getDataStructureName() + this.getDataSectionName()
					+ ">. Occurrence ID = " + occur.getOccurId());
		}

		this.occurs.add(occur);

		return occur;
	}

	// ------------------------------------------------------------------
	/**
	 * Creates a new occurrence with the given key.
	 * 
	 * @param key
	 *            the key of the new occurrence
	 * @return the new occurrence
	 * @throws HRDossierCollectionException
	 */
	public HROccur createOccur(HRKey key) throws HRDossierCollectionException {

		HROccur occur = this.createOccurrence(new HROccurId(key));

		if (!((HRDossierCollection)this.getDossierCollection()).createOccurrence(occur)) {
			throw new HRDossierCollectionException("Failed to create a new occurrence of data section <"
					+ this.getDossierCollection().getDataStructureName() + this.getDataSectionName()
					+ ">. Occurrence ID = " + occur.getOccurId());
		}

		this.occurs.add(occur);

		return occur;
	}

	// ------------------------------------------------------------------
	/**
	 * Creates a new occurrence and assigns the given values to it.
	 * 
	 * @param values
	 *            represents the values that will be assigned to the data
	 *            section items
	 * @return the new occurrence
	 * @throws HRDossierCollectionException
	 */
	public HROccur createOccur(HRValuesMap values) throws HRDossierCollectionException {

		// Values are set after the occurrence has been registered, so the collection receives it
		// before any values are assigned.
		HROccur occur = this.createOccur();
		occur.setValues(values);

		return occur;
	}

	// ------------------------------------------------------------------
	/**
	 * Marks the dossier collection occurrence for deletion.
	 */
	public HROccur deleteOccur(HROccur occur) throws HRDossierCollectionException {
		Validate.isTrue(occur != null, "The given occurrence is null");

		// Only marks the occurrence; it stays in this list until doDeleteOccur runs.
		occur.delete();

		return occur;
	}

	// ------------------------------------------------------------------
	/**
	 * Process the deletion of the given occurrence. This method is provided for
	 * the dossier collection to act on the db. It is not part of the public
	 * interface because the public interface behaviour are to mark occurrences
	 * for deletion.
	 * 
	 * @param occur
	 *            The occurrence to delete.
	 */
	HROccur doDeleteOccur(HROccur occur) throws HRDossierCollectionException {
		Validate.isTrue(occur != null, "The given occurrence is null");

		// removes the occurrence from the dossier collection occurrence cache
		if (!((HRDossierCollection)this.getDossierCollection()).doDeleteOccur(occur)) {

			throw new HRDossierCollectionException(TString.format(
					"Unable to delete occurrence with ID <%2> from data section <%1>", this.getDataSectionName(), occur
							.getOccurId()));
		}

		// removes the occurrence from the data section occurrence list
		this.occurs.remove(occur);

		return occur;
	}

	// ------------------------------------------------------------------
	/**
	 * Mark occurrences for deletion.
	 * 
	 * @return The enumeration of deleted occurrences
	 */

	public HROccurListIterator deleteOccurs(HROccurListIterator occurs) {
		while (occurs.hasNext()) {
			HROccur occur = occurs.nextOccur();

			// A failure on one occurrence is logged at debug level and the loop goes on with the
			// rest.
			try {
				occur.delete();

			} catch (HRDossierCollectionException e) {
				OPHRCLogger.dossier.debug(e.getMessage());

			}
		}
		// The returned iterator has already been consumed by the loop.
		return occurs;
	}

	// ------------------------------------------------------------------
	/**
	 * Mark all occurrences of this data section for deletion.
	 * 
	 * @return An enumeration of deleted occurrences.
	 */

	public HROccurListIterator deleteOccurs() {
		// Iterates over a copy so that any removal from this list during deletion cannot disturb
		// the iteration.
		return this.deleteOccurs(new HROccurListIterator(new Vector<HROccur>(this.occurs)));
	}

	// ------------------------------------------------------------------

	private static Date getCalendarDate(Date date) {
		// Keeps only the calendar date part, so time of day plays no role in date comparisons.
		return new TDateUtilities.SQLDateStruct(date).createDate();
	}

	// ------------------------------------------------------------------

	/**
	 * Indicates whether this dataSection can be created.
	 * 
	 * @see com.quatetro.openhr.dossier.AbstractDossierCollection#isCreationAllowed(HRDataSect)
	 */
	public boolean isCreationAllowed() throws HRDossierCollectionException {
		return this.getDossierCollection().isCreationAllowed(this);
	}

	// ------------------------------------------------------------------
	/** Indicates whether this data section contains pending changes. */
	public boolean hasPendingChanges() throws HRDossierCollectionException {
		for (int i = 0; i < this.getOccurCount(); i++) {
			HROccur occur = this.getOccur(i);
			if (occur.hasPendingChanges()) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------

	/**
	 * Creates a new HRKey from the given map of identification keys (items
	 * names : values).
	 */
	public IHRKey createKey(Map<String, Object> idKeys) {
		Validate.isTrue(idKeys != null, "The given map is null");

		List<IHRItem> keyItems = this.getDossier().getDossierCollection().getDataSection(this.dataSectionName)
				.getKeyItems();

		// With null key items an empty key is returned; items missing from the map become null
		// entries.
		if (keyItems == null) {
			return new HRKey();
		}

		// Values follow the order of the metadata key items, not the map's order.
		Object[] keysValuesArray = new Object[keyItems.size()];

		int i = 0;
		for (Iterator<IHRItem> iter = keyItems.iterator(); iter.hasNext(); i++) {
			IHRItem item = iter.next();
			keysValuesArray[i] = idKeys.get(item.getName());
		}
		return new HRKey(keysValuesArray);
	}

	/** Returns the data section metadata. */
	public IHRDataSection getIHRDataSection() {
		return this.getMetaData();
	}

	/** Returns the data section metadata. */
	public IHRDataSection getMetaData() {
		return this.getDossier().getDossierCollection().getDataSection(this.getDataSectionName());
	}
}
