package com.quatetro.openhr.job.query;

import com.quatetro.openhr.job.HRJobDossier;

/**
 * Dossier ZO d'un rapport (phase NPQ) : paramètres de requête, formats attendus et soumission.
 * @see com.quatetro.openhr.query.HRReportFromZO
 */
public class HRReportDossier extends HRJobDossier
{
    /**
     *  Constructor.
     */
    protected HRReportDossier(HRReportDossierCollection _collection)
    {
        // Protected, so report dossiers are made by HRReportDossierFactory through their
        // collection.
        super(_collection);
    }
}
