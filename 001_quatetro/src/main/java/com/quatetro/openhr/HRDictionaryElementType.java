package com.quatetro.openhr;

/**
 * This interface defines the type of dictionary elements.
 * <p>
 * Five dictionary element types are pre-defined:
 * <ul>
 * <li>ITEM
 * <li>DATA_SECTION
 * <li>LINK
 * <li>DOSSIER_TYPE
 * <li>DATA_STRUCTURE
 * </ul>
 * 
 */
public interface HRDictionaryElementType {

	/**
	 * Dictionary element of type <I>item</I>.
	 */
	public static final String ITEM = "Item";

	/**
	 * Dictionary element of type <I>data section</I>.
	 */
	public static final String DATA_SECTION = "Data Section";

	/**
	 * Dictionary element of type <I>link</I>.
	 */
	public static final String LINK = "Link";

	/**
	 * Dictionary element of type <I>dossier type</I>.
	 */
	public static final String DOSSIER_TYPE = "Dossier Type";

	/**
	 * Dictionary element of type <I>data structure</I>.
	 */
	public static final String DATA_STRUCTURE = "Data Structure";

}
