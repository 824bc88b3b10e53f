package com.quatetro.datasource;

import com.quatetro.openhr.event.DataNodeEvent;

import java.util.EventListener;

/**
 * Interface for data node change events.
 *
 */
public interface IDataNodeListener extends EventListener {

	/**
	 * Called when the current record has changed inside the navigational
	 * database.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onCurrentChange(DataNodeEvent dataNodeEvent);

	/**
	 * Called for each visible data node when some new record has been
	 * populated. This method populates all calculated columns.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onCalcField(DataNodeEvent dataNodeEvent);

	/**
	 * Called before a new record is to be inserted in the data node.
	 * <p/>
	 * This call-back is general - there are no subclasses for node event.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onBeforeInsert(DataNodeEvent dataNodeEvent);

	/**
	 * Called after a new record has been inserted in the data node.
	 * <p/>
	 * This call-back is general - there are no subclasses for node event.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onAfterInsert(DataNodeEvent dataNodeEvent);

	/**
	 * Called before the contents of a record is to be edited in the data node.
	 * <p/>
	 * This call-back is general - there are no subclasses for node event.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onBeforeEdit(DataNodeEvent dataNodeEvent);

	/**
	 * Called after the contents of a record has been edited in the data node.
	 * <p/>
	 * This call-back is general - there are no subclasses for node event.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onAfterEdit(DataNodeEvent dataNodeEvent);

	/**
	 * This call-back is general - there are no subclasses for node event.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onBeforeDelete(DataNodeEvent dataNodeEvent);

	/**
	 * This call-back is general - there are no subclasses for node event.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onAfterDelete(DataNodeEvent dataNodeEvent);

	/**
	 * Called before the changes to the record in the current data node are
	 * cancelled.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onBeforeCancel(DataNodeEvent dataNodeEvent);

	/**
	 * Called after the changes to the record in the current data node have been
	 * cancelled.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onAfterCancel(DataNodeEvent dataNodeEvent);

	/**
	 * Called before any changes to the record in the current data node are to be
	 * posted in the data source.
	 * <p/>
	 * This call-back is general - there are no subclasses for post event.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 * @see #onCursorInsertRecord
	 * @see #onCursorDeleteRecord
	 * @see #onCursorChangeUserData
	 */
	void onBeforePost(DataNodeEvent dataNodeEvent);

	/**
	 * Called after any changes to the record in the current data node has been
	 * posted in the data source.
	 * <p/>
	 * This call-back is general - there are no subclasses for post event.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 * @see #onCursorInsertRecord
	 * @see #onCursorDeleteRecord
	 * @see #onCursorChangeUserData
	 */
	void onAfterPost(DataNodeEvent dataNodeEvent);

	/**
	 * Called when it is required to create an empty value of data record. Used
	 * for null value.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onNewRecord(DataNodeEvent dataNodeEvent);

	/**
	 * Called for descendant data nodes before the current has been posted when
	 * some new record has been inserted. This call-back is used for the data
	 * node and interprets that a new record must be inserted into the data source
	 * (POST mode should be ALWAYS!). In the 'insert' case the post cannot be
	 * cancelled (unfortunately)!
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onCursorInsertRecord(DataNodeEvent dataNodeEvent);

	/**
	 * Called for descendant data nodes before the current has been posted when
	 * some new record has been deleted. This call-back is used for the data node
	 * and interprets that the record must be deleted from the data source (POST
	 * mode should be ALWAYS!). In the 'delete' case the post cannot be cancelled
	 * (unfortunately)!
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onCursorDeleteRecord(DataNodeEvent dataNodeEvent);

	/**
	 * Called for descendant data nodes before the current has been posted when
	 * some data of some record has been changed. Called for data nodes and
	 * interprets that some displayed data have changed. In the 'aCancel' is set
	 * to TRUE, the post can be cancelled. If the aCancel is set to FALSE, the
	 * post cannot be cancelled!
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onCursorChangeUserData(DataNodeEvent dataNodeEvent);

	/**
	 * Called when a record of the cursor has been unmasked.
	 * 
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 * @see #onCursorInsertRecord
	 * @see #onCursorDeleteRecord
	 * @see #onCursorChangeUserData
	 */
	void onCursorUnmask(DataNodeEvent dataNodeEvent);

	/**
	 * Occurs after modification of a record which indicates deletion or
	 * insertion of a record.
	 *
	 * @param dataNodeEvent
	 *            The event object of DataNode.
	 */
	void onCursorModifyRecord(DataNodeEvent dataNodeEvent);

}
