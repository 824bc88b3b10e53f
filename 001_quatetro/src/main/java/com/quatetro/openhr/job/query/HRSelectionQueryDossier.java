package com.quatetro.openhr.job.query;

import com.quatetro.openhr.job.HRZODossierWithQueryParameters;

/**
 * Dossier ZO d'une requête de sélection (phase NPP), avec ses paramètres de requête.
 * @see com.quatetro.openhr.query.HRSelectionQueryFromZO
 */
public class HRSelectionQueryDossier extends HRZODossierWithQueryParameters
{
    /**
     *  Constructor.
     */
    protected HRSelectionQueryDossier(HRSelectionQueryDossierCollection _collection)
    {
        // Protected, so these dossiers are made by the collection's factory.
        super(_collection);
    }
}
