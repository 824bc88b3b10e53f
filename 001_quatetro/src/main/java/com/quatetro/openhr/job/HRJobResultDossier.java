/*
 * Reads a loaded job-result dossier: output rows are wrapped from occurrences of section 3Q, and
 * the source request dossier's nudoss comes from section 2O.
 */
package com.quatetro.openhr.job;

import com.quatetro.openhr.dossier.helper.ZO3Q;

public class HRJobResultDossier
    extends HRZODossier
{
    /**
     *  Constructor. Package-private to avoid instantiation outside the package.
     */
    HRJobResultDossier(HRJobResultDossierCollection _collection)
    {
        super(_collection);
    }

    public int getOutputCount()
    {
        return getDataSectionByName("3Q").getOccurCount();
    }

    public ZO3Q getOutput(int _iIndex)
    {
        return new ZO3Q(getDataSectionByName("3Q").getOccur(_iIndex));
    }

    public int getRequestDossierNudoss()
    {
        // NUDORI is read as a long and narrowed to int, the type that HRJobResultIdentifier holds
        // for nudoss values.
        return (int)getDataSectionByName("2O").getOccur().getLong("NUDORI");
    }
}
