package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.query.HRQParameterValue;

import org.apache.commons.lang.StringUtils;

/**
 * Class providing helper methods to deal with the ZO/5Q data structure. This
 * structure is used to manage selection query parameters stored in the dossier.
 * Each selection query can have:
 * <ul>
 * <li> values provided by the user via a graphical user interface,
 * <li> predefined values submitted with the selection query for this item. The
 * user cannot change these values.
 * <li> values provided by the user via a predefined variable. In that case, the
 * ZO5Q data section contains the code name of the variable.
 * </ul>
 *
 */
public class ZO5Q extends MultipleOccurrenceWrapper
{
    /**
     * "Description" item.
     */
    public final static String DESCRIPTION_ITEM = "DESTEX";

    /**
     * "Default value" item.
     */
    public final static String DEFAULT_VALUE_ITEM = "VALDEF";

    /**
     * "Value" Item.
     */
    public final static String VALUE_ITEM = "VALUE";

    /**
     * "Multiple value allowed" indicator.
     */
    public final static String MULTIPLE_VALUE_ALLOWED_ITEM = "TEMMUL";

    /**
     * "Mandatory value" indicator.
     */
    public final static String MANDATORY_ITEM = "TYPRES";

    /**
     * Value format.
     */
    public final static String FORMAT_ITEM = "FORMAP";

    /**
     * Parameter name.
     */
    public final static String NAME_ITEM = "NAME";

    /**
     * Reference to the internal parameter ID in the sequence.
     */
    public final static String INTERNAL_ID_ITEM = "IDINT";

    /**
     * Code of string format.
     */
    public final static char FORMAT_STRING = 'A';

    /**
     * Code of number format.
     */
    public final static char FORMAT_NUMBER = 'N';

    /**
     * Code of date format.
     */
    public final static char FORMAT_DATE = 'D';

    /**
     * Code of duration format.
     */
    public final static char FORMAT_DURATION = 'R';

    /**
     * Code of financial value format.
     */
    public final static char FORMAT_FINANCIAL = 'M';

    /**
     * Constructor of the class.
     * 
     * @param occur occurrence wrapped by this object
     */
    public ZO5Q(HROccur occur)
    {
        super(occur);
    }

    /**
     * Get the name of the data section managed by this object.
     * 
     * @return data section name
     */
    @Override
    public String getDataSectionName()
    {
        return "5Q";
    }

    /**
     * Get the name of the data structure managed by this object.
     * 
     * @return data structure name
     */
    @Override
    public String getDataStructureName()
    {
        return "ZO";
    }

    /**
     * Get the internal ID of the selection query parameter in the sequence.
     * 
     * @return internal ID
     */
    public int getInternalId()
    {
        // The item is cast to Integer rather than parsed from a string; a null item causes a
        // NullPointerException when unboxed.
        return ((Integer) occur.getValue(INTERNAL_ID_ITEM)).intValue();
    }

    /**
     * Set the internal ID of the selection query parameter in the sequence
     * 
     * @param id internal ID
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setInternalId(int id) throws HRDossierCollectionException
    {
        // Stored as an Integer object to match the cast in getInternalId.
        occur.setValue(INTERNAL_ID_ITEM, new Integer(id));
    }

    /**
     * Get the name of the selection query parameter.
     * 
     * @return name
     */
    public String getName()
    {
        return (String) occur.getValue(NAME_ITEM);
    }

    /**
     * Set the name of the selection query parameter.
     * 
     * @param name name
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setName(String name) throws HRDossierCollectionException
    {
        occur.setValue(NAME_ITEM, name);
    }

    /**
     * Get the format of the selecion query parameter. Defaults to the string
     * format when the item is blank.
     * 
     * @return format
     */
    public char getType()
    {
        String format = (String) occur.getValue(FORMAT_ITEM);
        if (!StringUtils.isBlank(format))
        {
            // Only the first character counts, so "ABC" yields 'A'; a blank or null format falls
            // back to FORMAT_STRING.
            return format.charAt(0);
        }
        else
        {
            return FORMAT_STRING;
        }
    }

    /**
     * Set the format of the les selecion query parameter.
     * 
     * @param type format
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setType(char type) throws HRDossierCollectionException
    {
        // Stores the single-character code; reading it back returns the same char through getType.
        occur.setValue(FORMAT_ITEM, Character.toString(type));
    }

    /**
     * Return a boolean flag indicating if the parameter is mandatory or not.
     * 
     * @return mandatory flag
     */
    public boolean isMandatory()
    {
        // The mandatory flag counts as true only when the value is exactly "1".
        return "1".equals(occur.getValue(MANDATORY_ITEM));
    }

    /**
     * Set a boolean flag indicating if the parameter is mandatory or not.
     * 
     * @param mandatory mandatory flag
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setMandatory(boolean mandatory) throws HRDossierCollectionException
    {
        occur.setValue(MANDATORY_ITEM, mandatory ? "1" : "0");
    }

    /**
     * Return a boolean indicating if several values can be assigned to this
     * selection query parameter.
     * 
     * @return indicator
     */
    public boolean isMultipleValueAllowed()
    {
        // The same "1"-only rule as the mandatory flag.
        return "1".equals(occur.getValue(MULTIPLE_VALUE_ALLOWED_ITEM));
    }

    /**
     * Set a boolean indicating if several values can be assigned to this
     * selection query parameter.
     * 
     * @param allowed indicator
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setMultipleValueAllowed(boolean allowed) throws HRDossierCollectionException
    {
        occur.setValue(MULTIPLE_VALUE_ALLOWED_ITEM, allowed ? "1" : "0");
    }

    /**
     * Get the selection query parameter current value, in a raw, non-localized
     * format.
     * 
     * @return current value of the selection query parameter
     */
    public String getValue()
    {
        return (String) occur.getValue(VALUE_ITEM);
    }

    /**
     * Set the selection query parameter current value. This value must be
     * provided in a raw, non-localized format. If several values are assigned
     * to this item, all of those values must be separated by a pipe character
     * '|'.
     * 
     * @param value current value
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setValue(String value) throws HRDossierCollectionException
    {
        occur.setValue(VALUE_ITEM, value);
    }

    /**
     * Get the selection query parameter default value, in a raw, non-localized
     * format. If several values are assigned to this default value, all of those
     * values must be separated by a pipe character '|'.
     * 
     * @return default value
     */
    public String getDefaultValue()
    {
        return (String) occur.getValue(DEFAULT_VALUE_ITEM);
    }

    /**
     * Set the selection query parameter default value. This value must be
     * provided in a raw, non-localized format. If several values are assigned
     * to this item, all of those values must be separated by a pipe character
     * '|'.
     * 
     * @param defaultValue default value
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setDefaultValue(String defaultValue) throws HRDossierCollectionException
    {
        occur.setValue(DEFAULT_VALUE_ITEM, defaultValue);
    }

    /**
     * Get the selection query parameter description.
     * 
     * @return description
     */
    public String getDescription()
    {
        return (String) occur.getValue(DESCRIPTION_ITEM);
    }

    /**
     * Set the selection query parameter description.
     * 
     * @param description description
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setDescription(String description) throws HRDossierCollectionException
    {
        occur.setValue(DESCRIPTION_ITEM, description);
    }

    /**
     * Return the selection query parameter current value, as a
     * <code>HRQParameterValue</code> object.
     * 
     * @return current value of the selection query parameter, or null on error
     */
    public HRQParameterValue getParameterValue()
    {
        // The value's type comes from FORMAT_ITEM, so the format must be set before the value is
        // parsed.
        HRQParameterValue value = new HRQParameterValue(getType());
        try
        {
            // The dictionary currencies are passed when parsing, which financial-format values
            // use.
            value.set(getValue(), occur.getDataSection().getDossier().getDossierCollection().getConversation()
                            .getUser().getSession().getDictionary().getCurrencies());

            return value;
        }
        catch (Exception e)
        {
            // Any parsing or navigation failure is logged and turned into null, so callers must
            // check for null.
            OPHRCLogger.main.error("9999", e, new Object[0]);

            return null;
        }
    }

    /**
     * Set the selection query parameter current value, as a
     * <code>HRQParameterValue</code> object.
     * 
     * @param value current value
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setParameterValue(HRQParameterValue value) throws HRDossierCollectionException
    {
        // A null value is stored as an empty string, not as null.
        setValue(value != null ? value.format() : "");
    }

    /**
     * Return the selection query parameter default value, as a
     * <code>HRQParameterValue</code> object.
     * 
     * @return default value of the selection query parameter, or null on error
     */
    public HRQParameterValue getParameterDefaultValue()
    {
        // Same parsing path as getParameterValue, but on the default-value item.
        HRQParameterValue value = new HRQParameterValue(getType());
        try
        {
            value.set(getDefaultValue(), occur.getDataSection().getDossier().getDossierCollection().getConversation()
                            .getUser().getSession().getDictionary().getCurrencies());

            return value;
        }
        catch (Exception e)
        {
            OPHRCLogger.main.error("9999", e, new Object[0]);

            return null;
        }
    }

    /**
     * Set the selection query parameter default value, as a
     * <code>HRQParameterValue</code> object.
     * 
     * @param value default value
     * @exception HRDossierCollectionException throwed by the 5Q data section
     */
    public void setParameterDefaultValue(HRQParameterValue value) throws HRDossierCollectionException
    {
        // A null default is stored as an empty string.
        setDefaultValue(value != null ? value.format() : "");
    }
}
