package com.quatetro.openhr.dossier;

import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.util.TString;
import com.quatetro.util.TVariant;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Instances of this class represent records within data sections
 * of opened dossiers.
 *
 */
public class HROccur
{
	//~ Instance fields --------------------------------------------------------

	/** The shared data section instance this is a instance of */
	private HRDataSect dataSection;

	/** The occurrence identifier */
	private HROccurId id;

	//~ Constructors -----------------------------------------------------------

	/**
	 * Constructs a new occurrence with given occurrence id
	 * and reference to data section
	 *
	 * @param  dataSection  The data section for the occurrence
	 * @param  id           The id for the occurrence
	 */
	protected HROccur(HRDataSect dataSection, HROccurId id)
	{
		// Every occurrence belongs to a section and has an id. The value accessors below resolve
		// through the section to the dossier collection.
		Validate.isTrue(dataSection != null, "The given data section is null");
		Validate.isTrue(id != null, "The given id is null");
		this.dataSection = dataSection;
		this.id          = id;
	}

	/**
	 * Constructs a new occurrence with a new default occurrence id.
	 *
	 * @param  dataSection  The data section for the occurrence
	 */
	protected HROccur(HRDataSect dataSection)
	{
		// The occurrence gets a fresh default HROccurId.
		this(dataSection, new HROccurId());
	}


	//~ Methods ----------------------------------------------------------------

	/**
	 * Return the data section this occurrence belongs to.
	 *
	 * @return  The data section for the occurrence
	 */
	public HRDataSect getDataSection()
	{
		return dataSection;
	}

	/**
	 * Returns the complete identifier for the occurrence.
	 * The returned identifier provides method of retrieving
	 * the relative number of the occurrence and/or the occurrence
	 * key.
	 *
	 * @return   The occurrence id
	 */
	public HROccurId getOccurId()
	{
		return id;
	}

	/**
	 * hashCode and equals both use the id's nulign. Replacing the id changes them, so this should
	 * not be done while the occurrence sits in a hashed collection or in a section list that
	 * relies on equals.
	 */
	public void setOccurId(HROccurId occurId){
		id = occurId;
	}

	/**
	 * Return the occurrence key. The method is provided for
	 * convenience and equivalent to method: getOccurId().getOccurKey().
	 *
	 * @return  The occurrence key
	 */
	public IHRKey getOccurKey()
	{
		// The key always comes from the current id.
		return id.getOccurKey();
	}

	/**
	 * Return the relative number of the occurrence
	 *
	 * @return  The relative occurrence number
	 */
	public int getNulign()
	{
		return id.getNulign();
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
	 *      <tr><td>string or char/varchar  <td>java.lang.String
	 *  </table>
	 *
	 * If the given item has NULL value then NULL is returned.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as an object
	 *
	 */
	@Deprecated
	public Object getValueAsObjectByName(String item)
	{
		return getValue(item);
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
	 *      <tr><td>string or char/varchar  <td>java.lang.String
	 *  </table>
	 *
	 * If the given item has NULL value then NULL is returned.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as an object
	 *
	 */
	public Object getValue(String item)
	{
		// The value is held by the dossier collection, not by this object. Every read goes through
		// the collection.
		return getDossierCollection().getValue(this, item);
	}


	/**
	 * Method returns the value of the given item as a string value.
	 *
	 * If the given item has NULL value then NULL is returned.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as a string
	 *
	 */
	@Deprecated
	public String getValueAsStringByName(String item)
	{
		return getDossierCollection().getStringValue(this, item);
	}

	/**
	 * Method returns the value of the given item as a variant value.
	 *
	 * If the given item has NULL value then NULL is returned.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as a variant
	 *
	 */
	@Deprecated
	public TVariant getValueAsVariantByName(String item)
	{
		return getDossierCollection().getVariantValue(this, item);
	}

	/**
	 * Return the effective timestamp for the occurrence.
	 *
	 * @return  The effective timestamp for the occurrence
	 */
	public Timestamp getEffectiveDate()
	{
		// The collection's result is cast to Timestamp, so any other type throws
		// ClassCastException.
		return getDossierCollection().getEffectiveDate(this);
	}

	/**
	 * Return all values of the occurrence as object types.
	 *
	 * @return  Occurrence values as Java objects
	 */
	@Deprecated
	public HRValuesMap getObjectHRVM()
	{
		return getDossierCollection().getValues(this);
	}

	/**
	 * Return all values of the occurrence as object types.
	 *
	 * @return  Occurrence values as Java objects
	 */
	public HRValuesMap getValues()
	{
		return getDossierCollection().getValues(this);
	}

	/**
	 * Return all values of the occurrence as strings.
	 *
	 * @return  Occurrence values as Java string objects
	 *
	 */
	@Deprecated
	public HRStringValuesMap getStringHRVM()
	{
		return getDossierCollection().getStringValues(this);
	}

	/**
	 * Return all values of the occurrence as variants.
	 *
	 * @return  Occurrence values as variants
	 *
	 */
	@Deprecated
	public HRTVariantValuesMap getTVariantHRVM()
	{
		return getDossierCollection().getVariantValues(this);
	}

	/**
	 * Returns the dossier collection of the occurrence's dossier.
	 *
	 * @return             The dossier collection
	 *
	 */
	@Deprecated
	public AbstractDossierCollection getDossierCollection()
	{
		return getDataSection().getDossier().getDossierCollection();
	}

	/**
	 * Assign an object value into an item.
	 *
	 * @param   itemName       Item name
	 * @param   itemValue      The value
	 *
	 * @return             The occurrence instance
	 *
	 * @throws  HRDossierCollectionException  If the value cannot be set
	 */
	@Deprecated
	public HROccur updateOccurAsObject(String itemName, Object itemValue)
	    throws HRDossierCollectionException
	{
		return setValue(itemName, itemValue);
	}

	public HROccur setValue(String itemName, Object itemValue)
	    throws HRDossierCollectionException
	{
		// The collection stores the value and returns the occurrence, which makes chained calls
		// possible.
		return getDossierCollection().setValue(this, itemName, itemValue);
	}

	/**
	 * Assign the string into an item.
	 *
	 * @param   item           Item name
	 * @param   itemValue      The value
	 *
	 * @return             The occurrence instance
	 *
	 * @throws  HRDossierCollectionException  If the value cannot be set
	 */
	@Deprecated
	public HROccur updateOccurAsString(String item, String itemValue)
	    throws HRDossierCollectionException
	{
		return getDossierCollection().setStringValue(this, item, itemValue);
	}

	/**
	 * Assign the variant into an item.
	 *
	 * @param   item           Item name
	 * @param   itemValue      The value
	 *
	 * @return             The occurrence instance
	 *
	 * @throws  HRDossierCollectionException  If the value cannot be set
	 */
	@Deprecated
	public HROccur updateOccurAsVariant(String item, TVariant itemValue)
	    throws HRDossierCollectionException
	{
		return getDossierCollection().setVariantValue(this, item, itemValue);
	}

	/**
	 * Update an in-memory occurrence with values defined by a HRValuesMap.
	 *
	 * @param   values  Item values in a HRV
	 *
	 * @return             The occurrence instance
	 *
	 * @throws  HRDossierCollectionException  If the values cannot be set
	 */
	@Deprecated
	public HROccur updateOccur(HRValuesMap values)
	    throws HRDossierCollectionException
	{
		return setValues(values);
	}

	public HROccur setValues(HRValuesMap values)
	    throws HRDossierCollectionException
	{
		// Passing false here means items absent from the map keep their current values.
		return getDossierCollection().setValues(this, values, false);
	}


	/**
	 * Update an in-memory occurrence with values defined by a HRValuesMap.
	 * If full is true then all items not defined in HRV will be set to NULL.
	 *
	 * @param   values  Item values in a HRV
	 * @param   full    True to set items missing from the HRV to NULL
	 *
	 * @return             The occurrence instance
	 *
	 * @throws  HRDossierCollectionException  If the values cannot be set
	 */
	@Deprecated
	public HROccur updateOccur(HRValuesMap values, boolean full)
	    throws HRDossierCollectionException
	{
		return setValues(values, full);
	}

	public HROccur setValues(HRValuesMap values, boolean full)
	    throws HRDossierCollectionException
	{
		// With full set to true, items missing from the map are set to NULL.
		return getDossierCollection().setValues(this, values, full);
	}


	/**
	 * Delete the value of an item.
	 *
	 * @param   item           Item name
	 *
	 * @return             The occurrence instance
	 *
	 * @throws  HRDossierCollectionException  If the value cannot be deleted
	 */
	@Deprecated
	public HROccur delete(String item)
	    throws HRDossierCollectionException
	{
		return setNull(item);
	}


	public HROccur setNull(String item)
	    throws HRDossierCollectionException
	{
		// Only the named item becomes NULL, and the occurrence itself stays.
		return getDossierCollection().setNull(this, item);
	}

	/**
	 * Delete the occurrence.
	 *
	 * @throws  HRDossierCollectionException  If the occurrence cannot be deleted
	 */
	public void delete()
	    throws HRDossierCollectionException
	{
		// Deletion is routed through the section so that the collection and the section's list are
		// both updated.
		getDataSection().doDeleteOccur(this);
	}

	/**
	 * Delete all value items without deleting the occurrence.
	 *
	 * @return             The occurrence instance
	 *
	 * @throws  HRDossierCollectionException  If the values cannot be deleted
	 *
	 * @deprecated  Use setNull()
	 */
	@Deprecated
	public HROccur deleteValues()
	    throws HRDossierCollectionException
	{
		return setNull();
	}

	/**
	 * Delete all value items without deleting the occurrence.
	 *
	 * @return             The occurrence instance
	 *
	 * @throws  HRDossierCollectionException  If the values cannot be deleted
	 */
	public HROccur setNull()
	    throws HRDossierCollectionException
	{
		// Every item is set to NULL, but the occurrence is kept in its section.
		return getDossierCollection().setNull(this);
	}

	/**
	 * Return a String object containing a description of the object.
	 * The description contains the values of the occurrence as
	 * String objects.
	 *
	 * @param   indent  Indent level for the produced description
	 *
	 * @return  The object description
	 */
	public String getDescription(int indent)
	{
		StringBuffer buffer = new StringBuffer(512);

		buffer.append(TString.addIndentLine(TString.format("Dump of occur. %1", id.toString()), indent));

		// The values map may be null. In that case only the header line is produced.
		HRValuesMap hrvm = getObjectHRVM();

		if (hrvm != null)
		{
			buffer.append(TString.addIndentLine(hrvm.getDescription(), indent));
		}

		return buffer.toString();
	}

	/**
	 * Method can be used to check if this occurrence has a real
	 * occurrence in the database. All occurrences having a nulign
	 * of >= 0 have a relation to database. Only those having nulign
	 * < 0 have no relation to database.
	 *
	 * @return  True if the occurrence has a nulign >= 0
	 */
	public boolean isReal()
	{
		// A negative nulign marks an occurrence with no database row yet.
		return (getNulign() >= 0);
	}

	/**
	 * The hash code is the relative number of the occurrence, or -1
	 * if the occurrence has no id.
	 *
	 * @return  The hash code
	 */
	public int hashCode()
	{
		// The hash is the nulign, so it stays consistent with equals, which compares nulign only.
		return (id == null) ? -1 : id.getNulign();
	}

	/**
	 * Two occurrences are the same if they have the same relative
	 * number.
	 *
	 * @param   obj  The object to be compared
	 *
	 * @return  True if this occurrence represents the same occurrence as
	 *          the given occurrence
	 */
	public boolean equals(Object obj)
	{
		if (! (obj instanceof HROccur))
		{
			return false;
		}

		HROccur  occ  = (HROccur) obj;

		// Only the nulign is compared. The section, the key and the values play no part, so
		// occurrences with equal nulign are equal.
		if (id.getNulign() != occ.id.getNulign())
		{
			return false;
		}

		return true;
	}

	/**
	 * Return a new IHRBlob for the given field of the occurrence.
	 *
	 * @param   fieldName  The field name for the blob field
	 *
	 * @return             The created HRBlob instance
	 *
	 * @throws  HRDossierCollectionException  If the blob cannot be created
	 */
	public IHRBlob createBlob(String  fieldName)
	    throws HRDossierCollectionException
	{
		return getDossierCollection().createBlob(this, fieldName);
	}

	/**
	 * Delete the blob data for the given field of the occurrence.
	 *
	 * @param   fieldName  The field name for the blob field
	 *
	 * @return             True if the Blob existed and it was deleted.
	 *
	 * @throws  HRDossierCollectionException  If the blob cannot be deleted
	 */
	public boolean deleteBlob(String fieldName)
	    throws HRDossierCollectionException
	{
		return getDossierCollection().deleteBlob(this, fieldName);
	}

	/**
	 * Return the blob for the given field of the occurrence.
	 *
	 * @param   fieldName      The field name for the blob field
	 *
	 * @return             The blob for the given field
	 *
	 * @throws  HRDossierCollectionException  If the blob cannot be retrieved
	 */
	public IHRBlob getBlob(String fieldName)
	    throws HRDossierCollectionException
	{
		return getDossierCollection().getBlob(this, fieldName);
	}

	/**
	 * Returns true if a blob exists for the given field.
	 *
	 * @param   fieldName      The field name for the blob field
	 *
	 * @return             True if the blob exists
	 *
	 * @throws  HRDossierCollectionException  If the check fails
	 */
	public boolean hasBlob(String fieldName)
	    throws HRDossierCollectionException
	{
		return getDossierCollection().hasBlob(this, fieldName);
	}

	/**
	 * Returns true if the occurrence can be deleted.
	 *
	 * @return  True if deletion is allowed
	 */
	public boolean isDeletionAllowed()
		throws HRDossierCollectionException
	{
		return getDossierCollection().isDeletionAllowed(this);
	}

	/**
	 * Returns true if the occurrence can be edited.
	 *
	 * @return  True if edition is allowed
	 */
	public boolean isEditionAllowed()
		throws HRDossierCollectionException
	{
		return getDossierCollection().isEditionAllowed(this);
	}

	/**
	 * Returns true if the occurrence has pending changes.
	 *
	 * @return             True if there are pending changes
	 *
	 * @throws  HRDossierCollectionException  If the check fails
	 */
	public boolean hasPendingChanges()
		throws HRDossierCollectionException
	{
		return getDossierCollection().hasPendingChanges(this);
	}

	/**
	 * Shortcut method for {@link #getValue(String)}. The value is
	 * expected to be a Boolean; false is returned if it is null.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as a boolean
	 */
	public boolean getBoolean(String item){
		Object result = getValue(item);
		// A non-null value that is not a Boolean throws ClassCastException. A null value reads as
		// false.
		return result != null ?
			((Boolean) result).booleanValue() :
			false;
	}

	/**
	 * Shortcut method for {@link #getValue(String)} for date values.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as a date
	 */
	public Date getDate(String item){
		// A non-null value that is not a java.sql.Date throws ClassCastException.
		return (Date) getValue(item);
	}

	/**
	 * Shortcut method for {@link #getValue(String)} for timestamp values.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as a timestamp
	 */
	public Timestamp getTimestamp(String item){
		// A non-null value that is not a Timestamp throws ClassCastException.
		return (Timestamp) getValue(item);
	}

	/**
	 * Shortcut method for {@link #getValue(String)}. The value is
	 * expected to be a Number; 0 is returned if it is null.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as a double
	 */
	public double getDouble(String item){
		Object result = getValue(item);
		// A null value reads as 0.0, so null and zero cannot be told apart. A non-Number value
		// throws ClassCastException.
		return result != null ?
			((Number) result).doubleValue() :
			0;
	}

	/**
	 * Shortcut method for {@link #getValue(String)}. The value is
	 * expected to be a Number; 0 is returned if it is null.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as an int
	 */
	public int getInteger(String item){
		Object result = getValue(item);
		// Number.intValue truncates, so a value of 2.9 gives 2. Long values outside the int range
		// wrap around. A null value gives 0.
		return result != null ?
			((Number) result).intValue() :
			0;
	}

	/**
	 * Shortcut method for {@link #getValue(String)}. The value is
	 * expected to be a Number; 0 is returned if it is null.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as a long
	 */
	public long getLong(String item){
		Object result = getValue(item);
		// A fractional value is truncated, and a null value gives 0.
		return result != null ?
				((Number) result).longValue() :
				0;
	}

	/**
	 * Shortcut method for {@link #getValue(String)} for string values.
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as a string
	 */
	public String getString(String item){
		// A non-null value that is not a String throws ClassCastException.
		return (String) getValue(item);
	}

	/**
	 * {@link #getValue(String)}
	 *
	 * @param   item  The item name
	 *
	 * @return  The value as an object
	 */
	public Object getObject(String item){
		return getValue(item);
	}

	/**
	 * Shortcut method for {@link #setValue(String, Object)}.
	 *
	 * @param   item  The item name
	 * @param   value The value
	 * @throws  HRDossierCollectionException If the value cannot be set
	 */
	public void setBoolean(String item, boolean value)
		throws HRDossierCollectionException
	{
		// The primitive is autoboxed to Boolean before it is stored.
		setValue(item, value);
	}

	/**
	 * Shortcut method for {@link #setValue(String, Object)}.
	 *
	 * @param   item  The item name
	 * @param   value The value
	 * @throws  HRDossierCollectionException If the value cannot be set
	 */
	public void setDate(String item, Date value)
		throws HRDossierCollectionException
	{
		setValue(item, value);
	}

	/**
	 * Shortcut method for {@link #setValue(String, Object)}.
	 *
	 * @param   item  The item name
	 * @param   value The value
	 * @throws  HRDossierCollectionException If the value cannot be set
	 */
	public void setTimestamp(String item, Timestamp value)
		throws HRDossierCollectionException
	{
		setValue(item, value);
	}

	/**
	 * Shortcut method for {@link #setValue(String, Object)}.
	 *
	 * @param   item  The item name
	 * @param   value The value
	 * @throws  HRDossierCollectionException If the value cannot be set
	 */
	public void setDouble(String item, double value)
		throws HRDossierCollectionException
	{
		// The primitive is autoboxed to Double, so the collection receives a Double rather than a
		// BigDecimal.
		setValue(item, value);
	}

	/**
	 * Shortcut method for {@link #setValue(String, Object)}.
	 *
	 * @param   item  The item name
	 * @param   value The value
	 * @throws  HRDossierCollectionException If the value cannot be set
	 */
	public void setInteger(String item, int value)
		throws HRDossierCollectionException
	{
		// The primitive is autoboxed to Integer before it is stored.
		setValue(item, value);
	}

	/**
	 * Shortcut method for {@link #setValue(String, Object)}.
	 *
	 * @param   item  The item name
	 * @param   value The value
	 * @throws  HRDossierCollectionException If the value cannot be set
	 */
	public void setLong(String item, long value)
		throws HRDossierCollectionException
	{
		// The primitive is autoboxed to Long before it is stored.
		setValue(item, value);
	}

	/**
	 * Shortcut method for {@link #setValue(String, Object)}.
	 *
	 * @param   item  The item name
	 * @param   value The value
	 * @throws  HRDossierCollectionException If the value cannot be set
	 */
	public void setString(String item, String value)
		throws HRDossierCollectionException
	{
		setValue(item, value);
	}

	/**
	 * Shortcut method for {@link #setValue(String, Object)}.
	 *
	 * @param   item  The item name
	 * @param   value The value
	 * @throws  HRDossierCollectionException If the value cannot be set
	 */
	public void setObject(String item, Object value)
		throws HRDossierCollectionException
	{
		setValue(item, value);
	}

	/**
	 * Method can be used for retrieving the key values
	 * of the occurrence.
	 *
	 * @return  The key values of the occurrence
	 */
	public Map<String, Object> getKeyValues()
	{
		return getDossierCollection().getKeyValues(this);
	}

	/**
	 * Helper method to get the IHRItem with the given name from the
	 * meta data of this occurrence's dataSection.
	 *
	 * @param  itemName Name for the IHRItem to be retrieved
	 * @return IHRItem object for this dataSection meta data of occur
	 */
	public IHRItem getIHRItem(String itemName){
		// The item is resolved from the section metadata by name on each call.
		return getDataSection().getIHRDataSection().getItemByName(itemName);
	}

}
