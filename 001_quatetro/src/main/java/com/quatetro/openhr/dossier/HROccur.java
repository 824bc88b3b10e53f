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
 * Represents an occurrence in the database encapsulates the values of all the
 * fields in this occurrence as well as the occurId which is the key of the
 * occurrence.
 * 
 * It gives access to information such as the number of the occurrence id, the
 * occurrence key and the data section.
 */
public class HROccur {

  /* the HRDataSect this occurrence belongs to */
  private HRDataSect dataSection;

  /* id identifying the occurrence */
  private HROccurId id;

  /**
   * Protected Constructor. Build an object occurrence based on the data section
   * the occurrence belongs to and the occurrence id.
   * 
   * @throws IllegalArgumentException
   *           if the dataSection or the id is null
   */
  protected HROccur(HRDataSect dataSection, HROccurId id) {
    Validate.isTrue((dataSection != null), "The given data section is null");
    Validate.isTrue((id != null), "The given id is null");
    this.dataSection = dataSection;
    this.id = id;
  }

  /**
   * Protected Constructor. Build an object occurrence based on the data section
   * the occurrence belongs to.
   * 
   * @throws IllegalArgumentException
   *           if the dataSection is null
   */
  protected HROccur(HRDataSect dataSection) {
    // A fresh id has nulign 0 and an empty key.
    this(dataSection, new HROccurId());
  }

  /**
   * return the data section of the occurrence.
   * 
   * @return the dataSection the associated HRDataSect
   */
  public HRDataSect getDataSection() {
    return dataSection;
  }

  /**
   * gets the occurId of the occurrence
   * 
   * @return HROccurId
   */
  public HROccurId getOccurId() {
    return id;
  }

  /**
   * sets the occurId of the occurrence
   * 
   * @param occurId
   *          HROccurId
   */
  public void setOccurId(HROccurId occurId) {
    // Unlike the constructor, a null id is not rejected here, and hashCode and the accessors
    // depend on it.
    this.id = occurId;
  }

  /**
   * returns the occurrence key
   * 
   * @return the occurrence key for this occurrence
   */
  public IHRKey getOccurKey() {
    return id.getOccurKey();
  }

  /**
   * returns the nulign of the occurrence
   * 
   * @return nulign the number of the occurrence id
   */
  public int getNulign() {
    return id.getNulign();
  }

  /**
   * Returns the item value corresponding to name. The return Object is an
   * instance of the class defined by the item data type:
   * <ul>
   * <li>BOOLEAN: Boolean</li>
   * <li>DATE, DATETIME: Date</li>
   * <li>DOUBLE: Double</li>
   * <li>LONGINTEGER: Long</li>
   * <li>INTEGER: Integer</li>
   * <li>MLSTRING: String</li>
   * <li>STRING: String</li>
   * </ul>
   * 
   * 
   * @param name
   *          the item name
   * 
   * @return the item value. It is an object whose class depends on the item
   *         type
   * 
   * @throws IllegalArgumentException
   *           if the given item name is null, empty, not a valid item for the
   *           dossier collection or not a valid item for the data section of
   *           the occurrence.
   * @deprecated use {@link #getValue(String name)} instead.
   */
  @Deprecated
  public Object getValueAsObjectByName(String name) {
    return getValue(name);
  }

  /**
   * Returns the item value corresponding to name. The return Object is an
   * instance of the class defined by the item data type:
   * <ul>
   * <li>BOOLEAN: Boolean</li>
   * <li>DATE, DATETIME: Date</li>
   * <li>DOUBLE: Double</li>
   * <li>LONGINTEGER: Long</li>
   * <li>INTEGER: Integer</li>
   * <li>MLSTRING: String</li>
   * <li>STRING: String</li>
   * </ul>
   * 
   * 
   * @param name
   *          the item name
   * 
   * @return the item value. It is an object whose class depends on the item
   *         type
   * 
   * @throws IllegalArgumentException
   *           if the given item name is null, empty, not a valid item for the
   *           dossier collection or not a valid item for the data section of
   *           the occurrence.
   */
  public Object getValue(String name) {
    // Every value accessor goes through the dossier collection of the owning dossier, which holds
    // the values and applies the checks.
    return getDossierCollection().getValue(this, name);
  }

  /**
   * Returns the item value corresponding to the given name. The returned string
   * is the string value of this item.
   * 
   * @param name
   *          the item name
   * 
   * @return the item value. It is a string.
   * 
   * @throws IllegalArgumentException
   *           if the given item name is null, empty, not a valid item for the
   *           dossier collection or not a valid item for the data section of
   *           the occurrence.
   * 
   * @deprecated. Use {@link #getValue(String)} instead.
   */
  @Deprecated
  public String getValueAsStringByName(String name) {
    return getDossierCollection().getStringValue(this, name);
  }

  /**
   * Returns the native value of the item name This method differs from
   * getValueAsObjectByName as it returns an TVariant object, i.e. a wrapper
   * object which contains a null flag, a native value (e.g Date.class,
   * Integer.class, etc) and other information such whether the value is
   * selected or not.
   * 
   * @param name
   *          the item name
   * @return TVariant
   * @throws IllegalArgumentException
   *           if the given name is not a valid item
   * 
   * @deprecated
   */
  @Deprecated
  public TVariant getValueAsVariantByName(String name) {
    return getDossierCollection().getVariantValue(this, name);
  }

  /**
   * Returns the effective date associated with this occurrence as a timestamp
   * 
   * @return dateEF
   */
  public Timestamp getEffectiveDate() {
    return getDossierCollection().getEffectiveDate(this);
  }

  /**
   * gets the value map for the values as Objects
   * 
   * @deprecated use {@link #getValues()} instead.
   */
  @Deprecated
  public HRValuesMap getObjectHRVM() {
    return getValues();
  }

  /**
   * returns the HRValuesMap object for this occurrence
   * 
   * @return HRValuesMap
   */
  public HRValuesMap getValues() {
    return getDossierCollection().getValues(this);
  }

  /**
   * 
   * @deprecated
   */
  @Deprecated
  public HRStringValuesMap getStringHRVM() {
    return getDossierCollection().getStringValues(this);
  }

  /**
   * 
   * @deprecated
   */
  @Deprecated
  public HRTVariantValuesMap getTVariantHRVM() {
    return getDossierCollection().getVariantValues(this);
  }

  /**
   * returns a pointer to this occurrence's dossier collection
   * 
   * @return the dossierCollection
   */
  @Deprecated
  public AbstractDossierCollection getDossierCollection() {
    // Follows data section to dossier to collection, so an occurrence detached from any of these
    // fails with NullPointerException.
    return getDataSection().getDossier().getDossierCollection();
  }

  /**
   * replace the value of the item name by value
   * 
   * @param name
   *          the item name
   * @param value
   *          the new value
   * @return the updated HROccur
   * 
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   * 
   * @deprecated use {@link #setValue(String name, Object value)} instead.
   */
  @Deprecated
  public HROccur updateOccurAsObject(String name, Object value) throws HRDossierCollectionException {
    return setValue(name, value);
  }

  /**
   * replace the value of the item name by value
   * 
   * @param name
   *          the item name
   * @param value
   *          the new value
   * @return the updated HROccur
   * 
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public HROccur setValue(String name, Object value) throws HRDossierCollectionException {
    return getDossierCollection().setValue(this, name, value);
  }

  /**
   * replace the value of the item name by value
   * 
   * @param name
   *          the item name
   * @param value
   *          the string value
   * @return the updated occur
   * 
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   * 
   * @deprecated
   */
  @Deprecated
  public HROccur updateOccurAsString(String name, String value) throws HRDossierCollectionException {
    return getDossierCollection().setStringValue(this, name, value);
  }

  /**
   * replace the value of the item name by value
   * 
   * @param name
   *          the item name
   * @param value
   *          the value
   * @return the updated occur
   * 
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   * 
   * @deprecated
   */
  @Deprecated
  public HROccur updateOccurAsVariant(String name, TVariant value) throws HRDossierCollectionException {
    return getDossierCollection().setVariantValue(this, name, value);
  }

  /**
   * Replace all the values of the occurrence by the Objects contained in the
   * HRValuesMap (values passed as Objects)
   * 
   * @deprecated use {@link #setValues(HRValuesMap values)} instead.
   */
  @Deprecated
  public HROccur updateOccur(HRValuesMap values) throws HRDossierCollectionException {
    return setValues(values);
  }

  /**
   * Sets the values for the occurrence
   * 
   * @param values
   *          the set of values for this occurrence
   * @return HROccur this object as modified in the server. When the object is
   *         returned all the values should be up to date with the ones
   *         contained in the server
   * 
   * @throws HRDossierCollectionException
   * @throws IllegalArgumentException
   *           if values is null
   */
  public HROccur setValues(HRValuesMap values) throws HRDossierCollectionException {
    return getDossierCollection().setValues(this, values, false);
  }

  /**
   * Replace all the values of the occurrence by the Objects contained in the
   * HRValuesMap (values passed as Objects). If full is set to true the
   * occurrences will be updated such that any item not in the valuemap will be
   * set to null else the values are kept to their previous values if they are
   * not contained in the value map.
   * 
   * @param values
   *          the final set of values
   * @param full
   *          true if the values are updated such that all the items not in the
   *          valuemap will be set to null else they are kept at their previous
   *          values
   * @return HROccur this object as modified in the server. When the object is
   *         returned all the values should be up to date with the ones
   *         contained in the server
   * 
   * @throws HRDossierCollectionException
   * @throws IllegalArgumentException
   *           if values is null
   * 
   * @deprecated use {@link #setValues(HRValuesMap values, boolean full)}
   */
  @Deprecated
  public HROccur updateOccur(HRValuesMap values, boolean full) throws HRDossierCollectionException {
    return setValues(values, full);
  }

  /**
   * Replace all the values of the occurrence by the Objects contained in the
   * HRValuesMap (values passed as Objects). If full is set to true the
   * occurrences will be updated such that any item not in the valuemap will be
   * set to null else the values are kept to their previous values if they are
   * not contained in the value map.
   * 
   * @param values
   *          the final set of values
   * @param full
   *          true if the values are updated such that all the items not in the
   *          valuemap will be set to null else they are kept at their previous
   *          values
   * @return HROccur this object as modified in the server. When the object is
   *         returned all the values should be up to date with the ones
   *         contained in the server
   * 
   * @throws HRDossierCollectionException
   * @throws IllegalArgumentException
   *           if values is null
   */
  public HROccur setValues(HRValuesMap values, boolean full) throws HRDossierCollectionException {
    return getDossierCollection().setValues(this, values, full);
  }

  /**
   * Sets the item name to null.
   * 
   * @param name
   *          the item name.
   * @return HROccur this object as modified in the server. When the object is
   *         returned all the values should be up to date with the ones
   *         contained in the server
   * @deprecated use {@link #setNull(String name)} instead.
   */
  @Deprecated
  public HROccur delete(String name) throws HRDossierCollectionException {
    return setNull(name);
  }

  /**
   * Sets the value of a field to null. I.e. value of field becomes null
   * 
   * @param name
   *          name of the field
   * 
   * @throws IllegalArgumentException
   *           if the name of the field is empty or null
   * 
   * @return HROccur this object as modified in the server. When the object is
   *         returned all the values should be up to date with the ones
   *         contained in the server
   */
  public HROccur setNull(String name) throws HRDossierCollectionException {
    return getDossierCollection().setNull(this, name);
  }

  /**
   * Deletes the occurrence in the dossier collection
   * 
   * @throws HRDossierCollectionException
   */
  public void delete() throws HRDossierCollectionException {
    // Deletion goes through the data section so it can maintain its own occurrence list.
    getDataSection().doDeleteOccur(this);
  }

  /**
   * Clear all the values contained in the occurrence
   * 
   * @return HROccur this object as modified in the server. When the object is
   *         returned all the values should be up to date with the ones
   *         contained in the server
   * @see #setNull()
   */
  @Deprecated
  public HROccur deleteValues() throws HRDossierCollectionException {
    return setNull();
  }

  /**
   * Clear all the values contained in the occurrence. I.e. all values are set
   * to null.
   * 
   * @return HROccur this object as modified in the server. When the object is
   *         returned all the values should be up to date with the ones
   *         contained in the server
   */
  public HROccur setNull() throws HRDossierCollectionException {
    return getDossierCollection().setNull(this);
  }

  /**
   * returns a string describing the occurrence.
   * 
   * @param indent
   *          the number of tabulation from the left
   * 
   * @return the string describing the occurrence
   */
  public String getDescription(int indent) {
    StringBuffer txt = new StringBuffer(512);
    txt.append(TString.addIndentLine(TString.format("Dump of occur. %1", id.toString()), indent));
    // now dump the object HRVM
    HRValuesMap hrodm = getObjectHRVM();
    if (hrodm != null) {
      txt.append(TString.addIndentLine(hrodm.getDescription(), indent));
    }
    return txt.toString();
  }

  /**
   * returns true if this occurrence is a real occurrence in the dataset (its
   * nulign is positive or zero) or false if it is a pseudo occurrence.
   * 
   * @return boolean
   */
  public boolean isReal() {
    // A negative nulign marks a pseudo occurrence.
    return getNulign() >= 0;
  }

  // ---------------------------------------------------------------------------------------
  // Standard methods in java
  // ---------------------------------------------------------------------------------------

  /**
   * gets hash code for the occurrence
   * 
   * @return hash code
   */
  public int hashCode() {
    // The hash uses only nulign, matching equals. An occurrence with a null id hashes to -1.
    return id == null ? -1 : id.getNulign();
  }

  /**
   * equals operator test whether two occurrences are equal. They are equal if
   * the numbers of their occurrence ids are equal
   * 
   * @return true if equal, false otherwise
   */
  public boolean equals(Object o) {
    if (!(o instanceof HROccur)) {
      return false;
    }
    HROccur other = (HROccur) o;
    /*
     * if the numbers are different then the occurs are different
     */
    if (id.getNulign() != other.id.getNulign()) {
      return false;
    }
    return true;
  }

  /**
   * Creates a blob associated to the given occurrence and the specified item.
   * 
   * @param itemName
   *          the name of the item. The item must be an attached item (i.e
   *          CLOB/BLOB/other etc
   * @return IHRBlob the new blob attached
   * @throws HRDossierCollectionException
   * 
   */
  public IHRBlob createBlob(String itemName) throws HRDossierCollectionException {
    return getDossierCollection().createBlob(this, itemName);
  }

  /**
   * deletes the blob in the database
   * 
   * @param itemName
   * @throws HRDossierCollectionException
   */
  public boolean deleteBlob(String itemName) throws HRDossierCollectionException {
    return getDossierCollection().deleteBlob(this, itemName);
  }

  /**
   * Returns a blob associated to the occurrence and the specified item.
   * 
   * @param itemName
   *          the name of the item. The item must be an attached item (i.e
   *          CLOB/BLOB/other etc
   * @return IHRBlob, the blob associated with the occurrence and the item name
   * 
   * @throws HRDossierCollectionException
   */
  public IHRBlob getBlob(String itemName) throws HRDossierCollectionException {
    return getDossierCollection().getBlob(this, itemName);
  }

  /**
   * returns true if the occurrence has associated blob in the database
   * 
   * @param itemName
   * @return true if has blob, false otherwise
   * @throws HRDossierCollectionException
   */
  public boolean hasBlob(String itemName) throws HRDossierCollectionException {
    return getDossierCollection().hasBlob(this, itemName);
  }

  /**
   * Returns true if the occurrence can be deleted
   */
  public boolean isDeletionAllowed() throws HRDossierCollectionException {
    return getDossierCollection().isDeletionAllowed(this);
  }

  /**
   * Returns true if the occurrence can be modified
   */
  public boolean isEditionAllowed() throws HRDossierCollectionException {
    return getDossierCollection().isEditionAllowed(this);
  }

  /**
   * Returns true if the occurrence has pending changes (if saved would modify
   * the content of the occurrence)
   * 
   * @return boolean
   * @throws HRDossierCollectionException
   */
  public boolean hasPendingChanges() throws HRDossierCollectionException {
    return getDossierCollection().hasPendingChanges(this);
  }

  /**
   * Returns a boolean associated with the supplied item name. If the value
   * associated with the item is null, then <code>false</code> is returned.
   * 
   * @param itemName
   *          the item name
   * @return the associated boolean or <code>false</code> if the value is null
   * @throws IllegalArgumentException
   *           if the given item is not a valid item
   * @throws ClassCastException
   *           if the assigned value to that item isn't a boolean
   */
  public boolean getBoolean(String itemName) {
    Object value = getValue(itemName);
    if (value != null) {
      // A null value gives false here, so an unset item cannot be told apart from false.
      return ((Boolean) value).booleanValue();
    }
    return false;
  }

  /**
   * Returns a java.sql.Date associated with the supplied item name.
   * 
   * @param itemName
   *          the item name
   * @return the associated java.sql.Date or <code>null</code>
   * @throws IllegalArgumentException
   *           if the given item is not a valid item
   * @throws ClassCastException
   *           if the assigned value to that item isn't a java.sql.Date
   */
  public Date getDate(String itemName) {
    return (Date) getValue(itemName);
  }

  /**
   * Returns a java.sql.Timestamp associated with the supplied item name.
   * 
   * @param itemName
   *          the item name
   * @return the associated java.sql.Timestamp or <code>null</code>
   * @throws IllegalArgumentException
   *           if the given item is not a valid item
   * @throws ClassCastException
   *           if the assigned value to that item isn't a java.sql.Timestamp
   */
  public Timestamp getTimestamp(String itemName) {
    return (Timestamp) getValue(itemName);
  }

  /**
   * Returns a double associated with the supplied item name. If the value
   * associated with the item is null, then 0 is returned.
   * 
   * @param itemName
   *          the item name
   * @return the associated double or 0 if the value is null
   * @throws IllegalArgumentException
   *           if the given item is not a valid item
   * @throws ClassCastException
   *           if the assigned value to that item isn't a double
   */
  public double getDouble(String itemName) {
    Object value = getValue(itemName);
    if (value != null) {
      // The cast is exact: an Integer stored for a DOUBLE item throws ClassCastException.
      return ((Double) value).doubleValue();
    }
    // A null value gives 0 here, so it cannot be told apart from a stored zero.
    return 0;
  }

  /**
   * Returns an integer associated with the supplied item name. If the value
   * associated with the item is null, then 0 is returned.
   * 
   * @param itemName
   *          the item name
   * @return the associated integer or 0 if the value is null
   * @throws IllegalArgumentException
   *           if the given item is not a valid item
   * @throws ClassCastException
   *           if the assigned value to that item isn't an integer
   */
  public int getInteger(String itemName) {
    Object value = getValue(itemName);
    if (value != null) {
      return ((Integer) value).intValue();
    }
    return 0;
  }

  /**
   * Returns a long associated with the supplied item name. If the value
   * associated with the item is null, then 0 is returned.
   * 
   * @param itemName
   *          the item name
   * @return the associated long or 0 if the value is null
   * @throws IllegalArgumentException
   *           if the given item is not a valid item
   * @throws ClassCastException
   *           if the assigned value to that item isn't a long
   */
  public long getLong(String itemName) {
    Object value = getValue(itemName);
    if (value != null) {
      return ((Long) value).longValue();
    }
    return 0;
  }

  /**
   * Returns a string associated with the supplied item name.
   * 
   * @param itemName
   *          the item name
   * @return the associated string or <code>null</code>
   * @throws IllegalArgumentException
   *           if the given item is not a valid item
   * @throws ClassCastException
   *           if the assigned value to that item isn't a string
   */
  public String getString(String itemName) {
    return (String) getValue(itemName);
  }

  /**
   * Returns an object associated with the supplied item name. Same as
   * {@link #getValue(String)}.
   * 
   * @param itemName
   *          the item name
   * @return the associated object or <code>null</code>
   * @throws IllegalArgumentException
   *           if the given item is not a valid item
   */
  public Object getObject(String itemName) {
    return getValue(itemName);
  }

  /**
   * Replace the value of the item name by value.
   * 
   * @param itemName
   *          the item name
   * @param value
   *          the boolean value
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public void setBoolean(String itemName, boolean value) throws HRDossierCollectionException {
    // The primitive is autoboxed to Boolean, so null can never be passed this way. setNull clears
    // an item instead.
    setValue(itemName, value);
  }

  /**
   * Replace the value of the item name by value.
   * 
   * @param itemName
   *          the item name
   * @param value
   *          the date value
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public void setDate(String itemName, Date value) throws HRDossierCollectionException {
    setValue(itemName, value);
  }

  /**
   * Replace the value of the item name by value.
   * 
   * @param itemName
   *          the item name
   * @param value
   *          the timestamp value
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public void setTimestamp(String itemName, Timestamp value) throws HRDossierCollectionException {
    setValue(itemName, value);
  }

  /**
   * Replace the value of the item name by value.
   * 
   * @param itemName
   *          the item name
   * @param value
   *          the double value
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public void setDouble(String itemName, double value) throws HRDossierCollectionException {
    // Autoboxed to Double before being passed to setValue.
    setValue(itemName, value);
  }

  /**
   * Replace the value of the item name by value.
   * 
   * @param itemName
   *          the item name
   * @param value
   *          the integer value
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public void setInteger(String itemName, int value) throws HRDossierCollectionException {
    // Autoboxed to Integer, which is the class getInteger expects to read back.
    setValue(itemName, value);
  }

  /**
   * Replace the value of the item name by value.
   * 
   * @param itemName
   *          the item name
   * @param value
   *          the long value
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public void setLong(String itemName, long value) throws HRDossierCollectionException {
    // Autoboxed to Long, which is the class getLong expects to read back.
    setValue(itemName, value);
  }

  /**
   * Replace the value of the item name by value.
   * 
   * @param itemName
   *          the item name
   * @param value
   *          the string value
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public void setString(String itemName, String value) throws HRDossierCollectionException {
    setValue(itemName, value);
  }

  /**
   * Replace the value of the item name by value. Same as
   * {@link #setValue(String, Object)}.
   * 
   * @param itemName
   *          the item name
   * @param value
   *          the object value
   * @throws IllegalArgumentException
   *           if the item is not a valid item of the dossier collection or if
   *           the item isn't an item of the data section this occurrence
   *           belongs to
   * @throws HRDossierCollectionException
   *           if the value is wrong (null, too long, etc)
   */
  public void setObject(String itemName, Object value) throws HRDossierCollectionException {
    setValue(itemName, value);
  }

  /**
   * Returns all the key values associated with this occurrence This method
   * takes the Key attributes of the data section associated with this
   * occurrence. The format of the keys is aligned witth the HRValuesMap ie the
   * key is the name of the field, the value is an object.
   * 
   * @return Map
   * 
   */
  public Map<String, Object> getKeyValues() {
    return getDossierCollection().getKeyValues(this);
  }

  /**
   * Returns the IHRItem as defined in the HRDataStructure model for the
   * supplied item name
   * 
   * <p>
   * The method looks up the data section to which this occurrence belongs to
   * and return the named item in that data section.
   * </p>
   * 
   * 
   * @param itemName
   *          the name of an item
   * @return the IHRItem interface of the item
   */
  public IHRItem getIHRItem(String itemName) {
    // Looks the item up only in this occurrence's data section, not in the whole collection.
    return getDataSection().getIHRDataSection().getItemByName(itemName);
  }
}
