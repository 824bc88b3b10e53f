package com.quatetro.openhr;

import com.quatetro.openhr.security.AccessLevel;

import java.io.Serializable;

/**
 * User's simplified access rights to a data section.
 * 
 */
public interface IHRDataSectionAccessRights extends Serializable {
	/**
	 * Use this value to get access to 'Other' fields.
	 */
	public static final String OTHER = "**";

	/**
	 * Data structure name associated to this data section.
	 * 
	 * @return data structure name associated to this data section.
	 */
	public String getDataStructure();

	/**
	 * Get data section.
	 * 
	 * @return data section.
	 */
	public String getDataSection();

	/**
	 * Data segment name associated to this data section.
	 * 
	 * @return data segment name associated to this data section.
	 */
	public String getDataSegment();

	/**
	 * Get access level.
	 * 
	 * @return access level.
	 */
	public AccessLevel getAccessLevel();

	/**
	 * Return true if this data section is guarded by a population ID.
	 * 
	 * @return true if this data section is guarded by a population ID.
	 */
	public boolean isRestricted();

	/**
	 * Get population restriction id.
	 * 
	 * @return population restriction ID.
	 */
	public String getPopulationRestrictionId();

	/**
	 * Get the population restriction.
	 * 
	 * @return the population restriction.
	 */
	public IHRRolePopulation getPopulationRestriction();
}
