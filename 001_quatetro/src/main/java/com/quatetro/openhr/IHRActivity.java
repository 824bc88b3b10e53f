package com.quatetro.openhr;

import java.util.Map;
import java.util.Set;

/**
 * The interface offers methods to get information about the client activity.
 * 
 */
public interface IHRActivity {
	/**
	 * Return id of this activity.
	 * 
	 * @return id of this activity.
	 */
	public String getId();

	/**
	 * Return label in session language of this activity.
	 * 
	 * @return label in session language of this activity.
	 */
	public String getLabel();

	/**
	 * Return label in the given language of this activity.
	 * 
	 * @param language language (null means default language).
	 * @return label in the given language of this activity.
	 */
	public String getLabel(char language);

	/**
	 * Return true if data access is restricted to this activity.
	 * 
	 * @return true if data access is restricted to this activity.
	 */
	public boolean isDataAccessRestricted();

	/**
	 * Return true if this activity is programmatically skippable.
	 * 
	 * @return true if this activity is programmatically skippable.
	 */
	public boolean isProgrammaticallySkippable();

	/**
	 * Return true if the given role is working on this activity.
	 * 
	 * @param role role.
	 * @return true if the given role is working on this activity.
	 */
	public boolean hasWorkingDataStructure(String role);

	/**
	 * Return a set of roles working on this activity.
	 * 
	 * @return a set of roles working on this activity.
	 */
	public Set<String> getWorkingDataStructures();

	/**
	 * Return true if this activity is a working activity.
	 * 
	 * @return true if this activity is a working activity.
	 */
	public boolean hasWorkingDataStructure();

	/**
	 * Return the number of roles working on this activity.
	 * 
	 * @return the number of roles working on this activity.
	 */
	public int getWorkingDataStructureCount();

	/**
	 * Return the population containing dossiers being processed by the given role for this activity.
	 * 
	 * @param role role.
	 * @return the population containing dossiers being processed by the given role for this activity.
	 */
	public IHRRolePopulation getRestrictionPopulation(String role);

	/**
	 * Return true if the given role must process a population for this activity.
	 * 
	 * @param role role.
	 * @return true if the given role must process a population for this activity.
	 */
	public boolean hasRestrictionPopulation(String role);

	/**
	 * Return a map of populations containing dossiers being processed by roles for this activity.
	 * 
	 * @return a map of populations containing dossiers being processed by roles for this activity.
	 */
	public Map<String, IHRRolePopulation> getRestrictionPopulations();

	/**
	 * Return value of the given attribute in this activity.
	 * 
	 * @param name attribute name.
	 * @return value of the given attribute in this activity.
	 */
	public String getAttribute(String name);

	/**
	 * Return true if an attribute of the given name exists in this activity.
	 * 
	 * @param attributeName attribute name.
	 * @return true if an attribute of the given name exists in this activity.
	 */
	public boolean hasAttribute(String attributeName);

	/**
	 * Return attributes map (or null if none).
	 * 
	 * @return attributes map (or null if none).
	 */
	public Map<String, String> getAttributes();

	/**
	 * Return true if this activity has attribute.
	 * 
	 * @return true if this activity has attribute.
	 */
	public boolean hasAttribute();

	/**
	 * Return attribute count.
	 * 
	 * @return attribute count.
	 */
	public int getAttributeCount();

	/**
	 * Return true if this activity is related to a job submission module.
	 * 
	 * @return true if this activity is related to a job submission module.
	 */
	public boolean isJobSubmissionModule();
}
