package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

/**
 * YQ01 Data Section.
 */
public class YQ01 extends OccurrenceWrapper {

	/**
	 * Wrapper for the titles occurrence, whose section also carries the BLOBRS blob.
	 */
	public YQ01(HROccur occur) {
		super(occur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "01";
	}

	/**
	 * Returns the data structure name.
	 */
	@Override
	public String getDataStructureName() {
		return "YQ";
	}

	/**
	 * @return Returns the shortTitle.
	 */
	public String getShortTitle() {
		return occur.getString("LBSH00");
	}

	/**
	 * @param shortTitle
	 *            The shortTitle to set.
	 */
	public void setShortTitle(String shortTitle) throws HRDossierCollectionException {
		shortTitle = checkItemSize("LBSH00", shortTitle, true);
		this.occur.setValue("LBSH00", shortTitle);
	}

	/**
	 * @return Returns the longTitle.
	 */
	public String getLongTitle() {
		return occur.getString("LBLG00");
	}

	/**
	 * @param longTitle
	 *            The longTitle to set.
	 */
	public void setLongTitle(String longTitle) throws HRDossierCollectionException {
		longTitle = checkItemSize("LBLG00", longTitle, true);
		this.occur.setValue("LBLG00", longTitle);
	}

	/**
	 * @return Returns the summary.
	 */
	public String getSummary() {
		return occur.getString("TXRESU");
	}

	/**
	 * @param summary
	 *            The summary to set.
	 */
	public void setSummary(String summary) throws HRDossierCollectionException {
		summary = checkItemSize("TXRESU", summary, true);
		this.occur.setValue("TXRESU", summary);
	}

}
