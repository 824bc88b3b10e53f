package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This message is responsible of retrieving all the required data sections of the given data structures.
 */
public class HRMsgGetDataSections extends HRAnonymousMessage {
	
	/** 
	 * The serial UID
	 */
	private static final long serialVersionUID = -5700426466743357208L;

	/**
	 * This class wraps a data section definition.
	 */
	public static class DataSection implements Serializable, Comparable<DataSection> {

		/**
		 * The serial UID
		 */
		private static final long serialVersionUID = 9059733166363858283L;
		
		/**
		 * The data structure name.
		 */
		public String dataStructureName;
		
		/**
		 * The data section name
		 */
		public String dataSectionName;
		
		/** 
		 * The hashCode implementation.
		 */
		public int hashCode() {
			// Both names must be non-null. addDataSection does not check them, and a null name
			// throws NullPointerException here, in equals or in compareTo.
			return this.dataStructureName.hashCode() * 31 + this.dataSectionName.hashCode();
		}
		
		/**
		 * The equals implementation.
		 */
		public boolean equals(Object obj) {
			
			boolean equal = false;
			
			if (obj instanceof DataSection) {
				
				DataSection dataSection = (DataSection)obj;
				
				equal = this.dataStructureName.equals(dataSection.dataStructureName) &&
					this.dataSectionName.equals(dataSection.dataSectionName);
			}
			
			return equal;
		}

		/**
		 * The ordering key is structure, a dot, then section. For example, "ZY.AB" sorts before
		 * "ZY.AC". The TreeSet drops any entry that compares equal, and this order keeps sections
		 * of one structure adjacent.
		 */
		public int compareTo(DataSection dataSection) {
			
			String thisKey = this.dataStructureName + "." + this.dataSectionName;
			String otherKey = dataSection.dataStructureName + "." + dataSection.dataSectionName;
			
			return thisKey.compareTo(otherKey);
		}
	}

	/**
	 * Contains all the required data sections.
	 */
	private Set<DataSection> dataSections = new TreeSet<DataSection>();
	
	/**
	 * Creates a new <code>HRMsgGetDataSections</code>
	 */
	public HRMsgGetDataSections() {
		super();
	}

	protected HRResult doCreateResult() {
		return new HRResultGetDataSections();
	}
	
	/**
	 * Sets the data sections list. Duplicates are not considered. If the given list is null, the data sections list is flushed.
	 * @param dataSections The data sections to set.
	 * @see #addDataSection(String, String)
	 */
	public void setDataSections(Collection<DataSection> dataSections) {
		if (dataSections != null) {
			// The caller's collection is copied into a new sorted set, so later changes to it do
			// not reach this message.
			this.dataSections = new TreeSet<DataSection>(dataSections);
		}
		else this.dataSections = new TreeSet<DataSection>();
	}
	
	/**
	 * Adds a new data section to the list. Duplicates are not added.
	 * @param dataStructureName the data structure name of this data section. Can't be null.
	 * @param dataSectionName the data section name. Can't be null.
	 * @return this instance, for chaining.
	 */
	public HRMsgGetDataSections addDataSection(String dataStructureName, String dataSectionName) {
		DataSection dataSection = new DataSection();
		dataSection.dataSectionName = dataSectionName;
		dataSection.dataStructureName = dataStructureName;
		
		this.dataSections.add(dataSection);
		return this;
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
		buffer.append(TString.addIndentLine("Data section count = " + TString.toString(this.dataSections.size()), 1));
		
		List<String> myDataSections = new ArrayList<String>();
		Map<String, List<String>> dataSectionsByDataStructureName = new HashMap<String, List<String>>();
		// This grouping relies on the sorted set: the sections of one structure arrive as one
		// consecutive run, which is stored when the structure name changes.
		String prevDataStructure = null;

		Iterator<DataSection> it = this.dataSections.iterator();
		while (it.hasNext()) {
			
			DataSection dataSection = (DataSection)it.next();
			
			if (!dataSection.dataStructureName.equals(prevDataStructure)) {
				if (prevDataStructure != null) {
					dataSectionsByDataStructureName.put(prevDataStructure, myDataSections);
				}
				
				myDataSections = new ArrayList<String>();
			}
			
			myDataSections.add(dataSection.dataSectionName);
			
			prevDataStructure = dataSection.dataStructureName;
		}
		// The last run is stored here because no later name change triggers it.
		if (prevDataStructure != null) {
			dataSectionsByDataStructureName.put(prevDataStructure, myDataSections);
		}
		
		// Loop on the data sections to display
		Set<String> keySet = new TreeSet<String>(dataSectionsByDataStructureName.keySet());
		Iterator<String> dataStructureIt = keySet.iterator();
		while (dataStructureIt.hasNext()) {
			
			String dataStructure = (String)dataStructureIt.next();
			List<String> curDataSections = (List<String>)dataSectionsByDataStructureName.get(dataStructure);
			buffer.append(TString.addIndentLine("Data structure " + dataStructure + ": " + Integer.toString(curDataSections.size()) + " datasection(s)", 2));

			// Each structure gets one indented line of comma-separated sections, for example
			// "AB,AC".
			buffer.append(TString.indentString("", 3));
			
			boolean first = true;
			Iterator<String> ite = curDataSections.iterator();
			while (ite.hasNext()) {
				String curDataSection = (String)ite.next();
				if (first) {
					buffer.append(curDataSection);
					first = false;
				}
				else {
					buffer.append(",").append(curDataSection);
				}
			}
			buffer.append(System.getProperty("line.separator"));
		}
		
		return buffer.toString();
	}
	
	protected void doWrite() throws MessageException, IOException {

		this.addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());

		// Doctype
		this.addString("IN", 2);
		this.addChar(Character.toUpperCase(this.getSession().getLanguage()));
		this.addUInt(this.dataSections.size(), 4);

		Iterator<DataSection> it = this.dataSections.iterator();
		while (it.hasNext()) {

			DataSection dataSection = it.next();

			this.addString(dataSection.dataStructureName, 2);
			this.addString(dataSection.dataSectionName, 2);
			// Each entry takes 8 characters: a 2-character structure, a 2-character section and 4
			// spaces.
			this.addWhitespace(4);
		}
	}
	
	public String resume() {
		return super.resume() + "_DATASECTIONS";
	}
	
	protected final boolean isAttributeEnabled() {
		return false;
	}
}
