package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

/**
 * Class providing helper methods to deal with ZO/5X data structures. This
 * structure is used to manage an Exploitation ready to be submitted to the TP
 * module.
 * 
 */
public class ZO5X extends OccurrenceWrapper
{
    /**
     * "Weight" item.
     */
    public final static String WEIGHT_ITEM = "WEIGHT";

    /**
     * "Submission type" item.
     */
    public final static String SUBMISSION_TYPE_ITEM = "TYPUSE";

    /**
     * "Batch" value of he "Submission type" item.
     */
    public final static String SUBMISSION_TYPE_BATCH = "B";

    /**
     * "TP" value of he "Submission type" item.
     */
    public final static String SUBMISSION_TYPE_TP = "T";

    /**
     * "Mixed" value of he "Submission type" item.
     */
    public final static String SUBMISSION_TYPE_MIXED = "M";

    /**
     * Possible value for the "Weight" item: 0 = Lightest
     */
    public final static int WEIGHT_0 = 0;

    /**
     * Possible value for the "Weight" item: 1
     */
    public final static int WEIGHT_1 = 1;

    /**
     * Possible value for the "Weight" item: 2
     */
    public final static int WEIGHT_2 = 2;

    /**
     * Possible value for the "Weight" item: 3
     */
    public final static int WEIGHT_3 = 3;

    /**
     * Possible value for the "Weight" item: 4
     */
    public final static int WEIGHT_4 = 4;

    /**
     * Possible value for the "Weight" item: 5
     */
    public final static int WEIGHT_5 = 5;

    /**
     * Possible value for the "Weight" item: 6
     */
    public final static int WEIGHT_6 = 6;

    /**
     * Possible value for the "Weight" item: 7
     */
    public final static int WEIGHT_7 = 7;

    /**
     * Possible value for the "Weight" item: 8
     */
    public final static int WEIGHT_8 = 8;

    /**
     * Possible value for the "Weight" item: 9 = Heavyest
     */
    public final static int WEIGHT_9 = 9;

    /**
     * Constructor of the class.
     * 
     * @param occur occurrence wrapped by this object
     */
    public ZO5X(HROccur occur)
    {
        // ZO5X extends OccurrenceWrapper instead of MultipleOccurrenceWrapper, as it is used for
        // an occurrence of the single 5X section.
        super(occur);
    }

    /**
     * Get the name of the data section managed by this object.
     * 
     * @return data section name
     */
    @Override
    public String getDataSectionName()
    {
        return "5X";
    }

    /**
     * Get the name of the data structure managed by this object.
     * 
     * @return data structure name
     */
    @Override
    public String getDataStructureName()
    {
        return "ZO";
    }

    /**
     * Get the value of the "Submission type" item.
     * 
     * @return value of the "Submission type" item
     */
    public String getSubmissionType()
    {
        return (String) occur.getValue(SUBMISSION_TYPE_ITEM);
    }

    /**
     * Set the value of the "Submission type" item.
     * 
     * @param submissionType value of the "Submission type" item
     * @exception HRDossierCollectionException throwed by the 5X data section
     */
    public void setSubmissionType(String submissionType) throws HRDossierCollectionException
    {
        occur.setValue(SUBMISSION_TYPE_ITEM, submissionType);
    }

    /**
     * Get the value of the "Weight" item.
     * 
     * @return value of the "Weight" item
     */
    public int getWeight()
    {
        // Throws NumberFormatException if the item is null or not numeric.
        return Integer.parseInt((String) occur.getValue(WEIGHT_ITEM));
    }

    /**
     * Set the value of the "Weight" item.
     * 
     * @param weight value of the "Weight" item
     * @exception HRDossierCollectionException throwed by the 5X data section
     */
    public void setWeight(int weight) throws HRDossierCollectionException
    {
        // Any int is written unpadded; the range 0 to 9 in the WEIGHT constants is not checked.
        occur.setValue(WEIGHT_ITEM, Integer.toString(weight));
    }

    /**
     * Determine if the Exploitation can be submitted in batch mode.
     * 
     * @return <code>true</code> if batch mode if supported,
     * <code>false</code> otherwise
     */
    public boolean isBatchSubmissionAllowed()
    {
        // The mixed type "M" allows both batch and TP, so it satisfies both this check and
        // isTpSubmissionAllowed.
        return SUBMISSION_TYPE_BATCH.equals(getSubmissionType()) || SUBMISSION_TYPE_MIXED.equals(getSubmissionType());
    }

    /**
     * Determine if the Exploitation can be submitted in time processing mode.
     * 
     * @return <code>true</code> if time processing mode if supported,
     * <code>false</code> otherwise
     */
    public boolean isTpSubmissionAllowed()
    {
        // A null or unknown submission type makes all three checks return false.
        return SUBMISSION_TYPE_TP.equals(getSubmissionType()) || SUBMISSION_TYPE_MIXED.equals(getSubmissionType());
    }

    /**
     * Determine if the Exploitation can be submitted in both batch and time
     * processing mode.
     * 
     * @return <code>true</code> if mixed modes if supported, <code>false</code>
     * otherwise
     */
    public boolean isMixedSubmissionAllowed()
    {
        return SUBMISSION_TYPE_MIXED.equals(getSubmissionType());
    }
}
