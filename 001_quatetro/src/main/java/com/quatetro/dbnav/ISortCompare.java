package com.quatetro.dbnav;

/**
 * Interface for comparing data, e.g. for sorting.
 * 
 */

public interface ISortCompare {

	/**
	 * Compares contents of two records.
	 * 
	 * @param dataNode
	 *            The data node.
	 * @param record1
	 *            The first record.
	 * @param record2
	 *            The second record.
	 * @return Negative value means, that the first value is lower, 0 means both
	 *         are the same, positive number means, that the first one is higher.
	 */
	int compare(TNavDataNode dataNode, int record1, int record2);

}
