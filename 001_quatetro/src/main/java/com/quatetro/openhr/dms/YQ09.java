package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

/**
 * YQ09 Data Section.
 */
public class YQ09 extends OccurrenceWrapper {

	/**
	 * Wrapper for the single status occurrence.
	 */
	public YQ09(HROccur occur) {
		super(occur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "09";
	}

	/**
	 * Returns the data structure name.
	 */
	@Override
	public String getDataStructureName() {
		return "YQ";
	}

	/**
	 * @return Returns the status.
	 */
	public String getStatus() {
		return occur.getString("STDMSD");
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public void setStatus(String status) throws HRDossierCollectionException {
		this.occur.setValue("STDMSD", status);
	}

}
