package com.quatetro.datasource;

/**
 * Interface for tree containers which are either data containers or cell
 * containers.
 * <p/>
 * Some data containers inside the data tree are really editable but there is no
 * "column binded" to it including editable combo boxes. Because of more than
 * one container on the tree can connect to the same data view container, an
 * additional parameter is used which signalises the current record (container
 * can be on the lover level than the set sensitivity).
 * 
 */

public interface IDataViewContainer {

	/**
	 * Query for the data view.
	 * 
	 * @return The data view for this container.
	 */
	TDataNode getContainerDataNode();

	/**
	 * Query for the current record.
	 * 
	 * @return The current (displayed) record.
	 */
	int getContainerCurrentRecord();

}
