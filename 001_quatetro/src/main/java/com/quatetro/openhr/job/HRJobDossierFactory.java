package com.quatetro.openhr.job;

import com.quatetro.openhr.dossier.AbstractDossierCollection;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierId;
import com.quatetro.openhr.dossier.IHRDossierFactory;

/**
 * Builds HRJobDossier instances. To produce a subclass, override getHRJobDossierInstance.
 */
public class HRJobDossierFactory
    implements IHRDossierFactory
{
    /**
     *  Constructs an HRJobDossierFactory.
     */
    protected HRJobDossierFactory()
    {
    }

    /**
     *  Don't override, use the createDossier method instead.
     */
    public final HRDossier getHRDossierInstance(AbstractDossierCollection _dossierCollection)
    {
        // Both entry points go through createDossier, so one override covers every creation path.
        return createDossier(_dossierCollection);
    }

    /**
     *  Don't override, use the createDossier method instead.
     */
    public final HRDossier getHRDossierInstance(AbstractDossierCollection _dossierCollection, HRDossierId _dossierId)
    {
        return createDossier(_dossierCollection, _dossierId);
    }

    /**
     *  Gets an HRJobDossier instance.
     *  This method should be overriden in subclasses.
     *  Also, you may create more getHRJobDossierInstance methods with different parameters to allow
     *  users to create more specific dossiers, but you shouldn't forget to keep this one with the
     *  right number and types of parameters as the _dossierCollection parameter is used by the factory
     *  (although the user may not do it).
     *
     *  @param _dossierCollection       The Dossier Collection the new dossier belongs to.
     */
    protected HRJobDossier getHRJobDossierInstance(HRJobDossierCollection _dossierCollection)
    {
        return new HRJobDossier(_dossierCollection);
    }

    /**
     *  Creates an empty instance of HRJobDossier.
     */
    public HRDossier createDossier(AbstractDossierCollection _dossierCollection)
    {
        // Only an HRJobDossierCollection is accepted. Any other collection type throws
        // ClassCastException here.
        return getHRJobDossierInstance((HRJobDossierCollection)_dossierCollection);
    }

    /**
     *  Creates an instance of HRJobDossier with a given ID.
     */
    public HRDossier createDossier(AbstractDossierCollection _dossierCollection, HRDossierId _dossierId)
    {
        // Goes through the one-argument overload, so subclass instances also get the ID set.
        HRDossier dossier = createDossier(_dossierCollection);
        dossier.setDossierId(_dossierId);
        return dossier;
    }
}
