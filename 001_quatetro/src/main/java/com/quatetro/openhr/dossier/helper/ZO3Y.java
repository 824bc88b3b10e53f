package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

/**
 * Class providing helper methods to deal with ZO/3Y data structures. Those 
 * structures are used to:
 * <ul>
 *      <li> send to the TP module attributes intended to select an 
 * Exploitation to run and the sort an exploitation that is ready to be 
 * submitted.
 *      <li> receive, from the TP, attributes used for the processing 
 * computed by the TP.
 * </ul>
 *
 */
public class ZO3Y extends MultipleOccurrenceWrapper
{
    /**
     * "Attribute value" item.
     */
    public final static String ATTRIBUTE_VALUE_ITEM         = "ZOATTR";

    /**
     * "Attribute type" item.
     */
    public final static String ATTRIBUTE_TYPE_ITEM          = "TYATTR";

    /**
     * Constructor of the class.
     * @param occur occurrence wrapped by this object
     */
    public ZO3Y(HROccur occur)
    {
        // Same two items as ZO3X; it is a separate class so that the 3Y section name is returned.
        super(occur);
    }

    /**
     * Get the name of the data section managed by this object.
     * @return data section name
     */
    @Override
    public String getDataSectionName ()
    {
        // Instances must wrap occurrences of the 3Y section for the item names to resolve.
        return "3Y";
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
        // No attribute type constants are defined for 3Y; the value is passed through unchanged.
        return (String) occur.getValue (ATTRIBUTE_TYPE_ITEM);
    }
    
    /**
     * Set the "Attribute type" item.
     * @param type attribute type
     * @exception HRDossierCollectionException throwed by the 3Y data section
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
        return (String) occur.getValue (ATTRIBUTE_VALUE_ITEM);
    }
    
    /**
     * Set the "Attribute value" item.
     * @param value attribute value
     * @exception HRDossierCollectionException throwed by the 3Y data section
     */
    public void setValue (String value) throws HRDossierCollectionException
    {
        occur.setValue (ATTRIBUTE_VALUE_ITEM, value);
    }
}
