package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

/**
 * YQ0C Data Section.
 */
public class YQ0C extends OccurrenceWrapper {

	/**
	 * Wrapper for one context occurrence; a dossier may hold several.
	 */
	public YQ0C(HROccur occur) {
		super(occur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "0C";
	}

	/**
	 * Returns the data structure name.
	 */
	@Override
	public String getDataStructureName() {
		return "YQ";
	}

	/**
	 * @return Returns the orderNumber.
	 */
	public int getOrderNumber() {
		return occur.getInteger("NBORDR");
	}

	/**
	 * @param orderNumber
	 *            the orderNumber to set.
	 */
	public void setOrderNumber(int orderNumber) throws HRDossierCollectionException {
		occur.setInteger("NBORDR", orderNumber);
	}

	/**
	 * @return Returns the context.
	 */
	public String getContext() {
		return occur.getString("PACX00");
	}

	/**
	 * @param context
	 *            the context to set.
	 */
	public void setContext(String context) throws HRDossierCollectionException {
		this.occur.setValue("PACX00", context);
	}
}
