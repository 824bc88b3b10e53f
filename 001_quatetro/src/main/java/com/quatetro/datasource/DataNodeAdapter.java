package com.quatetro.datasource;

import com.quatetro.openhr.event.DataNodeEvent;

/**
 * The adapter of the interface IDataNodeListener. The empty implementation of
 * all methods of the interface.
 */
public class DataNodeAdapter implements IDataNodeListener {

	/** {@inheritDoc} */
	public void onCurrentChange(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onCalcField(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onBeforeInsert(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onAfterInsert(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onBeforeEdit(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onAfterEdit(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onBeforeDelete(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onAfterDelete(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onBeforeCancel(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onAfterCancel(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onBeforePost(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onAfterPost(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onNewRecord(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onCursorInsertRecord(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onCursorDeleteRecord(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onCursorChangeUserData(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onCursorUnmask(DataNodeEvent dataNodeEvent) {
	}

	/** {@inheritDoc} */
	public void onCursorModifyRecord(DataNodeEvent dataNodeEvent) {
	}

}
