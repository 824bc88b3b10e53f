package com.quatetro.openhr.blob;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * A collection of utilities to build list of primary key components.
 */
public class KeyUtils {

	/**
	 * Build a set of all unique data sections for the given dossier and data structure, in the
	 * given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @param nudoss The dossier serial
	 * @param dataStructure The data structure
	 * @return The set of data sections
	 */
	public static Set<String> getDataSections(Collection<IHRBlob.Key> keys, int nudoss, String dataStructure) {
		// A TreeSet gives sorted, duplicate-free results. Null keys in the collection are not
		// allowed, because each key is dereferenced.
		Set<String> result = new TreeSet<String>();
		
		Iterator<IHRBlob.Key> iter = keys.iterator();
		while (iter.hasNext()) {
			final IHRBlob.Key curKey = iter.next();
			// Dossier and structure must match exactly. A null structure matches only keys whose
			// structure is also null, which the Key constructor never allows.
			if (curKey.matchs(nudoss, dataStructure)) result.add(curKey.getDataSection());
		}
		
		return result;
	}
	

	/**
	 * Retrieve the number of data sections for a given dossier and data structure in the given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @param nudoss The dossier serial
	 * @param dataStructure The data structure
	 * @return The count of data sections
	 */
	public static int getDataSectionCount(Collection<IHRBlob.Key> keys, int nudoss, String dataStructure) {
		// The count is the number of distinct sections, not the number of keys. Two items in one
		// section count as 1.
		return getDataSections(keys, nudoss, dataStructure).size();
	}


	/**
	 * Build a set of all unique data structures for the given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @return The set of data structures
	 */
	public static Set<String> getDataStructures(Collection<IHRBlob.Key> keys) {
		Set<String> result = new TreeSet<String>();
		
		Iterator<IHRBlob.Key> iter = keys.iterator();
		while (iter.hasNext()) {
			final IHRBlob.Key curKey = iter.next();
			result.add(curKey.getDataStructure());
		}
		
		return result;
	}


	/**
	 * Retrieve the number of data structures in the given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @return The count of data structures
	 */
	public static int getDataStructureCount(Collection<IHRBlob.Key> keys) {
		return getDataStructures(keys).size();
	}
	

	/**
	 * Build a set of all dossier serials for the given data structure, in the
	 * given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @param dataStructure The data structure
	 * @return The set of dossier serials
	 */
	public static Set<Integer> getDossiers(Collection<IHRBlob.Key> keys, String dataStructure) {
		Set<Integer> result = new TreeSet<Integer>();
		
		Iterator<IHRBlob.Key> iter = keys.iterator();
		while (iter.hasNext()) {
			final IHRBlob.Key curKey = iter.next();
			// Only the structure is matched here; the section and the line do not filter.
			if (StringUtils.equals(curKey.getDataStructure(), dataStructure)) result.add(new Integer(curKey.getNudoss()));
		}
		
		return result;
	}
	

	/**
	 * Retrieve the number of dossiers for a given data structure in the given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @param dataStructure The data structure
	 * @return The count of dossiers
	 */
	public static int getDossierCount(Collection<IHRBlob.Key> keys, String dataStructure) {
		return getDossiers(keys, dataStructure).size();
	}
	
	
	/**
	 * Build a set of all line numbers for the given dossier serial, data structure and data section, in the
	 * given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @param nudoss The dossier serial
	 * @param dataStructure The data structure
	 * @param dataSection The data section
	 * @return The set of line numbers
	 */
	public static Set<Integer> getLineNumbers(Collection<IHRBlob.Key> keys, int nudoss, String dataStructure, String dataSection) {
		Set<Integer> result = new TreeSet<Integer>();
		
		Iterator<IHRBlob.Key> iter = keys.iterator();
		while (iter.hasNext()) {
			final IHRBlob.Key curKey = iter.next();
			// UNDEFINED_NULIGN (-1000) and temporary negative lines are included. They sort before
			// the real lines.
			if (curKey.matchs(nudoss, dataStructure, dataSection)) result.add(new Integer(curKey.getNulign()));
		}
		
		return result;
	}
	

	/**
	 * Retrieve the number of line numbers for a given dossier serial, data structure and data section, in the given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @param nudoss The dossier serial
	 * @param dataStructure The data structure
	 * @param dataSection The data section
	 * @return The count of line numbers
	 */
	public static int getLineNumberCount(Collection<IHRBlob.Key> keys, int nudoss, String dataStructure, String dataSection) {
		return getLineNumbers(keys, nudoss, dataStructure, dataSection).size();
	}
	

	/**
	 * Build a set of all items for the given dossier serial, data structure and data section in the
	 * given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @param nudoss The dossier serial
	 * @param dataStructure The data structure
	 * @param dataSection The data section
	 * @return The set of items
	 */
	public static Set<String> getItems(Collection<IHRBlob.Key> keys, int nudoss, String dataStructure, String dataSection) {
		Set<String> result = new TreeSet<String>();
		
		Iterator<IHRBlob.Key> iter = keys.iterator();
		while (iter.hasNext()) {
			final IHRBlob.Key curKey = iter.next();
			// The same item on several lines appears once. Use getLineNumbers for per-line detail.
			if (curKey.matchs(nudoss, dataStructure, dataSection)) result.add(curKey.getItem());
		}
		
		return result;
	}
	

	/**
	 * Retrieve the number of items for a given dossier serial, data structure and data section, in the given collection of keys.
	 * 
	 * @param keys The collection of keys
	 * @param nudoss The dossier serial
	 * @param dataStructure The data structure
	 * @param dataSection The data section
	 * @return The count of items.
	 */
	public static int getItemCount(Collection<IHRBlob.Key> keys, int nudoss, String dataStructure, String dataSection) {
		return getItems(keys, nudoss, dataStructure, dataSection).size();
	}
	
	
}
