/*
 * Presents one process entry from a get-processes result as an IHRProcess, reading its name and
 * main structure name from the wrapped record on each call. Data sections are exposed through a
 * read-only wrapper. getDataSections builds a list of these once and caches it, while
 * getDataSection creates a new wrapper for each lookup.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRProcess;
import com.quatetro.openhr.msg.HRResultGetProcesses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

final class HRProcessImpl implements IHRProcess, Serializable {
	private static final long serialVersionUID = -4841127207749646469L;

	/**
	 * Forwards every accessor to the wrapped message section; the constructor rejects null with an
	 * IllegalArgumentException from Validate.
	 */
	private static final class DataSectionImpl implements DataSection {
		DataSectionImpl(HRResultGetProcesses.DataSection dataSection) {
			super();
			Validate.isTrue(dataSection != null, "The given dataSection is null");
			this.dataSection = dataSection;
		}

		private final HRResultGetProcesses.DataSection dataSection;

		public final String getDataStructureName() {
			return dataSection.getDataStructureName();
		}

		public final String getName() {
			return dataSection.getName();
		}

		public final boolean isReadAllowed() {
			return dataSection.isReadAllowed();
		}

		public final boolean isWriteAllowed() {
			return dataSection.isWriteAllowed();
		}
	}

	HRProcessImpl(HRResultGetProcesses.Process process) {
		super();
		Validate.isTrue(process != null, "The given process is null");
		this.process = process;
	}

	private final HRResultGetProcesses.Process process;

	private List<DataSection> dataSections;

	public final String getMainDataStructureName() {
		return process.getDataStructureName();
	}

	public final String getName() {
		return process.getName();
	}

	/**
	 * Synchronized so the list is built only once, by the first caller; all callers get an
	 * unmodifiable view, so they cannot add or remove sections.
	 */
	public final synchronized List<DataSection> getDataSections() {
		if (dataSections == null) {
			dataSections = new ArrayList<DataSection>();
			for (HRResultGetProcesses.DataSection dataSection : process.getDataSections()) {
				dataSections.add(new DataSectionImpl(dataSection));
			}
		}
		return Collections.unmodifiableList(dataSections);
	}

	/**
	 * Scans the record's sections directly instead of the cached list. It returns a new wrapper
	 * for the first section whose structure and section names both match, with null matching null,
	 * or null when none matches.
	 */
	public DataSection getDataSection(String _dataStructure, String _dataSection) {
		for (HRResultGetProcesses.DataSection dataSection : process.getDataSections()) {
			if (StringUtils.equals(dataSection.getDataStructureName(), _dataStructure) && StringUtils.equals(dataSection.getName(), _dataSection)) {
				return new DataSectionImpl(dataSection);
			}
		}

		return null;
	}
}
