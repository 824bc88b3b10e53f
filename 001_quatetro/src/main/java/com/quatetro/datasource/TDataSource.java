package com.quatetro.datasource;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.util.TString;
import com.quatetro.util.TStringBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Data source is used for popular panel data or results sets, e.g. the
 * structure of them.
 * <p>
 * For the beginning, it is necessary to create several types of classes -
 * single data views, queries and navigation, different types of panels,
 * relations between these objects, etc.. Views for several types of relations
 * can be also queries, and if no view exist, there can be exist only base
 * tables. But for implementation, descendants of the data source exist.
 * </p>
 * 
 */
public class TDataSource {

	// ---------------------------------------
	// Public methods

	/**
	 * Returns the data node.
	 * 
	 * @return The data node.
	 */
	public TDataNode getDataNode() {
		return dataNode;
	}

	/**
	 * Sets the data node.
	 * 
	 * @param aDataNode
	 *            The data node.
	 * @return {@code true} if the new data node has been set.
	 */
	public boolean setDataNode(TDataNode aDataNode) {
		// The top node cannot be swapped while connected; disconnect first.
		if (isConnected()) {
			return false;
		}

		if (dataNode != null) {
			// Detach the old tree from this source before replacing it.
			dataNode.setDataSource(null);
			dataNode = null;
		}

		// Remove the data node from the source data node
		if (aDataNode != null) {
			TDataNode nodeParent;

			nodeParent = aDataNode.getParent();
			if (nodeParent != null) {
				// A node with a parent is detached so it becomes the new root; if the parent
				// refuses, nothing is set and the old node is already released.
				if (!nodeParent.removeChild(aDataNode)) {
					return false;
				}
			}

			// Every node of the subtree, not just the root, must point back to this source.
			setChildDataSource(aDataNode);
		}

		dataNode = aDataNode;

		return true;
	}

	private void setChildDataSource(TDataNode dataNode) {
		int iCount;

		dataNode.setDataSource(this);

		iCount = dataNode.getChildCount();
		for (int i = 0; i < iCount; i++) {
			setChildDataSource(dataNode.getChild(i));
		}
	}

	/**
	 * Returns the node which is in a tree hierarchy with the defined name.
	 * 
	 * @param name
	 *            The name of the data node.
	 * @return The data node with the defined name, or {@code null}.
	 */
	public TDataNode getDataNodeByName(String name) {
		if (getDataNode() != null) {
			// A null name yields null without searching.
			return name == null ? null : getDataNode().findNodeByName(name);
		}

		return null;
	}

	/**
	 * Queries if the data source is connected.
	 * 
	 * @return <code>true</code>, if the data source is connected.<br>
	 *         <code>false</code>, if the data source is not connected.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Connects the data source.
	 * 
	 * @see #onConnect
	 * @see #refresh
	 */
	protected final void connect() {
		if (!isConnected() && canConnect()) {
			if (getDataNode() != null) {
				// Order matters: the database is prepared before nodes connect, and columns are
				// initialized after.
				resetDatabase(true, false);
				getDataNode().initConnect(true, false);
				getDataNode().initColumns(false);
			}

			// Sets the flag after all nodes are initialized
			connected = true;

			// onConnect and refresh run with connected already true, so refresh actually reaches
			// the node tree.
			onConnect();

			refresh();

			if (getDataNode() != null) {
				// The node is marked initialized only after the first refresh.
				getDataNode().setInitialized(true);
			}
		}
	}

	/**
	 * Disconnects the data source.
	 */
	protected final void disconnect() {
		if (isConnected()) {
			// The flag is cleared first so callbacks and refresh calls during teardown see the
			// source as disconnected.
			connected = false;

			onDisconnect();

			if (getDataNode() != null) {
				getDataNode().initConnect(false, false);
			}
			// The database is released last, after the nodes have disconnected; the reverse of
			// connect.
			resetDatabase(false, false);
		}
	}

	/**
	 * If the method returns TRUE, the data source can be connected. The method
	 * can contain additional parameters.
	 * 
	 * @return <code>true</code>, if the data source can be connected.<br>
	 *         <code>false</code>, if the data source cannot be connected.
	 */
	protected boolean canConnect() {
		return isActive();
	}

	/**
	 * Returns if the data source is active.
	 * 
	 * @return <code>true</code>, if the data source is active.<br>
	 *         <code>false</code>, if the data source is not active.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Changes the flag active to the new state.
	 * 
	 * @param aActive
	 *            The new value of active.
	 */
	public void setActive(boolean aActive) {
		// Always disconnects, even when the value is unchanged, so setting active forces a
		// reconnect.
		disconnect();
		active = aActive;
		// Connects only if canConnect allows it, which by default means the new value is true.
		connect();
	}

	/**
	 * Reset no data. Subclasses can override it to prepare or release their
	 * database environment.
	 * 
	 * @param connect
	 *            If true, the new connection is prepared. If false, the
	 *            connection is released.
	 * @param refreshOnly
	 *            If true, only the definition is refreshed
	 */
	protected void resetDatabase(boolean connect, boolean refreshOnly) {
	}

	/** Query for active data node. */
	public TDataNode getActiveDataNode() {
		return activeDataNode;
	}

	/** Set active data node */
	public TDataNode setActiveDataNode(TDataNode dataNode) {
		this.activeDataNode = dataNode;
		return activeDataNode;
	}

	/**
	 * Refreshes the data nodes.
	 */
	public void refresh() {
		if (isConnected() && dataNode != null) {
			dataNode.refresh();
		}
	}

	/**
	 * Flush/post the current data node. In the result, some changes can be
	 * rejected by a general flag forChangeCurrent.
	 * 
	 * @return The flag if any changes made.
	 * @see #flush(boolean)
	 */
	public boolean flush() {
		return flush(false);
	}

	/**
	 * Flush/post the current data node. In the result, some changes can be
	 * rejected by a general flag forChangeCurrent.
	 * 
	 * @param forChangeCurrent
	 *            The flag if the post is done because of changing current push.
	 * @return The flag if any changes made.
	 */
	protected boolean flush(boolean forChangeCurrent) {
		if (getActiveDataNode() != null) {
			return getActiveDataNode().post(forChangeCurrent);
		} else {
			// With no active node there is nothing to post, which counts as success.
			return true;
		}
	}

	/**
	 * Dumps the data source in order to be able to increase the logger level and
	 * check the contents of the data source.
	 * 
	 * @param showHierarchy
	 *            The flag if the hierarchy of the node structure is included.
	 * @param maxData
	 *            The maximum numbers of displayed records (only one level, for
	 *            detail level number of records = number of levels*this param).
	 */
	public void log(boolean showHierarchy, int maxData) {
		OPHRCLogger.main.debug(getDescription(showHierarchy, maxData));
	}

	/**
	 * Dumps the data source in order to be able to increase the logger level and
	 * check the contents of the data source.
	 * 
	 * @param showHierarchy
	 *            The flag if the hierarchy of the node structure is included.
	 */
	public void log(boolean showHierarchy) {
		// 32768 records per level is the default limit of the dump.
		OPHRCLogger.main.debug(getDescription(showHierarchy, 32768));
	}

	/** Dump the data source in order to be able to increase the logger level. */
	public void log() {
		OPHRCLogger.main.debug(getDescription(true, 32768));
	}

	/**
	 * Likes "log" and returns string dump of the data source.
	 * 
	 * @param showHierarchy
	 *            The flag if the hierarchy of the node structure is included.
	 * @param maxRecordCount
	 *            The maximum numbers of displayed records (only one level, for
	 *            detail level number of records = number of levels*this param).
	 */
	public String getDescription(boolean showHierarchy, int maxRecordCount) {

		StringBuffer buffer = new StringBuffer(4096);

		buffer.append(TString.addSeparator("*"));

		buffer.append(TString.addTitle("       D A T A    S O U R C E    D U M P",
				"*"));

		if (showHierarchy) {

			buffer.append(TString.addSeparator("-"));

			if (getDataNode() != null) {
				buffer.append(getDescriptionNodeHierarchy(getDataNode(), 0));
			}
		}

		if (isConnected() && getDataNode() != null) {
			buffer.append(getDescriptionNodeData(getDataNode(), maxRecordCount, 0));
		}

		buffer.append(TString.addSeparator("*"));

		return buffer.toString();
	}

	/** Dump the node (hierarchy). */
	private String getDescriptionNodeHierarchy(TDataNode dataNode, int indent) {

		StringBuffer buffer = new StringBuffer(4096);
		int iColCount, iChildCount;

		if (dataNode != null) {
			buffer.append(TString.addIndentLine(
					"Node = " + dataNode.getNameAndLabel(), indent));

			iColCount = dataNode.getColumnCount();
			for (int i = 0; i < iColCount; i++) {

				buffer
						.append(TString.addIndentLine("Column #" + TString.toString(i)
								+ ", " + dataNode.getColumn(i).toString(), indent + 1));
			}

			iChildCount = dataNode.getChildCount();
			for (int i = 0; i < iChildCount; i++) {
				buffer.append(getDescriptionNodeHierarchy(dataNode.getChild(i),
						indent + 1));
			}

		}

		return buffer.toString();
	}

	/** Dump the node (data). */
	private String getDescriptionNodeData(TDataNode dataNode, int maxData,
			int indent) {

		StringBuffer buffer = new StringBuffer(4096);
		int iRecCount, iColCount;
		Object[][] arrayHist;
		TStringBuffer buffRec;

		if (dataNode != null) {
			iRecCount = dataNode.getRecordCount();
			iColCount = dataNode.getColumnCount();

			buffer.append(TString.addIndentLine("Node "
					+ TString.nameAndLabel(dataNode.getName(), dataNode.getLabel())
					+ ", record count=" + TString.toString(iRecCount) + " ("
					+ dataNode.getNodeDumpSpecific() + ")", indent));

			buffRec = new TStringBuffer();

			// Only the top level is limited by maxData; children are dumped with no limit.
			for (int i = 0; i < iRecCount && i < maxData; i++) {
				// This moves the node's current record as a side effect of dumping.
				if (dataNode.setCurrentRecord(i)) {
					buffRec.clear();

					buffRec.formatBuffer("#%1 { ", TString.toString(iColCount), null,
							null, null, null, null, null, null);
					for (int j = 0; j < iColCount; j++) {
						if (j > 0) {
							buffRec.append(", ");
						}
						buffRec.append(dataNode.getValue(j).getAsString());
					}
					buffRec.append(" }");

					buffer.append(TString.addIndentLine(
							"Record #" + TString.toString(i) + " {"
									+ dataNode.getRecordDumpSpecific() + "} = "
									+ buffRec.toString(), indent + 1));

					arrayHist = dataNode.getHistoryValues();
					if (arrayHist != null) {
						buffer.append(TString.addIndentLine(">>> History of #"
								+ TString.toString(arrayHist.length) + " records",
								indent + 1));
						for (int hi = 0; hi < arrayHist.length; hi++) {
							buffer.append(TString.addIndentLine(
									"#" + TString.toString(hi) + " = "
											+ TString.toString(arrayHist[hi]), indent + 2));
						}
					}

				} else {
					buffer.append(TString.addIndentLine(
							"Cannot go to record #" + TString.toString(i), indent + 1));
				}

				// Children are dumped once per parent record, relative to that record.
				for (int j = 0; j < dataNode.getChildCount(); j++) {
					buffer.append(getDescriptionNodeData(dataNode.getChild(j),
							Integer.MAX_VALUE, indent + 2));
				}

			}

		}

		return buffer.toString();
	}

	/**
	 * Adds a listener to the current set of listeners, unless it is already
	 * registered.
	 * 
	 * @param l
	 *            The listener to be added.
	 */
	public void addDataNodeListener(IDataNodeListener l) {
		// Duplicates are ignored, so one listener is notified once per event.
		if (!dataNodeListeners.contains(l)) {
			dataNodeListeners.addElement(l);
		}
	}

	/** Query for the data node listeners of this data source object. */
	public List<IDataNodeListener> getDataNodeListeners() {
		// A copy is returned so callers can iterate while listeners are added or removed.
		return new ArrayList<IDataNodeListener>(dataNodeListeners);
	}

	/**
	 * Removes a listener from the current set of listeners.
	 * 
	 * @param l
	 *            The listener to be removed.
	 */
	public void removeDataNodeListener(IDataNodeListener l) {
		if (dataNodeListeners.contains(l)) {
			dataNodeListeners.removeElement(l);
		}
	}

	// ---------------------------------------
	// Internal methods

	/**
	 * When the data source connects.
	 * 
	 * @see #connect()
	 */
	protected void onConnect() {
	}

	/**
	 * When the data source disconnects.
	 * 
	 * @see #disconnect()
	 */
	protected void onDisconnect() {
	}

	// ---------------------------------------
	// Constants and variables

	/** If the data source is active. */
	private boolean active = false;

	/** If the data source is connected. */
	private boolean connected;

	/** Data source's top data node. */
	private TDataNode dataNode;

	/** Data source's active data node. */
	private TDataNode activeDataNode;

	/** The list of registered DataNodeListener interface. */
	protected Vector<IDataNodeListener> dataNodeListeners = new Vector<IDataNodeListener>();

}
