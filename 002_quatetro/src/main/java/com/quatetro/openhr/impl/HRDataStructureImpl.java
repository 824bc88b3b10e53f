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

/**
 * Default definition of a data structure.<br>
 * This class implements <i>IHRDataStructure</i> to provide a default data
 * structure retrieved from an external data source to OPENHR and physical
 * references.
 * 
 * @see IHRDataStructure
 */
public class HRDataStructureImpl implements IHRDataStructure, Serializable{
    
    private static final long serialVersionUID = 8009595977968545870L;
    
    /** Data sections */
    private Map<String, IHRDataSection> dataSections = new LinkedHashMap<String, IHRDataSection>();
    /** Dictionary */
    private IHRDictionary dictionary;
    /** Dossier types */
    private Map<String, IHRDossierType> dossierTypes = new LinkedHashMap<String, IHRDossierType>();
    /** Labels */
    private Map<Character, String> labels = new LinkedHashMap<Character, String>();
    /** Name */
    private String name;
    /** Item of the rule system data structure */
    private String ruleSystemItem;
    /** Rule system data structure */
    private String ruleDataStructure;
    /** Last update of field dictionary (timestamp) */
    private long lastUpdateTimestamp;
    /** Item of the dossier type */
    private String dossierTypeItem;
    /** Type */
    private short type;
    /** List of links */
    private Map<String, IHRLink> links = new HashMap<String, IHRLink>();

    /**
     * Constructors of <i>HRDataStructureImpl</i> objects.<br>
     * This constructor takes as parameters the dictionary to which it belongs
     * (<i>IHRDictionary</i>), the data structure description (class
     * <i>HRResultGetDataStructures.DataStructure</i>).
     * 
     * @param dictionary
     *            dictionary to which the data structure belongs
     * @param dataStructure
     *            data structure description
     * @see IHRDictionary
     * @see HRResultGetDataStructures.DataStructure
     */
    HRDataStructureImpl(IHRDictionary dictionary, HRResultGetDataStructures.DataStructure dataStructure) {
        Validate.isTrue(dictionary != null, "The given dictionary is null");
        Validate.isTrue(dataStructure != null, "The given data structure description is null");
        
        this.dictionary =dictionary;
        
        //*** Name and label
        name =dataStructure.getDataStructureName();
        // The default language entry can be overwritten by the constructor that takes a labels
        // map, because putAll runs after this.
        labels.put(dictionary.getDefaultLanguage(), dataStructure.getLabel());

        //*** Last modification timestamp
        lastUpdateTimestamp =dataStructure.getLastUpdateTimestamp();
        
        //*** Rule data structure
        ruleDataStructure =dataStructure.getRuleDataStructure();
        
        //*** Rule system item
        ruleSystemItem =dataStructure.getRuleSystemItem();
        
        //*** Dossier type item
        dossierTypeItem =dataStructure.getDossierTypeItem();
        
		/* *** Type:
		 N: users normal (0),
		 R: system model (3),
		 S: system dossier (1),
		 O: open software (2) */
        if ("N".equals(dataStructure.getType())) 
            type =TYPE_MONO_TYPE;
        else if ("R".equals(dataStructure.getType()))
            type =TYPE_RULE_SYSTEM;
        else if ("S".equals(dataStructure.getType()))
            type =TYPE_MULTI_TYPE;
        else if ("O".equals(dataStructure.getType()))
            type =TYPE_JOB_SUBMISSION;
        
    }

    /**
     * Constructors of <i>HRDataStructureImpl</i> objects.<br>
     * This constructor takes as parameters the dictionary to which it belongs
     * (<i>IHRDictionary</i>), the data structure description (class
     * <i>HRResultGetDataStructures.DataStructure</i>) and the map of labels
     * translated into several languages (the map key is the language code and
     * the value is the label).
     * 
     * @param dictionary
     *            dictionary to which the data structure belongs
     * @param dataStructure
     *            data structure description
     * @param dataStructureLabels
     *            data structure labels by language
     * @see IHRDictionary
     * @see HRResultGetDataStructures.DataStructure
     */
    HRDataStructureImpl(IHRDictionary dictionary, HRResultGetDataStructures.DataStructure dataStructure,
        Map<Character, String> dataStructureLabels) 
    {
        this(dictionary,dataStructure);
        Validate.isTrue(dataStructureLabels != null, "The given map of labels is null");
        // A default language entry in dataStructureLabels replaces the label from the structure
        // description.
        labels.putAll(dataStructureLabels);
    }
    
    /**
     * Access the data section identified by a given name.<br>
     * The name <i>**</i> gives the system data section of the dictionary.
     * 
     * @param name
     *            name of the data section
     * @return data section identified by the given name, <b>null</b> otherwise
     * @see IHRDataSection
     */
    public  IHRDataSection getDataSectionByName(String  name) {
		// "**" always resolves through the dictionary to its system data section, never through
		// this structure's own sections.
		if ("**".equals(name)) {
			return dictionary.getSystemDataSection();
		} else {
			return dataSections != null ? dataSections.get(name) : null;
		}
    }

    /**
     * Access the number of data sections in the data structure.
     * 
     * @return number of data sections
     */
    public int  getDataSectionCount() {
	    return dataSections != null ? dataSections.size() : 0;
    }

    /**
     * Access all data sections in a new list
     * 
     * @return list of data sections
     */
    public List<IHRDataSection> getDataSections() {
		if (dataSections != null) {
			return new ArrayList<IHRDataSection>(dataSections.values());
		} else {
			return Collections.emptyList();
		}
    }
    
    public Map<String, IHRDataSection> getDataSectionMap() {
		if (dataSections != null) {
			return new HashMap<String, IHRDataSection>(dataSections);
		} else {
			return Collections.emptyMap();
		}
    }
    
    void addDataSection(IHRDataSection dataSection) {
        // A section with the same name replaces the earlier one. The map keeps the order in which
        // sections were first added.
        if(dataSection != null)
	        dataSections.put(dataSection.getName(), dataSection);
    }
    
    void addDossierType(IHRDossierType dossierType) {
        if( null != dossierType)
            dossierTypes.put(dossierType.getName(), dossierType);
    }
    
    void addLink(IHRLink link) {
        if( null != link)
            links.put(link.getName(), link);
    }

    /**
     * Access the description of the data structure: its name and label
     * followed by the description of every data section.
     * 
     * @return description of the data structure
     */
    public String getDescription() {
        StringBuffer buffer =new StringBuffer(4096);
        buffer.append(TString.addIndentLine("Data structure : "+getNameAndDefaultLabel(), 0));
        
        for (Iterator<IHRDataSection> iter =dataSections.values().iterator(); iter.hasNext();)
            buffer.append(TString.addIndentLine(iter.next().getDescription(), 1));
        
        return buffer.toString();
    }
    
    /**
     * Access the dictionary containing the data structure.
     * 
     * @return dictionary containing the data structure
     * @see IHRDictionary
     */
    public IHRDictionary getDictionary() {
        return dictionary;
    }
    
    /**
     * Access the rule system data structure of the data structure.
     * 
     * @return rule system data structure
     */
    public IHRDataStructure getRuleSystemDataStructure() {
        IHRDictionary dic=this.getDictionary();
        // The structure name is passed to the dictionary as is. What it returns for an unknown or
        // null name depends on the dictionary's implementation.
        return dic.getDataStructureByName(ruleDataStructure);
    }
    
    /**
     * Access the dossier type identified by its name.
     * 
     * @param name
     *            name of the dossier type
     * @return access the dossier type identified by its name
     * @see IHRDossierType
     */
    public IHRDossierType getDossierTypeByName(String name) {
	    return dossierTypes != null ? dossierTypes.get(name) : null;
    }
    
    /**
     * Access the number of dossier types
     * 
     * @return number of dossier types
     */
    public int getDossierTypeCount() {
	    return dossierTypes != null ? dossierTypes.size() : 0;
    }
    
    /**
     * Access all dossier types
     * 
     * @return list of dossier types
     */
    public List<IHRDossierType> getDossierTypes() {
	    // Unlike getDossierTypeMap, this method does not check dossierTypes for null.
	    return new ArrayList<IHRDossierType>(dossierTypes.values());
    }
    
    public Map<String, IHRDossierType> getDossierTypeMap() {
		if (dossierTypes != null) {
			return new HashMap<String, IHRDossierType>(dossierTypes);
		} else {
			return Collections.emptyMap();
		}
    }
    
    /**
     * Access the keys of the data structure.
     * 
     * @return keys of the data structure
     * @see IHRItem
     */
    public List<IHRItem> getKeyItems() {
        // Structure level keys, the rule system item and the dossier type item are all looked up
        // in section "00". If that section is missing, the result is empty or null.
        IHRDataSection dataSection00 =getDataSectionByName("00");
        if (dataSection00 != null)
            return dataSection00.getKeyItems();
        else
            return Collections.emptyList();
    }

    /**
     * Access the label of the data structure in the default language.
     * 
     * @return label of the data structure in the default language
     */
    public String getLabel() {
        return getDefaultLabel();
    }
    
	/**
	 * Access the label of the data structure in the default language of the
	 * dictionary containing the data structure.
	 * 
	 * @return label of the data structure in the default language
	 * @see #getLabel(char)
	 */
    public String getDefaultLabel() {
        return getLabel(dictionary.getDefaultLanguage());
    }

	/**
	 * Access the label of the data structure by a given language.
	 * 
	 * @param language
	 * @return label of the data structure by a given language
	 * @see #getDefaultLabel()
	 */
    public String getLabel(char language) {
        return labels.get(language);
    }

	/**
	 * Access the labels of the data structure by language.
	 * 
	 * @return labels of the data structure by language
	 */
    public Map<Character, String> getLabels() {
    	return new LinkedHashMap<Character, String>(labels);
    }
    
    /**
     * Access the name of the data structure.
     * 
     * @return name of the data structure
     */
    public String getName() {
        return name;
    }
    
	/**
	 * Access a string made with the name and the label of the data structure
	 * separated by blank. The label is in the default language for the
	 * dictionary.
	 * 
	 * @return string made with the name and the label of the data structure
	 *         separated by blank
	 * @see #getNameAndLabel(char)
	 * @see #getLabel()
	 */
	public String getNameAndLabel() {
		return getNameAndDefaultLabel();
	}
    
	/**
	 * Access a string made with the name and the default label of the data
	 * structure separated by blank.
	 * 
	 * @return string made with the name and the label of the data structure
	 *         separated by blank
	 * @see #getNameAndLabel(char)
	 * @see #getNameAndLabel()
	 */
	public String getNameAndDefaultLabel() {
		return TString.nameAndLabel(name, getDefaultLabel());
	}
    
	/**
	 * Access a string made with the name and the label in a given language of
	 * the data structure separated by blank.
	 * 
	 * @param language
	 * @return string made with the name and the label of the data structure
	 *         separated by blank
	 * @see #getNameAndDefaultLabel()
	 * @see #getNameAndLabel()
	 */
	public String getNameAndLabel(char language) {
		return TString.nameAndLabel(name, getLabel(language));
	}
    
	/**
	 * Access the item of the rule system data structure of the data structure.
	 * 
	 * @return rule system item
	 */
	public IHRItem getRuleSystemItem() {
        IHRDataSection section=this.getDataSectionByName("00");
		if (section != null) {
			// The item lookup also searches the redefined items of section "00".
			return section.getItemByName(ruleSystemItem);
		}
        return null;
    }
    
	/**
	 * Access the last modification timestamp.
	 * 
	 * @return last modification timestamp
	 */
	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}
    
	/**
	 * Access the item of the dossier type.
	 * 
	 * @return dossier type item
	 */
	public IHRItem getDossierTypeItem() {
        IHRDataSection section=this.getDataSectionByName("00");
		if (section != null) {
			return section.getItemByName(dossierTypeItem);
		}
        return null;
    }

	/**
	 * Access the type of the data structure.<br>
	 * <ul>
	 * <li>
	 * 0: normal data structure,</li>
	 * <li>
	 * 1: system dossier data structure,</li>
	 * <li>
	 * 2: open software data structure,</li>
	 * <li>
	 * 3: rule system data structure.</li>
	 * </ul>
	 * 
	 * @return type of the data structure
	 */
	public short getType() {
        return type;
    }
    
	/**
	 * Test it the data structure has the rule system data structure type (type=3).
	 * 
	 * @return true if the data structure is rule system data structure, false otherwise
	 */
	public boolean isRuleSystemDataStructure() {
        return  type == TYPE_RULE_SYSTEM;
    }
    
    /**
     * Log the description of this data structure according to the OPENHR format.
     */
    public void log() {
        OPHRCLogger.main.debug(getDescription());
    }
    
    @Override
    public String toString() {
        return getNameAndDefaultLabel();
    }
    
    public boolean hasDataSection(String  dataSectionName){
    	// This is true for "**" even when the dictionary has no system data section.
    	if ("**".equals(dataSectionName))
    		return true;
    	else
    		return getDataSectionByName(dataSectionName) != null;
    }
    
    public List<IHRLink> getLinks() {
		if (links != null) {
			final List<IHRLink> list = new ArrayList<IHRLink>(links.values());
			// The copy is sorted by link name. The links map is a HashMap, so its own order is not
			// defined.
			Collections.sort(list, IHRLink.COMPARATOR_BY_NAME);
			return list;
		}
		return Collections.emptyList();
    }
    
    public IHRLink getLinkByName(String name) {
		return links != null ? links.get(name) : null;
    }

    public int getLinkCount() {
		return links != null ? links.size() : 0;
    }
    
    public Map<String, IHRLink> getLinkMap() {
		if (links != null) {
			// This is a read-only view, not a copy, so links added later show up through it. The
			// data section's getLinkMap, by contrast, returns a copy.
			return Collections.unmodifiableMap(links);
		}
		return Collections.emptyMap();
    }
    
    public boolean hasLink(String name) {
		return links != null && links.containsKey(name);
    }
    
    public boolean hasDossierType(final String name) {
		return dossierTypes != null && dossierTypes.containsKey(name);
	}
}
