/*
 * Builds a parameterized SQL query returning the NUDOSS of ZO00 rows whose TISOUM equals midnight,
 * 1 January of year 1, and whose CDPHAS is the fixed code NPP. Optional request id, label and
 * object code filters narrow the result. Setters store the criteria and getSQL reads them when
 * called; a null field adds no condition.
 */
package com.quatetro.openhr.job.query;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.helper.SQLBuffer;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class HRSelectionQueryDossierSelector{
	private HRDatabase m_database = null;
	private String m_sRequestId = null;
	private String m_sLabel = null;
	private String m_sObjectCode = null;
	
	public HRSelectionQueryDossierSelector(HRDatabase database){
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
		// The fixed phase binds at index 2. With label and object code set, they take indexes 3
		// and 4, and no request id placeholder appears.
		sqlbuffer.setString(iParam++, "NPP");
		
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
		
		return sqlbuffer.toString();
	}//getSQL

	public void setRequestId(String requestid){
		m_sRequestId = requestid;
	}//setRequestId
	
	public void setObjectCode(String objectcode){
		m_sObjectCode = objectcode;
	}//setObjectCode
	
	public void setLabel(String label){
		m_sLabel = label;
	}//setLabel
}//HRSelectionQueryDossierSelector
