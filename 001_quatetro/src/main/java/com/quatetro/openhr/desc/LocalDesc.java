package com.quatetro.openhr.desc;

/**
 * Name, type and size of a local field.
 */
public class LocalDesc {
	
	/** The name. */
	public String name;
	
	/** The type. */
	public short type;
	
	/** The size. */
	public int size;
	
	
	/**
	 * The Constructor.
	 */
	public LocalDesc(String name, short type, int size) {
		// Fields are stored as given with no validation.
		this.name = name;
		this.type = type;
		this.size = size;
	}
}
