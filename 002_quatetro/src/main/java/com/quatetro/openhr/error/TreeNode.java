package com.quatetro.openhr.error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Abstract representation of a node in a tree structure.
 * <p>A node can have child nodes but only ones of a specific type.</p>
 */
public abstract class TreeNode {

	/**
	 * The list of child group.
	 */
	private final List<ErrorGroup> groups;
	
	/**
	 * The list of child user's errors.
	 */
	private final List<UserError> errors;

	/**
	 * The parent of this group.
	 */
	private TreeNode parent;

	/**
	 * Protected constructor.
	 */
	protected TreeNode() {
		// Both child lists are created once and never replaced; the getters only hand out
		// unmodifiable views or empty lists.
		super();
		groups = new ArrayList<ErrorGroup>();
		errors = new ArrayList<UserError>();
	}

	/**
	 * Indicates whether this node has any children group. 
	 * 
	 * @return  <code>true</code> if child groups are available;<code>false</code> otherwise.
	 */
	public boolean hasGroups() {
		return !groups.isEmpty();
	}

	/**
	 * Returns the child groups.
	 * 
	 * @return  a list of child groups or an empty list if no group or groups
	 * are available.
	 */
	public List<ErrorGroup> getGroups() {
		
		if (groups.isEmpty()) {
			return Collections.emptyList();
		}
		
		// This is a read-only view, so changes made later through addGroup still show through it.
		return Collections.unmodifiableList(groups);
	}
	
	/**
	 * Returns the group having the specified id.
	 * 
	 * @param id
	 *            the id of the group to find.
	 * @return the group with the specified id or <code>null</code> if none is found.
	 * @throws IllegalArgumentException
	 *             if the given id is null or a blank string.
	 */
	public ErrorGroup getGroup(String id) {

		// A blank id is rejected before the search, so a null id never reaches equals.
		Validate.isTrue(!StringUtils.isBlank(id), "The given group id <" + id + "> is blank");

		if (groups.isEmpty()) {
			return null;
		}
		
		for (ErrorGroup group : groups) {
			if (id.equals(group.getId())) {
				return group;
			}
		}
		
		return null;
	}

	/**
	 * Returns the number of children group so valid index to read children groups.
	 * 
	 * @return  the number of children group.
	 */
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Adds a specific group as child of this one.
	 * 
	 * @param group
	 *            the group to add as child of this one.
	 * @throws IllegalArgumentException
	 *             if the given group is null or already has a parent node.
	 */
	void addGroup(ErrorGroup group) {
		Validate.notNull(group, "The given error group is null");
		// A group may have only one parent. Copying a group into another tree requires building a
		// new ErrorGroup.
		Validate.isTrue(group.getParent() == null, "The given error group already has a parent node");

		groups.add(group);

		// The parent link is set after the add, so the child list and the parent pointer stay
		// consistent with each other.
		group.setParent(this);
	}
	
	/**
	 * Indicates whether this node has any children error. 
	 * 
	 * @return  <code>true</code> if child errors are available;<code>false</code> otherwise.
	 */
	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	/**
	 * Returns the child user's errors.
	 * 
	 * @return  a list of user's errors or an empty list if no errors are
	 * available.
	 */
	public List<UserError> getErrors() {
		
		if (errors.isEmpty()) {
			return Collections.emptyList();
		}
		
		return Collections.unmodifiableList(errors);
	}

	/**
	 * Returns the number of children errors so valid index to read children errors.
	 * 
	 * @return  the number of children errors.
	 */
	public int getErrorCount() {
		return errors.size();
	}

	/**
	 * Adds a specific user error as child of this one.
	 * 
	 * @param error
	 *            the user error to add as child of this one.
	 * @throws IllegalArgumentException
	 *             if the given error is null or already has a parent node.
	 */
	void addError(UserError error) {
		Validate.notNull(error, "The given error is null");
		// An error may have only one parent, which is why other trees receive a new UserError
		// copy.
		Validate.isTrue(error.getParent() == null, "The given error already has a parent node");

		errors.add(error);

		error.setParent(this);
	}
	
	/**
	 * Returns the node parent of this group.
	 * 
	 * @return  the parent of this group.
	 */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Returns an ordered list of all ancestors of this node, the first element
	 * of which is this node, and the last is the root node of the tree or
	 * sub-tree.
	 * 
	 * @return the list of parents.
	 */
	public List<TreeNode> getAncestors() {
		// The first element is this node itself, so a root yields a list of one element.
		List<TreeNode> ancestors = new ArrayList<TreeNode>();
		TreeNode node = this;

		// This stops at the first node with no parent; setParent allows no loop only if callers go
		// through addGroup and addError.
		while (node != null) {
			ancestors.add(node);
			node = node.getParent();
		}

		return ancestors;
	}
	
	/**
	 * Sets the node parent for this group.
	 * 
	 * @param parent
	 *            the node parent to set.
	 */
	void setParent(TreeNode parent) {
		this.parent = parent;
	}

}
