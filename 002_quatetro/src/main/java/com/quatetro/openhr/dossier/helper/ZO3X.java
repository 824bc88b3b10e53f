package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

/**
 * Helper class for the 3X data section of the ZO data structure.
 * This section is multiple.
 */
public class ZO3X extends MultipleOccurrenceWrapper
{
	// NAME OF THE FIELDS
	public static final String ATTRIBUTE_VALUE_ITEM = "ZOATTR";
	/**
	 * An occurrence pairs one attribute type with one value; the type is stored as a plain string
	 * and not checked against the constants below.
	 */
	public static final String ATTRIBUTE_TYPE_ITEM = "TYATTR";
	
	// ATTRIBUTE TYPES
	public static final String ATTRIBUTE_TYPE_ACCESS_MODE = "HRDACCESSMODE";
	/**
	 * Candidate values for the type item; setType accepts any string.
	 */
	public static final String ATTRIBUTE_TYPE_ACTIVITY = "HRDACTIVITY";
	public static final String ATTRIBUTE_TYPE_DATA_STRUCTURE = "HRDDATASTRUCT";
	public static final String ATTRIBUTE_TYPE_LANGUAGE = "HRDLANGUAGE";
	public static final String ATTRIBUTE_TYPE_LOCALIZATION = "HRDLOCALIZATION";
	public static final String ATTRIBUTE_TYPE_OUTPUT_TYPE = "HRDOUTPUTTYPE";
	public static final String ATTRIBUTE_TYPE_PUBLISHER = "HRDPUBLISHER";
	public static final String ATTRIBUTE_TYPE_QUERY_TYPE = "HRDQUERYTYPE";
	public static final String ATTRIBUTE_TYPE_EXPLORATION = "HRDEXPLORATION";

	// OTHER ATTRIBUTE TYPES
	public static final String ATTRIBUTE_TYPE_MAXIMUM_POPULATION_QUERY_TP = "HRDMAXPOPTP";
	/**
	 * Limits for batch and TP submission are separate attribute types; the value item holds the
	 * limit as text.
	 */
	public static final String ATTRIBUTE_TYPE_MAXIMUM_POPULATION_QUERY_BATCH = "HRDMAXPOPBATCH";
	public static final String ATTRIBUTE_TYPE_MAXIMUM_ALLOWED_TIME_BATCH = "HRDMAXTIMEBATCH";
	public static final String ATTRIBUTE_TYPE_MAXIMUM_ALLOWED_TIME_TP = "HRDMAXTIMETP";
	
	/**
	 * Constructor
	 * 
	 * @param occur the encapsulated occurrence
	 */
	public ZO3X(HROccur occur)
	{
		super(occur);
	}

	/**
	 * Gives the name of the enclosing data section.
	 * 
	 * @return the data section name
	 */
	public String getDataSectionName()
	{
		return "3X";
	}

	/**
	 * Gives the name of the data structure.
	 * 
	 * @return the data structure name
	 */
	public String getDataStructureName()
	{
		return "ZO";
	}
	
	/**
	 * Gets the type of the attribute.
	 * 
	 * @return the type of the attribute
	 */
	public String getType()
	{
		// Returns whatever the type item holds, including null when it is unset.
		return (String) occur.getValue(ATTRIBUTE_TYPE_ITEM);
	}

	/**
	 * Sets the type of the attribute.
	 * 
	 * @param type the type
	 * @throws HRDossierCollectionException if the type cannot be set
	 */
	public void setType(String type) throws HRDossierCollectionException
	{
		occur.setValue(ATTRIBUTE_TYPE_ITEM, type);		
	}
	
	/**
	 * Gets the attribute value.
	 * 
	 * @return the attribute value
	 */
	public String getValue()
	{
		return (String) occur.getValue(ATTRIBUTE_VALUE_ITEM);
	}

	/**
	 * Sets the attribute value.
	 * 
	 * @param value the attribute value
	 * @throws HRDossierCollectionException if the value cannot be set
	 */
	public void setValue(String value) throws HRDossierCollectionException
	{
		// The value is stored as given; its meaning depends on the type set on the same
		// occurrence.
		occur.setValue(ATTRIBUTE_VALUE_ITEM, value);
	}		
}
