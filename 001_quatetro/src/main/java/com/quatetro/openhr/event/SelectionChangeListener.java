package com.quatetro.openhr.event;

import java.util.EventListener;

/**
* This class represents a listener which listens for {@link SelectionChangeEvent}.
*/
public interface SelectionChangeListener extends EventListener
{
	/**
	 * Called when a {@link com.quatetro.datasource.TRecordManager} is changing its selection.
	 * @param evt A {@link SelectionChangeEvent} that represents the event that occurs.
	 */
	public void selectionChanged(SelectionChangeEvent evt);
	/**
	 * Gets SelectionReorderEvent, a subclass of SelectionChangeEvent, so an implementation must
	 * handle both methods.
	 */
	public void selectionReordered(SelectionReorderEvent evt);
}
