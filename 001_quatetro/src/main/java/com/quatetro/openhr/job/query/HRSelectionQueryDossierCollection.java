package com.quatetro.openhr.job.query;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.job.HRZODossierCollection;
import com.quatetro.util.TDateUtilities;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * Collection des dossiers ZO de requête de sélection. Les dossiers se chargent avec
 * loadDossiers(new HRSelectionQueryDossierSelector(database).getSQL()).
 */
public class HRSelectionQueryDossierCollection extends HRZODossierCollection
{
    /**
     *  Constructor (uses the default dossier factory).
     *
     *  @param _conversation      Conversation to use to manipulate the collection
     *  @param _role              Role to use.
     */
    public HRSelectionQueryDossierCollection(IHRConversation _conversation, IHRRole _role)
    {
        // A null phase stands for all phases. Null extras leave only section 5Q.
        this(null, null, _conversation, _role);
    }

    /**
     *  Constructor (uses the default dossier factory).
     *
     *  @param _conversation      Conversation to use to manipulate the collection
     *  @param _role              Role to use.
     *  @param _sPhase            The phase to use. Null for "all phases"
     */
    public HRSelectionQueryDossierCollection(String _sPhase, Vector<HRDataSourceParameters.DataSection> _extraDataSections, IHRConversation _conversation, IHRRole _role)
    {
        super(_sPhase, getDataSections(_extraDataSections), new HRSelectionQueryDossierFactory(), _conversation, _role);
    }

    private static Vector<HRDataSourceParameters.DataSection> getDataSections(Vector<HRDataSourceParameters.DataSection> _extraDataSections)
    {
        Vector<HRDataSourceParameters.DataSection> dataSections = new Vector<HRDataSourceParameters.DataSection>();
        // Section 5Q always comes first, and the extras follow in their own order. A 5Q passed
        // among the extras is added a second time.
        dataSections.add(new HRDataSourceParameters.DataSection("5Q"));
        if(_extraDataSections != null)
            dataSections.addAll(_extraDataSections);
        return dataSections;
    }

    /* (non Javadoc)
     * Overrides com.quatetro.openhr.job.HRZODossierCollection.
     */
    protected boolean checkDossier(HRDossier _dossier)
    {
        // Requires section 00 to exist and TISOUM to hold a Timestamp. Otherwise this throws
        // NullPointerException or ClassCastException.
        Timestamp tsSubmissionDate = (Timestamp)_dossier.getDataSectionByName("00").getOccur().getValue("TISOUM");
        // Keeps only the dossiers whose TISOUM equals the datetime built from 1, 1, 1, 0, 0, 0.
        return tsSubmissionDate.equals(TDateUtilities.SQLDatetimeStruct.createDatetime(1, 1, 1, 0, 0, 0));
    }
}
