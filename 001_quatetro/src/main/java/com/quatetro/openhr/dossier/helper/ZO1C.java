package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

import java.sql.Timestamp;

/**
 * Wrapper class for 1C data section of ZO data structure
 *
 */
public class ZO1C extends OccurrenceWrapper{
	
	/**
	 * Build Processing cancellation occurrence wrapper form a given occurrence of ZO data structure. 
	 * @param occur
	 * @throws IllegalArgumentException if given occur parameter is null, 
	 * related data section is null or has wrong name, or related dossier
	 * is null or has wrong data structure name.
	 */
	public ZO1C(HROccur occur) {	
		super(occur);
	}
	
	public String getDataSectionName(){
		// Both names are constants because the superclass constructor calls them before this
		// object is initialised.
		return "1C";
	}
	
	public String getDataStructureName(){
		return "ZO";
	}
	
	public static final String CANCELLATION_TIMESTAMP_ITEM = "TICANC";
	public static final String CANCELLATION_FLAG_ITEM = "TECANC";
	
	public boolean isCancelled() {
		// Only the exact string "1" counts as cancelled, so null reads as not cancelled.
		return "1".equals(occur.getValue(CANCELLATION_FLAG_ITEM));
	}


	public void setCancelled(boolean cancelled) throws HRDossierCollectionException {
		occur.setValue(CANCELLATION_FLAG_ITEM, cancelled ? "1" : "0");
	}

	/**
	 * Sets only the flag, and the cancellation timestamp is left unchanged and must be set
	 * separately.
	 */
	public void cancel() throws HRDossierCollectionException {
		setCancelled(true);
	}
	
	public void setCancellationTimestamp(Timestamp cancellationTimestamp) throws HRDossierCollectionException {
		occur.setValue(CANCELLATION_TIMESTAMP_ITEM, cancellationTimestamp);
	}

	public Timestamp getCancellationTimestamp() {
		return (Timestamp) occur.getValue(CANCELLATION_TIMESTAMP_ITEM);
	}

}
