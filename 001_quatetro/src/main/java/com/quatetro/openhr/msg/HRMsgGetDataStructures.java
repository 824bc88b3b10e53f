package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * This message is responsible of retrieving all the required data structures. Takes into account the required language for the extraction.
 */
public class HRMsgGetDataStructures extends HRAnonymousMessage {
	
	/** 
	 * The serial UID
	 */
	private static final long serialVersionUID = 7571151749799816328L;

	/**
	 * Contains all the required data structures.
	 */
	private Set<String> dataStructures = new TreeSet<String>();
	
	/**
	 * Creates a new <code>HRMsgGetDataStructures</code>
	 */
	public HRMsgGetDataStructures() {
		super();
	}

	protected HRResult doCreateResult() {
		return new HRResultGetDataStructures();
	}
	
	/**
	 * Sets the data structures list. Duplicates are not considered. If the given set is null, the data structure list is flushed.
	 * @param dataStructures The data structures to set.
	 * @see #addDataStructure(String)
	 * @see #addDataStructures(Collection)
	 */
	public void setDataStructures(Set<String> dataStructures) {
		// A non-null set is copied into a new sorted set. A null set empties the current one in
		// place.
		if (dataStructures != null) {
			this.dataStructures = new TreeSet<String>(dataStructures);
		}
		else this.dataStructures.clear();
	}
	
	/**
	 * Adds a new data structure to the list. Duplicates are not added.
	 * @param dataStructureName the data structure to add. Null is ignored.
	 */
	public void addDataStructure(String dataStructureName) {
		// A TreeSet with natural ordering throws on null elements, so null is filtered here.
		if (dataStructureName != null) this.dataStructures.add(dataStructureName);
	}
	
	/**
	 * Adds a new set of data structure to the list. Duplicates are not added.
	 * @param dataStructureNames the data structures to add. Null is ignored.
	 */
	public void addDataStructures(Collection<String> dataStructureNames) {
		if (dataStructureNames != null) this.dataStructures.addAll(dataStructureNames);
	}
	
	/**
	 * Returns the data structures to <code>set</code>. The returned set is a copy of the managed data structures and hence its modification don't propagate within this message.
	 * @return the data structures to set
	 */
	public Set<String> getDataStructures() {
		// A copy is returned, so callers cannot change the list that is written.
		return new TreeSet<String>(this.dataStructures);
	}
	
	public String getProcessCode() {
		return "*I";
	}

	public MessageDescription getMessageDescription() {
		return MessageDescription.S_GET_ENTITY;
	}
	
	public String getDescription() {
		StringBuffer buffer = new StringBuffer(128);
		
		buffer.append(TString.addIndentLine(this.resume(), 0));
		buffer.append(TString.addIndentLine("Data structure count = " + TString.toString(this.dataStructures.size()), 1));
		buffer.append(TString.addIndentLine("Data structures = " + StringUtils.join(this.dataStructures.iterator(), ','), 2));
		
		return buffer.toString();
	}
	
	protected void doWrite() throws MessageException, IOException {

		this.addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());

		// Doctype
		this.addString("SD", 2);
		this.addChar(Character.toUpperCase(this.getSession().getLanguage()));
		this.addUInt(this.dataStructures.size(), 4);

		Iterator<String> it = this.dataStructures.iterator();
		while (it.hasNext()) {

			String dataStructure = it.next();

			this.addString(dataStructure, 2);
			// Each entry takes 8 characters: a 2-character name padded with 6 spaces.
			this.addWhitespace(6);
		}
	}
	
	public String resume() {
		return super.resume() + "_DATASTRUCTURES";
	}
	
	protected final boolean isAttributeEnabled() {
		return false;
	}
}
