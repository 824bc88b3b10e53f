package com.quatetro.openhr;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * <p>Defines the HRDossierType interface</p>
 */
public interface IHRDossierType {
	/**
	 * Orders dossier types by the natural String order of their names; a null name on either side
	 * throws a NullPointerException.
	 */
	Comparator<IHRDossierType> COMPARATOR_BY_NAME = new Comparator<IHRDossierType>() {
		public final int compare(final IHRDossierType dossierType1, final IHRDossierType dossierType2) {
			return dossierType1.getName().compareTo( dossierType2.getName() );
		}
	};

	/**
	 * Allowed values for getCodeFormat(); a blank space means alphanumeric, so a trimmed or empty
	 * value matches none of these.
	 */
	final char FORMAT_ALPHANUMERIC = ' ';
	final char FORMAT_ALPHA = 'A';
	/**
	 * The same character '9' marks the unsigned display item type in IHRItem.Type.
	 */
	final char FORMAT_UNSIGNED_NUMERIC = '9';
	
	/**
	 * Returns the name of this dossier type.
	 *
	 * @return the name of this dossier type
	 */
	String getName();

	/**
	 * Returns the label of this dossier type.
	 *
	 * @return the label of this dossier type
	 * @see #getNameAndLabel()
	 */
	String getLabel();

	/**
	 * Returns the name and label of this dossier type formatted as <code>name label</code>
	 *
	 * @return the name and label of this dossier type or <code>name</code> if label is empty or not set
	 * @see #getName()
	 * @see #getLabel()
	 */
	String getNameAndLabel();

	/**
	 * Returns the number of the domain (i.e. the universe) to which this dossier type belongs.
	 *
	 * @return the number of the domain (i.e. the universe) to which this dossier type belongs
	 */
	String getDomainNumber();
	
	/**
	 * Returns the length of the code that has to be filled for this dossier type.
	 * <p>The direct field value is returned.</p>
	 *
	 * @return the length of the code that has to be filled for this dossier type.
	 */
	short getCodeLength();

	/**
	 * Returns the format of the code that has to be filled for this dossier type.
	 * Valid values are <ul>
	 *   <li>{@link IHRDossierType#FORMAT_ALPHANUMERIC}</li>
	 *   <li>{@link IHRDossierType#FORMAT_ALPHA}</li>
	 *   <li>{@link IHRDossierType#FORMAT_UNSIGNED_NUMERIC}</li>
	 * </ul>
	 * <p>The direct field value is returned.</p>
	 *
	 * @return the format of the code that has to be filled for this dossier type
	 */
	short getCodeFormat();
	
	/**
	 * Indicates whether this dossier type stands for a directory.
	 * <p>The dossier type with name &quot;AAA&quot; is the DC/DE model directory.</p>
	 * <p>The dossier type with name &quot;AAB&quot; is the HC/ASR rule system directory.</p>
	 *
	 * @return <code>true</code> if this dossier type stands for a directory
	 */
	boolean isDirectory();
	
	/**
	 * Returns the time (as timestamp) when when this dossier type was last updated.
	 *
	 * @return the time (as timestamp) when when this dossier type was last updated
	 */
	long getLastUpdateTimestamp();
	
	/**
	 * Returns the data structure of this dossier type.
	 *
	 * @return the data structure of this dossier type or <code>null</code> if this dossier type is a {@link IHRDossierType#isDirectory() directory}
	 */
	IHRDataStructure getDataStructure();
	
	/**
	 * Returns the names of the data sections (entity, time arc and sub-entity) belonging to the data structure.
	 *
	 * @return the names of the data sections belonging to the data structure.
	 */
	Set<String> getDataSectionNames();

	/**
	 * Returns the data sections (entity, time arc and sub-entity) belonging to the data structure.
	 *
	 * @return the data sections (entity, time arc and sub-entity) belonging to the data structure
	 */
	List<IHRDataSection> getDataSections();
	
	/**
	 * Names of the two directory dossier types described on isDirectory().
	 */
	final String MODEL_DIRECTORY = "AAA";
	final String RULE_SYSTEM_DIRECTORY = "AAB";

	/**
	 * Every dossier type name is this many characters long, as "AAA" and "AAB" are.
	 */
	final int DOSSIER_TYPE_LENGTH = 3;
}
