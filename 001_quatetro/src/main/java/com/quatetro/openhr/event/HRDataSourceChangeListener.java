package com.quatetro.openhr.event;

import java.util.EventListener;

/**
* This class represents a listener which listens for {@link HRDataSourceChangeEvent}.
*/
public interface HRDataSourceChangeListener extends EventListener
{
	/**
	* Called when a data source is changing its state.
	* @param evt A {@link HRDataSourceChangeEvent} that represents the event that occurs.
	*/
	public void dataSourceStateChanged(HRDataSourceChangeEvent evt);
}
