package com.quatetro.openhr.job;

import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;
import com.quatetro.openhr.dossier.IHRDossierChecker;
import com.quatetro.openhr.dossier.IHRDossierFactory;

import java.util.Vector;

/**
 * Base for ZO collections. It fixes the ZO parameters, takes the process name from the session,
 * and lets subclasses accept or reject each loaded dossier.
 */
public abstract class HRZODossierCollection
    extends HRDossierCollection
{
    /**
     * Static so it can be built inside the super() call, before this exists. The collection is
     * attached right afterwards.
     */
    private static class Checker
        implements IHRDossierChecker
    {
        private HRZODossierCollection m_collection = null;

        private void setCollection(HRZODossierCollection _collection)
        {
            m_collection = _collection;
        }

        public boolean checkDossier(HRDossier _dossier)
        {
            return m_collection.checkDossier(_dossier);
        }
    }

    /**
     *  Constructor.
     *
     *  @param _conversation      Conversation to use to manipulate the collection
     *  @param _role              Role to use.
     *  @param _sPhase            The phase to use. Null for "all phases"
     *  @param _dossierFactory    Dossier factory to use. Don't forget that dossier factories
     *                            must always be set at Collection creation.
     */
    protected HRZODossierCollection(String _sPhase, Vector<HRDataSourceParameters.DataSection> _extraDataSections, IHRDossierFactory _dossierFactory, IHRConversation _conversation, IHRRole _role)
    {
        // The checker has no collection until setCollection runs below, so a check made inside the
        // super constructor would find a null collection.
        super(getParameters(_sPhase, _extraDataSections), _conversation, _role, _dossierFactory, new Checker());
        ((Checker)getDossierChecker()).setCollection(this);
    }

    private static HRDossierCollectionParameters getParameters(String _sPhase, Vector<HRDataSourceParameters.DataSection> _extraDataSections)
    {
        // ZO: General sections
        Vector<HRDataSourceParameters.DataSection> dataSections = new Vector<HRDataSourceParameters.DataSection>();
        // 00 always comes first, ahead of subclass and caller sections.
        dataSections.add(new HRDataSourceParameters.DataSection("00"));
        if(_extraDataSections != null)
            dataSections.addAll(_extraDataSections);
        HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
        parameters.setDataStructureName("ZO"); // IMPORTANT, DON'T TOUCH THIS
        // Stays null until beforeInitialize sets it from the session's ZO process.
        parameters.setProcessName(null); // See beforeInitialize
        parameters.setType("normal"); // IMPORTANT, DON'T TOUCH THIS
        parameters.setDataSections(dataSections);
        parameters.setIgnoreSeriousWarnings(false);
        parameters.setUpdateMode(UpdateMode.NORMAL); // IMPORTANT, DON'T TOUCH THIS
        // A null phase sets no dossier type, which loads all phases.
        if(_sPhase != null)
            parameters.setDossierType(_sPhase);
        return parameters;
    }

    /* (non Javadoc)
     * @see com.quatetro.openhr.dossier.HRDossierCollection#beforeInitialize()
     */
    public void beforeInitialize()
        throws HRDossierCollectionException
    {
        // Base initialization runs first. After that, the session must have a ZO process or
        // initialization fails.
        super.beforeInitialize();
        HRProcess process = getConversation().getUser().getSession().getProcessByDataStructure("ZO");
        if(process == null)
            throw new HRDossierCollectionException("The use of "+getClass().getName()+" requires a ZO process in the OpenHR session");
        if(OPHRCLogger.main.isDebugEnabled())
            OPHRCLogger.main.debug(getClass().getName()+" uses ZO process "+process.getProcessName());
        // Replaces the null process name set in getParameters.
        setProcessName(process.getProcessName());
    }

    /* (non Javadoc)
     * Overrides com.quatetro.openhr.dossier.HRDossierCollection.
     */
    public void reinit(HRDossierCollectionParameters _parameters)
        throws HRDossierCollectionException
    {
        // Always throws an unchecked exception rather than the declared one, so the parameters
        // stay fixed for the collection's life.
        throw new RuntimeException("Can't reinit a "+this.getClass().getName());
    }

    /**
     *  This method is used by the checker to accept or reject a loaded dossier.
     *  Implementations return true to accept the dossier, false otherwise.
     */
    protected abstract boolean checkDossier(HRDossier _dossier);
}
