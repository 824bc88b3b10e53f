/*
 * Builds selection-query dossiers for the dossier framework: both getHRDossierInstance variants
 * delegate to the matching createDossier. The one-argument createDossier casts the collection to
 * HRSelectionQueryDossierCollection and wraps it in a new HRSelectionQueryDossier, and the
 * two-argument one builds the same dossier and then assigns the given id. A collection of any
 * other type makes the cast fail with ClassCastException.
 */
package com.quatetro.openhr.job.query;

import com.quatetro.openhr.dossier.AbstractDossierCollection;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierId;
import com.quatetro.openhr.dossier.IHRDossierFactory;

/**
 * Factory pour la crÃ©ation de dossier de dossier de la sÃ©lection.
 */
class HRSelectionQueryDossierFactory implements IHRDossierFactory
{
    /**
     * Constructeur.
     */
    HRSelectionQueryDossierFactory()
    {
    }

    /**
     * @see com.quatetro.openhr.dossier.IHRDossierFactory#getHRDossierInstance(AbstractDossierCollection,HRDossierId)
     */
    public HRDossier getHRDossierInstance(AbstractDossierCollection dossierCollection, HRDossierId dossierId)
    {
        // Each call yields a fresh dossier; nothing is cached or looked up by id here.
        return createDossier(dossierCollection, dossierId);
    }

    /**
     * @see com.quatetro.openhr.dossier.IHRDossierFactory#getHRDossierInstance(AbstractDossierCollection)
     */
    public HRDossier getHRDossierInstance(AbstractDossierCollection dossierCollection)
    {
        return createDossier(dossierCollection);
    }

    /**
     * @see com.quatetro.openhr.dossier.IHRDossierFactory#createDossier(AbstractDossierCollection)
     */
    public HRDossier createDossier(AbstractDossierCollection dossierCollection)
    {
        return new HRSelectionQueryDossier((HRSelectionQueryDossierCollection)dossierCollection);
    }

    /**
     * @see com.quatetro.openhr.dossier.IHRDossierFactory#createDossier(AbstractDossierCollection,HRDossierId)
     */
    public HRDossier createDossier(AbstractDossierCollection dossierCollection, HRDossierId dossierId)
    {
        HRDossier dossier = createDossier(dossierCollection);
        // The id is assigned only after construction, so the dossier constructor runs without it.
        dossier.setDossierId(dossierId);
        return dossier;
    }
}
