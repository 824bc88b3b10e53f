package com.quatetro.openhr.desc;

import java.io.Serializable;
import java.util.Vector;

/**
 * Data section name and external descriptions of a data node.
 */
public class NodeDescriptor implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -6594283604858669997L;

	/** The data section name. */
	public String dataSectionName;
	
	/** The external descs. */
	public Vector<ExternalDesc> externalDescs = new Vector<ExternalDesc>();
	
	
	/**
	 * The Constructor.
	 */
	public NodeDescriptor() {
		// externalDescs starts as an empty vector, never null, until a caller replaces it.
		super();
	}
	
	
}
