/*
 * Records one descriptor per data node of a data structure: addNode copies each node's data
 * section name and external descriptions into a NodeDescriptor and appends it to nodes in call
 * order. getDescription returns a fixed header line, which log writes at debug level.
 */
package com.quatetro.openhr.desc;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRDataNode;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.Vector;

/**
 * Descriptors of the nodes of a data structure.
 */
public class NodesDescriptor implements Serializable {
    
    private static final long serialVersionUID = -8419513108612597583L;

    /** The data structure name. */
    public String dataStructureName;

    /** The nodes. */
    public Vector<NodeDescriptor> nodes = new Vector<NodeDescriptor>();

    
    /**
     * The Constructor.
     */
    public NodesDescriptor(String dataStructureName) {
        this.dataStructureName = dataStructureName;
    }

    public void addNode(HRDataNode dn) {
        NodeDescriptor nd = new NodeDescriptor();
        nd.dataSectionName = dn.getDataSectionName();
        // Replaces the empty vector that NodeDescriptor creates for itself with whatever the node
        // returns.
        nd.externalDescs = dn.getExternalDescs();
        this.nodes.addElement(nd);
    }

    /**
     * The text is the same whatever nodes were added; no node data goes into it.
     */
    public String getDescription() {
        return TString.addIndentLine(TString.format("MESSAGE -> NODES_DESCRIPTOR"), 0);
    }

    public void log() {
        OPHRCLogger.main.debug(getDescription());
    }
}
