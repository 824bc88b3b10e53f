package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

import java.sql.Date;

/**
 * YQ0X Data Section.
 */
public class YQ0X extends OccurrenceWrapper {

	/**
	 * Wrapper for the single dates occurrence, created on demand by getDates.
	 */
	public YQ0X(HROccur occur) {
		super(occur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "0X";
	}

	/**
	 * Returns the data structure name.
	 */
	@Override
	public String getDataStructureName() {
		return "YQ";
	}

	/**
	 * @return Returns the creationDate.
	 */
	public Date getCreationDate() {
		return occur.getDate("DTCREA");
	}

	/**
	 * @param date
	 *            the creationDate.
	 */
	public void setCreationDate(Date date) throws HRDossierCollectionException {
		this.occur.setValue("DTCREA", date);
	}

	/**
	 * @return Returns the validationDate.
	 */
	public Date getValidationDate() {
		return occur.getDate("DTEVAL");
	}

	/**
	 * @param date
	 *            the validationDate.
	 */
	public void setValidationDate(Date date) throws HRDossierCollectionException {
		this.occur.setValue("DTEVAL", date);
	}

	/**
	 * @return Returns the archivingDate.
	 */
	public Date getArchivingDate() {
		return occur.getDate("DTARCH");
	}

	/**
	 * @param date
	 *            the archivingDate.
	 */
	public void setArchivingDate(Date date) throws HRDossierCollectionException {
		this.occur.setValue("DTARCH", date);
	}

	/**
	 * @return Returns the publicationBegin.
	 */
	public Date getPublicationBegin() {
		return occur.getDate("BGPUBL");
	}

	/**
	 * @param date
	 *            the publicationBegin.
	 */
	public void setPublicationBegin(Date date) throws HRDossierCollectionException {
		this.occur.setValue("BGPUBL", date);
	}

	/**
	 * @return Returns the publicationEnd.
	 */
	public Date getPublicationEnd() {
		return occur.getDate("ENPUBL");
	}

	/**
	 * @param date
	 *            the publicationEnd.
	 */
	public void setPublicationEnd(Date date) throws HRDossierCollectionException {
		this.occur.setValue("ENPUBL", date);
	}
}
