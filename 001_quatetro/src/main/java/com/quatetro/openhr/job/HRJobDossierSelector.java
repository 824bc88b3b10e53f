package com.quatetro.openhr.job;

import com.quatetro.openhr.HRBaseDossierSelector;
import com.quatetro.openhr.HRDatabase;

/**
 * Builds the SQL that selects request dossier numbers. Each non-null filter adds an AND condition,
 * and null leaves it out.
 */
public class HRJobDossierSelector
    extends HRBaseDossierSelector
{
    private String          m_sUserId;
    private String          m_sRequestId;
    private String          m_sLabel;
    private String          m_sPhase;
    private String          m_sRoleTemplate;
    private String          m_sRoleParameter;

    /**
     *  Constructor.
     */
    public HRJobDossierSelector(HRDatabase _database)
    {
        super(_database);
        m_sUserId = null;
        m_sRequestId = null;
        m_sLabel = null;
        m_sPhase = null;
        m_sRoleTemplate = null;
        m_sRoleParameter = null;
    }

    /**
     *  Generates a SQL SELECT statement from the filtering parameters defined by the user.
     */
    public String getSQL()
    {
        // Always restricts to the fixed TISOUM value, matching
        // HRJobDossierCollection.checkDossier. The result selector uses the opposite test.
        String sSQL = "SELECT A.NUDOSS FROM ZO00 A WHERE A.TISOUM = "+hrDatabase.formatDatetime(1, 1, 1, 0, 0, 0);
        // Values go between <QB> and <QE> as given. For example, setPhase("X") adds " AND A.CDPHAS
        // = <QB>X<QE>".
        if(m_sUserId != null)
            sSQL += " AND A.USERID = <QB>"+m_sUserId+"<QE>";
        if(m_sRequestId != null)
            sSQL += " AND A.IDREQU = <QB>"+m_sRequestId+"<QE>";
        if(m_sLabel != null)
            sSQL += " AND A.LISOUM = <QB>"+m_sLabel+"<QE>";
        if(m_sPhase != null)
            sSQL += " AND A.CDPHAS = <QB>"+m_sPhase+"<QE>";
        if(m_sRoleTemplate != null)
            sSQL += " AND A.ROLMOD = <QB>"+m_sRoleTemplate+"<QE>";
        if(m_sRoleParameter != null)
            sSQL += " AND A.ROLVAL = <QB>"+m_sRoleParameter+"<QE>";
        return sSQL;
    }

    /**
     *  Allows filtering HRJobDossiers by requester User ID
     */
    public void setUserId(String _sUserId)
    {
        m_sUserId = _sUserId;
    }

    /**
     *  Allows filtering HRJobDossiers by request ID
     */
    public void setRequestId(String _sRequestId)
    {
        m_sRequestId = _sRequestId;
    }

    /**
     *  Allows filtering HRJobDossiers by phase
     */
    public void setPhase(String _sPhase)
    {
        m_sPhase = _sPhase;
    }

    /**
     *  Allows filtering HRJobDossiers by label
     */
    public void setLabel(String _sLabel)
    {
        m_sLabel = _sLabel;
    }

    /**
     *  Allows filtering HRJobDossiers by role template
     */
    public void setRoleTemplate(String _sRoleTemplate)
    {
        m_sRoleTemplate = _sRoleTemplate;
    }

    /**
     *  Allows filtering HRJobDossiers by role parameters (includes parameters). This function should be
     *  given the whole parameters line (including templates).
     */
    public void setRoleParameter(String _sRoleParameter)
    {
        // Compared for equality with ROLVAL, so pass the whole line, not part of it.
        m_sRoleParameter = _sRoleParameter;
    }
}
