package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionCommitException;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

import java.sql.Timestamp;

/**
 * Class providing helper methods to deal with ZO/4T data structures. Those
 * structures contains information about templates modifications.
 * 
 */
public class ZO4T extends MultipleOccurrenceWrapper
{
    /**
     * "Template refresh" item.
     */
    public final static String TEMPLATE_REFRESH_ITEM = "TEMODI";

    /**
     * "Refresh" item.
     */
    public final static String REFRESH_ITEM = "TERAFR";

    /**
     * "Template timestamp" item.
     */
    public final static String TEMPLATE_TIMESTAMP_ITEM = "TIMODI";

    /**
     * "Object code" item
     */
    public final static String OBJECT_CODE_ITEM = "CDELMT";

    /**
     * "Phase" item
     */
    public final static String PHASE_ITEM = "CDPHAS";

    /**
     * Constructor of the class.
     * 
     * @param occur occurrence wrapped by this object
     */
    public ZO4T(HROccur occur)
    {
        // 4T occurrences hold two different flags: TEMODI drives isSynchronized, and TERAFR is the
        // one synchronize sets.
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
        return "4T";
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
     * Get the ZO/4T phase of the 4T data section.
     * 
     * @return data phase
     */
    public String getTemplatePhase()
    {
        return (String) occur.getValue(PHASE_ITEM);
    }

    /**
     * Set the phase of the ZO/4T data section.
     * 
     * @param templatePhase data phase
     * @exception HRDossierCollectionException thrown by the 4T data section
     */
    public void setTemplatePhase(String templatePhase) throws HRDossierCollectionException
    {
        occur.setValue(PHASE_ITEM, templatePhase);
    }

    /**
     * Get the "Template object code" item, indicating the template object code
     * to which this 4T data section belongs.
     * 
     * @return "Template object code" item
     */
    public String getTemplateObjectCode()
    {
        return (String) occur.getValue(OBJECT_CODE_ITEM);
    }

    /**
     * Set the "Template object code" item, indicating the template object code
     * to which this 4T data section belongs.
     * 
     * @param objectCode "Template object code" item
     * @exception HRDossierCollectionException throwed by the 4T data section
     */
    public void setTemplateObjectCode(String objectCode) throws HRDossierCollectionException
    {
        occur.setValue(OBJECT_CODE_ITEM, objectCode);
    }

    /**
     * Return true if the edited dossier and the ZO/4T data are reflecting
     * changes performed on templates.
     * 
     * @return true if the template refresh flag is not set
     */
    public boolean isSynchronized()
    {
        // Only a TEMODI value of exactly "1" counts as unsynchronized; null, "0" or any other
        // value counts as synchronized.
        return !isTemplateRefresh();
    }

    /**
     * Synchronize ZO/4T data and the edited dossier. After refreshment, the
     * calling method should verify that the template object code has the
     * expected value.
     * 
     * @exception HRDossierCollectionException
     * @throws HRDossierCollectionCommitException
     */
    public void synchronize() throws HRDossierCollectionException, HRDossierCollectionCommitException
    {
        // set refresh flag to true
        setRefresh(true);

        // commit dossier
        occur.getDataSection().getDossier().commit();
    }

    /**
     * Get the "Template timestamp" item.
     * 
     * @return "Template timestamp" item
     */
    public java.sql.Timestamp getTemplateTimestamp()
    {
        // The cast assumes the item holds a java.sql.Timestamp; any other type causes a
        // ClassCastException.
        return (Timestamp) occur.getValue(TEMPLATE_TIMESTAMP_ITEM);
    }

    /**
     * Set the "Template timestamp" item.
     * 
     * @param templateTimestamp "Template timestamp" item
     * @exception HRDossierCollectionException throwed by the 4T data section
     */
    public void setTemplateTimestamp(java.sql.Timestamp templateTimestamp) throws HRDossierCollectionException
    {
        occur.setValue(TEMPLATE_TIMESTAMP_ITEM, templateTimestamp);
    }

    /**
     * Determine if the dossier has to be refreshed
     * 
     * @return true if the occurrence if flagged
     */
    public boolean isRefresh()
    {
        // Only "1" means true; null or any other string is false, and setRefresh writes "1" or
        // "0".
        return "1".equals(occur.getValue(REFRESH_ITEM));
    }

    /**
     * Flag or unflag the occurence as being a template change
     * 
     * @param refresh refresh flag
     * @throws HRDossierCollectionException
     */
    public void setRefresh(boolean refresh) throws HRDossierCollectionException
    {
        occur.setValue(REFRESH_ITEM, refresh ? "1" : "0");
    }

    /**
     * Returns the value of the template refresh flag
     * 
     * @return true if the occurrence is flagged
     */
    public boolean isTemplateRefresh()
    {
        // This reads TEMODI, not TERAFR, so it is separate from isRefresh.
        return "1".equals(occur.getValue(TEMPLATE_REFRESH_ITEM));
    }

    /**
     * Set the value of the template refresh flag
     * 
     * @param templateRefresh true to set the flag
     * @throws HRDossierCollectionException
     */
    public void setTemplateRefreshFlag(boolean templateRefresh) throws HRDossierCollectionException
    {
        // Writes "1" or "0", which is the only value form isTemplateRefresh understands.
        occur.setValue(TEMPLATE_REFRESH_ITEM, templateRefresh ? "1" : "0");
    }
}
