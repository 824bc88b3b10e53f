package com.quatetro.openhr.desc;

import com.quatetro.util.TString;

import java.io.Serializable;

/**
 * Results for the nodes of a {@link NodesDescriptor}.
 */
public class NodesDescriptorResult implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2030857963231456426L;

	/** The nodes descriptor. */
	public NodesDescriptor nodesDescriptor;
	
	/** The nodes. */
	public NodeDescriptorResult[] nodes;
	
	
	/**
	 * The Constructor.
	 */
	public NodesDescriptorResult(NodesDescriptor nodesDescriptor) {
		super();
		this.nodesDescriptor = nodesDescriptor;
		// One result slot per descriptor node, in the same order; slots start null. A null
		// nodesDescriptor throws NullPointerException.
		this.nodes = new NodeDescriptorResult[nodesDescriptor.nodes.size()];
	}
	
	
	public String getDescription() {
		// The description is a fixed header and does not list the node results.
		return TString.addIndentLine(TString.format("RESULT <- NODESDESCRIPTOR"), 0);
	}
}
