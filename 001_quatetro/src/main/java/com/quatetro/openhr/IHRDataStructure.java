package com.quatetro.openhr;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public interface IHRDataStructure {
	/**
	 * Comparator for data structures that uses their names for comparison.
	 */
	public static final Comparator<IHRDataStructure> COMPARATOR_BY_NAME = new Comparator<IHRDataStructure>() {
		public final int compare(IHRDataStructure dataStructure1, IHRDataStructure dataStructure2) {
			return dataStructure1.getName().compareTo(dataStructure2.getName());
		}
	};

	/**
	 * Simple data structure.<br>
	 * That means the data structure has no "Rule System" item nor "Dossier Type" item.
	 */
	short TYPE_MONO_TYPE = 0;

	/**
	 * Multi-type data structure.<br>
	 * That means the data structure has a "Rule System" item or a "Dossier Type" one.
	 */
	short TYPE_MULTI_TYPE = 1;

	/**
	 * Job submission data structure.
	 */
	short TYPE_JOB_SUBMISSION = 2;

	/**
	 * Rule system data structure.
	 */
	short TYPE_RULE_SYSTEM = 3;

	/**
	 * Logical length of data structure name.
	 */
	public static final int DATA_STRUCTURE_LENGTH = 2;

	/**
	 * Get name of this data structure.
	 * 
	 * @return name of this data structure.
	 */
	public String getName();

	/**
	 * Get label in session language of this data structure.
	 * 
	 * @return label in session language of this data structure.
	 */
	public String getLabel();

	/**
	 * Get concatenation of label in session language and of the data structure name, separated by a space.
	 * 
	 * @return concatenation of label in session language and of the data structure name, separated by a space.
	 */
	public String getNameAndLabel();

	/**
	 * Get date/time (in milliseconds) of last data structure update.
	 * 
	 * @return date/time (in milliseconds) of last data structure update.
	 */
	public long getLastUpdateTimestamp();

	/**
	 * Get type of data structure (simple, multi-type, job submission,...).
	 * 
	 * @return type of data structure (simple, multi-type, job submission,...).
	 */
	public short getType();

	/**
	 * Get true if this data structure is a rule system data structure.
	 * 
	 * @return true if this data structure is a rule system data structure.
	 */
	public boolean isRuleSystemDataStructure();

	/**
	 * Get dictionary to which belongs this data structure.
	 * 
	 * @return dictionary to which belongs this data structure.
	 */
	public IHRDictionary getDictionary();

	/**
	 * Get rule system data structure.
	 * 
	 * @return rule system data structure (can be null).
	 */
	public IHRDataStructure getRuleSystemDataStructure();

	/**
	 * Get the number of data sections in this data structure.
	 * 
	 * @return the number of data sections in this data structure.
	 */
	public int getDataSectionCount();

	/**
	 * Get an unmodifiable list containing all data sections of this data structure.
	 * 
	 * @return an unmodifiable list containing all data sections of this data structure.
	 */
	public List<IHRDataSection> getDataSections();

	/**
	 * Get a map containing all data sections of this data structure using data section names as keys
	 * 
	 * @return a map containing all data sections of this data structure.
	 */
	public Map<String, IHRDataSection> getDataSectionMap();

	/**
	 * Get data section identified as the one matching the given data section name.
	 * 
	 * @param dataSectionName a data section name.
	 * @return the data section identified as the one matching the given data section name.
	 */
	public IHRDataSection getDataSectionByName(String dataSectionName);

	/**
	 * Get the number of dossier types declared in this data structure.
	 * 
	 * @return the number of dossier types declared in this data structure.
	 */
	public int getDossierTypeCount();

	/**
	 * Get dossier types declared in this data structure. Dossier types are sorted alphabetically (MF order).
	 * 
	 * @return dossier types declared in this data structure.
	 */
	public List<IHRDossierType> getDossierTypes();

	/**
	 * Get map of dossier types declared in this data structure (accessible through names). Dossier types are sorted
	 * alphabetically (MF order).
	 * 
	 * @return a map of dossier types
	 */
	public Map<String, IHRDossierType> getDossierTypeMap();

	/**
	 * Return the dossier type having the given name.
	 * 
	 * @param dossierTypeName dossier type name.
	 * @return the dossier type having the given name or null if no such dossier type.
	 */
	public IHRDossierType getDossierTypeByName(String dossierTypeName);

	/**
	 * Returns the item associated to rule system for this data structure.
	 * 
	 * @return rule system item.
	 */
	public IHRItem getRuleSystemItem();

	/**
	 * Returns the item containing dossier's type number.
	 * 
	 * @return dossier type item or null if no such item in this data structure.
	 * @see #getDossierTypes()
	 */
	public IHRItem getDossierTypeItem();

	/**
	 * This method returns a list of all items participating into the definition of the data structure's key.
	 * 
	 * @return a list of all key items. The index of items in this list is the order in which key was declared by the HR
	 * administrator. Note that among key fields, dates have specific positions: first the primary date (fields indices n=1 and
	 * n=2), then secondary date (n=3 and 4). Integers n of occurrence are supposed to enter into following interval: n in
	 * [1,3] for date items and n in [1,k] for items of other types.
	 */
	public List<IHRItem> getKeyItems();

	/**
	 * Prints descriptions of data structures in standard output. It is intended to be a debugging tool.
	 */
	public void log();

	/**
	 * Return a detailed description of the data structure.
	 * 
	 * @return a detailed description of the data structure.
	 */
	public String getDescription();

	/**
	 * Indicates if a data structure own a data section with given name.
	 * 
	 * @param dataSectionName data section name.
	 * @return true if this data structure owns a data section with given name.
	 */
	public boolean hasDataSection(String dataSectionName);

	/**
	 * Get the number of links in this data structure.
	 * 
	 * @return the number of links in this data structure.
	 */
	public int getLinkCount();

	/**
	 * Get aggregates in this data structure.
	 * 
	 * @return aggregates in this data structure.
	 */
	public List<IHRLink> getLinks();

	/**
	 * Get map of aggregates as:
	 * 
	 * <pre>
	 * key: aggregate name, value: aggregate.
	 * </pre>
	 * 
	 * @return map containing aggregate name/aggregate pairs.
	 */
	public Map<String, IHRLink> getLinkMap();

	/**
	 * Return the aggregate identified by given name.
	 * 
	 * @param name aggregate name.
	 * @return the aggregate identified by given name.
	 */
	public IHRLink getLinkByName(String name);

	/**
	 * Verify if this data structure has a link with the passed name.
	 * 
	 * @param linkName link name to look for.
	 * @return true or false
	 */
	public boolean hasLink(String linkName);

	/**
	 * Indicate if this data structure has a dossier type with the passed name.
	 * 
	 * @param dossierTypeName dossier type name.
	 * @return true or false
	 */
	public boolean hasDossierType(String dossierTypeName);
}
