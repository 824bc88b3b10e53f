package com.quatetro.openhr.dossier;

/**
 * <code>HRDossierCode</code> is a representation of a code that will be used in the
 * applicative layer to work with the data inside of a code repository.
 */
public class HRDossierCode extends HRDossier {

	/**
	 * Creates a new <code>HRDossierCode</code> with the given dossier collection
	 * to which the code dossier belongs.
	 */
	protected HRDossierCode(AbstractDossierCollection dossierCollection) {
		super(dossierCollection);

	}

	/**
	 * Returns the code.
	 */
	public String getCode() {

		// Throws NullPointerException if the structure defines no "00" section; returns null when
		// it has no occurrence.
		HRDataSect dataSection = getDataSectionByName("00");
		if (dataSection.hasOccurs()) {
			return (String) dataSection.getOccur().getValue("CDCODE");
		}
		return null;
		
	}

	/**
	 * Returns the model.
	 */
	public String getModel() {

		HRDataSect dataSection = getDataSectionByName("00");
		if (dataSection.hasOccurs()) {
			return (String) dataSection.getOccur().getValue("CDREGL");
		}
		return null;
	}

	/**
	 * Returns the directory.
	 */
	public String getDirectory() {

		HRDataSect dataSection = getDataSectionByName("00");
		if (dataSection.hasOccurs()) {
			return (String) dataSection.getOccur().getValue("CDSTCO");
		}
		return null;
		
	}

	/**
	 * Returns the short label.
	 */
	public String getShortLabel() {

		// Labels come from the first occurrence of section "01", which is assumed to exist.
		HRDataSect dataSection = getDataSectionByName("01");
		if (dataSection.hasOccurs()) {
			return (String) dataSection.getOccur().getValue("LIBABR");
		}
		return null;
		
	}

	/**
	 * Returns the long label.
	 */
	public String getLongLabel() {

		HRDataSect dataSection = getDataSectionByName("01");
		if (dataSection.hasOccurs()) {
			return (String) dataSection.getOccur().getValue("LIBLON");
		}
		return null;
		
	}

}
