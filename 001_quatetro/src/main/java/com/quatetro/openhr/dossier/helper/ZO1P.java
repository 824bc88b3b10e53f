package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;

public class ZO1P extends OccurrenceWrapper{
	
	/**
	 * Build Processing type occurrence wrapper form a given occurrence of ZO data structure. 
	 * @param occur
	 * @throws IllegalArgumentException if given occur parameter is null, 
	 * related data section is null or has wrong name, or related dossier
	 * is null or has wrong data structure name.
	 */
	public ZO1P(HROccur occur) {	
		super(occur);
	}
	
	public String getDataSectionName(){
		// Both names are constants because the superclass constructor calls them before this
		// object is initialised.
		return "1P";
	}
	
	public String getDataStructureName(){
		return "ZO";
	}
	
	public static final String PROCESS_ITEM = "CDPROS";
	
	public String getProcessCode() {
		// Returns null when no process code is set.
		return (String) occur.getValue(PROCESS_ITEM);
	}

	public void setProcessCode(String processCode) throws HRDossierCollectionException {
		occur.setValue(PROCESS_ITEM, processCode);
	}

}
