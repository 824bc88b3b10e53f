package com.quatetro.dbnav;

/**
 * Interface to the collection of field structure objects. Field structure
 * objects hold information about a data field (column) such as the field name
 * and the field type.
 * 
 */

public interface IFieldCollection {

	/**
	 * Gets the number of columns in the field collection.
	 */
	int getFieldCount();

	/**
	 * Gets the name of a column.
	 * 
	 * @param ordinal
	 *            The ordinal number of the column.
	 * @return The name of the column.
	 */
	String getFieldName(int ordinal);

	/**
	 * Gets the datatype of a column.
	 * 
	 * @param ordinal
	 *            The ordinal number of the column.
	 * @return The datatype of the column.
	 */
	short getFieldDatatype(int ordinal);

	/**
	 * Gets the flag of a column.
	 * 
	 * @param ordinal
	 *            The ordinal number of the field.
	 * @return The flag of the column.
	 */
	short getFieldFlags(int ordinal);

}
