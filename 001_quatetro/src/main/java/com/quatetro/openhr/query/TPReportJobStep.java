package com.quatetro.openhr.query;

/** 
 * Define the steps of the report job. These steps are passed to the ITPQueryJobProgress implementors
 * to notify the user about current activity.
 */

public class TPReportJobStep {
	/**
	 * Initialize extraction
	 */
	public final static int INIT_EXTRACTION = 1;
	
	/**
	 * Extract the population and xml datas for each dossier.
	 */
	public final static int EXTRACT_POPULATION = 2;
	
	/**
	 * Extract the fields for each dossier. The progress can be monitored under this step.
	 */
	public final static int EXTRACT_FIELDS = 3;
	
	/**
	 * Prepare the xml data descriptor.
	 */
	public final static int CREATE_XMLDATA = 4;
	
	/**
	 * Initialize edition.
	 */
	public final static int INIT_EDITION = 5; 
	
	/**
	 * Apply string operations on the xml data descriptor
	 */
	public final static int EDITION_TRANSFORMATION = 6; 
	
	/**
	 * Generate the output layout from the formalism of the template and the xml data descriptor.
	 */
	public final static int EDITION_FORMATTING = 7; 
	
	/**
	 * Replace the formatted output with data from the xml data descriptor
	 */
	public final static int EDITION_DATAFORMATTING = 8; 
}
