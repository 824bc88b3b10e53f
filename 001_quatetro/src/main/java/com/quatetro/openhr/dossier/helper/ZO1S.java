/*
 * Gives typed access to one occurrence of the 1S data section of a ZO dossier, which holds a
 * submission flag, its timestamp and several submitter items. The inherited constructor rejects
 * occurrences from another section or structure, using the names returned by getDataSectionName
 * and getDataStructureName. String and Timestamp getters cast the raw value from occur.getValue.
 * Setters pass values unchanged to occur.setValue and let its HRDossierCollectionException
 * propagate. The submitted flag is stored as the text "1" or "0".
 */
package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

import java.sql.Timestamp;

/**
 * Wrapper class for 1S data section of ZO data structure
 *
 */
public class ZO1S extends OccurrenceWrapper{
	
	/**
	 * Build Processing submission occurrence wrapper form a given occurrence of ZO data structure. 
	 * @param occur
	 * @throws IllegalArgumentException if given occur parameter is null, 
	 * related data section is null or has wrong name, or related dossier
	 * is null or has wrong data structure name.
	 */
	public ZO1S(HROccur occur) {	
		// Validation in the parent constructor calls the overridden name methods before this
		// object is fully built, which works because they return literals.
		super(occur);
	}
	
	/**
	 * Must match the occurrence's data section name, or construction throws
	 * IllegalArgumentException.
	 */
	public String getDataSectionName(){
		return "1S";
	}
	
	/**
	 * Must match the owning dossier's data structure name, or construction throws
	 * IllegalArgumentException.
	 */
	public String getDataStructureName(){
		return "ZO";
	}

	/**
	 * Item names read and written through occur; each accessor pair below uses exactly one of
	 * them.
	 */
	public static final String SUBMITTER_ROLE_PARAMETER_ITEM = "ROLVSB";
	public static final String SUBMITTER_ROLE_TEMPLATE_ITEM = "ROLMSB";
	public static final String SUBMITTER_EXTRA_INFO_ITEM = "USREXD";
	public static final String SUBMITTER_PGP_ITEM = "USRPGP";
	public static final String SUBMITTER_LANGUAGE_ITEM = "USRLAN";
	public static final String SUBMITTER_LABEL_ITEM = "USRLAB";
	public static final String SUBMITTER_ITEM = "USERSB";
	public static final String SUBMISSION_TIMESTAMP_ITEM = "TISOUD";
	public static final String SUBMISSION_FLAG_ITEM = "TESOUD";

	/**
	 * Only the exact text "1" counts as submitted; null, "0" or anything else gives false.
	 */
	public boolean isSubmitted() {
		return "1".equals(occur.getValue(SUBMISSION_FLAG_ITEM));
	}

    /**
     * Writes "1" or "0" so the flag reads back the same through isSubmitted.
     */
    public void setSubmitted(boolean submitted) throws HRDossierCollectionException{
		occur.setValue(SUBMISSION_FLAG_ITEM, submitted ? "1" : "0");
	}

	
	/**
	 * Distinct item from the 00 section's submission timestamp: TISOUD here, TISOUM there.
	 */
	public Timestamp getSubmissionTimestamp() {
		return (Timestamp) occur.getValue(SUBMISSION_TIMESTAMP_ITEM);
	}

	
	public void setSubmissionTimestamp(Timestamp submissionTimestamp) throws HRDossierCollectionException {
		occur.setValue(SUBMISSION_TIMESTAMP_ITEM,submissionTimestamp);
	}

	
	public String getSubmitter() {
		return (String) occur.getValue(SUBMITTER_ITEM);
	}

	
	public void setSubmitter(String submitter) throws HRDossierCollectionException {
		occur.setValue(SUBMITTER_ITEM, submitter);
	}

	
	public String getSubmitterLabel() {
		return (String) occur.getValue(SUBMITTER_LABEL_ITEM);
	}

	
	public void setSubmitterLabel(String submitterLabel) throws HRDossierCollectionException {
		occur.setValue(SUBMITTER_LABEL_ITEM, submitterLabel);
	}

	
	public String getSubmitterLanguage() {
		return (String) occur.getValue(SUBMITTER_LANGUAGE_ITEM);
	}

	
	public void setSubmitterLanguage(String submitterLanguage) throws HRDossierCollectionException {
		occur.setValue(SUBMITTER_LANGUAGE_ITEM, submitterLanguage);
	}

	
	public String getSubmitterPgp() {
		return (String) occur.getValue(SUBMITTER_PGP_ITEM);
	}

	
	public void setSubmitterPgp(String submitterPgp) throws HRDossierCollectionException {
		occur.setValue(SUBMITTER_PGP_ITEM, submitterPgp);
	}

	
	public String getSubmitterExtraData() {
		return (String) occur.getValue(SUBMITTER_EXTRA_INFO_ITEM);
	}

	
	public void setSubmitterExtraData(String submitterExtraData) throws HRDossierCollectionException{
		this.occur.setValue(SUBMITTER_EXTRA_INFO_ITEM, submitterExtraData);
	}

	
	public String getSubmitterRoleTemplate() {
		return (String) occur.getValue(SUBMITTER_ROLE_TEMPLATE_ITEM);
	}

	
	public void setSubmitterRoleTemplate(String submitterRoleTemplate) throws HRDossierCollectionException {
		occur.setValue(SUBMITTER_ROLE_TEMPLATE_ITEM, submitterRoleTemplate);
	}

	
	public String getSubmitterRoleParameter() {
		return (String) occur.getValue(SUBMITTER_ROLE_PARAMETER_ITEM);
	}

	
	public void setSubmitterRoleParameter(String submitterRoleParameter) throws HRDossierCollectionException {
		occur.setValue(SUBMITTER_ROLE_PARAMETER_ITEM, submitterRoleParameter);
	}

}
