package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.DataStructureException;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * This message gets timestamps for dossiers. Can be applied on OpenHR sessions with a connected user.
 */
@AttributeEnabled
public class HRMsgGetDossierTimestamps extends HRUserMessage {

	/**
	 * The serial UID
	 */
	private static final long serialVersionUID = 7617828654251571804L;
	
	/**
	 * The data structure name.
	 */
	private String dataStructureName;
	
	/**
	 * The nudoss list
	 */
	private List<Integer> listOfNudoss = new ArrayList<Integer>();
	
	/**
	 * The dataSection list
	 */
	private Set<String> dataSections = new TreeSet<String>();
	
	/**
	 * Creates a new <code>HRMsgGetDossierTimestamps</code>
	 */
	public HRMsgGetDossierTimestamps() {
		super();
	}

	protected HRResult doCreateResult() {
		return new HRResultGetDossierTimestamps();
	}
	
	/**
	 * This is null until setDataStructureName is called.
	 */
	public String getProcessCode() {
		return this.dataStructureName;
	}
	
	public MessageDescription getMessageDescription() {
		return MessageDescription.S_GET_DOSSIER_TIMESTAMPS;
	}

	public String getDescription() {
		StringBuffer buffer = new StringBuffer(256)
		.append(TString.addIndentLine(this.resume(), 0))
		.append(TString.addIndentLine("Data structure = " + quoteValue(this.dataStructureName), 1));
		if (this.listOfNudoss != null && !this.listOfNudoss.isEmpty()) {
			buffer.append(TString.addIndentLine("Nudosses = " + TString.toString(this.listOfNudoss), 1));
		}
		else {
			buffer.append(TString.addIndentLine("Empty nudoss list", 1));
		}
		if (this.dataSections != null && !this.dataSections.isEmpty()) {
			buffer.append(TString.addIndentLine("Data sections = " + quoteValue(StringUtils.join(this.dataSections.iterator(), ", ")), 1));
		}
		else {
			buffer.append(TString.addIndentLine("Empty data sections list", 1));
		}

		return buffer.toString();
	}
	
	protected void doWrite() throws MessageException, IOException {
		
		// A blank data structure is rejected before the header, so nothing is written.
		if (StringUtils.isBlank(this.dataStructureName)) throw new DataStructureException("Data structure is null");
		
		this.addHeaderWithRole(MessageDescription.S_GET_DOSSIER_TIMESTAMPS.getCode());
		
		this.addString(this.dataStructureName, 2);
		
		if (this.listOfNudoss != null && !this.listOfNudoss.isEmpty()) {
			// Nudosses are kept in insertion order with duplicates. The count takes 4 characters.
			this.addUInt(this.listOfNudoss.size(), 4);
			
			Iterator<Integer> it = this.listOfNudoss.iterator();
			while (it.hasNext()) {
				
				Integer nudoss = it.next();
				// Each nudoss is written as a signed 9-character field.
				this.addSInt(nudoss, 9);
			}
		}
		else {
			this.addUInt(0, 4);
		}
		
		if (this.dataSections != null && !this.dataSections.isEmpty()) {
			// Data sections come from a sorted set without duplicates. Their count takes only 2
			// characters.
			this.addUInt(this.dataSections.size(), 2);
			
			Iterator<String> it = this.dataSections.iterator();
			while (it.hasNext()) {
				
				String dataSection = it.next();
				this.addString(dataSection, 2);
			}
		}
		else {
			this.addUInt(0, 2);
		}
	}
	
	/**
	 * Sets the data structure name
	 * @param dataStructureName the data structure name
	 */
	public void setDataStructureName(String dataStructureName) {
		this.dataStructureName = dataStructureName;
	}
	
	/**
	 * Adds a nudoss within the nudoss list
	 * @param nudoss the dossier nudoss
	 * @return this message instance, for chaining
	 */
	public HRMsgGetDossierTimestamps addDossierNudoss(int nudoss) {
		this.listOfNudoss.add(new Integer(nudoss));
		return this;
	}
	
	/**
	 * Adds several nudoss within the nudoss list
	 * @param nudosses a collection of integers. Null is ignored.
	 * @return this message instance, for chaining
	 */
	public HRMsgGetDossierTimestamps addDossierNudosses(Collection<Integer> nudosses) {
		if (nudosses != null) this.listOfNudoss.addAll(nudosses);
		return this;
	}
	
	/**
	 * Adds a data section type within the data section list
	 * @param dataSectionName the data section name
	 * @return this message instance, for chaining
	 */
	public HRMsgGetDossierTimestamps addDataSection(String dataSectionName) {
		if (dataSectionName != null) {
			this.dataSections.add(dataSectionName);
		}
		return this;
	}
	
	/**
	 * Adds several data section types within the data section list
	 * @param dataSectionNames a collection of data section names. Null is ignored.
	 * @return this message instance, for chaining
	 */
	public HRMsgGetDossierTimestamps addDataSections(Collection<String> dataSectionNames) {
		if (dataSectionNames != null) this.dataSections.addAll(dataSectionNames);
		return this;
	}
	
	protected final boolean isAttributeEnabled() {
		// This matches the @AttributeEnabled annotation on the class. The other messages here
		// return false.
		return true;
	}
}
