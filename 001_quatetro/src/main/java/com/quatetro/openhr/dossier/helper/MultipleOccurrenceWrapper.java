package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HROccur;

/**
 * Wrapper class which can wrapp an occurrence being one of several
 * whithin a data section 
 *
 */
public abstract class MultipleOccurrenceWrapper extends OccurrenceWrapper {

	/**
	 * Build a Multiple occurrence wrapper from the given occurrence
	 * @param occur
	 * @throws IllegalArgumentException if given occur parameter is null, 
	 * related data section is null or has wrong name, or related dossier
	 * is null or has wrong data structure name.
	 */
	public MultipleOccurrenceWrapper(HROccur occur) {	
		super(occur);
	}
	
	/**
	 * @return the associated occurrence line number (NULIGN)
	 * 
	 */
	public int getLineNumber() {
		// NULIGN tells apart the several occurrences of one data section within a dossier.
		return occur.getNulign();
	}

}
