package com.quatetro.openhr.error;

import com.quatetro.openhr.msg.HRResultUserError;
import com.quatetro.wutil.WObTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Group of utility methods to manage user errors.
 */
public class ErrorUtils {

	/**
	 * Only static methods. This is a utility class and shall never be instantiated.
	 */
	private ErrorUtils() {
	}

	/**
	 * Builds a tree structure from the given array of errors.
	 * 
	 * <p>
	 * Note that the errors are processed in ascending order of their number of grouping criteria.
	 * </p>
	 * 
	 * @param errors
	 *            the array of errors to transform into a tree structure.
	 * @return the structured tree, empty if there is no error.
	 * @throws IllegalArgumentException
	 *             the given array of errors is null.
	 * @throws IllegalStateException
	 *             if the parent node of an error cannot be found.
	 */
	public static TreeRoot transform(HRResultUserError.Error[] errors) {

		Validate.notNull(errors, "The given array of errors is null");

		return transform(Arrays.asList(errors));
	}

	/**
	 * Builds a tree structure from the given collection of errors.
	 * 
	 * <p>
	 * Note that the errors are processed in ascending order of their number of grouping criteria.
	 * </p>
	 * 
	 * @param errors
	 *            the collection of errors to transform into a tree structure.
	 * @return the structured tree, empty if there is no error.
	 * @throws IllegalArgumentException
	 *             the given collection of errors is null.
	 * @throws IllegalStateException
	 *             if the parent node of an error cannot be found.
	 */
	public static TreeRoot transform(Collection<HRResultUserError.Error> errors) {
		Validate.notNull(errors, "The given collection of errors is null");

		/*
		 *  Return an empty TreeRoot if there is no error to interpret
		 */
		if (errors.isEmpty()) {
			return new TreeRoot();
		}
		
		// Sort errors before processing.
		List<HRResultUserError.Error> errorSet = new ArrayList<HRResultUserError.Error>(errors);

		// Shorter criteria lists sort first, so every parent path is already in the map before any
		// of its children is processed.
		Collections.sort(errorSet, new Comparator<HRResultUserError.Error>() {
			public int compare(HRResultUserError.Error o1, HRResultUserError.Error o2) {
				// A plain size difference cannot overflow here, since list sizes are never
				// negative.
				return o1.groupingCriteria.size() - o2.groupingCriteria.size();
			}
		});

		// Create root structured node.
		WObTree root = new WObTree();

		// Used to store nodes holding the grouping criteria path.
		Map<String, WObTree> map = new LinkedHashMap<String, WObTree>();

		for (HRResultUserError.Error error : errorSet) {
			WObTree parent = null;

			// An error with no grouping criteria hangs directly under the root and is never added
			// to the path map, so nothing can attach beneath it.
			if (error.groupingCriteria.isEmpty()) {
				WObTree child;
				child = new WObTree();
				child.setData(error);
				root.addChild(child);
				continue;
			}

			// The parent path is every criterion except the last, e.g. criteria [A, B, C] give the
			// parent key "A_B".
			List<String> gcSubList = error.groupingCriteria.subList(0, error.groupingCriteria.size() - 1);
			String gcPath = StringUtils.join(gcSubList.iterator(), "_");

			// A single criterion gives an empty path, meaning the parent is the root itself.
			if ("".equals(gcPath)) {
				parent = root;
			} else {
				parent = map.get(gcPath);
			}
			// No earlier error registered this path, so the grouping chain has a gap and the tree
			// cannot be built.
			if (parent == null) {
				throw new IllegalStateException("Unable to find parent node with path <" + gcPath + ">");
			}

			WObTree child;
			child = new WObTree();
			child.setData(error);

			parent.addChild(child);
			// With duplicate criteria paths, the later error replaces the earlier one in the map,
			// so descendants attach to whichever was put last.
			map.put(StringUtils.join(error.groupingCriteria.iterator(), "_"), child);
		}

		// Data structured ready for traversal.
		// Transform the data to have a tree with nodes
		// of known type.
		TreeRoot flatRoot = new TreeRoot();

		// The root holds no error of its own, so traversal starts at its children with depth 1.
		for (int t = 0; t < root.getChildCount(); t++) {
			traverse(root.getChild(t), flatRoot, 1);
		}

		return flatRoot;
	}

	/**
	 * Traverses the tree structure from root to leaves. 
	 * 
	 * @param node
	 *            the node to traverse.
	 * @param group
	 *            parent node.
	 * @param depth
	 *            the position of the current node from the root of the tree.
	 */
	private static void traverse(WObTree node, TreeNode group, int depth) {

		HRResultUserError.Error error = (HRResultUserError.Error) node.getData();

		// A node that has children becomes a group, and its own error is used only for the group's
		// id and labels. A node without children becomes a user error.
		if (node.getChildCount() > 0) {
			// Create a new group representing the node.
			ErrorGroup current = new ErrorGroup(error.groupingCriteria.get(depth - 1), error.dataStructureName,
					error.dataSectionName, error.itemName, error.errorLabel);

			group.addGroup(current);

			// Traverse child node.
			for (int i = 0; i < node.getChildCount(); i++) {
				WObTree child = node.getChild(i);

				traverse(child, current, depth + 1);
			}
		} else {
			// Create a new user error.
			group.addError(new UserError(error));
		}
	}

	/**
	 * Creates a forest of structured trees corresponding to the given array of errors.
	 * <p>Map key is the error dossier Id of the user errors.</p>
	 * 
	 * @param errors
	 *            the array of errors to transform into a forest of trees.
	 * @return a forest a trees (only those trees having at least one error).
	 * @throws IllegalArgumentException
	 *             the given array of errors  is null.
	 * @throws IllegalStateException
	 *             if the parent node of an error cannot be found.
	 */
	public static Map<Integer, TreeRoot> dispatchErrorsByDossier(HRResultUserError.Error[] errors) {
		Validate.notNull(errors, "The given array of errors is null");

		return dispatchErrorsByDossier(Arrays.asList(errors));
	}
	
	/**
	 * Creates a forest of structured trees corresponding to the given collection of errors.
	 * <p>Map key is the error dossier Id of the user errors.</p>
	 * @param errors the collection of errors.
	 * @return a forest a trees (only those trees having at least one error).
	 */
	public static Map<Integer, TreeRoot> dispatchErrorsByDossier(Collection<HRResultUserError.Error> errors) {

		Validate.notNull(errors, "The given collection of errors is null");

		TreeRoot wholeTree = ErrorUtils.transform(errors);
		Map<Integer, TreeRoot> branches = new LinkedHashMap<Integer, TreeRoot>();

		copyErrorsByDossier(wholeTree, branches);

		return branches;
	}

	/**
	 * Copies each user error into a tree keyed by its error dossier id, rebuilding the chain of
	 * groups above it so each branch keeps the original grouping.
	 */
	private static void copyErrorsByDossier(TreeNode node, Map<Integer, TreeRoot> branches) {

		// For a given branch traverses of its paths each path representing
		// a different data structure originator of the user error.
		if (node.hasGroups() == true) {
			for (ErrorGroup group : node.getGroups()) {
				copyErrorsByDossier(group, branches);
			}
		}

		if (node.hasErrors() == true) {
			for (UserError error : node.getErrors()) {
				// Retrieve the error dossier Id from the error.
				int errorDossierId = error.getErrorDossierId();

				TreeRoot branch = branches.get(errorDossierId);

				if (branch == null) {
					branch = new TreeRoot();
				}

				TreeNode current = branch;

				// Builds temp tree from original structured path
				List<TreeNode> ancestors = node.getAncestors();

				// getAncestors runs from the node up to the root; reversing it walks down from the
				// root, so groups are created parent before child.
				Collections.reverse(ancestors);

				for (TreeNode n : ancestors) {
					// The TreeRoot in the ancestor list is skipped; only groups are copied.
					if (n instanceof ErrorGroup) {
						ErrorGroup g = (ErrorGroup) n;
						// An existing group with the same id is reused, so errors sharing a path
						// merge under one group copy.
						ErrorGroup newGroup = current.getGroup(g.getId());

						if (newGroup == null) {
							// Create a copy of the current node.
							newGroup = new ErrorGroup(g.getId(), g.getDataStructure(), g.getDataSection(), g.getItem(),
									g.getLabel());

							current.addGroup(newGroup);
						}

						current = newGroup;
					}
				}

				// A fresh copy is needed because addError rejects an error that already has a
				// parent.
				current.addError(new UserError(error));

				// The put is repeated for every error, which also registers a branch the first
				// time it is created.
				branches.put(errorDossierId, branch);
			}
		}
	}

}
