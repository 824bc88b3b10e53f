package com.quatetro.openhr.event;

/**
* This class represent an event that occur when the selection of a {@link com.quatetro.datasource.TRecordManager} is reordered.
*/
public class SelectionReorderEvent extends SelectionChangeEvent
{
	private static final long serialVersionUID = -9102109920451610241L;
	/** The list of the new order of the records */
	public int[] recordList;
	
	/**
	 * Constructor.
	 * @param source The source of the event.
	 * @param recordList The new order of the records.
	 */
	public SelectionReorderEvent(Object source, int[] recordList)
	{
		super(source);
		this.recordList = recordList;
	}
}
