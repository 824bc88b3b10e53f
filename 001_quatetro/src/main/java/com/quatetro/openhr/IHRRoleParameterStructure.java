package com.quatetro.openhr;

import java.util.Map;

/**
 * <p>Defines the HRRoleParameterStructure interface</p>
 */
public interface IHRRoleParameterStructure {
	/**
	 * Same members as IHRRoleParameter.Field, declared separately, so the two types are not
	 * interchangeable.
	 */
	interface Field {
		String getDataSection();

		String getDataStructure();

		
		int getLength();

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
	 * Returns the name of the parameter structure.
	 */
	String getName();

	String getLabel();

	/**
	 * Selects a label variant by a one-character type, like IHRRole.getTemplateLabel(char).
	 */
	String getLabel(final char type);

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

}
