package com.quatetro.openhr.msg;

import com.quatetro.openhr.OpenHRUtils;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * This message returns the last change timestamps of a dictionary process (or a list of processes)
 */
public class HRMsgGetDictionaryTimestamps extends HRAnonymousMessage {

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = -1065668523086890595L;
	
	/**
	 * The process list
	 */
	protected Set<String> processNames = new TreeSet<String>();
	
	/**
	 * Creates a new <code>HRMsgGetDictionaryTimestamps</code>
	 */
	public HRMsgGetDictionaryTimestamps() {
		super();
	}

	protected HRResult doCreateResult() {
		return new HRResultGetDictionaryTimestamps();
	}

	public String getProcessCode() {
		return "*I";
	}
	
	/**
	 * Sets the process list. If the give set is null, the process list is flushed.
	 * @param set the process list
	 */
	public void setProcessNames(Set<String> set) {
		if (set != null) {
			// The given set is copied, so later changes to it do not affect this message.
			this.processNames = new TreeSet<String>(set);
		}
		else this.processNames = new TreeSet<String>();
	}

	/**
	 * Adds several processes to the list.
	 * @param set the processes to add
	 */
	public void addProcessNames(Set<String> set) {
		if (set != null) this.processNames.addAll(set);
	}

	/**
	 * Adds a process name to the list.
	 * @param processName the process name to add
	 */
	public void addProcessName(String processName) {
		if (processName != null) this.processNames.add(processName);
	}
	
	public MessageDescription getMessageDescription() {
		return MessageDescription.S_GET_DICTIONARY_TIMESTAMPS;
	}

	public String getDescription() {
		
		StringBuffer buffer = new StringBuffer(128)
			.append(TString.addIndentLine(this.resume(), 0));
		if (this.processNames != null && !this.processNames.isEmpty()) {
			buffer.append(TString.addIndentLine(Integer.toString(this.processNames.size()) + " process(es)", 1));
			buffer.append(TString.addIndentLine(StringUtils.join(this.processNames.iterator(), ','), 2));
		}
		else {
			buffer.append(TString.addIndentLine("No process", 1));
		}
		
		return buffer.toString();
	}

	protected void doWrite() throws MessageException, IOException {

		this.addHeaderWithInstance(MessageDescription.S_GET_DICTIONARY_TIMESTAMPS.getCode());
		
		// Blank names are removed before counting, so the count matches the names written. The
		// field keeps the filtered result after the write.
		this.processNames = (Set<String>) OpenHRUtils.removeBlankStrings(this.processNames);
		
		if (this.processNames != null && !this.processNames.isEmpty()) {
			this.addUInt(this.processNames.size(), 4);
			
			Iterator<String> it = this.processNames.iterator();
			while (it.hasNext()) {
				String processname = it.next();
				// Each process name is written on 5 characters.
				this.addString(processname, 5);
			}
		}
		else {
			// An empty or all-blank list is still sent, with a count of 0.
			this.addUInt(0, 4);
		}
	}

	protected final boolean isAttributeEnabled() {
		return false;
	}
}
