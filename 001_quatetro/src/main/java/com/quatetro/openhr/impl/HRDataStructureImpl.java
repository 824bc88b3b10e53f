/*
 * Holds one data structure as described by the server: its name, label, timestamp, type code and
 * the names of a few special items. The constructor copies only these values. Data sections,
 * dossier types and links start empty and are filled afterwards through the package-private add
 * methods. Name lookups go through those maps, except that "**" is routed to the dictionary's
 * system data section. Several item getters resolve a stored item name against the section named
 * "00", and the owning dictionary resolves the rule-system structure by name.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRLink;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.msg.HRResultGetDataStructures;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class HRDataStructureImpl implements IHRDataStructure, Serializable {
	
	private static final long serialVersionUID = 8009595977968545870L;
	
	/**
	 * Insertion-ordered, so getDataSections and getDescription list sections in the order
	 * addDataSection received them; a repeated name replaces the earlier value but keeps its first
	 * position.
	 */
	private Map<String, IHRDataSection> dataSections = new LinkedHashMap<String, IHRDataSection>();
	private IHRDictionary dictionary;
	/**
	 * Same ordering rule as dataSections, filled by addDossierType.
	 */
	private Map<String, IHRDossierType> dossierTypes = new LinkedHashMap<String, IHRDossierType>();
	private String label;
	private String name;
	/**
	 * Item name, resolved inside section "00" by getRuleSystemItem.
	 */
	private String ruleSystemItem;
	/**
	 * Name of another data structure, resolved through the dictionary by
	 * getRuleSystemDataStructure.
	 */
	private String ruleDataStructure;
	private long lastUpdateTimestamp;
	/**
	 * Item name, resolved inside section "00" by getDossierTypeItem.
	 */
	private String dossierTypeItem;
	/**
	 * Internal number derived from the server type code in the constructor; 3 marks the
	 * rule-system structure.
	 */
	private short type;
	/**
	 * Unordered map; getLinks sorts a copy by name instead.
	 */
	private Map<String, IHRLink> links = new HashMap<String, IHRLink>();
	
	
	

	/**
	 * Example: server code "R" gives type 3, so isRuleSystemDataStructure returns true. A code
	 * other than N, R, S or O, including null, leaves type at its default 0, the same value as
	 * "N".
	 */
	HRDataStructureImpl(IHRDictionary dictionary, HRResultGetDataStructures.DataStructure dataStructure) {
		Validate.isTrue(dictionary != null, "The given dictionary is null");
		Validate.isTrue(dataStructure != null, "The given data structure description is null");
		
		this.dictionary = dictionary;
		this.name = dataStructure.getDataStructureName();
		this.label = dataStructure.getLabel();
		this.lastUpdateTimestamp = dataStructure.getLastUpdateTimestamp();
		this.ruleDataStructure = dataStructure.getRuleDataStructure();
		this.ruleSystemItem = dataStructure.getRuleSystemItem();
		this.dossierTypeItem = dataStructure.getDossierTypeItem();
		
		// Map the server type code to the internal type value
		if ("N".equals(dataStructure.getType()))
			this.type = 0;
		else if ("R".equals(dataStructure.getType()))
			this.type = 3;
		else if ("S".equals(dataStructure.getType()))
			this.type = 1;
		else if ("O".equals(dataStructure.getType()))
			this.type = 2;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDataSectionByName(java.lang.String)
	 */
	public IHRDataSection getDataSectionByName(String name) {
		// "**" is checked before the map, so a section stored under that name could never be
		// returned here.
		if ("**".equals(name))
			//Internal representation of system data section
			return this.dictionary.getSystemDataSection();
		else
			return dataSections != null ? dataSections.get(name) : null;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDataSectionCount()
	 */
	public int getDataSectionCount() {
		return dataSections != null ? dataSections.size() : 0;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDataSections()
	 */
	public List<IHRDataSection> getDataSections() {
		if (dataSections != null)
			return new ArrayList<IHRDataSection>(dataSections.values());
		else
			return Collections.emptyList();
	}
	
	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDataSectionMap()
	 */
	public Map<String, IHRDataSection> getDataSectionMap() {
		// A HashMap copy: changes made by the caller don't reach this object, but insertion order
		// is lost.
		if (dataSections != null)
			return new HashMap<String, IHRDataSection>(dataSections);
		else
			return Collections.emptyMap();
	}
	
	/**
	 * Null is ignored; a section named like an earlier one replaces it.
	 */
	void addDataSection(IHRDataSection dataSection) {
		if (dataSection != null)
			this.dataSections.put(dataSection.getName(), dataSection);
	}
	
	void addDossierType(IHRDossierType dossierType) {
		if (dossierType != null)
			this.dossierTypes.put(dossierType.getName(), dossierType);
	}
	
	void addLink(IHRLink link) {
		if (link != null)
			this.links.put(link.getName(), link);
	}
	
	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDescription()
	 */
	public String getDescription() {
		// Header line at indent 0, then each section's own description at indent 1, in insertion
		// order.
		StringBuffer buffer = new StringBuffer(4096)
			.append(TString.addIndentLine("Data structure : "+this.getNameAndLabel(), 0));
		for (Iterator<IHRDataSection> iter= this.dataSections.values().iterator(); iter.hasNext();)
			buffer.append(TString.addIndentLine((iter.next()).getDescription(), 1));
		return buffer.toString();
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDictionary()
	 */
	public IHRDictionary getDictionary() {
		return this.dictionary;
	}


	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getRuleSystemDataStructure()
	 */
	public IHRDataStructure getRuleSystemDataStructure() {
		// Looked up by name on every call, so the result follows the dictionary's current content
		// rather than a cached reference.
		return this.dictionary.getDataStructureByName(this.ruleDataStructure);
	}
	
	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDossierTypeByName(java.lang.String)
	 */
	public IHRDossierType getDossierTypeByName(String name) {
		return dossierTypes != null ? dossierTypes.get(name) : null;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDossierTypeCount()
	 */
	public int getDossierTypeCount() {
		return dossierTypes != null ? dossierTypes.size() : 0;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDossierTypes()
	 */
	public List<IHRDossierType> getDossierTypes() {
		return new ArrayList<IHRDossierType>(this.dossierTypes.values());
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDossierTypeMap()
	 */
	public Map<String, IHRDossierType> getDossierTypeMap() {
		if (dossierTypes != null)
			return new HashMap<String, IHRDossierType>(dossierTypes);
		else
			return Collections.emptyMap();
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getKeyItems()
	 */
	public List<IHRItem> getKeyItems() {
		// Key items come only from section "00"; without that section the result is an empty list,
		// not null.
		IHRDataSection dataSection00 = getDataSectionByName("00");
		if (dataSection00 != null)
			return dataSection00.getKeyItems();
		else
			return Collections.emptyList();
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getLabel()
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getName()
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getNameAndLabel()
	 */
	public String getNameAndLabel() {
		return TString.nameAndLabel(this.name, this.label);
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getRuleSystemItem()
	 */
	public IHRItem getRuleSystemItem() {
		// Null when section "00" is absent; otherwise whatever that section returns for the stored
		// item name.
		IHRDataSection section = getDataSectionByName("00");
		if (section != null)
			return section.getItemByName(this.ruleSystemItem);
		else
			return null;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getLastUpdateTimestamp()
	 */
	public long getLastUpdateTimestamp() {
		return this.lastUpdateTimestamp;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getDossierTypeItem()
	 */
	public IHRItem getDossierTypeItem() {
		IHRDataSection section = getDataSectionByName("00");
		if (section != null)
			return section.getItemByName(this.dossierTypeItem);
		else
			return null;
	}

	public short getType() {
		return this.type;
	}
	
	public boolean isRuleSystemDataStructure() {
		// True only for server type code "R" (see constructor).
		return this.type == 3;
	}
	/**
	 * @see com.quatetro.openhr.IHRDataStructure#log()
	 */
	public void log() {
		OPHRCLogger.main.debug(this.getDescription());
	}
	
	public String toString() {
		return TString.nameAndLabel(this.name, this.label);
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#hasDataSection(java.lang.String)
	 */
	public boolean hasDataSection(String dataSectionName) {
		//Allow to access system data section with special name **
		if ("**".equals(dataSectionName))
			return true;
		else
			return getDataSectionByName(dataSectionName) != null;
	}
	
	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getLinks()
	 */
	public List<IHRLink> getLinks() {
		if (this.links != null) {
			// The sorted copy gives callers name order even though the backing map is unordered.
			List<IHRLink> list = new ArrayList<IHRLink>(this.links.values());
			Collections.sort(list, IHRLink.COMPARATOR_BY_NAME);
			return list;
		} else
			return Collections.emptyList();
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getLinkByName(java.lang.String)
	 */
	public IHRLink getLinkByName(String name) {
		return this.links != null ? this.links.get(name) : null;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getLinkCount()
	 */
	public int getLinkCount() {
		return this.links != null ? this.links.size() : 0;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#getLinkMap()
	 */
	public Map<String, IHRLink> getLinkMap() {
		// Unlike the section and dossier type maps, this is a read-only live view: links added
		// later show up in it.
		if (this.links != null)
			return Collections.unmodifiableMap(this.links);
		else
			return Collections.emptyMap();
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#hasLink(java.lang.String)
	 */
	public boolean hasLink(String name) {
		return this.links != null && this.links.containsKey(name);
	}

	/**
	 * @see com.quatetro.openhr.IHRDataStructure#hasDossierType(java.lang.String)
	 */
	public boolean hasDossierType(String name) {
		return this.dossierTypes != null && this.dossierTypes.containsKey(name);
	}

}
