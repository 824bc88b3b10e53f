/*
 * Base for dossiers of the ZO data structure: each accessor looks up a named data section (00, 3X
 * or 3Y) on every call and wraps one occurrence in a helper view. The count methods give the index
 * range for the matching getters, from 0 to count minus one.
 */
package com.quatetro.openhr.job;

import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.helper.ZO00;
import com.quatetro.openhr.dossier.helper.ZO3X;
import com.quatetro.openhr.dossier.helper.ZO3Y;

public class HRZODossier
    extends HRDossier
{
    /**
     *  Constructor.
     */
    protected HRZODossier(HRZODossierCollection _collection)
    {
        super(_collection);
    }

    public ZO00 getId()
    {
        // Section 00 is read through the single-occurrence getter; HRZODossierCollection always
        // adds 00 to the sections it loads.
        return new ZO00(getDataSectionByName("00").getOccur());
    }

    public int getDesignAttributeCount()
    {
        return getDataSectionByName("3X").getOccurCount();
    }

    public ZO3X getDesignAttribute(int _iIndex)
    {
        return new ZO3X(getDataSectionByName("3X").getOccur(_iIndex));
    }

    public int getManagementAttributeCount()
    {
        return getDataSectionByName("3Y").getOccurCount();
    }

    public ZO3Y getManagementAttribute(int _iIndex)
    {
        return new ZO3Y(getDataSectionByName("3Y").getOccur(_iIndex));
    }
}
