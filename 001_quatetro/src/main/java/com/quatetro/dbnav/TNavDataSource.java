/*
 * Builds a navigation database and cursor tree that mirror the data-node tree, and rebuilds or
 * drops them on each reset. A slave source takes its tables and database from its master.
 * resetDatabase runs createNavTable over the node tree, opens a database, and then uses initCursor
 * to give each node its cursor. onConnect and onDisconnect keep the master's slaveDataSources list
 * current, and getLeavesDatasources walks that list down to the sources that have no slaves. The
 * showMasked flag is kept here so that it can be applied when cursors are created.
 */
package com.quatetro.dbnav;

import com.quatetro.datasource.TDataSource;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

import java.util.Enumeration;
import java.util.Vector;

public class TNavDataSource extends TDataSource {
  private TDBNavDatabase database = null;
  private TDBNavCursors cursors;
  private boolean showMasked;
  /**
   * Filled and emptied by slaves in onConnect and onDisconnect; stays null until the first slave
   * connects.
   */
  protected Vector<TNavDataSource> slaveDataSources;
  private TNavDataSource masterDataSource;

  protected TDBNavTable createNavTable(TNavDataNode node, boolean stopInitializedNodes) {
    int nbre = node.getChildCount();
    TDBNavTable aNavTables[] = null;
    if (nbre > 0) {
      aNavTables = new TDBNavTable[nbre];
      for (var i = 0; i < aNavTables.length; i++) {
        TNavDataNode dataNode = (TNavDataNode) node.getChild(i);
        aNavTables[i] = createNavTable(dataNode, stopInitializedNodes);
      }
    }

    TDBNavTable navTable = null;
    // An initialized node keeps its existing table when stopInitializedNodes is set, but it still
    // gets the freshly built child array.
    if (stopInitializedNodes && node.isInitialized()) {
      navTable = node.getNavTable();
    } else {
      // isSlave is a property of the whole data source, so either every rebuilt node takes its
      // master node's table or none does.
      if (isSlave()) {
        navTable = new TDBNavTable(node.getMasterDataNode().getNavTable());
      } else {
        navTable = new TDBNavTable(node.getNavFieldCollection());
      }
      node.setNavTable(navTable);
    }
    navTable.setChildren(aNavTables);
    return navTable;
  }

  public final TDBNavCursors getCursors() {
    return cursors;
  }

  public final TDBNavDatabase getDatabase() {
    return database;
  }

  public TNavDataSource getMasterDataSource() {
    return masterDataSource;
  }

  /**
   * With null cursors only the given node is cleared, and its children are not visited; otherwise
   * the walk covers the whole subtree.
   */
  protected void initCursor(TNavDataNode node, TDBNavCursors _cursors, boolean stopInitializedNodes) {
    if (_cursors == null) {
      node.setNavCursor(null);
    } else {
      // Initialized nodes keep their cursor when stopInitializedNodes is set, but the walk still
      // goes down into their children.
      if (!stopInitializedNodes || !node.isInitialized()) {
        node.setNavCursor(_cursors.getCursor(node.getNavTable()));
      }

      for (var i = 0; i < node.getChildCount(); i++) {
        TNavDataNode dataNode = (TNavDataNode) node.getChild(i);
        initCursor(dataNode, _cursors, stopInitializedNodes);
      }
    }
  }

  public boolean isShowMasked() {
    return showMasked;
  }

  private boolean isSlave() {
    return getMasterDataSource() != null;
  }

  @Override
  protected void resetDatabase(boolean connect, boolean stopInitializedNodes) {
    // The superclass reset runs before the navigation structures are rebuilt or dropped.
    super.resetDatabase(connect, stopInitializedNodes);

    if (connect) {
      try {
        TNavDataNode node = (TNavDataNode) getDataNode();
        TDBNavTable navTable = createNavTable(node, stopInitializedNodes);
        // Reuses the open database: its cursors are refreshed, and only nodes that are not yet
        // initialized get a new cursor.
        if (stopInitializedNodes && node.isInitialized()) {
          database.refreshCursors();
          initCursor(node, cursors, true);
        } else {
          if (!isSlave()) {
            database = new TDBNavDatabase(new TDBNavTable[] { navTable });
          } else {
            database = new TDBNavDatabase(getMasterDataSource().getDatabase(), new TDBNavTable[] { navTable });
          }

          database.open();
          cursors = new TDBNavCursors(database);
          // A showMasked value set while disconnected is applied here, before any node receives a
          // cursor.
          cursors.setShowMasked(showMasked);
          initCursor(node, cursors, false);
        }
      } catch (TException e) {
        throw new HRRuntimeException(e);
      }
    } else {
      TNavDataNode node = (TNavDataNode) getDataNode();
      cursors = null;
      initCursor(node, null, false);
      database = null;
    }
  }

  @Override
  protected void onDisconnect() {
    if (getMasterDataSource() != null) {
      if (getMasterDataSource().slaveDataSources != null)
        getMasterDataSource().slaveDataSources.removeElement(this);
    }
    super.onDisconnect();
  }

  @Override
  protected void onConnect() {
    if (getMasterDataSource() != null) {
      if (masterDataSource.slaveDataSources == null)
        masterDataSource.slaveDataSources = new Vector<>();
      masterDataSource.slaveDataSources.addElement(this);
    }
    super.onConnect();
  }

  /**
   * Setting the same master again does nothing. Otherwise disconnect runs while the old master is
   * still set, and connect runs after the new one is stored.
   */
  public void setMasterDataSource(TNavDataSource srcMaster) {
    if (getMasterDataSource() == srcMaster)
      return;
    disconnect();
    masterDataSource = srcMaster;
    connect();
  }

  public void setShowMasked(boolean showMasked) {
    if (this.showMasked != showMasked) {
      this.showMasked = showMasked;

      if (cursors != null) {
        cursors.setShowMasked(showMasked);
        refresh();
      }
    }
  }

  public void technicalLog() {
    OPHRCLogger.main.debug(getTechnicalDescription());
  }

  public String getTechnicalDescription() {
    String result = "";
    // A TException is logged, and whatever text was built before it is returned.
    try {
      result += TString.addIndentLine("TNavDataSource technical dump", 0);
      TDBNavCursor cursor = getCursors().getMainCursor();
      result += TString.addIndentLine(cursor.getTechnicalRecordDescription(cursor.getRecordAddr()), 0);
    } catch (TException e) {
      OPHRCLogger.main.error("9999", e);
    }
    return result;
  }

  public Vector<TNavDataSource> getLeavesDatasources() {
    Vector<TNavDataSource> vectResult = new Vector<>();
    findLeaveDatasources(this, vectResult);
    return vectResult;
  }

  /**
   * Depth-first walk: a source with no slaves is added as a leaf, so a source with no slaves
   * returns itself. For A with slaves B and C, where B has slave D, the result is [D, C].
   */
  private void findLeaveDatasources(TNavDataSource mdatasource, Vector<TNavDataSource> vect) {
    if (mdatasource.slaveDataSources == null || mdatasource.slaveDataSources.size() <= 0) {
      vect.addElement(mdatasource);
    } else {
      Enumeration<TNavDataSource> enu = mdatasource.slaveDataSources.elements();
      while (enu.hasMoreElements()) {
        findLeaveDatasources(enu.nextElement(), vect);
      }
    }
  }
}
