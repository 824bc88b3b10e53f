package com.quatetro.openhr.error;

/**
 * Used to represent the root node of a tree representation of errors.
 */
public final class TreeRoot extends TreeNode {

	/**
	 * Default constructor.
	 */
	TreeRoot() {
		// The constructor has package access, so only this package can create roots.
		super();
	}

}
