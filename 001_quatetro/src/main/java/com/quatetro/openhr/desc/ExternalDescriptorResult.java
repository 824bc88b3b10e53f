package com.quatetro.openhr.desc;

import java.io.Serializable;

/**
 * Type and size of an external field.
 */
public class ExternalDescriptorResult implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -860365925960361225L;

	/** The type. */
	public short type;
	
	/** The size. */
	public short size;
	
}
