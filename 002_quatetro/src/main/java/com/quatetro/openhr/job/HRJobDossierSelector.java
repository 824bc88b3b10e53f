/*
 * Builds a parameterized SQL query that returns the NUDOSS of ZO00 rows whose TISOUM equals a
 * fixed timestamp of midnight, 1 January of year 1, narrowed by up to six optional string filters.
 * Callers set filters through the setters and then call getSQL, which reads the fields at that
 * moment. A filter left null adds no condition. The database handle goes to the superclass, and
 * the inherited hrDatabase field is passed to the SQL buffer.
 */
package com.quatetro.openhr.job;

import com.quatetro.openhr.HRBaseDossierSelector;
import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.helper.SQLBuffer;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class HRJobDossierSelector extends HRBaseDossierSelector{
	private String m_sUserId = null;
	private String m_sRequestId = null;
	private String m_sLabel = null;
	private String m_sPhase = null;
	private String m_sRoleTemplate = null;
	private String m_sRoleParameter = null;

	public HRJobDossierSelector(HRDatabase database){
		super(database);
	}//constructor
	
	public String getSQL(){
		// Placeholder index, raised after each bind so it matches the count of ? markers appended
		// so far. With only user id and phase set, the date binds at 1, the user id at 2 and the
		// phase at 3.
		int iParam = 1;
		SQLBuffer sqlbuffer = new SQLBuffer("SELECT A.NUDOSS FROM ZO00 A WHERE A.TISOUM = ?", hrDatabase);
		
		//Datum Vergleichsobjekt initialisieren
		GregorianCalendar gCal = new GregorianCalendar(1,0,1,0,0,0);
		// Milliseconds are forced to zero so the bound value is exactly midnight; the calendar
		// uses the JVM's default time zone, so the resulting instant depends on it.
		gCal.set(GregorianCalendar.MILLISECOND, 0);
		Timestamp tsCompareDate = new Timestamp(gCal.getTimeInMillis());
		
		sqlbuffer.setTimestamp(iParam++, tsCompareDate);
		// Each filter appends its condition and binds its value in the same block, so moving a
		// block changes the SQL text and the bind indexes together. An empty string is not null
		// and still adds an equality test.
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
	
	public void setPhase(String phase){
		m_sPhase = phase;
	}//setPhase
	
	public void setLabel(String label){
		m_sLabel = label;
	}//setLabel
	
	public void setRoleTemplate(String roletemplate){
		m_sRoleTemplate = roletemplate;
	}//setRoleTemplate
	
	public void setRoleParameter(String roleparameter){
		m_sRoleParameter = roleparameter;
	}//setRoleParameter
}//HRJobDossierSelector
