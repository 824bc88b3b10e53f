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
 * Instances of this class represent data sections of opened
 * dossiers. A dossier usually contains several data sections while
 * an instance of this class corresponds to one of them.
 *
 * A data section consists of a list of data records which are
 * accessed as "occurrences" using HROccur class.
 *
 */
public class HRDataSect
{
	/**
	 * Orders occurrences by the value of one item, which must implement Comparable. It is used to
	 * sort occurrences by their start date before walking them in date order.
	 */
	private class HROccurItemComparator
		implements Comparator<HROccur>
	{
		//~ Instance fields ----------------------------------------------------

		private String itemName;

		//~ Constructors -------------------------------------------------------

		/**
		 * Public constructor
		 *
		 * @param  item  The item name
		 */
		public HROccurItemComparator(String item)
		{
			// A blank item name is rejected here, so compare() never looks up an empty name.
			Validate.isTrue(! StringUtils.isBlank(item), "The given item name <" + item + "> is blank");
			itemName = item;
		}

		//~ Methods ------------------------------------------------------------

		/**
		 * Compares two occurrences by the value of the item.
		 *
		 * @param   occur1  The first occurrence
		 * @param   occur2  The second occurrence
		 *
		 * @return  The comparison result of the item values
		 */
		public int compare(HROccur occur1, HROccur occur2)
		{
			// This is an unchecked cast. Both values must be mutually comparable, for example two
			// java.sql.Date values. A null value in the first occurrence throws a
			// NullPointerException here.
			return ((Comparable<Object>) occur1.getValue(itemName)).compareTo(occur2.getValue(itemName));
		}
	}

	//~ Instance fields --------------------------------------------------------

	/**
	 * The maintained instance of the list of occurrences.
	 */
	private Vector<HROccur> occurs = new Vector<HROccur>();

	/** Name of the data section */
	private String dataSectionName;
	private HRDossier dossier;

	//~ Constructors -----------------------------------------------------------

	/**
	 * Protected constructor
	 *
	 * @param  dossier          The dossier this is a part of
	 * @param  dataSectionName  The data section name
	 */
	protected HRDataSect(HRDossier dossier, String dataSectionName)
	{
		// A section always has both a dossier and a name. Every metadata lookup below goes through
		// them by name.
		Validate.isTrue(dossier != null, "The given dossier is null");
		Validate.isTrue(! StringUtils.isBlank(dataSectionName), "The given data section name <" +
		    dataSectionName + "> is blank");
		this.dossier = dossier;
		this.dataSectionName = dataSectionName;
	}

	//~ Methods ----------------------------------------------------------------

	/**
	 * Return the name of the data section
	 *
	 * @return  The data section name
	 */
	public String getDataSectionName()
	{
		return dataSectionName;
	}

	/**
	 * Returns true if this is the data section "00".
	 *
	 * @return  True for data section "00"
	 */
	public boolean is00()
	{
		// Only the exact string "00" matches, so padded or blank names do not count.
		return "00".equals(dataSectionName);
	}

	/**
	 * Protected method used to add a new occurrence to the end
	 * of the list.
	 *
	 * @param  occur  The new occurrence instance
	 */
	protected void addOccur(HROccur occur)
	{
		occurs.add(occur);
	}

	/**
	 * Returns true if the dataSection can have multiple occurrences
	 *
	 * @return  True if the data section is multiple
	 */
	public boolean isMultiple()
	{
		// Metadata is looked up in the dossier collection by name on every call. It is not cached
		// in this object.
		return getDossierCollection().getDataSection(dataSectionName).isMultiple();
	}

	/**
	 * Returns true if the data section is a parameter data section.
	 *
	 * @return  True if the data section is a parameter
	 */
	public boolean isParameter()
	{
		return getDossierCollection().getDataSection(dataSectionName).isParameter();
	}

	/**
	 * Returns all occurrences of the data section as a
	 * compatible list iterator.
	 *
	 * If the section has zero occurrences then the method will return
	 * an empty iterator.
	 *
	 * @return  An iterator for the list of occurrences
	 */
	public HROccurListIterator getOccurs()
	{
		return new HROccurListIterator(occurs);
	}

	/**
	 * Method can be used to check for the existence of one or
	 * more actual occurrences in the data section.
	 *
	 * @return  True if the data section has one or more occurrence
	 */
	public boolean hasOccurs()
	{
		// True only when at least one occurrence is held in memory.
		return occurs != null && occurs.size() > 0;
	}

	/**
	 * Returns number of occurs in the data section.
	 *
	 * @return  A count of occurrences in the data section. If there are
	 *          no occurrences within the DataSection then zero is returned.
	 */
	public int getOccurCount()
	{
		return occurs.size();
	}

	/**
	 * Returns the indexed occurrence. The valid range of
	 * indexes is 0 <= index < count. If the index is not in
	 * the range then an exception will be thrown.
	 *
	 * @param   index  The occurrence index
	 *
	 * @return  The occurrence at the given index
	 */
	public HROccur getOccur(int index)
	{
		// An index outside 0 <= index < count makes Vector.get throw
		// ArrayIndexOutOfBoundsException.
		return occurs.get(index);
	}

	/**
	 * Returns the first occurrence in the data section. If there
	 * are no occurrences then a null pointer will be returned.
	 *
	 * @return  The first occurrence or null
	 */
	public HROccur getOccur()
	{
		if (hasOccurs())
		{
			return occurs.get(0);
		}

		return null;
	}

	/**
	 * Returns the occurrence having the given relative number
	 * within the dataSection. If there is no occurrence with
	 * such nulign parameter then a null pointer will be returned.
	 * If the dataSection is not multiple then the first occurrence
	 * is returned.
	 *
	 * @param   nulign  The relative occurrence number
	 *
	 * @return  The occurrence found or null
	 */
	public HROccur getOccurByNulign(int nulign)
	{
		HROccur occur = null;

		// A non-multiple section holds at most one meaningful occurrence. The nulign is ignored
		// and the first occurrence is returned, or null when there is none.
		if (! isMultiple())
		{
			if (hasOccurs())
			{
				occur = getOccur();
			}

			return occur;
		}

		for (int i = 0; i < occurs.size(); i++)
		{
			HROccur occ = occurs.get(i);

			// The scan follows list order and stops at the first match. If several occurrences
			// share a nulign, only the earliest one is returned.
			if (occ.getNulign() == nulign)
			{
				occur = occ;

				break;
			}
		}

		return occur;
	}

	/**
	 * Method returns list of occurrences having the same key.
	 * If no occurrence is found an empty list is returned.
	 *
	 * If the dataSection is not multiple the key does not matter and
	 * the first occurrence will be returned.
	 *
	 * @param   key  The occurrence key
	 *
	 * @return  The list of occurrences found having the given key.
	 */
	public HROccurListIterator getOccurByKey(IHRKey key)
	{
		Vector<HROccur> result = new Vector<HROccur>();

		// For a non-multiple section the key is ignored. The result has zero or one element.
		if (! isMultiple())
		{
			if (hasOccurs())
			{
				result.add(getOccur());
			}

			return new HROccurListIterator(result);
		}

		for (int i = 0; i < occurs.size(); i++)
		{
			HROccur occur = occurs.get(i);

			// Matching relies on IHRKey.equals, and every matching occurrence is collected, not
			// only the first.
			if (occur.getOccurKey().equals(key))
			{
				result.add(occur);
			}
		}

		return new HROccurListIterator(result);
	}

	/**
	 * Method returns list of occurrences having the same key.
	 * If no occurrence is found an empty list is returned.
	 *
	 * If the dataSection is not multiple the key does not matter and
	 * the first occurrence will be returned.
	 *
	 * @param   occurKey  The occurrence key
	 *
	 * @return  The list of occurrences found having the given key
	 */
	public HROccurListIterator getOccurByKey(HRStringValuesMap occurKey)
	{
		Vector<HROccur> result = new Vector<HROccur>();
		// Key items come from the section metadata. The comparison below only checks these items
		// and ignores any other entries in occurKey.
		List<IHRItem> keys           = getDossier().getDossierCollection().getDataSection(dataSectionName).getKeyItems();

		if (! isMultiple())
		{
			if (hasOccurs())
			{
				result.add(getOccur());
			}

			return new HROccurListIterator(result);
		}

		for (int i = 0; i < occurs.size(); i++)
		{
			HROccur occur = occurs.get(i);

			// this takes into account also NULL key values:
			// two NULL values are considered equal
			boolean same = true;
			Iterator<IHRItem> iter    = keys.iterator();

			while (iter.hasNext())
			{
				IHRItem item = iter.next();

				// Both the map value and the occurrence value are cast to String, so key items
				// must hold string values.
				String key         = (String) occurKey.get(item.getName());
				String inOccKey    = (String) occur.getValue(item.getName());

				if ((key != null) && (inOccKey != null))
				{
					if (key.equals(inOccKey))
					{
						continue;
					}
					else
					{
						same = false;
					}
				}
				else if ((key != null) || (inOccKey != null))
				{
					same = false;
				}
				else
				{
					continue;
				}

				break;
			}

			if (same)
			{
				result.add(occur);
			}
		}

		return new HROccurListIterator(result);
	}

	/**
	 * Method returns the current occurrences. Actually it is the same
	 * as getCurrentOccurs(new Date(System.currentTimeMillis())). This
	 * will return all the occurrences that are effective at the time
	 * when method is called.
	 *
	 * The list of occurrences will be empty if there are no current
	 * occurrences available for the data section. If the data section
	 * does not have a date based structure then also an empty list
	 * will be returned.
	 *
	 * @return  List of all occurrences that are effective at the time
	 *          of method call.
	 */
	public HROccurListIterator getCurrentOccurs()
	{
		// The timestamp carries a time of day. That time is stripped later, so only the calendar
		// day matters.
		return getCurrentOccurs(new Date(System.currentTimeMillis()));
	}

	/**
	 * Method returns the occurrences that are effective at the
	 * given date.
	 *
	 * The list of occurrences will be empty if there are no current
	 * occurrences available for the data section. If the data section
	 * does not have a date based structure then also an empty list
	 * will be returned.
	 *
	 * @param   currentDate  The date to be used as effective date
	 *
	 * @return  List of all occurrences that are effective at the time
	 *          of given date.
	 */
	public HROccurListIterator getCurrentOccurs(Date currentDate)
	{
		IHRDataSection   dataSection       = getDossierCollection().getDataSection(dataSectionName);

		// Sections that are neither dated repetitive nor dated unique have no effective-date rule,
		// so the result is always empty.
		if (! dataSection.isDatedRepetitive() && ! dataSection.isDatedUnique())
		{
			return new HROccurListIterator(new Vector<HROccur>());
		}

		// now we know that the dataSection is date based
		if (! hasOccurs())
		{
			return new HROccurListIterator(new Vector<HROccur>());
		}

		// first look up the item for start date
		IHRItem startDateItem = dataSection.getItemByRole(IHRItem.ROLE_EFFECTIVE_DATE);

		if (startDateItem == null)
		{
			startDateItem = dataSection.getItemByRole(IHRItem.ROLE_START_DATE);
		}

		if (startDateItem == null)
		{
			// data accepted as date based without date at least...
			return new HROccurListIterator(new Vector<HROccur>());
		}

		// find the end date item
		IHRItem endDateItem = dataSection.getItemByRole(IHRItem.ROLE_END_DATE);

		// now we know the dataSection is date based and we know the start date item
		if (endDateItem != null)
		{
			// With an end date item, each occurrence carries its own validity window. Without one,
			// an occurrence's window ends where the next one in start-date order begins.
			return findCurrentOccurs(currentDate, startDateItem, endDateItem);
		}
		else
		{
			return findCurrentOccurs(currentDate, startDateItem);
		}
	}

	/**
	 * Method returns the occurrences effective in given dates. If
	 * the given startDate is effective before start of occurrence or
	 * if the endDate is effective after the end of occurrence then
	 * the occurrence is not returned.
	 *
	 * The list of occurrences will be empty if there are no current
	 * occurrences available for the data section in given interval.
	 * If the data section does not have a date based structure then
	 * also an empty list will be returned.
	 *
	 * @param   dateStart  The start effective date
	 * @param   dateEnd    The end effective date
	 *
	 * @return  List of all occurrences that are effective in the given
	 *          interval.
	 */
	public HROccurListIterator getOccursInInterval(Date dateStart, Date dateEnd)
	{
		return getOccursInRange(dateStart, dateEnd);
	}

	/**
	 * Method returns the occurrences effective in given dates. If
	 * the given startDate is effective before start of occurrence or
	 * if the endDate is effective after the end of occurrence then
	 * the occurrence is not returned.
	 *
	 * The list of occurrences will be empty if there are no current
	 * occurrences available for the data section in given interval.
	 * If the data section does not have a date based structure then
	 * also an empty list will be returned.
	 *
	 * @param   dateStart  The start effective date
	 * @param   dateEnd    The end effective date
	 *
	 * @return  List of all occurrences that are effective in the given
	 *          interval.
	 */
	public HROccurListIterator getOccursInRange(Date dateStart, Date dateEnd)
	{
		IHRDataSection   dataSection       = getDossierCollection().getDataSection(dataSectionName);
		// This has the same metadata checks and start/end item selection as
		// getCurrentOccurs(Date). Only the date test that follows differs.
		if (! dataSection.isDatedRepetitive() && ! dataSection.isDatedUnique())
		{
			return new HROccurListIterator(new Vector<HROccur>());
		}

		// now we know that the dataSection is date based
		if (! hasOccurs())
		{
			return new HROccurListIterator(new Vector<HROccur>());
		}

		// first look up the item for start date
		IHRItem startDateItem = dataSection.getItemByRole(IHRItem.ROLE_EFFECTIVE_DATE);
		if (startDateItem == null)
		{
			startDateItem = dataSection.getItemByRole(IHRItem.ROLE_START_DATE);
		}

		if (startDateItem == null)
		{
			// data accepted as date based without date at least...
			return new HROccurListIterator(new Vector<HROccur>());
		}

		// find the end date item
		IHRItem endDateItem = dataSection.getItemByRole(IHRItem.ROLE_END_DATE);

		// now we know the dataSection is date based and we know the start date item
		if (endDateItem != null)
		{
			return findOccursInRange(dateStart, dateEnd, startDateItem, endDateItem);
		}
		else
		{
			return findOccursInRange(dateStart, dateEnd, startDateItem);
		}
	}


	private HROccurListIterator findCurrentOccurs(Date currentDate, IHRItem startDateItem, IHRItem endDateItem)
	{
		Vector<HROccur> result = new Vector<HROccur>();

		// All dates are reduced to the calendar day before comparison, so a start date later in
		// the same day still counts as effective.
		currentDate = getCalendarDate(currentDate);

		for (int i = 0; i < occurs.size(); i++)
		{
			HROccur occur = occurs.get(i);

			Date itemStartDate = (Date) occur.getValue(startDateItem.getName());

			// Occurrences with no start date are skipped and never returned.
			if (itemStartDate != null)
			{
				Date startDate = getCalendarDate(itemStartDate);

				Date itemEndDate = (Date) occur.getValue(endDateItem.getName());
				Date endDate = null;

				if (itemEndDate != null)
				{
					endDate = getCalendarDate(itemEndDate);
				}

				// Both bounds are inclusive, and a null end date means the window is open-ended.
				// For example, with start on day 10 and end on day 20, days 10 through 20 are
				// effective and day 21 is not.
				if ((currentDate.compareTo(startDate) >= 0) &&
				    ((endDate == null) || (currentDate.compareTo(endDate) <= 0)))
				{
					result.add(occur);
				}
			}
		}

		return new HROccurListIterator(result);
	}

	private HROccurListIterator findCurrentOccurs(Date currentDate, IHRItem startDateItem)
	{
		// case without end date item: an occurrence is effective until the next one starts
		Vector<HROccur> result = new Vector<HROccur>();

		currentDate = getCalendarDate(currentDate);

		HROccurListIterator iterator = getOccurs();
		// Sorting by start date lets each occurrence find its end by looking at the next one.
		iterator.sort(new HROccurItemComparator(startDateItem.getName()));

		while (iterator.hasNext())
		{
			HROccur occur = iterator.nextOccur();

			Date startDate = getCalendarDate((Date) occur.getValue(startDateItem.getName()));

			int comparison = currentDate.compareTo(startDate);

			// An occurrence that starts after the current date is not yet effective.
			if (comparison < 0)
			{
				continue;
			}
			else if (comparison == 0)
			{
				// An occurrence starting exactly on the current date is effective. This holds even
				// when another one starts the same day, so both are returned.
				result.add(occur);
				continue;
			}

			// comparison > 0
			if (! iterator.hasNext())
			{
				// this occur is the last occur in the list so it is accepted...
				result.add(occur);
				continue;
			}

			// the case comparison > 0 and another occur in list
			HROccur nextOccur = iterator.nextOccur();
			// Stepping back means the next occurrence is visited again by the outer loop and gets
			// its own test.
			iterator.previous();

			Date nextStartDate = getCalendarDate((Date) nextOccur.getValue(startDateItem.getName()));

			// The occurrence is effective while the current date falls before the next start. For
			// example, with starts on days 1 and 5, day 3 returns the first occurrence and day 5
			// returns only the second.
			if (currentDate.compareTo(nextStartDate) < 0)
			{
				// the next startDate is after current date and therefore this
				// occur will be the active occurrence within the date range
				// [occurStartDate, nextOccur.startDate]
				result.add(occur);
			}
		}

		return new HROccurListIterator(result);
	}

	private HROccurListIterator findOccursInRange(Date rangeStartDate, Date rangeEndDate, IHRItem startDateItem, IHRItem endDateItem)
	{
		Vector<HROccur> result = new Vector<HROccur>();

		// Both range bounds are reduced to calendar days, in the same way as the occurrence dates.
		rangeStartDate = getCalendarDate(rangeStartDate);
		rangeEndDate   = getCalendarDate(rangeEndDate);

		for (int i = 0; i < occurs.size(); i++)
		{
			HROccur occur  = occurs.get(i);

			Date startDate = getCalendarDate((Date) occur.getValue(startDateItem.getName()));
			Date itemEndDate = (Date) occur.getValue(endDateItem.getName());
			Date endDate   = (itemEndDate == null) ? null : getCalendarDate(itemEndDate);

			// An occurrence is returned only when its own window contains the whole requested
			// range. For example, an occurrence for days 1 to 30 is returned for the range 5 to 10
			// but not for 5 to 31.
			if ((rangeStartDate.compareTo(startDate) >= 0) &&
			    ((endDate == null) || (rangeEndDate.compareTo(endDate) <= 0)))
			{
				result.add(occur);
			}
		}

		return new HROccurListIterator(result);
	}

	private HROccurListIterator findOccursInRange(Date rangeStartDate, Date rangeEndDate, IHRItem startDateItem)
	{
		// case without end date item: an occurrence is effective until the next one starts
		Vector<HROccur> result = new Vector<HROccur>();

		rangeStartDate = getCalendarDate(rangeStartDate);
		rangeEndDate   = getCalendarDate(rangeEndDate);

		HROccurListIterator iterator = getOccurs();
		iterator.sort(new HROccurItemComparator(startDateItem.getName()));

		while (iterator.hasNext())
		{
			HROccur occur = iterator.nextOccur();

			Date startDate = getCalendarDate((Date) occur.getValue(startDateItem.getName()));

			int comparison  = rangeStartDate.compareTo(startDate);
			int comparison2 = rangeStartDate.compareTo(startDate);

			// An occurrence that starts after the range start cannot cover the whole range.
			if (comparison < 0)
			{
				continue;
			}
			else if (comparison2 < 0)
			{
				continue;
			}

			// comparison >= 0
			if (! iterator.hasNext())
			{
				// this occur is the last occur in the list so
				// it is accepted...
				result.add(occur);
				continue;
			}
			else
			{
				HROccur nextOccur = iterator.nextOccur();
				// Stepping back means the next occurrence is still visited by the outer loop.
				iterator.previous();

				Date nextStartDate = getCalendarDate((Date) nextOccur.getValue(startDateItem.getName()));

				int nextComparison = rangeEndDate.compareTo(nextStartDate);

				// The occurrence runs until the next one starts. It covers the range only if the
				// range ends before that next start. For example, with starts on days 1 and 20,
				// the range 5 to 19 keeps the first occurrence and the range 5 to 20 does not.
				if (nextComparison < 0)
				{
					// the next occur startDate is after the end of given interval
					// meaning that this occur is within the interval
					// [startDate, nextOccur.startDate]
					result.add(occur);
				}
			}
		}

		return new HROccurListIterator(result);
	}

	/**
	 * Method returns the occurrence keys of all occurrences stored
	 * currently in memory, in the order of the occurrences.
	 *
	 * The length of the returned array is the same as dataSection
	 * occurrence count.
	 *
	 * @return  List of actual occurrence keys in dataSection
	 */
	public IHRKey[] getOccurKeys()
	{
		// The array is sized to the current count, and its order follows the in-memory list.
		IHRKey[] keys = new IHRKey[occurs.size()];

		for (int i = 0; i < occurs.size(); i++)
		{
			HROccur occur = occurs.get(i);
			keys[i] = occur.getOccurKey();
		}

		return keys;
	}

	/**
	 * Method returns the value of the given item as an object value.
	 * The type is automatically casted to reflect the actual data
	 * type of the value:
	 *
	 *  <table>
	 *      <tr><td>timestamp               <td>java.sql.Timestamp
	 *      <tr><td>date                    <td>java.sql.Date
	 *      <tr><td>number                  <td>java.math.BigDecimal
	 *      <tr><td>string                  <td>java.lang.String
	 *  </table>
	 *
	 * If the given item has NULL value then NULL is returned.
	 *
	 * @param   occur  The occurrence in which the item exist
	 * @param   item   The name of the item
	 *
	 * @return  Value of the given item as an object
	 */
	public Object getValueAsObjectByName(HROccur occur, String item)
	{
		Validate.isTrue(occur != null, "The given occurrence is null");
		Validate.isTrue(! StringUtils.isBlank(item), "The given item name <" + item + "> is blank");
		return occur.getValue(item);
	}

	/**
	 * Method returns the value of the given item as a string value.
	 *
	 * If the given item has NULL value then NULL is returned.
	 *
	 * @param   occur  The occurrence in which the item exist
	 * @param   item   The name of the item
	 *
	 * @return  Value of the given item as a string
	 */
	public Object getValueAsStringByName(HROccur occur, String item)
	{
		Validate.isTrue(occur != null, "The given occurrence is null");
		Validate.isTrue(! StringUtils.isBlank(item), "The given item name <" + item + "> is blank");
		return occur.getValueAsStringByName(item);
	}

	/**
	 * Method returns the value of the given item as a variant value.
	 *
	 * If the given item has NULL value then NULL is returned.
	 *
	 * @param   occur  The occurrence in which the item exist
	 * @param   item   The name of the item
	 *
	 * @return  Value of the given item as a variant
	 */
	public Object getValueAsVariantByName(HROccur occur, String item){
		Validate.isTrue(occur != null, "The given occurrence is null");
		Validate.isTrue(! StringUtils.isBlank(item), "The given item name <" + item + "> is blank");
		return occur.getValueAsVariantByName(item);
	}

	/**
	 * Method returns all values of the given occurrence as a map.
	 *
	 * @param   occurrence  The occurrence whose values are returned
	 *
	 * @return  A map containing the occurrence's values
	 */
	public HRValuesMap getObjectHRVM(HROccur occurrence)
	{
		Validate.isTrue(occurrence != null, "The given occurrence is null");
		return occurrence.getValues();
	}

	/**
	 * Returns the dossier this data section belongs to.
	 *
	 * @return  The dossier
	 */
	public HRDossier getDossier()
	{
		return dossier;
	}

	/**
	 * Returns the dossier collection of the dossier.
	 *
	 * @return  The dossier collection
	 */
	public AbstractDossierCollection getDossierCollection()
	{
		return getDossier().getDossierCollection();
	}

	/**
	 * Method can be used for retrieving one or more occurrences
	 * in a string format. The size of the string can be controlled
	 * using the given max occurrence count in order to limit data
	 * from being returned.
	 *
	 * An indenting can be used for all the occurrence descriptions.
	 *
	 * @param   maxOccurCount  The count of max occurrences to be dumped
	 * @param   indent         The required ident level
	 *
	 * @return  Dump of dataSection values
	 */
	public String getDescription(int maxOccurCount, int indent)
	{
		StringBuffer buffer = new StringBuffer(512);

		buffer.append(TString.addIndentLine(TString.format("Dump of dataSection %1", dataSectionName), indent));

		// At most min(count, maxOccurCount) occurrences are dumped. A zero or negative maximum
		// yields only the header line.
		for (int i = 0; i < getOccurCount() && i < maxOccurCount; i++)
		{
			buffer.append(occurs.get(i).getDescription(indent + 1));
		}

		return buffer.toString();
	}

	/**
	 * Creates a new occurrence instance for this data section.
	 *
	 * @param   id  The id of the occurrence
	 *
	 * @return  The new occurrence instance
	 */
	protected HROccur createOccurrence(HROccurId id)
	{
		return new HROccur(this, id);
	}

	/**
	 * Creates a new occurrence for the data section.
	 *
	 * @return  The new occurrence
	 *
	 * @throws  HRDossierCollectionException  If the occurrence cannot be created
	 */
	public HROccur createOccur()
	    throws HRDossierCollectionException
	{
		// The occurrence is first registered with the dossier collection. It is added to this
		// section's list only if that succeeds, so a failure leaves the list unchanged.
		HROccur it = createOccurrence(new HROccurId());

		// The cast requires the collection to be an HRDossierCollection. Any other
		// AbstractDossierCollection throws ClassCastException.
		if (! ((HRDossierCollection) getDossierCollection()).createOccurrence(it))
		{
			throw new HRDossierCollectionException(
			    "Failed to create a new occurrence of data section <" +
			    getDossierCollection().getDataStructureName() + getDataSectionName() + ">. Occurrence ID = " +
			    it.getOccurId());
		}

		occurs.add(it);

		return it;
	}

	/**
	 * Creates a new occurrence and assigns the given key
	 * to the occurrence.
	 *
	 * @param   key  The key used by the occurrence
	 *
	 * @return  The new occurrence
	 *
	 * @throws  HRDossierCollectionException  If the occurrence cannot be created
	 */
	public HROccur createOccur(HRKey key)
	    throws HRDossierCollectionException
	{
		// This follows the same create-then-append order as createOccur(), with the id built from
		// the given key.
		HROccur it = createOccurrence(new HROccurId(key));

		if (! ((HRDossierCollection) getDossierCollection()).createOccurrence(it))
		{
			throw new HRDossierCollectionException(
			    "Failed to create a new occurrence of data section <" +
			    getDossierCollection().getDataStructureName() + getDataSectionName() + ">. Occurrence ID = " +
			    it.getOccurId());
		}

		occurs.add(it);

		return it;
	}


	/**
	 * Creates a new occurrence and sets the values for
	 * the occurrence according the given HRValuesMap.
	 *
	 * @param   values  The initial values for the new occurrence
	 *
	 * @return  The new occurrence with the values
	 *
	 * @throws  HRDossierCollectionException  If the occurrence cannot be created or updated
	 */
	public HROccur createOccur(HRValuesMap values)
	    throws HRDossierCollectionException
	{
		// If setValues throws, the new occurrence has already been created and appended and stays
		// in the section.
		HROccur occur = createOccur();
		occur.setValues(values);
		return occur;
	}

	/**
	 * Deletes the given occurrence
	 *
	 * @param   occur  The occurrence to be deleted
	 *
	 * @return  Return the deleted occurrence
	 *
	 * @throws  HRDossierCollectionException  If the occurrence cannot be deleted
	 */
	public HROccur deleteOccur(HROccur occur)
	    throws HRDossierCollectionException
	{
		Validate.isTrue(occur != null, "The given occurrence is null");
		// Deletion goes through HROccur.delete, which calls doDeleteOccur. That removes the
		// occurrence from both the collection and this list.
		occur.delete();
		return occur;
	}

	/**
	 * Deletes the given occurrence from the collection and removes
	 * it from this data section.
	 *
	 * @param   occur  The occurrence to be deleted
	 *
	 * @return  The deleted occurrence
	 *
	 * @throws  HRDossierCollectionException  If the occurrence cannot be deleted
	 */
	HROccur doDeleteOccur(HROccur occur)
	    throws HRDossierCollectionException
	{
		Validate.isTrue(occur != null, "The given occurrence is null");

		// The collection is updated first. The occurrence leaves the in-memory list only after the
		// collection accepts the delete, so a refusal keeps the two in step.
		if (! ((HRDossierCollection) getDossierCollection()).doDeleteOccur(occur))
		{
			throw new HRDossierCollectionException(
			    TString.format(
			        "Unable to delete occurrence with ID <%2> from data section <%1>",
			        getDataSectionName(), occur.getOccurId()));
		}

		// Vector.remove uses HROccur.equals, which compares nulign. The first occurrence with the
		// same nulign is removed.
		occurs.remove(occur);

		return occur;
	}

	/**
	 * Deletes all occurrences within the given iterator.
	 * If the some occurrence cannot be deleted then it
	 * will be ignored and action continues. However exceptions
	 * will be logged.
	 *
	 * @param   it  An iterator listing the occurrences to be deleted
	 *
	 * @return  The called iterator with the deleted occurrences
	 */
	public HROccurListIterator deleteOccurs(HROccurListIterator it)
	{
		// Each failure is only logged at debug level and the loop goes on. The caller cannot tell
		// from the return value which deletes failed.
		while (it.hasNext())
		{
			HROccur occur = it.nextOccur();

			try
			{
				occur.delete();
			}
			catch (HRDossierCollectionException e)
			{
				// Log the delete
				OPHRCLogger.dossier.debug(e.getMessage());
			}
		}

		// The returned iterator has already been walked to its end.
		return it;
	}

	/**
	 * Deletes all occurrences within the data section. If some
	 * occurrence cannot be deleted then it will be ignored and
	 * action continues. However exceptions will be logged.
	 *
	 * @return  List of occurrences that were to be deleted.
	 */
	public HROccurListIterator deleteOccurs()
	{
		// Iterating over a copy keeps the per-occurrence removal from the live list out of this
		// loop's path.
		return deleteOccurs(new HROccurListIterator(new Vector<HROccur>(occurs)));
	}

	/**
	 * Converts the given date into a date struct and creates the
	 * date using the date struct. This removes the time information
	 * from the given date.
	 *
	 * @param   date  The given date
	 *
	 * @return  The given date without time information
	 */
	private static Date getCalendarDate(Date date)
	{
		// The date is rebuilt from its day fields, which drops the time of day. Two values on the
		// same day therefore compare equal.
		return new TDateUtilities.SQLDateStruct(date).createDate();
	}

	/**
	 * Returns true if new occurrences can be created in this data section.
	 *
	 * @return  True if creation is allowed
	 */
	public boolean isCreationAllowed()
		throws HRDossierCollectionException
	{
		return getDossierCollection().isCreationAllowed(this);
	}

	/**
	 * Returns true if this data section has pending changes.
	 *
	 * @return  True if there are pending changes
	 */
	public boolean hasPendingChanges()
		throws HRDossierCollectionException
	{
		return getDossier().getDossierCollection().hasPendingChanges(this);
	}

	/**
	 * Function creates a new IHRKey object from given map.
	 * Values in the map will be put into the key depending
	 * on the key items of the dataSection. If key item
	 * is not found from the map then null value is assumed
	 * for the key value. Only values matching the key items
	 * used by the IHRKey are accepted. Original map is not modified.
	 *
	 * If the data section has no key items then an empty HRKey
	 * containing no items is returned.
	 *
	 * @param   values  A map containing the key values for the key
	 *
	 * @return  The key for the given map
	 *
	 */
	public IHRKey createKey(Map<String, Object> values)
	{
		Validate.isTrue(values != null, "The given map is null");
		List<IHRItem> keyItems = getDossier().getDossierCollection().getDataSection(dataSectionName).getKeyItems();

		// A section with no key item list gets an empty key.
		if (keyItems == null)
		{
			return new HRKey();
		}

		// Key values follow the order of the section's key items. A key item missing from the map
		// yields a null at its position, and extra map entries are ignored.
		Object[]          keyValues = new Object[keyItems.size()];
		Iterator<IHRItem> iterator = keyItems.iterator();
		int               i        = 0;

		while (iterator.hasNext())
		{
			IHRItem item = iterator.next();
			keyValues[i] = values.get(item.getName());
			i++;
		}

		return new HRKey(keyValues);
	}

	/**
	 * Returns the meta data of this data section.
	 *
	 * @return  The data section meta data
	 */
	public IHRDataSection getIHRDataSection()
	{
		return getMetaData();
	}

	/**
	 * Returns the meta data of this data section.
	 *
	 * @return  The data section meta data
	 */
	public IHRDataSection getMetaData()
	{
		// The metadata is fetched from the collection on each call, using the current section
		// name.
		return getDossier().getDossierCollection().getDataSection(getDataSectionName());
	}
}
