package com.quatetro.openhr;

import java.util.Map;

/**
 * <p>Defines the HRRoleParameter interface</p>
 */
public interface IHRRoleParameter {
	/**
	 * One named field of a role parameter structure, giving its position, length and rank, and
	 * optionally the item it maps to.
	 */
	interface Field {
		String getDataSection();

		String getDataStructure();

		int getLength();

		/**
		 * Fields are looked up by this name through getField() and getFieldValue().
		 */
		String getName();
		
		int getPosition();
	
		int getRank();

		boolean isCustom();
		
		boolean isMappedToItem();

		boolean isNumeric();

		String getItem();

		String getType();

	}

	/**
	 * Indicates whether the parameter structure is mapped to a data structure.
	 *
	 * @return <code>true</code> if the parameter structure is mapped to a data structure
	 */
	boolean isMappedToDataStructure();

	/**
	 * Indicates whether the parameter structure is mapped to a directory.
	 *
	 * @return <code>true</code> if the parameter structure is mapped to a directory
	 */
	boolean isMappedToDirectory();
	
	/**
	 * Returns the name of the data structure to which the parameter structure is mapped.
	 *
	 * @return the name of the data structure to which the parameter structure is mapped
	 * @see #isMappedToDataStructure()
	 * 
	 */
	String getTargetDataStructure();

	/**
	 * Returns the name of the directory to which the parameter structure is mapped.
	 *
	 * @return the name of the directory to which the parameter structure is mapped
	 * @see #isMappedToDirectory()
	 * 
	 */
	String getTargetDirectory();

	/**
	 * Returns the field with the given name.
	 */
	Field getField(final String name);
	
	Map<String, Field> getFields();

	/**
	 * The no-argument form tells whether any field exists, and the String form whether the named
	 * field exists.
	 */
	boolean hasField();

	boolean hasField(final String name);

	int getFieldCount();
	
	/**
	 * Returns the length of the parameter structure.
	 *
	 * @return the length of the parameter structure
	 */
	int getLength();

	/**
	 * Returns the parameter of the role to which this parameter structure is attached.
	 *
	 * @return the parameter of the role
	 */
	String getValue();

	/**
	 * Returns the value of the field having given name.
	 *
	 * @return the value of the field having given name
	 */
	String getFieldValue(final String fieldName);
}
