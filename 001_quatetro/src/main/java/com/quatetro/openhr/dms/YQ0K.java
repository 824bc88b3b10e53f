package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

/**
 * YQ0K Data Section.
 */
public class YQ0K extends OccurrenceWrapper {

	/**
	 * Wrapper for one keyword occurrence; identifier may be null when added by value only.
	 */
	public YQ0K(HROccur occur) {
		super(occur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "0K";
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
	 * @return Returns the Identifier.
	 */
	public String getIdentifier() {
		return occur.getString("IDKW00");
	}

	/**
	 * @param identifier
	 *            the Identifier to set.
	 */
	public void setIdentifier(String identifier) throws HRDossierCollectionException {
		this.occur.setValue("IDKW00", identifier);
	}

	/**
	 * @return Returns the Value.
	 */
	public String getValue() {
		return occur.getString("VAKW00");
	}

	/**
	 * @param value
	 *            the Value to set.
	 */
	public void setValue(String value) throws HRDossierCollectionException {
		this.occur.setValue("VAKW00", value);
	}
}
