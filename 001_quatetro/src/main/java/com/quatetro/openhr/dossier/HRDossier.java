package com.quatetro.openhr.dossier;

import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.util.TString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * <code>HRDossier</code> is a representation of a dossier that will be used in
 * the applicative layer to work with the data. It holds the data sections of
 * the dossier and its identification.
 */
public class HRDossier {

	private AbstractDossierCollection dossierCollection;
	private String dataStructureName;
	/**
	 * Never null: setDossierId swaps a null argument for a fresh id.
	 */
	private HRDossierId id = new HRDossierId();
	/**
	 * Holds one section per metadata section, in the metadata order, so index i here matches index
	 * i in the metamodel.
	 */
	private List<HRDataSect> dataSections = new ArrayList<HRDataSect>();

	// ------------------------------------------------------------------
	/** Constructs a new <code>HRDossier</code> with the given dossier collection to which the HRDossier belongs. */
	protected HRDossier(AbstractDossierCollection dossierCollection) {
		super();

		Validate.isTrue(dossierCollection != null, "The given dossier collection is null");

		this.dossierCollection = dossierCollection;
		// Cached at construction; the dossier does not follow a later change on the collection.
		this.dataStructureName = dossierCollection.getDataStructureName();

		// Called from the constructor, so an override runs before any subclass fields are
		// initialised.
		this.initDossier();
	}

	/**
	 * 00 data section must be added in order to update id
	 * 
	 */
	protected void initDossier() {
		// ...with the list of data sections in this data structure,...
		List<HRDataSourceParameters.DataSection> metaDataSections = this.dossierCollection.getDataSections();

		for (int i = 0; i < metaDataSections.size(); i++) {

			// ...create a data section without any occurrence. The array of data sections
			// must have the same indices as the array of data sections in the metamodel.

			this.addDataSection(new HRDataSect(this, metaDataSections.get(i).getDataSectionName()));
		}
	}

	// ------------------------------------------------------------------
	/** Returns the dossier collection to which this dossier belongs. */
	public AbstractDossierCollection getDossierCollection() {
		return this.dossierCollection;
	}

	public String getDataStructureName() {
		return this.dataStructureName;
	}

	/** Returns the data section with the given index. */
	public HRDataSect getDataSection(int i) {
		return this.dataSections.get(i);
	}

	/** Returns the data section with the given name. */
	public HRDataSect getDataSectionByName(String name) {
		for (int i = 0; i < this.dataSections.size(); i++) {
			HRDataSect dataSect = dataSections.get(i);
			// The first section with this name wins; returns null when no section has the name.
			if (dataSect.getDataSectionName().equals(name)) {
				return dataSect;
			}
		}
		return null;
	}

	/** Returns the number of data sections in this dossier. */
	public int getDataSectionCount() {
		return this.dataSections.size();
	}

	/** Returns all data sections contained in this dossier. */
	public List<HRDataSect> getDataSections() {
		if (this.dataSections != null) {
			// Returns a copy, so a caller changing the list does not alter the dossier's sections.
			return new ArrayList<HRDataSect>(this.dataSections);
		}
		return Collections.emptyList();
	}

	// ------------------------------------------------------------------
	/**
	 * Adds a data section to the list of data sections in this dossier. If this
	 * data section is identified as 00, the dossier id is updated.
	 * 
	 * @see HRDataSect
	 */
	HRDataSect addDataSection(HRDataSect dataSection) {
		this.dataSections.add(dataSection);

		if ("00".equals(dataSection.getDataSectionName())) {
			this.updateDossierId();
		}

		return dataSection;
	}

	// ------------------------------------------------------------------

	/** Returns the dossier identification. */
	public HRDossierId getDossierId() {
		return this.id;
	}

	/**
	 * This method is dedicated to sampling and identification processes. Others
	 * should not use it because they risk creating inconsistent identification.
	 */
	public void setDossierId(HRDossierId id) {
		if (id == null) {
			id = new HRDossierId();
		}

		this.id = id;
	}

	// ------------------------------------------------------------------
	/**
	 * Takes the dossier key from the 00 data section and associates it with
	 * the dossier id.
	 * 
	 * @see #updateDossierId(int)
	 */
	HRDossierId updateDossierId() {

		// Each early return leaves the current id as it is, including a key set earlier.
		HRDataSect dataSection00 = this.getDataSectionByName("00");

		if (dataSection00 == null) {
			return this.id;
		}

		if (!dataSection00.hasOccurs()) {
			return this.id;
		}

		HROccur occurrence = dataSection00.getOccur();

		if (occurrence == null) {
			return this.id;
		}

		this.id.setDossierKey(occurrence.getOccurKey());

		return this.id;
	}

	/**
	 * Takes the dossier key from the 00 data section and associates it with the dossier id, then sets the given
	 * dossier number.
	 * 
	 * @see #updateDossierId()
	 */
	HRDossierId updateDossierId(int nudoss) {
		// The key is refreshed before the number is set, so a call with a number always takes the
		// current 00 key too.
		this.updateDossierId();
		this.id.setNudoss(nudoss);
		return this.id;
	}

	/** Returns the dossier number of this dossier. */
	public int getNudoss() {
		return this.id.getNudoss();
	}

	/** Returns the 00 dossier key value. */
	public IHRKey getDossierKey() {
		return this.id.getDossierKey();
	}

	// ------------------------------------------------------------------
	public String getRuleSystem() {
		IHRItem ruleSystemItem = this.dossierCollection.getDictionary().getDataStructureByName(dataStructureName)
				.getRuleSystemItem();
		// Assumes the 00 section exists and has at least one occurrence; otherwise a
		// NullPointerException or index exception is thrown.
		return (String) this.getDataSectionByName("00").getOccur(0).getValue(ruleSystemItem.getName());
	}

	// ------------------------------------------------------------------
	/** Indicates whether this dossier represents a real dossier in the QuateTro database. */
	public boolean isReal() {
		// Zero or a negative dossier number means the dossier is not real.
		return this.getNudoss() > 0;
	}

	// ------------------------------------------------------------------
	/**
	 * Commits this dossier through its dossier collection.
	 * 
	 * @see com.quatetro.openhr.dossier.ICommitResult
	 * @throws HRDossierCollectionCommitException
	 */
	public ICommitResult commit() throws HRDossierCollectionCommitException {
		return this.dossierCollection.commitDossier(this);
	}

	// ------------------------------------------------------------------
	/**
	 * Duplicates this dossier with a new key through its dossier collection.
	 * 
	 * @see AbstractDossierCollection#duplicateDossier(HRDossier, HRKey)
	 * @throws HRDossierCollectionException
	 */
	public HRDossier duplicate(HRKey newKey) throws HRDossierCollectionException {

		return this.dossierCollection.duplicateDossier(this, newKey);
	}

	// ------------------------------------------------------------------

	/** Returns a string representation of this dossier for debugging purposes. */
	public String getDescription() {
		return this.getDescription(0, 0);
	}

	// ------------------------------------------------------------------
	/** Returns a string representation of this dossier for debugging purposes. */
	public String getDescription(int maxData, int indent) {
		if (maxData == 0) {
			// A maxData of 0 means effectively unlimited; the same limit also caps occurrences per
			// section.
			maxData = 32000;
		}

		StringBuffer sb = new StringBuffer(1024 * 4);

		sb.append(TString.addIndentLine(TString.addSeparator("*"), indent));
		sb.append(TString.addIndentLine(TString.addTitle("       DOSSIER    D U M P", "*"), indent));
		sb.append(TString.addIndentLine(id.toString(), indent));

		// ----- for each datatable:
		for (int j = 0; j < this.getDataSectionCount() && j < maxData; j++) {

			sb.append(this.dataSections.get(j).getDescription(maxData, indent + 1));
		}

		sb.append(TString.addIndentLine(TString.addSeparator("*"), indent));

		return sb.toString();

	}

	// ------------------------------------------------------------------
	/** Indicates whether this dossier contains pending changes. */
	public boolean hasPendingChanges() throws HRDossierCollectionException {

		for (Iterator<HRDataSect> iter = this.dataSections.iterator(); iter.hasNext();) {
			HRDataSect dataSection = iter.next();
			if (dataSection.hasPendingChanges()) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------

	/**
	 * Deletes this dossier through its dossier collection.
	 * 
	 * @throws HRDossierCollectionException
	 * @see HRDossier
	 */
	public void delete() throws HRDossierCollectionException {

		((HRDossierCollection)this.getDossierCollection()).doDeleteDossier(this);
	}

	/**
	 * Marks all occurrences of all data sections of this dossier, except the
	 * 00 data section, for deletion.
	 */
	public void deleteAllOccurs() {

		for (Iterator<HRDataSect> iter = dataSections.iterator(); iter.hasNext();) {
			HRDataSect dataSection = iter.next();
			// The 00 section holds the dossier key and is left untouched.
			if ("00".equals(dataSection.getDataSectionName())) {
				continue;
			}
			dataSection.deleteOccurs();
		}
	}

	// ------------------------------------------------------------------
}
