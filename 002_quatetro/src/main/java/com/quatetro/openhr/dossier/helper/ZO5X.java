package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

/**
 * Helper class for the 5X data section of the ZO data structure.
 */
public class ZO5X extends OccurrenceWrapper
{
	// NAME OF THE FIELDS
	public static final String WEIGHT_ITEM = "WEIGHT";
	public static final String SUBMISSION_TYPE_ITEM = "TYPUSE";
	
	// SUBMISSION TYPE
	public static final String SUBMISSION_BATCH = "B";
	public static final String SUBMISSION_TP = "T";
	public static final String SUBMISSION_MIXED = "M";
	public static final String SUBMISSION_DIFFERED = "D";	
	public static final String SUBMISSION_TP_DIFF = "O";
	public static final String SUBMISSION_BATCH_DIFF = "A";
	public static final String SUBMISSION_TP_DIFF_BATCH = "E";
	public static final String NO_SUBMISSION_TYPE = "N";
		
	// WEIGHTS
	public static final int WEIGHT_0 = 0;
	public static final int WEIGHT_1 = 1;
	public static final int WEIGHT_2 = 2;
	public static final int WEIGHT_3 = 3;
	public static final int WEIGHT_4 = 4;
	public static final int WEIGHT_5 = 5;
	public static final int WEIGHT_6 = 6;
	public static final int WEIGHT_7 = 7;
	public static final int WEIGHT_8 = 8;
	public static final int WEIGHT_9 = 9;
	
	/**
	 * Constructor
	 * 
	 * @param occur the encapsulated occurrence
	 */
	public ZO5X(HROccur occur)
	{
		super(occur);
	}
	
	/**
	 * Gives the name of the enclosing data section.
	 * 
	 * @return the data section name
	 */
	public String getDataSectionName()
	{
		return "5X";
	}

	/**
	 * Gives the name of the data structure.
	 * 
	 * @return the data structure name
	 */
	public String getDataStructureName()
	{
		return "ZO";
	}

	/**
	 * Gets the report submission type authorized.
	 * 
	 * @return the report submission type
	 */
	public String getSubmissionType()
	{
		return (String) occur.getValue(SUBMISSION_TYPE_ITEM);
	}

	/**
	 * Sets the report submission type authorized.
	 * 
	 * @param submissionType the report submission type
	 * @throws HRDossierCollectionException if the report submission type cannot be set
	 */
	public void setSubmissionType(String submissionType) throws HRDossierCollectionException
	{
		occur.setValue(SUBMISSION_TYPE_ITEM, submissionType);	
	}	
	
	/**
	 * Gets the weight.
	 * 
	 * @return the weight
	 */
	public int getWeight()
	{
		// Throws NumberFormatException when the stored weight is null or non-numeric.
		return Integer.parseInt((String) occur.getValue(WEIGHT_ITEM));
	}

	/**
	 * Sets the weight.
	 * 
	 * @param weight the weight
	 * @throws HRDossierCollectionException if the weight cannot be set
	 */
	public void setWeight(int weight) throws HRDossierCollectionException
	{
		// Stored unpadded, unlike the two-character numbers of ZO3Q; any int is accepted, not only
		// 0 to 9.
		occur.setValue(WEIGHT_ITEM, Integer.toString(weight));
	}

	/**
	 * States whether the differed report submission is allowed
	 * 
	 * @return true if allowed, false otherwise
	 */
	public boolean isDifferedSubmissionAllowed()
	{
		// Deferred submission is allowed for D, O, A and E; B, T, M, N or null give false.
		return (SUBMISSION_DIFFERED.equals(getSubmissionType())
				|| SUBMISSION_TP_DIFF.equals(getSubmissionType())
				|| SUBMISSION_BATCH_DIFF.equals(getSubmissionType())
				|| SUBMISSION_TP_DIFF_BATCH.equals(getSubmissionType()));
	}
	
	/**
	 * States whether the immediate report submission is allowed
	 * 
	 * @return true if allowed, false otherwise
	 */
	public boolean isImmediatesSubmissionAllowed()
	{
		// Immediate submission is allowed for T, O, M and E; plain batch B is not counted.
		return (SUBMISSION_TP.equals(getSubmissionType())
				|| SUBMISSION_TP_DIFF.equals(getSubmissionType())
				|| SUBMISSION_MIXED.equals(getSubmissionType())
				|| SUBMISSION_TP_DIFF_BATCH.equals(getSubmissionType()));
	}	
	
	/**
	 * States whether the mixed report submission is allowed
	 * 
	 * @return true if allowed, false otherwise
	 */
	public boolean isMixedSubmissionAllowed()
	{
		// True for M, O, A and E.
		return (SUBMISSION_MIXED.equals(getSubmissionType())
				|| SUBMISSION_TP_DIFF.equals(getSubmissionType())
				|| SUBMISSION_BATCH_DIFF.equals(getSubmissionType())
				|| SUBMISSION_TP_DIFF_BATCH.equals(getSubmissionType()));
	}		
}
