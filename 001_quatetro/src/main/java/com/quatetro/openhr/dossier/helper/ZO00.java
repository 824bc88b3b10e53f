/*
 * Gives typed access to one occurrence of the 00 data section of a ZO dossier, reading and writing
 * items by the names held in the *_ITEM constants. The inherited constructor rejects an occurrence
 * whose data section is not "00" or whose dossier structure is not "ZO". Getters cast the raw
 * value from occur.getValue to String or Timestamp. Setters hand the value unchanged to
 * occur.setValue, whose HRDossierCollectionException reaches the caller. The job flag is kept as
 * the text "1" or "0", and isJob and setJob convert it both ways.
 */
package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

import java.sql.Timestamp;

/**
 * Wrapper class for 00 data section of ZO data structure
 *
 */
public class ZO00 extends OccurrenceWrapper{
	
	/**
	 * Build an occurrence wrapper from the given occur parameter.
	 * @param occur
	 * @throws IllegalArgumentException if given occur parameter is null, 
	 * related data section is null or has wrong name, or related dossier
	 * is null or has wrong data structure name.
	 */
	public ZO00(HROccur occur) {	
		// The parent constructor calls getDataSectionName and getDataStructureName before this
		// object is fully built; they return literals rather than instance fields, so the checks
		// see "00" and "ZO" and not null.
		super(occur);
	}
	
	/**
	 * Compared with the occurrence's data section name in the parent constructor; a mismatch
	 * throws IllegalArgumentException.
	 */
	public String getDataSectionName(){
		return "00";
	}
	
	/**
	 * Compared with the owning dossier's data structure name in the parent constructor; a mismatch
	 * throws IllegalArgumentException.
	 */
	public String getDataStructureName(){
		return "ZO";
	}
	
    public static final String JOB_ITEM = "FLGJOB";

	public static final String USER_LANGUAGE_ITEM = "IDLANG";

	public static final String USER_ID_ITEM = "USERID";

	public static final String TEMPLATE_TYPE_ITEM = "TYTMPL";

	public static final String TECHNICAL_RULE_SYSTEM_ITEM = "REGTEC";

	public static final String SUBMISSION_TIMESTAMP_ITEM = "TISOUM";

	public static final String REQUEST_ID_ITEM = "IDREQU";

	public static final String PURGE_POLICY_ITEM = "TEEPUR";

	public static final String PHASE_ITEM = "CDPHAS";

	public static final String OBJECT_CODE_ITEM = "CDELMT";

	public static final String LABEL_ITEM = "LISOUM";

	public static final String JOB_ID_ITEM = "IDFJOB";

	public static final String EXPLOITATION_DIAGRAM_ITEM = "IDDIAG";

	/**
	 * Purge policy codes; setPurgePolicy stores any string, so these values are not enforced by
	 * this class.
	 */
	public static final String PURGE_POLICY_MANUAL = "M";

	public static final String PURGE_POLICY_AUTOMATIC = "A";

	/**
	 * Template type codes; only T makes isTemplateDossier true, so A or any other value counts as
	 * not a template.
	 */
	public static final String TEMPLATE_TYPE_T = "T";

	public static final String TEMPLATE_TYPE_A = "A";


	public String getExploitationDiagram() {
		return (String) occur.getValue(EXPLOITATION_DIAGRAM_ITEM);  
	}

	public String getJobId() {
		return (String) occur.getValue(JOB_ID_ITEM);  
	}

	public String getLabel() {
		return (String) occur.getValue(LABEL_ITEM);  
	}

	public String getObjectCode() {
		return (String) occur.getValue(OBJECT_CODE_ITEM);  
	}

	public String getPhase() {
		return (String) occur.getValue(PHASE_ITEM);  
	}

	public String getPurgePolicy() {
	    return (String) occur.getValue(PURGE_POLICY_ITEM);
	}

	public String getRequestId() {
	    return (String) occur.getValue(REQUEST_ID_ITEM);
	}

	/**
	 * Cast of the stored object, so a null item yields null and a value stored as another type
	 * throws ClassCastException.
	 */
	public Timestamp getSubmissionTimestamp() {
	    return (Timestamp) occur.getValue(SUBMISSION_TIMESTAMP_ITEM);
	}

	public String getTechnicalRuleSystem() {
	    return (String) occur.getValue(TECHNICAL_RULE_SYSTEM_ITEM);
	}

	public String getTemplateType() {
	    return (String) occur.getValue(TEMPLATE_TYPE_ITEM);
	}

	public String getUserId() {
	    return (String) occur.getValue(USER_ID_ITEM);
	}

	public String getUserLanguage() {
	    return (String) occur.getValue(USER_LANGUAGE_ITEM);
	}

	/**
	 * Only the exact text "1" counts as true; "0", null or any other value gives false.
	 */
	public boolean isJob() {
	    return "1".equals(occur.getValue(JOB_ITEM));
	}


	/**
	 * Calls equals on the constant so a null template type returns false instead of throwing.
	 */
	public boolean isTemplateDossier() {
	    return TEMPLATE_TYPE_T.equals(getTemplateType());
	}


	public void setExploitationDiagram(String exploitationDiagram) throws HRDossierCollectionException {
		occur.setValue(EXPLOITATION_DIAGRAM_ITEM, exploitationDiagram);  
	}

	/**
	 * Writes "1" or "0" so the value round-trips through isJob.
	 */
	public void setJob(boolean isJob) throws HRDossierCollectionException {
		occur.setValue(JOB_ITEM, isJob ? "1" : "0");  
	}

	public void setJobId(String jobId) throws HRDossierCollectionException {
		occur.setValue(JOB_ID_ITEM, jobId);  
	}

	public void setLabel(String label) throws HRDossierCollectionException {
		occur.setValue(LABEL_ITEM, label);  
	}

	public void setObjectCode(String objectCode) throws HRDossierCollectionException {
		occur.setValue(OBJECT_CODE_ITEM, objectCode);  
	}

	public void setPhase(String phase) throws HRDossierCollectionException {
		occur.setValue(PHASE_ITEM, phase);  
	}

	public void setPurgePolicy(String purgePolicy) throws HRDossierCollectionException {
	    occur.setValue(PURGE_POLICY_ITEM, purgePolicy);
	}

	public void setRequestId(String requestId) throws HRDossierCollectionException {
	    occur.setValue(REQUEST_ID_ITEM, requestId);

	}

	public void setSubmissionTimestamp(Timestamp submissionTimestamp) throws HRDossierCollectionException {
	    occur.setValue(SUBMISSION_TIMESTAMP_ITEM,submissionTimestamp);
	}

	public void setTechnicalRuleSystem(String technicalRuleSystem) throws HRDossierCollectionException {
	    occur.setValue(TECHNICAL_RULE_SYSTEM_ITEM, technicalRuleSystem);
	}

	public void setTemplateType(String templateType) throws HRDossierCollectionException {
	    occur.setValue(TEMPLATE_TYPE_ITEM, templateType);
	}

	public void setUserId(String userId) throws HRDossierCollectionException {
	    occur.setValue(USER_ID_ITEM, userId);
	}

	public void setUserLanguage(String userLanguage) throws HRDossierCollectionException {
	    occur.setValue(USER_LANGUAGE_ITEM, userLanguage);
	}

}
