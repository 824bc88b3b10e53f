package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

/**
 * Class providing helper methods to deal with ZO/3X data structures. Those 
 * structures are used to store attributes applied to the current dossier.
 *
 */
public class ZO3X extends MultipleOccurrenceWrapper
{
    /**
     * "Attribute value" item.
     */
    public final static String ATTRIBUTE_VALUE_ITEM  = "ZOATTR";

    /**
     * "Attribute type" item.
     */
    public final static String ATTRIBUTE_TYPE_ITEM   = "TYATTR";

    /**
     * "Access mode" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_ACCESS_MODE   = "HRDACCESSMODE";

    /**
     * "Activity" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_ACTIVITY   = "HRDACTIVITY";

    /**
     * "Data structure" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_DATA_STRUCTURE   = "HRDDATASTRUCT";

    /**
     * "Language" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_LANGUAGE   = "HRDLANGUAGE";

    /**
     * "Localization" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_LOCALIZATION = "HRDLOCALIZATION";

    /**
     * "Output type" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_OUTPUT_TYPE   = "HRDOUTPUTTYPE";
    
    /**
     * "Publisher" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_PUBLISHER   = "HRDPUBLISHER";

    /**
     * "Query type" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_QUERY_TYPE   = "HRDQUERYTYPE";

    /**
     * "Exploration" attribute type cell value.
     */
    public final static String ATTRIBUTE_TYPE_EXPLORATION = "HRDEXPLORATION";

    /**
     * Constructor of the class.
     * @param occur occurrence wrapped by this object
     */
    public ZO3X(HROccur occur)
    {
        // ZO3X has the same item names as ZO3Y; only the data section name tells the two apart.
        super(occur);
    }

    /**
     * Get the name of the data section managed by this object.
     * @return data section name
     */
    @Override
    public String getDataSectionName ()
    {
        // The attribute types listed in the constants above belong to this 3X section.
        return "3X";
    }

    /**
     * Get the name of the data structure managed by this object.
     * @return data structure name
     */
    @Override
    public String getDataStructureName ()
    {
        return "ZO";
    }

    /**
     * Get the "Attribute type" item.
     * @return attribute type
     */
    public String getType ()
    {
        // Any string is accepted; the ATTRIBUTE_TYPE_* constants are not enforced here.
        return (String) occur.getValue (ATTRIBUTE_TYPE_ITEM);
    }
    
    /**
     * Set the "Attribute type" item.
     * @param type attribute type
     * @exception HRDossierCollectionException throwed by the 3X data section
     */
    public void setType (String  type) throws HRDossierCollectionException
    {
        occur.setValue (ATTRIBUTE_TYPE_ITEM, type);
    }

    /**
     * Get the "Attribute value" item.
     * @return attribute value
     */
    public String getValue ()
    {
        // The value is read as a string whatever the attribute type.
        return (String) occur.getValue (ATTRIBUTE_VALUE_ITEM);
    }
    
    /**
     * Set the "Attribute value" item.
     * @param value attribute value
     * @exception HRDossierCollectionException throwed by the 3X data section
     */
    public void setValue (String value) throws HRDossierCollectionException
    {
        occur.setValue (ATTRIBUTE_VALUE_ITEM, value);
    }
}
