package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

import java.sql.Timestamp;

/**
 * Wrapper class for 1A data section of ZO data structure
 *
 */
public class ZO1A extends OccurrenceWrapper{
	
	/**
	 * Build Processing schedule occurrence wrapper form a given occurrence of ZO data structure. 
	 * @param occur
	 * @throws IllegalArgumentException if given occur parameter is null, 
	 * related data section is null or has wrong name, or related dossier
	 * is null or has wrong data structure name.
	 */
	public ZO1A(HROccur occur) {	
		super(occur);
	}
	
	public String getDataSectionName(){
		// Both names are constants because the superclass constructor calls them before this
		// object is initialised.
		return "1A";
	}
	
	public String getDataStructureName(){
		return "ZO";
	}
	
	public static final String SCHEDULING_TYPE_ITEM = "TEDMAC";
	public static final String SCHEDULING_TIMESTAMP_ITEM = "TIDMAC";
	/**
	 * Type N means the dossier is not scheduled, and every other type, including null, counts as
	 * scheduled.
	 */
	public static final String SCHEDULING_TYPE_N = "N";
	public static final String SCHEDULING_TYPE_D = "D";
	public static final String SCHEDULING_TYPE_J = "J";
	public static final String SCHEDULING_TYPE_L = "L";
	public static final String SCHEDULING_TYPE_M = "M";
	public static final String SCHEDULING_TYPE_1 = "1";
	public static final String SCHEDULING_TYPE_2 = "2";
	public static final String SCHEDULING_TYPE_3 = "3";
	public static final String SCHEDULING_TYPE_4 = "4";
	public static final String SCHEDULING_TYPE_5 = "5";

	public String getSchedulingType() {
		return (String) occur.getValue(SCHEDULING_TYPE_ITEM);  
	}

    public void setSchedulingType(String schedulingType) throws HRDossierCollectionException{
		occur.setValue(SCHEDULING_TYPE_ITEM, schedulingType);
	}

    /**
     * @return <code>true</code> if the dossier has a scheduling type different than N
     */
	public boolean isScheduled(){
		// A null or unset scheduling type makes this return true.
		return !SCHEDULING_TYPE_N.equals(getSchedulingType());
	}

	
	public void setSchedulingTimestamp(Timestamp schedulingTimestamp) throws HRDossierCollectionException {
		occur.setValue(SCHEDULING_TIMESTAMP_ITEM, schedulingTimestamp);
	}

	
	public Timestamp getSchedulingTimestamp() {
		// Throws a ClassCastException if the stored value is not a Timestamp.
		return (Timestamp) occur.getValue(SCHEDULING_TIMESTAMP_ITEM);  
	}

}
