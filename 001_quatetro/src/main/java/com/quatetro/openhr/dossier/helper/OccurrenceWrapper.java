package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.dossier.HRDossierCollectionStringTooLongException;
import com.quatetro.openhr.dossier.HROccur;

import org.apache.commons.lang.Validate;

/**
 * Wrapper class which can wrapp an occurrence of a data section 
 *
 */
public abstract class OccurrenceWrapper {

	/**
	 * Set once by the constructor after every check passes, so subclasses may use it without null
	 * checks.
	 */
	protected HROccur occur;
	/**
	 * Build an occurrence wrapper from the given occur
	 * @param occur
	 * @throws IllegalArgumentException if given occur parameter is null, 
	 * related data section is null or has wrong name, or related dossier
	 * is null or has wrong data structure name.
	 */
	public OccurrenceWrapper(HROccur occur) {	
		// The checks run in this order so that each dereference below only happens after the
		// previous check proved it non-null.
		Validate.isTrue(occur != null, "The given occur is null");

		Validate.isTrue(occur.getDataSection() != null, "The given occur has no related data section");
		// getDataSectionName is abstract and is called before the subclass constructor body runs,
		// so overrides must return constants and not read subclass fields.
		Validate.isTrue(getDataSectionName().equals(occur.getDataSection().getDataSectionName()), "The occur's related data section name is <" + 
				occur.getDataSection().getDataSectionName() + "> instead of <" + getDataSectionName() + ">");

		// The data structure check needs the dossier, so the dossier null check must come first.
		Validate.isTrue(occur.getDataSection().getDossier() != null, "The given occur has no related dossier");
		Validate.isTrue(getDataStructureName().equals(occur.getDataSection().getDossier().getDataStructureName()), "The occur's related data structure is <" + 
						occur.getDataSection().getDossier().getDataStructureName() + "> instead of <" + getDataStructureName() + ">");

		this.occur = occur;
	}

	/**
	 * @return data section name of wrapped occurrences (<code>NODSIL</code>)
	 */
	public abstract String getDataSectionName();

	/**
	 * @return data structure name of wrapped occurrences (<code>NODSTR</code>)
	 */
	public abstract String getDataStructureName();
	
	/**
	 * @return wrapped occurrence
	 */
	public HROccur getOccur() {
		return occur;
	}

	/**
	 * @return the associated dossier number (NUDOSS)
	 * 
	 */
	public int getDossierNumber() {
		// Throws a ClassCastException or NullPointerException if NUDOSS is missing or not an
		// Integer.
		return ((Integer)occur.getValue("NUDOSS")).intValue();
	}    	

    /**
     * This method checks the dossier occurrence item length
     * @param itemName the occurrence item name
     * @param itemValue the item value
     * @param subTxt if <code>true</code>, a too long value is truncated instead of rejected
     * @return the (sub)item value
     * @throws HRDossierCollectionStringTooLongException
     */
    protected String checkItemSize(String itemName, String itemValue, boolean subTxt) throws HRDossierCollectionStringTooLongException {
		// Size is the item's maximum length in characters, for example 6 for a six character item.
		int itemLength = occur.getIHRItem(itemName).getSize();
	    // A null value is returned as null and never rejected.
	    if (itemValue != null && itemValue.length() > itemLength) {
	    	if (!subTxt) {
	    		throw new HRDossierCollectionStringTooLongException(itemName + " [" + itemValue + "] too long : " + itemValue.length() + " chars while max is " + occur.getIHRItem(itemName).getSize());
	    	}
	    	// For example, with a size of 6, "ABCDEFGH" becomes "ABCDEF".
	    	itemValue = itemValue.substring(0, itemLength);
	    }
	    return itemValue;
	}


}
