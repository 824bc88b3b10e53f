package com.quatetro.openhr.job.query;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.job.HRJobDossierCollection;

/**
 * Collection des dossiers ZO de rapport. Les dossiers se chargent avec
 * loadDossiers(new HRReportDossierSelector(database).getSQL()).
 */
public class HRReportDossierCollection extends HRJobDossierCollection
{
    /**
     *  Constructor (uses the default dossier factory).
     *
     *  @param _conversation      Conversation to use to manipulate the collection
     *  @param _role              Role to use.
     */
    public HRReportDossierCollection(IHRConversation _conversation, IHRRole _role)
    {
        // No phase and no extra data sections are given. The factory makes every loaded dossier an
        // HRReportDossier.
        super(null, null, new HRReportDossierFactory(), _conversation, _role);
    }
}
