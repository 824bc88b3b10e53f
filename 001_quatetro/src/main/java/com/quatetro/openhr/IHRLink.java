package com.quatetro.openhr;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * <p>Defines the HRLink interface</p>
 */
public interface IHRLink {
	/**
	 * Orders links by the natural String order of their names; a null name throws a
	 * NullPointerException.
	 */
	Comparator<IHRLink> COMPARATOR_BY_NAME = new Comparator<IHRLink>() {
		public final int compare(final IHRLink link1, final IHRLink link2) {
			return link1.getName().compareTo( link2.getName() );
		}
	};
	
	/**
	 * <p>Defines the various item bindings of a link.</p>
	 */
	interface Binding {
		/**
		 * Each side is available both as a resolved object and by name.
		 */
		IHRDataSection getSourceDataSection();

		String getSourceDataSectionName();

		IHRItem getSourceItem();

		String getSourceItemName();

		IHRDataSection getTargetDataSection();

		String getTargetDataSectionName();

		IHRItem getTargetItem();

		String getTargetItemName();

		/**
		 * Read together with isConstantValue(), getValueLength() and getValueDecimalCount().
		 */
		String getValue();

		int getValueDecimalCount();

		int getValueLength();

		boolean isConstantValue();
	}

	/**
	 * Returns the name of this link.
	 *
	 * @return the name of this link
	 */
	String getName();

	/**
	 * Returns the label of this link.
	 *
	 * @return the label of this link
	 * @see #getNameAndLabel()
	 */
	String getLabel();

	/**
	 * Returns the name and label of this link formatted as <code>name label</code>.
	 *
	 * @return the name and label of this link or <code>name</code> if label is empty or not set
	 * @see #getName()
	 * @see #getLabel()
	 */
	String getNameAndLabel();

	/**
	 * Returns the data structure defining the source dossier type of this link.
	 *
	 * @return the data structure defining the source dossier type of this link
	 */
	IHRDataStructure getSourceDataStructure();
	
	/**
	 * Returns the name of the data structure defining the source dossier type of this link.
	 *
	 * @return the name of the data structure defining the source dossier type of this link
	 */
	String getSourceDataStructureName();
	
	/**
	 * Returns the data section defining the source dossier type of this link.
	 *
	 * @return the data section defining the source dossier type of this link
	 * @throws RuntimeException if no or more than one data section have been found
	 * @see #getSourceDataSections()
	 * @see #getSourceDataSectionCount()
	 */
	IHRDataSection getSourceDataSection() throws RuntimeException;

	/**
	 * Returns the name of the data section defining the source dossier type of this link.
	 *
	 * @return the name of the data section defining the source dossier type of this link
	 * @throws RuntimeException if no or more than one data section have been found
	 * @see #getSourceDataSectionNames()
	 * @see #getSourceDataSectionCount()
	 */
	String getSourceDataSectionName() throws RuntimeException;
	
	/**
	 * Returns the number of data sections defining the source dossier type of this link.
	 *
	 * @see #getSourceDataSections()
	 * @see #getSourceDataSectionNames()
	 * @return the number of data sections defining the source dossier type of this link
	 */
	int getSourceDataSectionCount();

	/**
	 * Returns the data sections defining the source dossier type of this link.
	 *
	 * @see #getSourceDataSectionCount()
	 * @see #getSourceDataSectionNames()
	 * @return the data sections defining the source dossier type of this link
	 */
	Set<IHRDataSection> getSourceDataSections();
	
	/**
	 * Returns the names of the data sections defining the source dossier type of this link.
	 *
	 * @see #getSourceDataSectionCount()
	 * @see #getSourceDataSections()
	 * @return the names of the data sections defining the source dossier type of this link
	 */
	Set<String> getSourceDataSectionNames();

	/**
	 * Returns the directory targeted by this link. 
	 *
	 * @return the directory targeted by this link
	 */
	IHRDossierType getTargetDirectory();

	/**
	 * Returns the name of the directory targeted by this link.
	 *
	 * @return the name of the directory targeted by this link
	 */
	String getTargetDirectoryName();

	/**
	 * Indicates whether this link targets its own source.
	 *
	 * @return <code>true</code> if this link targets its own source
	 */
	boolean isLinkToSelf();
	
	/**
	 * Returns the data structure defining the target dossier type of this link.
	 *
	 * @return the data structure defining the target dossier type of this link
	 */
	IHRDataStructure getTargetDataStructure();
	
	/**
	 * Returns the name of the data structure defining the target dossier type of this link.
	 *
	 * @return the name of the data structure defining the target dossier type of this link
	 */
	String getTargetDataStructureName();
	
	/**
	 * Returns the data section defining the target dossier type of this link.
	 *
	 * @return the data section defining the target dossier type of this link
	 * @throws RuntimeException if no or more than one data section have been found
	 * @see #getTargetDataSections()
	 * @see #getTargetDataSectionCount()
	 */
	IHRDataSection getTargetDataSection() throws RuntimeException;

	/**
	 * Returns the name of the data section defining the target dossier type of this link.
	 *
	 * @return the name of the data section defining the target dossier type of this link
	 * @throws RuntimeException if no or more than one data section have been found
	 * @see #getTargetDataSectionNames()
	 * @see #getTargetDataSectionCount()
	 */
	String getTargetDataSectionName() throws RuntimeException;
	
	/**
	 * Returns the number of data sections defining the target dossier type of this link.
	 *
	 * @see #getTargetDataSections()
	 * @see #getTargetDataSectionNames()
	 *
	 * @return the number of data sections defining the target dossier type of this link
	 */
	int getTargetDataSectionCount();

	/**
	 * Returns the data sections defining the target dossier type of this link.
	 *
	 * @see #getTargetDataSectionCount()
	 * @see #getTargetDataSectionNames()
	 *
	 * @return the data sections defining the target dossier type of this link
	 */
	Set<IHRDataSection> getTargetDataSections();
	/**
	 * Returns the names of the data sections defining the target dossier type of this link.
	 *
	 * @see #getTargetDataSectionCount()
	 * @see #getTargetDataSections()
	 *
	 * @return the names of the data sections defining the target dossier type of this link
	 */
	Set<String> getTargetDataSectionNames();
		
	/**
	 * Returns the list of bindings of this link.
	 *
	 * @return the list of bindings of this link
	 */
	List<Binding> getBindings();
	
	/**
	 * Returns the number of bindings of this link.
	 *
	 * @return the number of bindings of this link
	 */
	int getBindingCount();
	
	/**
	 * Returns the time (as timestamp) when this link was last updated.
	 *
	 * @return the time (as timestamp) when this link was last updated
	 */
	long getLastUpdateTimestamp();	
	
	/**
	 * <p>Marker constant defining the length of a HC link name.</p>
	 */
	int LINK_LENGTH = 2;
}
