/*
 * Immutable, serializable description of a process: its data structure, name, transaction and
 * executable, with two text renderings for logging and display.
 */
package com.quatetro.openhr;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class HRProcess implements Serializable {

	private static final long serialVersionUID = 5037191089141705029L;

	private final String dataStructure;

	private final String transaction;

	private final String executable;

	private final String processName;

	/**
	 * Arguments come in the order data structure, name, transaction, executable, which differs
	 * from the field order, so callers must follow this signature.
	 */
	public HRProcess(String dataStructure, String processName, String transaction, String executable) {
		this.dataStructure = dataStructure;
		this.processName = processName;
		this.transaction = transaction;
		this.executable = executable;
	}

	public final String getDataStructure() {
		return this.dataStructure;
	}

	public final String getTransaction() {
		return this.transaction;
	}

	public final String getExecutable() {
		return this.executable;
	}

	public final String getProcessName() {
		return this.processName;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new ToStringBuilder(this).append("processName", processName).append("dataStructure", dataStructure)
		        .append("executable", executable).append("transaction", transaction).toString();
	}

	public boolean isTechnical() {
		// A process counts as technical when its data structure name starts with an asterisk; a
		// null data structure gives false.
		return this.dataStructure != null && this.dataStructure.startsWith("*");
	}

	public String getProcessDescription() {
		StringBuffer buffer = new StringBuffer(128);
		// Builds one line such as Name='AB'; DataStructure='ZY'; Transaction='T1';
		// Executable='E1', where a null field appears as null.
		buffer.append("Name='").append(this.processName).append("'; DataStructure='").append(this.dataStructure)
		        .append("'; Transaction='").append(this.transaction).append("'; Executable='").append(this.executable)
		        .append("'");
		return buffer.toString();
	}

}
