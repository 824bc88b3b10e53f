package com.quatetro.openhr.job;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HRDossierListIterator;
import com.quatetro.util.TDateUtilities;

import java.util.Vector;

/**
 * Collection of result dossiers. Its checkDossier is the exact complement of
 * HRJobDossierCollection's, so a loaded dossier is accepted by one or the other.
 */
public class HRJobResultDossierCollection
    extends HRZODossierCollection
{
    /**
     *  Constructor (uses the default dossier factory).
     *
     *  @param _conversation      Conversation to use to manipulate the collection
     *  @param _role              Role to use.
     */
    public HRJobResultDossierCollection(IHRConversation _conversation, IHRRole _role)
    {
        this(null, null, new HRJobResultDossierFactory(), _conversation, _role);
    }

    /**
     *  Constructor (uses the default dossier factory).
     *
     *  @param _conversation      Conversation to use to manipulate the collection
     *  @param _role              Role to use.
     *  @param _sPhase            The phase to use. Null for "all phases"
     */
    public HRJobResultDossierCollection(String _sPhase, Vector<HRDataSourceParameters.DataSection> _extraDataSections, IHRConversation _conversation, IHRRole _role)
    {
        this(_sPhase, _extraDataSections, new HRJobResultDossierFactory(), _conversation, _role);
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
    public HRJobResultDossierCollection(String _sPhase, Vector<HRDataSourceParameters.DataSection> _extraDataSections, HRJobResultDossierFactory _dossierFactory, IHRConversation _conversation, IHRRole _role)
    {
        super(_sPhase, getDataSections(_extraDataSections), _dossierFactory, _conversation, _role);
    }

    private static Vector<HRDataSourceParameters.DataSection> getDataSections(Vector<HRDataSourceParameters.DataSection> _extraDataSections)
    {
        Vector<HRDataSourceParameters.DataSection> dataSections = new Vector<HRDataSourceParameters.DataSection>();
        // 2O is read by getRequestDossierNudoss and 3Q by the output accessors. Extras are
        // appended after these and are not deduplicated.
        dataSections.add(new HRDataSourceParameters.DataSection("2O"));
        dataSections.add(new HRDataSourceParameters.DataSection("1S"));
        dataSections.add(new HRDataSourceParameters.DataSection("3Q"));
        if(_extraDataSections != null)
            dataSections.addAll(_extraDataSections);
        return dataSections;
    }

    /* (non Javadoc)
     * Overrides com.quatetro.openhr.job.HRZODossierCollection.
     */
    protected boolean checkDossier(HRDossier _dossier)
    {
        // The constant is on the left, so a null TISOUM counts as different and the dossier is
        // accepted.
        return !TDateUtilities.SQLDatetimeStruct.createDatetime(1, 1, 1, 0, 0, 0)
            .equals(_dossier.getDataSectionByName("00").getOccur().getValue("TISOUM"));
    }

    /**
     *  Retrieves the results corresponding to a result identifier. This is the method to use after a job request
     *  has been submitted. The identifier comes from the HRJobDossier.getLastSubmissionResultIdentifier method.
     *  The returned dossier is null when no matching result is found, so it should always be checked.
     */
    public HRJobResultDossier loadDossier(HRJobResultIdentifier _id)
        throws HRDossierCollectionException
    {
        // The database comes from the conversation's user session.
        HRJobResultDossierSelector selector = new HRJobResultDossierSelector(getConversation().getUser().getSession().getDatabase());
        selector.setRequestDossierNudoss(_id.getRequestDossierNudoss());
        // The request's submission timestamp is matched against the result's TISOUD, not its
        // TISOUM.
        selector.setRequestSubmissionTimestamp(_id.getRequestSubmissionTimestamp());
        HRDossierListIterator iter = loadDossiers(selector.getSQL());
        // Only the first match is returned. Any further results for the same identifier are
        // ignored.
        if(iter.hasNext())
            return (HRJobResultDossier)iter.nextDossier();
        else
            return null;
    }
}
