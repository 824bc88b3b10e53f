package com.quatetro.openhr.event;

import java.util.EventObject;
import java.util.Vector;

/**
 * This class represents an event that occurs when an information, which can be an initialisation, retrieval of an information structure, etc.
 * is queried to the server. This event can contain additional information fetched with the information.
 */
public class InformationRequestEvent extends EventObject
{
	/**
	 * Bumping this value makes instances written by the older class unreadable when they are
	 * deserialized.
	 */
	private static final long serialVersionUID = 8126987996631477709L;
	
	private String dataStructureName;
	private Vector<String> dataSections;

	/**
	 * Constructor. The <code>dataSections</code> parameter corresponds to a list of <code>String</code> which are the names of sections
	 * that are required for initialisation, retrieve, etc.
	 */
	public InformationRequestEvent(Object source, String dataStructureName, Vector<String> dataSections)
    {
        super(source);
        this.dataStructureName = dataStructureName;
        // Keeps the caller's Vector itself, so changes made by either side are visible to the
        // other; it may be null.
        this.dataSections = dataSections;
    }

	/**
	 * Returns the name of the information structure.
	 */
	public String getDataStructureName()
	{
		return this.dataStructureName;
	}
	
	/**
	 * Returns a list of <code>String</code> which are the names of sections
	 * that are required for initialisation, retrieve, etc.
	 */
	public Vector<String> getDataSections()
	{
		// Returns the stored Vector itself, not a copy, so a listener can change the section list
		// other listeners see.
		return this.dataSections;
	}
}
