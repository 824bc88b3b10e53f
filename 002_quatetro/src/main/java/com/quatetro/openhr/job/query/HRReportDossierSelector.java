/*
 * Builds a parameterized SQL query returning the NUDOSS of ZO00 rows whose TISOUM equals midnight,
 * 1 January of year 1, and whose CDPHAS is the fixed code NPQ. It then adds optional equality
 * filters and an optional FLGJOB exclusion. Setters store the criteria and getSQL reads them in
 * one pass. Null string fields and a false template flag add nothing.
 */
package com.quatetro.openhr.job.query;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.helper.SQLBuffer;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class HRReportDossierSelector {
	private HRDatabase m_database;
	
	private String m_sUserId = null;
	private String m_sRequestId = null;
	private String m_sLabel = null;
	private String m_sObjectCode = null;
	private String m_sRoleTemplate = null;
	private String m_sRoleParameter = null;
	private boolean m_bTemplate = false;
	
	public HRReportDossierSelector(HRDatabase database){
		m_database = database;
	}//constructor

	public String getSQL(){
		int iParam = 1;
		SQLBuffer sqlbuffer = new SQLBuffer("SELECT A.NUDOSS FROM ZO00 A WHERE A.TISOUM = ? AND A.CDPHAS = ?", m_database);
		
		//Datum Vergleichsobjekt initialisieren
		GregorianCalendar gCal = new GregorianCalendar(1,0,1,0,0,0);
		gCal.set(GregorianCalendar.MILLISECOND, 0);
		Timestamp tsCompareDate = new Timestamp(gCal.getTimeInMillis());
		
		sqlbuffer.setTimestamp(iParam++, tsCompareDate);
		// The phase code is fixed and always bound at index 2, so optional filters start at index
		// 3. With only a label set, the label binds at 3.
		sqlbuffer.setString(iParam++, "NPQ");
		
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
		
		if (m_sRoleTemplate != null){
			sqlbuffer.append(" AND A.ROLMOD = ?");
			sqlbuffer.setString(iParam++, m_sRoleTemplate);
		}
		
		if (m_sRoleParameter != null){
			sqlbuffer.append(" AND A.ROLVAL = ?");
			sqlbuffer.setString(iParam++, m_sRoleParameter);
		}
		
		// With the flag set, rows whose FLGJOB is 1 are excluded. Under standard SQL rules a NULL
		// FLGJOB also fails the <> test and is dropped.
		if (m_bTemplate){
			sqlbuffer.append(" AND A.FLGJOB <> ?");
			sqlbuffer.setString(iParam++, "1");
		}
		
		return sqlbuffer.toString();
	}//getSQL
	
	public void setUserId(String userid){
		m_sUserId = userid;
	}//setUserId
	
	/**
	 * Shorthand for setTemplate(true). The flag stays on until setTemplate(false) is called.
	 */
	public void setTemplate(){
		setTemplate(true);
	}//setTemplate
	
	public void setTemplate(boolean value){
		m_bTemplate = value;
	}//setTemplate
	
	public void setRequestId(String requestid){
		m_sRequestId = requestid;
	}//setRequestId
	
	public void setObjectCode(String objectcode){
		m_sObjectCode = objectcode;
	}//setObjectCode
	
	public void setLabel(String label){
		m_sLabel = label;
	}//setLabel
	
	public void setRoleTemplate(String roletemplate){
		m_sRoleTemplate = roletemplate;
	}//setRoleTemplate
	
	public void setRoleParameter(String roleparameter){
		m_sRoleParameter = roleparameter;
	}//setRoleParameter
}//HRReportDossierSelector
