package com.quatetro.openhr.rulesystem;

import com.quatetro.openhr.HRBaseDossierSelector;
import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.exception.HRException;
import com.quatetro.util.TString;

/**
 * This is a utility class allowing to obtain SQL select statement
 * based on rule systems names and directory names.
 */
public class HRDossierCodeSelector extends HRBaseDossierSelector {

	private String[] ruleSystemNames;
	private String[] directories;
	private HRBaseRuleSystemRepository ruleSystemRepository;
	/**
	 * Both flags default to false, so name filtering applies unless a setter turns it off.
	 */
	private boolean allRuleSystems;
	private boolean allDirectories;
	
	/**
	 * Primary constructor.
	 */
	public HRDossierCodeSelector(
		String[] ruleSystemNames, String[] directories, 
		HRBaseRuleSystemRepository ruleSystemRepository, HRDatabase hrDatabase) {
		
		super(hrDatabase);
		this.ruleSystemRepository = ruleSystemRepository;
		this.directories = directories;
		this.ruleSystemNames = ruleSystemNames;
	}
	
	/**
	 * Returns the SQL SELECT statement identifying dossiers of the
	 * set directories and rule systems.
	 * 
	 * @return the SQL SELECT statement.
	 * @throws HRException if a required name array is null or empty, or the statement is too long
	 */
	public String getSQL() throws HRException {

		// Empty arrays are rejected only when the matching all flag is false; with it set the
		// array is ignored.
		if  (!isAllRuleSystems() && (ruleSystemNames == null || ruleSystemNames.length == 0)) {
			throw new HRException("Rule system names array is null or empty");
		}
		if (!isAllDirectories() && (directories == null || directories.length == 0)) {
			throw new HRException("Directories array is null or empty");
		}

		String sql = getSelectClause() + getWhereClause() + getOrderByClause();
		// Statements longer than 9999 characters are refused rather than sent.
		if (sql.length() > 9999) {
			throw new HRException(TString.format("SQL string is too long (%1 chars)", TString.toString(sql.length())));
		}
		return sql;
	}

	protected String getSelectClause() {
		return "SELECT distinct a.NUDOSS, a.CDREGL, a.CDSTCO, a.CDCODE from ZD00 a";
	}
	
	protected String getWhereClause() throws HRException {
		String where = "";

		//Si pas de filtre on fait pas la suite
		if (isAllDirectories() && isAllRuleSystems()) {
			return where;
		}
		
		String inCDSTCO = "";
		if (!isAllDirectories()) {
			inCDSTCO = hrDatabase.buildINClause("a.CDSTCO", directories, false);
		}
		
		String inCDREGL = "";
		if (!isAllRuleSystems()) {
			String[] models = null;
			// Rule system names are resolved to model codes for CDREGL; when directories are
			// filtered the lookup is narrowed by them too.
			if (isAllDirectories()) {
				models = ruleSystemRepository.models(ruleSystemNames);
			} else {
				models = ruleSystemRepository.models(ruleSystemNames, directories);
			}
			inCDREGL = hrDatabase.buildINClause("a.CDREGL", models, false);
		}

		// Either IN clause may come back empty; they are joined with AND only when both exist, and
		// the where keyword is prefixed only when something remains.
		if (TString.isEmpty(inCDSTCO)) {
			if (!TString.isEmpty(inCDREGL)) {
				where = where + inCDREGL;
			}
		} else {
			where = where + inCDSTCO;
			if (!TString.isEmpty(inCDREGL)) {
				where = where + " AND " + inCDREGL;
			}
		}
		
		if (where.length() > 0) {
			where =  " where " + where;
		}

		return where;
	}
	
	protected String getOrderByClause() {
		return " ORDER BY CDREGL, CDSTCO, CDCODE";
	}

	public boolean isAllDirectories() {
		return allDirectories;
	}

	public boolean isAllRuleSystems() {
		return allRuleSystems;
	}

	public void setAllDirectories(boolean allDirectories) {
		this.allDirectories = allDirectories;
	}

	public void setAllRuleSystems(boolean allRuleSystems) {
		this.allRuleSystems = allRuleSystems;
	}
	
}
