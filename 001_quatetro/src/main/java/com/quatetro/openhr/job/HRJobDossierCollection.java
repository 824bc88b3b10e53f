package com.quatetro.openhr.job;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.util.TDateUtilities;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * Collection of request dossiers. Its checkDossier is the exact complement of the one in
 * HRJobResultDossierCollection.
 */
public class HRJobDossierCollection extends HRZODossierCollection
{
    /**
     *  Constructor (uses the default dossier factory).
     *
     *  @param _conversation      Conversation to use to manipulate the collection
     *  @param _role              Role to use.
     */
    public HRJobDossierCollection(IHRConversation _conversation, IHRRole _role)
    {
        // A null phase loads all phases, and null extras add no sections beyond the defaults.
        this(null, null, new HRJobDossierFactory(), _conversation, _role);
    }

    /**
     *  Constructor (uses the default dossier factory).
     *
     *  @param _conversation      Conversation to use to manipulate the collection
     *  @param _role              Role to use.
     *  @param _sPhase            The phase to use. Null for "all phases"
     */
    public HRJobDossierCollection(String _sPhase, Vector<HRDataSourceParameters.DataSection> _extraDataSections, IHRConversation _conversation, IHRRole _role)
    {
        this(_sPhase, _extraDataSections, new HRJobDossierFactory(), _conversation, _role);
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
    public HRJobDossierCollection(String _sPhase, Vector<HRDataSourceParameters.DataSection> _extraDataSections, HRJobDossierFactory _dossierFactory, IHRConversation _conversation, IHRRole _role)
    {
        super(_sPhase, getDataSections(_extraDataSections), _dossierFactory, _conversation, _role);
    }

    /**
     * 1S, 4T, 5Q and 3P are always loaded because HRJobDossier reads them. Extras are appended
     * after them and duplicates are not removed. The base class puts 00 ahead of all of these.
     */
    private static Vector<HRDataSourceParameters.DataSection> getDataSections(Vector<HRDataSourceParameters.DataSection> _extraDataSections)
    {
        Vector<HRDataSourceParameters.DataSection> dataSections = new Vector<HRDataSourceParameters.DataSection>();
        dataSections.add(new HRDataSourceParameters.DataSection("1S"));
        dataSections.add(new HRDataSourceParameters.DataSection("4T"));
        dataSections.add(new HRDataSourceParameters.DataSection("5Q"));
        dataSections.add(new HRDataSourceParameters.DataSection("3P"));
        if(_extraDataSections != null)
            dataSections.addAll(_extraDataSections);
        return dataSections;
    }

    /* (non Javadoc)
     * Overrides com.quatetro.openhr.job.HRZODossierCollection.
     */
    protected boolean checkDossier(HRDossier _dossier)
    {
        // Must stay in step with the TISOUM condition in HRJobDossierSelector.getSQL, or selected
        // and accepted dossiers will differ.
        Timestamp tsSubmissionDate = (Timestamp)_dossier.getDataSectionByName("00").getOccur().getValue("TISOUM");
        return tsSubmissionDate.equals(TDateUtilities.SQLDatetimeStruct.createDatetime(1, 1, 1, 0, 0, 0));
    }
}
