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
 * Helper class that contains methods to process
 * server errors.
 */
public class ErrorUtils {
	
	/**
	 * Hide constructor.
	 */
	private ErrorUtils() {
		// Do nothing.
	}
	
	/**
	 * <p>Converts a set of errors, provided by an OPHRC server,
	 * into an error tree.</p>
	 * 
	 * @param errors
	 * 			array of errors
	 *             
	 * @return a tree of errors
	 * @throws IllegalStateException if the given set of
	 *         errors is not correctly defined, more precisely
	 *         if a child hierarchical group of a given root node
	 *         is not valid             
	 * @throws IllegalArgumentException if the given array
	 *         of errors is <CODE>null</CODE>
	 */
	public static TreeRoot transform(HRResultUserError.Error[] errors) {
		Validate.notNull(errors, "The given array of errors is null");
		return transform(Arrays.asList(errors));
	}
	
	/**
	 * <p>Converts a set of errors, provided by an OPHRC server,
	 * into an error tree.</p>
	 * 
	 * @param errors
	 * 			collection of errors
	 * @return a tree of errors
	 * @throws IllegalStateException if the given set of
	 *         errors is not correctly defined, more precisely
	 *         if a child hierarchical group of a given root node
	 *         is not valid             
	 * @throws IllegalArgumentException if the given
	 *         collection of errors is <CODE>null</CODE>
	 */
	public static TreeRoot transform(Collection<HRResultUserError.Error> errors) {
		Validate.notNull(errors, "The given collection of errors is null");
		
		if ( errors.isEmpty() ) {
			return new TreeRoot();
		}
		
		// Sort the given errors.
		List<HRResultUserError.Error> sortedErrors = new ArrayList<HRResultUserError.Error>(errors);
		// Sorting by the number of grouping criteria puts every parent group before its children,
		// so the parent path lookup below finds nodes already built. The sort is stable, so errors
		// of equal depth keep their input order.
		Collections.sort(sortedErrors, new Comparator<HRResultUserError.Error>() {
			public int compare(HRResultUserError.Error error1, HRResultUserError.Error error2) {
				return error1.groupingCriteria.size() - error2.groupingCriteria.size();
			}
		});
		
		WObTree root = new WObTree();
		// Maps a node path (e.g. Activités_2_Contrôle), used
		// as a key, to a node.
		Map<String, WObTree> nodes = new LinkedHashMap<String, WObTree>();
		
		for (HRResultUserError.Error error : sortedErrors) {
			if ( error.groupingCriteria.isEmpty() ) {
				// No hierachical grouping, so the
				// error node is a child of the root.
				WObTree child = new WObTree();
				child.setData(error);
				root.addChild(child);
			} else {
				// The parent path is every criterion but the last, joined with "_". For criteria
				// [A, 2, C] the parent path is "A_2" and this error's own path is "A_2_C".
				List<String> parentCriteria = error.groupingCriteria.subList(0, error.groupingCriteria.size() - 1);
				String parentPath = StringUtils.join(parentCriteria.iterator(), "_");
				WObTree parentNode;
				// A single criterion gives an empty parent path, which means the error hangs
				// directly under the root.
				if ("".equals(parentPath)) {
					parentNode = root;
				} else {
					parentNode = nodes.get(parentPath);
				}
				
				// A missing parent means the input holds an error with no error at the shorter
				// path; this is the IllegalStateException the method contract names.
				if (parentNode == null) {
					throw new IllegalStateException("Unable to find parent node with path <" + parentPath + ">");
				} 
				
				WObTree child = new WObTree();
				child.setData(error);
				parentNode.addChild(child);
				// A later error with the same path replaces this entry in the map, so its children
				// attach to the most recent node with that path.
				nodes.put(StringUtils.join(error.groupingCriteria.iterator(), "_"), child);
			}
		}
		
		TreeRoot treeRoot = new TreeRoot();
		
		for (int i = 0; i < root.getChildCount(); i++) {
			// Level starts at 1 so that traverse reads the first grouping criterion for top-level
			// groups.
			traverse(root.getChild(i), treeRoot, 1);
		}
		
		return treeRoot;
	}
	
	/**
	 * Creates a copy of the given source node (object <CODE>WObTree</CODE>). 
	 * This method can be used as a recursive function to dispatch a tree
	 * container object of type <CODE>WObTree</CODE> into a tree container (object <CODE>TreeRoot<CODE>)
	 * that describe data in a more explicit way.
	 * 
	 * @param source source node
	 * @param target target node
	 * @param level source node level
	 */
	private static void traverse(WObTree source, TreeNode target, int level) {
		HRResultUserError.Error soapError = (HRResultUserError.Error) source.getData();
		
		// A node with children becomes a group named after its own criterion at this depth; a leaf
		// becomes a plain user error. An error that has children therefore only supplies group
		// data and is not itself added as an error.
		if (source.getChildCount() > 0 ) {
			ErrorGroup errorGroup = new ErrorGroup(soapError.groupingCriteria.get(level - 1),
				soapError.dataStructureName, soapError.dataSectionName, soapError.itemName, soapError.errorLabel);

			target.addGroup(errorGroup);
			for (int i = 0 ; i < source.getChildCount() ; i++) {
				WObTree child = source.getChild(i);
				traverse(child, errorGroup, level + 1);
			}
		} else {
			target.addError(new UserError(soapError));
		}
	}
	
	/**
	 * <p>Dispatches errors, provided by an OPHRC server, per dossier
	 * into an error tree.</p>
	 * 
	 * @param errors
	 * 			array of errors
	 *             
	 * @return a tree of errors
	 * @throws IllegalStateException if the given set of
	 *         errors is not correctly defined, more precisely
	 *         if a child hierarchical group of a given root node
	 *         is not valid             
	 * @throws IllegalArgumentException if the given array
	 *         of errors is <CODE>null</CODE>
	 */
	public static Map<Integer, TreeRoot> dispatchErrorsByDossier(HRResultUserError.Error[] errors) {
		Validate.notNull(errors, "The given array of errors is null");
		return dispatchErrorsByDossier(Arrays.asList(errors));
	}
	
	/**
	 * <p>Dispatches errors, provided by an OPHRC server, per dossier
	 * into an error tree.</p>
	 * 
	 * @param errors
	 * 			collection of errors
	 * @return a tree of errors
	 * @throws IllegalStateException if the given set of
	 *         errors is not correctly defined, more precisely
	 *         if a child hierarchical group of a given root node
	 *         is not valid             
	 * @throws IllegalArgumentException if the given
	 *         collection of errors is <CODE>null</CODE>
	 */
	public static Map<Integer, TreeRoot> dispatchErrorsByDossier(Collection<HRResultUserError.Error> errors) {
		Validate.notNull(errors, "The given collection of errors is null");
		TreeRoot root = transform(errors);
		
		Map<Integer, TreeRoot> branches = new LinkedHashMap<Integer, TreeRoot>();
		
		traverse2(root, branches);
		
		return branches;
	}
	
	/**
	 * Walks the tree depth first and rebuilds, for each dossier ID, a separate tree that holds
	 * only that dossier's errors under copies of their ancestor groups.
	 */
	private static void traverse2(TreeNode node, Map<Integer, TreeRoot> branches) {
		
		if (node.hasGroups()) {
			// The current node has sub-nodes (errors groups).
			for(ErrorGroup group : node.getGroups()) {
				traverse2(group, branches);
			}
		}
		
		if (node.hasErrors()) {
			for (UserError error : node.getErrors()) {
				int dossierId = error.getErrorDossierId();
				TreeRoot root = branches.get(dossierId);
				if (root == null) {
					root = new TreeRoot();
				}
				TreeNode current = root;
				
				// It is necessary to copy all errors groups'
				// ancesters of the current error.
				List<TreeNode> ancestors = node.getAncestors();
				// Ancestors are reversed so copying starts from the outermost group, creating each
				// group under its parent before descending.
				Collections.reverse(ancestors);
				for(TreeNode source : ancestors) {
					// Avoid to copy a tree root.
					if ( source instanceof ErrorGroup) {
						ErrorGroup group = (ErrorGroup) source;
						
						// Reusing a group that already has the same ID merges errors from sibling
						// branches into one copied group per dossier.
						ErrorGroup target = current.getGroup( group.getId());
						if (target == null) {
							target = new ErrorGroup(group.getId(), group.getDataStructure(),
								group.getDataSection(), group.getItem(), group.getLabel());
							current.addGroup(target);
						}
						current = target;
					}
					
				}
				current.addError(new UserError(error));
				// Putting the root again is harmless when it already exists; this is what stores a
				// newly created root.
				branches.put(dossierId, root);
			}
		}
	}
}
