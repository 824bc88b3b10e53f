package com.quatetro.openhr.job;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 *  A simple class to identify job results. It holds the request dossier's nudoss and
 *  submission timestamp and is immutable.
 *  This should be used to retrieve the correct results out of a specific request.
 */
public final class HRJobResultIdentifier
    implements Serializable
{
	/**
	 * Keep this value unchanged so previously serialized identifiers still deserialize.
	 */
	private static final long serialVersionUID = 1345757000337316394L;
	private int     m_iRequestDossierNudoss;
    private Timestamp  m_RequestSubmissionTimestamp;

    /**
     * A null timestamp leaves out the TISOUD filter in the selector built by loadDossier.
     */
    public HRJobResultIdentifier(int _iRequestDossierNudoss, Timestamp _RequestSubmissionTimestamp)
    {
        m_iRequestDossierNudoss = _iRequestDossierNudoss;
        m_RequestSubmissionTimestamp = _RequestSubmissionTimestamp;
    }

    public int getRequestDossierNudoss()
    {
        return m_iRequestDossierNudoss;
    }

    public Timestamp getRequestSubmissionTimestamp()
    {
        return m_RequestSubmissionTimestamp;
    }

    public String toString()
    {
        // For nudoss 42 this gives "42 - " followed by the timestamp text, or "42 - null".
        return ""+m_iRequestDossierNudoss+" - "+m_RequestSubmissionTimestamp;
    }
}
