/*
 * Gathers, for one data structure name, a list of node descriptors and a label language character.
 * Callers create it with the structure name and language, then call addNode once per HRDataNode.
 * Each call keeps that node's data section name and external descriptions. log writes a fixed
 * debug message through the main logger.
 */
package com.quatetro.openhr.desc;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRDataNode;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.Vector;

public class NodesDescriptor implements Serializable{
	
	private static final long serialVersionUID = -8419513108612597583L;
	public String          dataStructureName;
	public Vector<NodeDescriptor> nodes;
    private char labelLanguage;
    
	public NodesDescriptor(String dataStructureName, char labelLanguage) {
		super();
		this.nodes =new  Vector<NodeDescriptor>();
		this.dataStructureName = dataStructureName;
		this.labelLanguage     = labelLanguage;
	}
	
	/**
	 * Nodes are appended in call order and duplicates are not checked; the external descriptions
	 * are stored exactly as the node returns them.
	 */
	public void addNode(HRDataNode node) {
		NodeDescriptor nd=new NodeDescriptor();
		nd.dataSectionName = node.getDataSectionName();
		nd.externalDescs   = node.getExternalDescs();
		nodes.addElement(nd);
	}
	
	
	public String getDescription() {
	    StringBuffer sb = new StringBuffer(1024);
	    	    
	    sb.append( TString.format("MESSAGE -> NODES_DESCRIPTOR"));
	    return TString.addIndentLine(sb.toString(), 0);

	  }
	
	public void log() {
	    OPHRCLogger.main.debug(getDescription());
	  }

	public char getLabelLanguage() {
		return labelLanguage;
	}

	public void setLabelLanguage(char labelLanguage) {
		this.labelLanguage = labelLanguage;
	}
}
