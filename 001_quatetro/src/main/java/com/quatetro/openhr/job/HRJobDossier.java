package com.quatetro.openhr.job;

import com.quatetro.openhr.dossier.HRDataSect;
import com.quatetro.openhr.dossier.HRDossierCollectionCommitException;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.ICommitResult;
import com.quatetro.openhr.dossier.helper.ZO1S;
import com.quatetro.openhr.dossier.helper.ZO3P;
import com.quatetro.openhr.dossier.helper.ZO4T;

/**
 * Request side of the ZO data. HRJobDossierCollection only accepts dossiers whose TISOUM equals
 * the fixed 1-1-1 00:00:00 datetime.
 */
public class HRJobDossier extends HRZODossierWithQueryParameters
{
    /**
     *  Constructor.
     */
    protected HRJobDossier(HRJobDossierCollection _collection)
    {
        super(_collection);
    }

    /**
     * Wraps the single 1S occurrence. A new wrapper is built on every call.
     */
    public ZO1S getSubmissionData()
    {
        return new ZO1S(getDataSectionByName("1S").getOccur());
    }

    /**
     *  Allows the user to submit the job. Commits the change.
     */
    public ICommitResult submit()
        throws HRDossierCollectionException, HRDossierCollectionCommitException
    {
        // The flag is changed before the commit. If commit throws, nothing here puts it back.
        getSubmissionData().setSubmitted(true);
        return commit();
    }

    /**
     *  Allows to know whether the job is locked to the user or not.
     */
    public boolean isLocked()
    {
        // Locked and submitted are the same flag, so submit locks the job and unlock clears it.
        return getSubmissionData().isSubmitted();
    }

    /**
     *  Allows the user to unlock a submitted job. Commits the change.
     */
    public ICommitResult unlock()
        throws HRDossierCollectionException, HRDossierCollectionCommitException
    {
        getSubmissionData().setSubmitted(false);
        return commit();
    }

    /**
     *  Returns an identifier of the results. Results can be retrieved with
     *  HRJobResultDossierCollection.loadDossier.
     */
    public HRJobResultIdentifier getLastSubmissionResultIdentifier()
    {
        // The timestamp is read from 1S as it is now, so call this after submit to match that
        // submission's results.
        return new HRJobResultIdentifier(getNudoss(), getSubmissionData().getSubmissionTimestamp());
    }

    /**
     * Index runs from 0 to getAssociatedTemplateCount() - 1.
     */
    public ZO4T getAssociatedTemplate(int _iIndex)
    {
        return new ZO4T(getDataSectionByName("4T").getOccur(_iIndex));
    }

    public int getAssociatedTemplateCount()
    {
        return getDataSectionByName("4T").getOccurCount();
    }

    /**
     *  Checks whether the request dossier is synchronized with all the templates
     *  associated to it.
     */
    public boolean isSynchronizedWithAllTemplates()
    {
        // Returns true when there are no templates.
        for(int i = 0; i < getAssociatedTemplateCount(); i++)
        {
            if(!getAssociatedTemplate(i).isSynchronized())
                return false;
        }
        return true;
    }

    /**
     *  Synchronizes the request dossier with all the templates
     *  associated to it. Doesn't need a commit.
     */
    public ICommitResult synchronizeWithAllTemplates()
        throws HRDossierCollectionException, HRDossierCollectionCommitException
    {
        HRDataSect sectAssociatedTemplate = getDataSectionByName("4T");

        // Every template gets TERAFR "1", whether or not it was already synchronized.
        for(int i = 0; i < sectAssociatedTemplate.getOccurCount(); i++)
            sectAssociatedTemplate.getOccur(i).setValue("TERAFR", "1");

        // With no templates nothing is committed and null is returned, so callers must check for
        // null.
        if(sectAssociatedTemplate.getOccurCount() > 0)
            return commit();
        else
            return null;
    }

    public int getOutputCount()
    {
        return getDataSectionByName("3P").getOccurCount();
    }

    public ZO3P getOutput(int _iIndex)
    {
        return new ZO3P(getDataSectionByName("3P").getOccur(_iIndex));
    }
}
