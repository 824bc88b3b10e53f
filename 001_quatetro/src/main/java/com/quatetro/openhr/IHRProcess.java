package com.quatetro.openhr;

import java.util.List;

/**
 * <p>Defines the HRProcess interface</p>
 */
public interface IHRProcess {
	/**
	 * <p>Instances of this class represent the various authorized data sections of a HC process and embed their respective read and write access rights.</p>
	 */
	interface DataSection {
		/**
		 * A section name is only unique together with its data structure name.
		 */
		String getDataStructureName();

		String getName();
		
		boolean isReadAllowed();
		
		boolean isWriteAllowed();
	}
	
	/**
	 * Returns the name of this process.
	 *
	 * @return the name of this process
	 */
	String getName();

	/**
	 * Returns the main data structure name of this process.
	 *
	 * @return the main data structure name of this process
	 */
	String getMainDataStructureName();
	
	/**
	 * Returns the data section of this process corresponding to the given <code>dataSectionName</code> in data structure <code>dataStructureName</code>.
	 *
	 * @return the data section of this process corresponding to the given <code>dataSectionName</code> in data structure <code>dataStructureName</code> or <code>null</code> if not found
	 */
	DataSection getDataSection(final String dataStructureName, final String dataSectionName);
	
	/**
	 * Returns the data sections of this process.
	 * 
	 * @return the data sections of this process
	 */
	List<DataSection> getDataSections();
}
