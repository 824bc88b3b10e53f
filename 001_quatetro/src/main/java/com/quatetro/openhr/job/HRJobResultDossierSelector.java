package com.quatetro.openhr.job;

import com.quatetro.openhr.HRDatabase;

import java.util.Date;

/**
 * Builds the SQL that selects result dossier numbers. Unlike HRJobDossierSelector, it does not
 * extend HRBaseDossierSelector and keeps its own database for date formatting.
 */
public class HRJobResultDossierSelector
{
    private HRDatabase          m_database;
    private String              m_sUserId;
    private String              m_sRequestId;
    private String              m_sLabel;
    private String              m_sObjectCode;
    private String              m_sPhase;
    private Date                m_MinSubmissionDate;
    private Date                m_MaxSubmissionDate;
    private int                 m_iRequestNudoss;
    private Date                m_RequestSubmissionDate;
    private String              m_sRoleTemplate;
    private String              m_sRoleParameter;

    /**
     *  Constructor.
     */
    public HRJobResultDossierSelector(HRDatabase _database)
    {
        m_database = _database;
        m_sUserId = null;
        m_sRequestId = null;
        m_sLabel = null;
        m_sObjectCode = null;
        m_sPhase = null;
        m_MinSubmissionDate = null;
        m_MaxSubmissionDate = null;
        // -1 means no request filter, so a request nudoss of -1 cannot be selected on.
        m_iRequestNudoss = -1;
        m_RequestSubmissionDate = null;
        m_sRoleTemplate = null;
        m_sRoleParameter = null;
    }

    /**
     *  Generates a SQL SELECT statement from the filtering parameters defined by the user.
     */
    public String getSQL()
    {
        String sSelect = "SELECT A.NUDOSS FROM ZO00 A";
        // Always excludes the fixed TISOUM value, matching
        // HRJobResultDossierCollection.checkDossier.
        String sWhere = " WHERE A.TISOUM <> "+m_database.formatDatetime(1, 1, 1, 0, 0, 0);
        // ZO2O is joined only when filtering by request, so unfiltered queries do not require a
        // matching 2O row.
        if(m_iRequestNudoss != -1)
        {
            sSelect += ", ZO2O B";
            sWhere += " AND A.NUDOSS = B.NUDOSS AND B.NUDORI = "+m_iRequestNudoss;
        }
        // Both bounds are inclusive. When min and max are equal, only that exact instant matches.
        if(m_MinSubmissionDate != null)
            sWhere += " AND A.TISOUM >= "+m_database.formatDatetime(m_MinSubmissionDate);
        if(m_MaxSubmissionDate != null)
            sWhere += " AND A.TISOUM <= "+m_database.formatDatetime(m_MaxSubmissionDate);
        // Compared with TISOUD, not TISOUM. loadDossier passes the identifier's request timestamp
        // here.
        if(m_RequestSubmissionDate != null)
            sWhere += " AND A.TISOUD = "+m_database.formatDatetime(m_RequestSubmissionDate);
        // String filters go between <QB> and <QE> exactly as given, and every condition is joined
        // with AND.
        if(m_sUserId != null)
            sWhere += " AND A.USERID = <QB>"+m_sUserId+"<QE>";
        if(m_sRequestId != null)
            sWhere += " AND A.IDREQU = <QB>"+m_sRequestId+"<QE>";
        if(m_sLabel != null)
            sWhere += " AND A.LISOUM = <QB>"+m_sLabel+"<QE>";
        if(m_sObjectCode != null)
            sWhere += " AND A.CDELMT = <QB>"+m_sObjectCode+"<QE>";
        if(m_sPhase != null)
            sWhere += " AND A.CDPHAS = <QB>"+m_sPhase+"<QE>";
        if(m_sRoleTemplate != null)
            sWhere += " AND A.ROLMOD = <QB>"+m_sRoleTemplate+"<QE>";
        if(m_sRoleParameter != null)
            sWhere += " AND A.ROLVAL = <QB>"+m_sRoleParameter+"<QE>";
        return sSelect+sWhere;
    }

    /**
     *  Allows filtering HRJobResultDossiers by requester User ID
     */
    public void setUserId(String _sUserId)
    {
        m_sUserId = _sUserId;
    }

    /**
     *  Allows filtering HRJobResultDossiers by request ID
     */
    public void setRequestId(String _sRequestId)
    {
        m_sRequestId = _sRequestId;
    }

    /**
     *  Allows filtering HRJobResultDossiers by Object Code
     */
    public void setObjectCode(String _sObjectCode)
    {
        m_sObjectCode = _sObjectCode;
    }

    /**
     *  Allows filtering HRJobResultDossiers by label
     */
    public void setLabel(String _sLabel)
    {
        m_sLabel = _sLabel;
    }

    /**
     *  Allows filtering HRJobResultDossiers by request dossier
     */
    public void setRequestDossier(HRJobDossier _requestDossier)
    {
        // Only the dossier's nudoss is kept, so later changes to the dossier do not affect this
        // selector.
        m_iRequestNudoss = _requestDossier.getNudoss();
    }

    /**
     *  Allows filtering HRJobResultDossiers by request dossier nudoss
     */
    public void setRequestDossierNudoss(int _iNudoss)
    {
        // Passing -1 clears the request filter.
        m_iRequestNudoss = _iNudoss;
    }

    /**
     *  Allows filtering HRJobResultDossiers by exact submission timestamp
     */
    public void setExactSubmissionTimestamp(Date _dtSubmission)
    {
        // Sets both bounds to the same value. A later setMin or setMax call replaces one side and
        // widens the range.
        m_MinSubmissionDate = _dtSubmission;
        m_MaxSubmissionDate = _dtSubmission;
    }

    /**
     *  Allows filtering HRJobResultDossiers by min submission timestamp
     */
    public void setMinSubmissionTimestamp(Date _minDtSubmission)
    {
        m_MinSubmissionDate = _minDtSubmission;
    }

    /**
     *  Allows filtering HRJobResultDossiers by max submission timestamp
     */
    public void setMaxSubmissionTimestamp(Date _maxDtSubmission)
    {
        m_MaxSubmissionDate = _maxDtSubmission;
    }

    /**
     *  Allows filtering HRJobResultDossiers by request dossier's submission timestamp
     */
    public void setRequestSubmissionTimestamp(Date _dtRequestSubmission)
    {
        m_RequestSubmissionDate = _dtRequestSubmission;
    }

    /**
     *  Allows filtering HRJobResultDossiers by phase
     */
    public void setPhase(String _sPhase)
    {
        m_sPhase = _sPhase;
    }

    /**
     *  Allows filtering HRJobResultDossiers by role template
     */
    public void setRoleTemplate(String _sRoleTemplate)
    {
        m_sRoleTemplate = _sRoleTemplate;
    }

    /**
     *  Allows filtering HRJobResultDossiers by role parameters (includes parameters). This function should be
     *  given the whole parameters line (including templates).
     */
    public void setRoleParameter(String _sRoleParameter)
    {
        m_sRoleParameter = _sRoleParameter;
    }
}
