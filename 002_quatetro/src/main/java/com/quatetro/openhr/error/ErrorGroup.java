package com.quatetro.openhr.error;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * A group of errors in a tree structure.
 * <p>
 * An UserError has a parent if found in a tree structure. Therefore the parent can
 * be another Error group or the direct root node of the tree.</p>
 */
public final class ErrorGroup extends TreeNode {

	private final String id;
	private final String dataStructure;
	private final String dataSection;
	private final String item;
	private final String label;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            the error group id.
	 * @param dataStructure
	 *            the dataStructure value.
	 * @param dataSection
	 *            the dataSection/field value of the error group.
	 * @param item
	 *            the itemName value.
	 * @param label
	 *            the error label associated to this group.
	 */
	public ErrorGroup(String id, String dataStructure, String dataSection, String item, String label) {
		super();

		// The id must be non-blank because TreeNode.getGroup looks groups up by id, and a blank id
		// would make that lookup reject the argument.
		Validate.isTrue(!StringUtils.isBlank(id), "The given error group id <" + id + "> is blank");

		// The other values are stored as given and may be null; only the id is checked.
		this.id = id;
		this.dataStructure = dataStructure;
		this.dataSection = dataSection;
		this.item = item;
		this.label = label;
	}

	/**
	 * Returns the error group id.
	 * 
	 * @return the error group id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the dataStructure value.
	 * 
	 * @return the dataStructure value.
	 */
	public String getDataStructure() {
		return dataStructure;
	}

	/**
	 * Returns the dataSection/field value.
	 * 
	 * @return the dataSection/field value.
	 */
	public String getDataSection() {
		return dataSection;
	}

	/**
	 * Returns the itemName value.
	 * 
	 * @return the itemName value.
	 */
	public String getItem() {
		return item;
	}

	/**
	 * Returns the error label.
	 * 
	 * @return the error label.
	 */
	public String getLabel() {
		return label;
	}

}
