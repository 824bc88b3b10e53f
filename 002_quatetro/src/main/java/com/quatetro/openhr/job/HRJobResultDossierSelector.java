/*
 * Builds a parameterized SQL query returning the NUDOSS of ZO00 rows whose TISOUM differs from a
 * fixed timestamp of midnight, 1 January of year 1. It can join ZO2O to keep only rows linked to
 * one request dossier. Setters record criteria in fields, and getSQL turns each non-null field,
 * plus the request number when it is not -1, into an AND condition with a bound value. The
 * submission bounds and the request submission date are Date values converted to Timestamp at
 * query time, which keeps their millisecond precision.
 */
package com.quatetro.openhr.job;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.helper.SQLBuffer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Klasse zum Suchen von Job Ergebnis Dossiers
 *
 */
public class HRJobResultDossierSelector{
	private HRDatabase m_database;
	
	private String m_sUserId = null;
	private String m_sRequestId = null;
	private String m_sLabel = null;
	private String m_sObjectCode = null;
	private String m_sPhase = null;
	private Date m_MinSubmissionDate = null;
	private Date m_MaxSubmissionDate = null;
	/**
	 * -1 means no request dossier filter. Any other value adds ZO2O to the FROM list and also adds
	 * the join condition, so the two checks in getSQL must stay in step.
	 */
	private int m_iRequestNudoss = -1;
	private Date m_RequestSubmissionDate = null;
	private String m_sRoleTemplate = null;	
	private String m_sRoleParameter = null;
	
	
	public HRJobResultDossierSelector(HRDatabase database){
		m_database = database;
	}//constructor
	
	public String getSQL(){
		
		int iParam = 1;
		SQLBuffer sqlbuffer = new SQLBuffer("SELECT A.NUDOSS FROM ZO00 A", m_database);
		if (m_iRequestNudoss != -1) sqlbuffer.append(", ZO2O B");
		sqlbuffer.append(" WHERE A.TISOUM <> ?");
		
		//Datum Vergleichsobjekt initialisieren
		GregorianCalendar gCal = new GregorianCalendar(1,0,1,0,0,0);
		gCal.set(GregorianCalendar.MILLISECOND, 0);
		Timestamp tsCompareDate = new Timestamp(gCal.getTimeInMillis());		
		sqlbuffer.setTimestamp(iParam++, tsCompareDate);
		
		// The join pairs rows by NUDOSS and requires B.NUDORI to equal the stored number. For
		// example, 4711 binds at index 2, right after the compare date.
		if (m_iRequestNudoss != -1){
			sqlbuffer.append(" AND A.NUDOSS = B.NUDOSS AND B.NUDORI = ?");
			sqlbuffer.setInt(iParam++, m_iRequestNudoss);
		}
		
		// Both bounds are inclusive and filter the same TISOUM column that the first condition
		// compares against the fixed date.
		if (m_MinSubmissionDate != null){
			sqlbuffer.append(" AND A.TISOUM >= ?");
			sqlbuffer.setTimestamp(iParam++, new Timestamp(m_MinSubmissionDate.getTime()));
		}
		
		if (m_MaxSubmissionDate != null){
			sqlbuffer.append(" AND A.TISOUM <= ?");
			sqlbuffer.setTimestamp(iParam++, new Timestamp(m_MaxSubmissionDate.getTime()));
		}
		
		if (m_RequestSubmissionDate != null){
			sqlbuffer.append(" AND A.TISOUD = ?");
			sqlbuffer.setTimestamp(iParam++, new Timestamp(m_RequestSubmissionDate.getTime()));
		}
		
		if (m_sUserId != null){
			sqlbuffer.append(" AND A.USERID = ?");
			sqlbuffer.setString(iParam++, m_sUserId);
		}
		
		if (m_sRequestId != null){
			sqlbuffer.append(" AND A.IDREQU = ?");
			sqlbuffer.setString(iParam++, m_sRequestId);
		}
		
		if (m_sLabel != null){
			sqlbuffer.append(" AND A.LISOUM = ?");
			sqlbuffer.setString(iParam++, m_sLabel);
		}

		if (m_sObjectCode != null){
			sqlbuffer.append(" AND A.CDELMT = ?");
			sqlbuffer.setString(iParam++, m_sObjectCode);
		}		
		
		if (m_sPhase != null){
			sqlbuffer.append(" AND A.CDPHAS = ?");
			sqlbuffer.setString(iParam++, m_sPhase);
		}
		
		if (m_sRoleTemplate != null){
			sqlbuffer.append(" AND A.ROLMOD = ?");
			sqlbuffer.setString(iParam++, m_sRoleTemplate);
		}
		
		if (m_sRoleParameter != null){
			sqlbuffer.append(" AND A.ROLVAL = ?");
			sqlbuffer.setString(iParam++, m_sRoleParameter);
		}
		
		return sqlbuffer.toString();
	}//getSQL
		
	public void setUserId(String userid){
		m_sUserId = userid;
	}//setUserId
	
	public void setRequestId(String requestid){
		m_sRequestId = requestid;
	}//setRequestId
	
	public void setObjectCode(String objectcode){
		m_sObjectCode = objectcode;
	}//setObjectCode
	
	public void setLabel(String label){
		m_sLabel = label;
	}//setLabel
	
	/**
	 * Copies only the number from the dossier at call time; a null argument throws
	 * NullPointerException.
	 */
	public void setRequestDossier(HRJobDossier hrDossier){
		m_iRequestNudoss = hrDossier.getNudoss();				
	}//setRequestDossier
	
	/**
	 * Passing -1 removes both the join and its condition again.
	 */
	public void setRequestDossierNudoss(int nudoss){
		m_iRequestNudoss = nudoss;
	}//setRequestDossierNudoss
	
	/**
	 * Sets both bounds to one value, giving TISOUM >= t AND TISOUM <= t, which matches only t. A
	 * later call to either single-bound setter replaces just that side.
	 */
	public void setExactSubmissionTimestamp(Date timestamp){
		m_MinSubmissionDate = timestamp;
		m_MaxSubmissionDate = timestamp;
	}//setExactSubmissionTimestamp
	
	public void setMinSubmissionTimestamp(Date timestamp){
		m_MinSubmissionDate = timestamp;
	}//setMinSubmissionTimestamp
	
	public void setMaxSubmissionTimestamp(Date timestamp){
		m_MaxSubmissionDate = timestamp;
	}//setMaxSubmissionTimestamp
	
	public void setRequestSubmissionTimestamp(Date timestamp){
		m_RequestSubmissionDate = timestamp;
	}//setRequestSubmissionTimestamp
	
	public void setPhase(String phase){
		m_sPhase = phase;
	}//setPhase
	
	public void setRoleTemplate(String template){
		m_sRoleTemplate = template;
	}//setRoleTemplate
	
	public void setRoleParameter(String param){
		m_sRoleParameter = param;
	}//setRoleParameter
}//HRJobResultDossierSelector
