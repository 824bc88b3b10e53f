/*
 * Gives report dossier collections their dossiers: each instance requested is an HRReportDossier
 * bound to that collection.
 */
package com.quatetro.openhr.job.query;

import com.quatetro.openhr.job.HRJobDossier;
import com.quatetro.openhr.job.HRJobDossierCollection;
import com.quatetro.openhr.job.HRJobDossierFactory;

/**
 * Factory pour la création des dossiers de rapport.
 */
class HRReportDossierFactory extends HRJobDossierFactory
{
    /**
     * @see com.quatetro.openhr.job.HRJobDossierFactory#getHRJobDossierInstance(HRJobDossierCollection)
     */
    protected HRJobDossier getHRJobDossierInstance(HRJobDossierCollection _dossierCollection)
    {
        // Throws ClassCastException when handed a collection that isn't an
        // HRReportDossierCollection.
        return new HRReportDossier((HRReportDossierCollection)_dossierCollection);
    }
}
