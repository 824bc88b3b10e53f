package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

/**
 * YQ0L Data Section.
 */
public class YQ0L extends OccurrenceWrapper {

	/**
	 * Wrapper for one localization occurrence; several may exist per dossier.
	 */
	public YQ0L(HROccur occur) {
		super(occur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "0L";
	}

	/**
	 * Returns the data structure name.
	 */
	@Override
	public String getDataStructureName() {
		return "YQ";
	}

	/**
	 * @return Returns the localization.
	 */
	public String getLocalization() {
		return occur.getString("LOCVAL");
	}

	/**
	 * @param localization
	 *            the localization to set.
	 */
	public void setLocalization(String localization) throws HRDossierCollectionException {
		this.occur.setValue("LOCVAL", localization);
	}
}
