/*
 * Adds read access to section 5Q on top of the ZO dossier accessors; HRJobDossier extends it, and
 * HRJobDossierCollection always requests 5Q.
 */
package com.quatetro.openhr.job;

import com.quatetro.openhr.dossier.helper.ZO5Q;

public class HRZODossierWithQueryParameters
    extends HRZODossier
{
    protected HRZODossierWithQueryParameters(HRZODossierCollection _collection)
    {
        super(_collection);
    }

    public int getQueryParameterCount()
    {
        return getDataSectionByName("5Q").getOccurCount();
    }

    public ZO5Q getQueryParameter(int _iIndex)
    {
        return new ZO5Q(getDataSectionByName("5Q").getOccur(_iIndex));
    }
}
