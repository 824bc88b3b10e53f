/*
 * Extends the code selector so that the dossier query also returns the status (TEREGX) and the
 * validity dates DTDVA and DTFVA. It keeps only rows whose status is in the given list and whose
 * validity period covers a given date, or the database SYSDATE when no date is set. getSQL joins
 * the select, where and order by clauses and rejects statements longer than 9999 characters. It
 * does not repeat the parent's checks for empty name arrays.
 */
package com.quatetro.openhr.rulesystem;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.exception.HRException;
import com.quatetro.util.TString;

import java.sql.Date;

/**
 * This is a utility class which allows to separate criteria related to
 * rule systems, directories and status definitions from other criteria.
 * 
 */

public class HRDateDossierCodeSelector extends HRDossierCodeSelector {

	public final static String CODE_STATUS_CLOSED = "C";
	public final static String CODE_STATUS_INACTIVE = "I";
	public final static String CODE_STATUS_ACTIVE = "A";
	/**
	 * Lists all three codes in the order active, inactive, closed, ready to pass as the statuses
	 * argument.
	 */
	public final static String[] STATUSES_A_I_C = {
		CODE_STATUS_ACTIVE, CODE_STATUS_INACTIVE, CODE_STATUS_CLOSED};
	
	/**
	 * Date of validity of status (TEREGX) which other criteria must be applied.
	 */
	private Date date;
	/**
	 * Turned into an IN clause on a.TEREGX, and the status filter is left out when that clause
	 * comes back empty.
	 */
	private String[] statuses;
	
	public HRDateDossierCodeSelector(
		String[] ruleSystemNames, String[] directories, 
		Date date,
		String[] statuses,
		HRBaseRuleSystemRepository ruleSystemRepository, 
		HRDatabase hrDatabase) {
		
		super(ruleSystemNames, directories, ruleSystemRepository, hrDatabase);
		this.date = date;
		this.statuses = statuses;
	}
	
	/**
	 * Whenever this constructor is used, it is assumed that date
	 * is SYSDATE
	 */
	public HRDateDossierCodeSelector(
		String[] ruleSystemNames, String[] directories,
		String[] statuses,
		HRBaseRuleSystemRepository ruleSystemRepository, 
		HRDatabase hrDatabase) {

		// date stays null, so getWhereClause compares the dates against hrDatabase.getSYSDATE().
		super(ruleSystemNames, directories, ruleSystemRepository, hrDatabase);
		this.statuses = statuses;
	}
		
	public String getSQL() throws HRException {
		String sql = getSelectClause() + getWhereClause() + getOrderByClause();
		if (sql.length() > 9999) {
			throw new HRException(TString.format("SQL string is too long (%1 chars)", TString.toString(sql.length())));
		}
		return sql;
	}

	protected String getSelectClause() {
		return "SELECT distinct a.NUDOSS, a.CDREGL, a.CDSTCO, a.CDCODE, a.TEREGX, " +
			"a.DTDVA, a.DTFVA from ZD00 a";
	}
	
	protected String getWhereClause() throws HRException {
		String where = super.getWhereClause();

		//applying statuses
		String inTEREGX = hrDatabase.buildINClause("a.TEREGX", statuses, false);
		if (!TString.isEmpty(inTEREGX)) {
			// The parent clause is either empty or already starts with " where ", so the status
			// filter is either appended with AND or opens the clause itself.
			if (where.length() > 0) {
				where = where + " AND " + inTEREGX;
			} else {
				where = " where " + inTEREGX;
			}
		}		
				
		//applying effective date
		Date testDate = date;
		String dateCond = null;
		// Both bounds are inclusive: with date D, a row where DTDVA = D and DTFVA = D is kept.
		if (testDate == null) {
			dateCond = "a.DTDVA <= " + hrDatabase.getSYSDATE() + " AND " +
				"a.DTFVA >= " + hrDatabase.getSYSDATE();
		} else {
			dateCond = "a.DTDVA <= " + hrDatabase.formatDate(testDate) + " AND " +
				"a.DTFVA >= " + hrDatabase.formatDate(testDate);
		}
		
		// The date condition is always added, so this where clause is never empty.
		if (where.length() > 0) {
			where = where + " AND " + dateCond;
		} else {
			where = " where " + dateCond;
		}
		
		return where;
	}
	
	protected String getOrderByClause() {
		return " ORDER BY CDREGL, CDSTCO, CDCODE";
	}
	
}
