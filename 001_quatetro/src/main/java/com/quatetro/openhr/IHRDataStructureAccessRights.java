package com.quatetro.openhr;

import java.io.Serializable;
import java.util.Map;

/**
 * User's simplified access rights.
 * 
 */
public interface IHRDataStructureAccessRights extends Serializable {
	/**
	 * Data structure name.
	 * 
	 * @return data structure name.
	 */
	public String getDataStructure();

	/**
	 * The variants taking an id are checked against a given population; the plain ones give the
	 * overall right.
	 */
	boolean isCreateActionAllowed();

	boolean isCreateActionAllowed(String id);

	String getCreatePopulationId();

	boolean isDeleteActionAllowed();

	boolean isDeleteActionAllowed(String id);

	String getDeletePopulationId();

	/**
	 * Update has no allow flag of its own, only this after-update check and an update population.
	 */
	boolean isCheckAfterUpdateActionEnabled();

	String getUpdatePopulationId();

	/**
	 * These population getters match the create, delete and update population ids above.
	 */
	IHRRolePopulation getCreatePopulation();

	IHRRolePopulation getDeletePopulation();

	IHRRolePopulation getUpdatePopulation();

	/**
	 * Get the data section access rights identified by the passed data section name.
	 * 
	 * @param dataSectionName data section name
	 * @return the data section access rights (or null for none).
	 */
	public IHRDataSectionAccessRights getDataSectionAccessRights(String dataSectionName);

	/**
	 * Get complete data section access rights map.
	 * 
	 * @return complete data section access rights (or null for none).
	 */
	public Map<String, IHRDataSectionAccessRights> getDataSectionAccessRights();

	/**
	 * Get the number of data section access right.
	 * 
	 * @return the number of data section access right.
	 */
	public int getDataSectionAccessRightsCount();

	/**
	 * Indicates if there is some data section access rights or not.
	 * 
	 * @return true if there is some data section access rights
	 */
	public boolean hasDataSectionAccessRights();

	/**
	 * Indicate if some access rights for the passed data section exist.
	 * 
	 * @param ds data section.
	 * @return true if some access rights for the passed data section exist.
	 */
	public boolean hasDataSectionAccessRights(String ds);

	/**
	 * Indicate if creation is restricted or not.
	 * 
	 * @return true if creation is restricted.
	 */
	public boolean isCreationRestricted();

	/**
	 * Indicate if deletion is restricted or not.
	 * 
	 * @return true if deletion is restricted.
	 */
	public boolean isDeletionRestricted();

	/**
	 * Indicate if update is is restricted or not.
	 * 
	 * @return true if update is restricted.
	 */
	public boolean isUpdateRestricted();
}
