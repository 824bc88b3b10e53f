/*
 * Describes one dossier type of a data structure. It copies the name, label, domain number, code
 * format, code length and the set of data section names from the server result. Those names are
 * resolved into section objects through the owning structure only when getDataSections is called.
 * Whether the type counts as a directory is decided entirely by the owning structure.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.msg.HRResultGetDossierTypes;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.Validate;

public class HRDossierTypeImpl implements IHRDossierType, Serializable {
	
	private static final long serialVersionUID = 1800365922200900633L;
	
	private short codeFormat;
	private short codeLength;
	/**
	 * Sorted set, so names and the sections resolved from them come out in natural string order.
	 */
	private Set<String> dataSectionNames = new TreeSet<String>();
	private IHRDataStructure dataStructure;
	private String domainNumber;
	private String label;
	private String name;
	private long lastUpdateTimestamp;


	HRDossierTypeImpl(IHRDataStructure dataStructure, HRResultGetDossierTypes.DossierType dossierType) {
		Validate.isTrue(dataStructure != null, "The given data structure is null");
		Validate.isTrue(dossierType != null, "The given dossier type is null");
		
		this.dataStructure = dataStructure;
		this.name = dossierType.getDossierTypeName();
		this.label = dossierType.getLabel();
		this.lastUpdateTimestamp = dossierType.getLastUpdateTimestamp();
		this.domainNumber = dossierType.getDomainNumber();
		// The server's format code is converted through IHRItem.Type.byDesignServerType into the
		// same internal type number that items use.
		this.codeFormat = IHRItem.Type.byDesignServerType(dossierType.getCodeFormat()).getType();
		this.codeLength = dossierType.getCodeLength();
		// A new sorted set copied from the server list; duplicate names collapse into one.
		this.dataSectionNames = new TreeSet<String>(dossierType.getDataSectionNames());
	}
	
	
	/**
	 * @see com.quatetro.openhr.IHRDossierType#getCodeFormat()
	 */
	public short getCodeFormat() {
		return this.codeFormat;
	}
	

	/**
	 * @see com.quatetro.openhr.IHRDossierType#getCodeLength()
	 */
	public short getCodeLength() {
		return this.codeLength;
	}
	

	/**
	 * @see com.quatetro.openhr.IHRDossierType#getDataSectionNames()
	 */
	public Set<String> getDataSectionNames() {
		// Returns a fresh copy, so callers cannot change this type's section list.
		return new TreeSet<String>(dataSectionNames);
	}

	/**
	 * @see com.quatetro.openhr.IHRDossierType#getDataSections()
	 */
	public List<IHRDataSection> getDataSections() {
		List<IHRDataSection> list = new ArrayList<IHRDataSection>();
		for (Iterator<String> iter = this.getDataSectionNames().iterator(); iter.hasNext();) {
			// Names the owning structure doesn't know are skipped silently, so this list can be
			// shorter than getDataSectionNames.
			IHRDataSection dataSection = dataStructure.getDataSectionByName(iter.next());
			if (dataSection != null)
				list.add(dataSection);
		}
		return list;
	}

	/**
	 * @see com.quatetro.openhr.IHRDossierType#getDataStructure()
	 */
	public IHRDataStructure getDataStructure() {
		return this.dataStructure;
	}

	/**
	 * @see com.quatetro.openhr.IHRDossierType#getDomainNumber()
	 */
	public String getDomainNumber() {
		return this.domainNumber;
	}

	/**
	 * @see com.quatetro.openhr.IHRDossierType#getLabel()
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * @see com.quatetro.openhr.IHRDossierType#getName()
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @see com.quatetro.openhr.IHRDossierType#getNameAndLabel()
	 */
	public String getNameAndLabel() {
		return TString.nameAndLabel(this.name, this.label);
	}

	/**
	 * @see com.quatetro.openhr.IHRDossierType#isDirectory()
	 */
	public boolean isDirectory() {
		// Depends only on the owning structure: every dossier type of a rule-system structure is a
		// directory.
		return this.dataStructure.isRuleSystemDataStructure();
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getNameAndLabel();
	}
	
	/**
	 * @see com.quatetro.openhr.IHRDossierType#getLastUpdateTimestamp()
	 */
	public long getLastUpdateTimestamp() {
		return this.lastUpdateTimestamp;
	}
}
