/*
 * Gives typed access to one occurrence of the 3P data section of a ZO dossier. As a
 * MultipleOccurrenceWrapper it is one of several lines, identified by getLineNumber. Each accessor
 * pair reads or writes a single item named by a constant: getters cast the raw value, and setters
 * pass it to occur.setValue, whose HRDossierCollectionException reaches the caller. Report rank
 * and output number are the exceptions, stored as zero-padded text of at least two characters and
 * parsed back to int. The activation flag is stored as "1" or "0".
 */
package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

import org.apache.commons.lang.StringUtils;

/**
 * Wrapper class for 3P data section of ZO data structure
 *
 */
public class ZO3P extends MultipleOccurrenceWrapper{
	
	/**
	 * Build Processing report listing occurrence wrapper form a given occurrence of ZO data structure. 
	 * @param occur
	 * @throws IllegalArgumentException if given occur parameter is null, 
	 * related data section is null or has wrong name, or related dossier
	 * is null or has wrong data structure name.
	 */
	public ZO3P(HROccur occur) {	
		// The parent constructor checks the section against "3P" and the dossier structure against
		// "ZO" through the overridden methods below, which return literals so they work before
		// construction ends.
		super(occur);
	}
	
	public String getDataSectionName(){
		return "3P";
	}
	
	public String getDataStructureName(){
		return "ZO";
	}

	public static final String POST_PRODUCTION_SCRIPT_ITEM = "PPSCRI";
	public static final String LABEL_ITEM = "LIETAT";
	public static final String ARCHIVE_EXTRA_INFO_ITEM = "CMPARC";
	public static final String LAYOUT_EXTRA_INFO_ITEM = "CMPMEP";
	public static final String VOCABULARY_ITEM = "CDVOCA";
	public static final String LANGUAGE_ITEM = "CDLANU";
	public static final String OUTPUT_TYPE_ITEM = "TYPOUT";
	public static final String LAYOUT_CODE_ITEM = "CDMEPA";
	public static final String ACTIVATED_ITEM = "TEACTS";
	public static final String OUTPUT_NUMBER_ITEM = "NUMOUT";
	public static final String OUTPUT_FORMAT_ITEM = "CDFORS";
	public static final String REPORT_RANK_ITEM = "RGETAT";
	public static final String REPORT_CODE_ITEM = "CDETAT";
	/**
	 * Output type codes for the TYPOUT item; setOutputType accepts any string, so these values are
	 * not enforced here.
	 */
	public static final String OUTPUT_TYPE_CSV = "CSV";
	public static final String OUTPUT_TYPE_PDF = "FO";
	public static final String OUTPUT_TYPE_HTML = "HTM";
	public static final String OUTPUT_TYPE_ORG_CHART_PDF = "OFO";
	public static final String OUTPUT_TYPE_ORG_CHART_HTML = "OHT";
	public static final String OUTPUT_TYPE_ORG_CHART = "ORG";
	public static final String OUTPUT_TYPE_FIXED_SIZE_RECORD_FILE = "REC";
	public static final String OUTPUT_TYPE_SYLK = "SLK";
	/**
	 * Output format codes for the CDFORS item, likewise not checked by setOutputFormat.
	 */
	public static final String OUTPUT_FORMAT_PRH = "PRH";
	public static final String OUTPUT_FORMAT_TEXT = "TXT";
	public static final String OUTPUT_FORMAT_XML_DATA = "XMD";
	public static final String OUTPUT_FORMAT_XML = "XML";
	public static final String OUTPUT_FORMAT_ZIPPED_XML = "XMZ";

	public String getReportCode() {
		return (String) occur.getValue(REPORT_CODE_ITEM);
	}


	public void setReportCode(String reportCode) throws HRDossierCollectionException{
		occur.setValue(REPORT_CODE_ITEM, reportCode);
	}


	/**
	 * Parses the stored text, so "05" gives 5; a null or non-numeric value throws
	 * NumberFormatException.
	 */
	public int getReportRank() {
		return Integer.parseInt((String) occur.getValue(REPORT_RANK_ITEM));
	}


	/**
	 * Left-pads with '0' to two characters: 5 becomes "05" and 12 stays "12"; leftPad never
	 * truncates, so 123 is written as "123" and -1 as "-1".
	 */
	public void setReportRank(int rank) throws HRDossierCollectionException {
		occur.setValue(REPORT_RANK_ITEM, StringUtils.leftPad(Integer.toString(rank),
				2, '0'));
	}


	public String getOutputFormat() {
		return (String) occur.getValue(OUTPUT_FORMAT_ITEM);
	}


	public void setOutputFormat(String outputFormat) throws HRDossierCollectionException{
		occur.setValue(OUTPUT_FORMAT_ITEM, outputFormat);
	}


	/**
	 * Same parsing as getReportRank: "03" gives 3, and null or non-numeric text throws
	 * NumberFormatException.
	 */
	public int getOutputNumber() {
		return Integer.parseInt((String) occur.getValue(OUTPUT_NUMBER_ITEM));
	}


	/**
	 * Same padding as setReportRank, e.g. 7 is written as "07".
	 */
	public void setOutputNumber(int outputNumber) throws HRDossierCollectionException{
		occur.setValue(OUTPUT_NUMBER_ITEM, StringUtils.leftPad(
				Integer.toString(outputNumber), 2, '0'));
	}


	/**
	 * Only "1" means activated; null or any other text gives false.
	 */
	public boolean isActivated() {
		return "1".equals(occur.getValue(ACTIVATED_ITEM));
	}


	/**
	 * Writes "1" or "0" so isActivated reads the same value back.
	 */
	public void setActivated(boolean activated) throws HRDossierCollectionException{
		occur.setValue(ACTIVATED_ITEM, activated ? "1" : "0");
	}


	public String getLayoutCode() {
		return (String) occur.getValue(LAYOUT_CODE_ITEM);
	}


	public void setLayoutCode(String layoutCode) throws HRDossierCollectionException{
		occur.setValue(LAYOUT_CODE_ITEM, layoutCode);
	}


	public String getOutputType() {
		return (String) occur.getValue(OUTPUT_TYPE_ITEM);
	}


	public void setOutputType(String outputType) throws HRDossierCollectionException{
		occur.setValue(OUTPUT_TYPE_ITEM, outputType);
	}


	public String getLanguage() {
		return (String) occur.getValue(LANGUAGE_ITEM);
	}


	public void setLanguage(String language) throws HRDossierCollectionException{
		occur.setValue(LANGUAGE_ITEM, language);
	}

	public String getVocabulary() {
		return (String) occur.getValue(VOCABULARY_ITEM);
	}


	public void setVocabulary(String vocabularyCode) throws HRDossierCollectionException{
		occur.setValue(VOCABULARY_ITEM, vocabularyCode);
	}


	public String getLayoutExtraInfo() {
		return (String) occur.getValue(LAYOUT_EXTRA_INFO_ITEM);
	}


	public void setLayoutExtraInfo(String layoutExtraInfo) throws HRDossierCollectionException{
		occur.setValue(LAYOUT_EXTRA_INFO_ITEM, layoutExtraInfo);
	}


	public String getArchiveExtraInfo() {
		return (String) occur.getValue(ARCHIVE_EXTRA_INFO_ITEM);
	}


	public void setArchiveExtraInfo(String archiveExtraInfo) throws HRDossierCollectionException{
		occur.setValue(ARCHIVE_EXTRA_INFO_ITEM, archiveExtraInfo);
	}


	public String getLabel() {
		return (String) occur.getValue(LABEL_ITEM);
	}


	public void setLabel(String label) throws HRDossierCollectionException {
		occur.setValue(LABEL_ITEM, label);
	}


	public String getPostProductionScript() {
		return (String) occur.getValue(POST_PRODUCTION_SCRIPT_ITEM);
	}


	public void setPostProductionScript(String postProductionScriptId) throws HRDossierCollectionException{
		occur.setValue(POST_PRODUCTION_SCRIPT_ITEM,
				postProductionScriptId);
	}
}
