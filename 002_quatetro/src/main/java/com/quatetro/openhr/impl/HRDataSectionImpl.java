package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRLink;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.msg.HRResultGetDataSections;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.lang.Validate;

/**
 * Default definition of a data section.<br>
 * This class implements <i>IHRDataSection</i> to provide a default data section
 * retrieved from an external data source to OPENHR.
 * 
 * @see IHRDataSection
 */

public class HRDataSectionImpl implements IHRDataSection, Serializable{
    
    private static final long serialVersionUID = 8117866870726367850L;
    
	private static final short F_HANDLED_BY_LANGUAGE = 0x1;
	private static final short F_MULTIPLE = 0x2;
	private static final short F_READ_ONLY = 0x4;
    
    /** Data structure containing this data section */
    private IHRDataStructure dataStructure;
    /** Name */
    protected String name;
    /** Labels */
    private Map<Character, String> labels = new LinkedHashMap<Character, String>();
    /** Last update of field dictionary (timestamp) */
    private long lastUpdateTimestamp;
    /** Name of segment */
    private String segment;
    /** Type */
    short type;
    /** Flags */
    private short flags;
    /** List of items */
    protected List<IHRItem> items;
    /** List of links */
    private Map<String, IHRLink> links = new HashMap<String, IHRLink>();    
    /** Order */
    private short order;
    /** Length of read buffer */
    private short readBufferLength;
    /** Length of update buffer */
    private short updateBufferLength;
    /** Text item */
    private String textItem;
    /** List of keys */
    protected transient List<IHRItem> keys;
    /** List of redefined items */
    private List<IHRItem> redefinedItems;
    /** Global array (view-control) */
    private IHRItem[] designItems;
    
    /**
     * Default constructor of <i>HRDataSectionImpl</i> objects.
     */
    public HRDataSectionImpl(){}


    /**
     * Constructors of <i>HRDataSectionImpl</i> objects.<br>
     * This constructor takes as parameters the data structure to which it
     * belongs (<i>IHRDataStructure</i>), the data section description (class
     * <i>HRResultGetDataSections.DataSection</i>) and the map of labels
     * translated into several languages for every item (the map key is the name
     * of the item and the value is its map of labels).
     * 
     * @param dataStructure
     *            data structure to which the data section belongs
     * @param dataSection
     *            data section description
     * @param itemsLabels
     *            items labels list by language
     * @see HRResultGetDataSections.DataSection
     */
    HRDataSectionImpl(
        IHRDataStructure dataStructure, 
        HRResultGetDataSections.DataSection dataSection, 
        Map<String, Map<Character, String>> itemsLabels)
    {
        Validate.isTrue(dataStructure != null, "The given data structure is null");
        Validate.isTrue(dataSection != null, "The given data section description is null");
        
        //*** Assignment of name, label and properties
        this.dataStructure =dataStructure;
        name =dataSection.getDataSectionName();
        // The default language key is set from the description label first. The labels constructor
        // can overwrite it later with its own default language entry.
        labels.put(dataStructure.getDictionary().getDefaultLanguage(), dataSection.getLabel());
        lastUpdateTimestamp =dataSection.getLastUpdateTimestamp();
        segment =dataSection.getSegment();
        //*** 0: fixed unique, 1: dated unique, 2: fixed repetitive, 3: dated repetitive,
        //*** 4: virtual, 5: parameter, 6: management dossier
        if (dataSection.getType() == 'U')
            type =(dataSection.isHistorized() ? TYPE_DATED_UNIQUE : TYPE_FIXED_UNIQUE);
        else if (dataSection.getType() == 'R')
            type =(dataSection.isHistorized() ? TYPE_DATED_REPETITIVE : TYPE_FIXED_REPETITIVE);
        else if (dataSection.getType() == 'V')
            type =TYPE_VIRTUAL;
        else if (dataSection.getType() == 'P')
            type =TYPE_PARAMETER;
        else if (dataSection.getType() == 'D')
            type =TYPE_MANAGEMENT_DOSSIER;
        flags =0;
        if (dataSection.isManagedByLanguage())
            flags |=F_HANDLED_BY_LANGUAGE;
        // Types 0, 5 and 6 are never multiple, and a section managed by language is never multiple
        // either. Every other known type gets F_MULTIPLE. If the type letter is unknown, type
        // stays 0 and the section is treated as fixed unique and not multiple.
        if (type != TYPE_FIXED_UNIQUE && type != TYPE_PARAMETER && type != TYPE_MANAGEMENT_DOSSIER && !dataSection.isManagedByLanguage())
            flags |=F_MULTIPLE;
        order =dataSection.getOrder();
    
        //*** Read buffer length
        readBufferLength =dataSection.getReadBufferLength();
    
        //*** Update buffer length
        updateBufferLength =dataSection.getUpdateBufferLength();
        
        //*** Assignment of the items
        List<IHRItem>  list=  new ArrayList<IHRItem> ();
        
        for (Iterator<HRResultGetDataSections.Item> iter =dataSection.getItems().iterator(); iter.hasNext();) {
            HRResultGetDataSections.Item curItem =iter.next();
            // The key is the structure name, the section name and the item name joined with no
            // separator, for example "ZY" + "10" + "ITEM" gives "ZY10ITEM". itemsLabels has to be
            // keyed the same way, and a null itemsLabels throws NullPointerException here.
            String itemId = dataSection.getDataStructureName()+dataSection.getDataSectionName()+curItem.getItemName();
            Map<Character, String> hritemLabels = itemsLabels.get(itemId);
            
            final HRItemImpl itemImpl;
            
            // An empty map counts as missing. The item then uses the other constructor rather than
            // getting an empty label set.
            if (null != hritemLabels && hritemLabels.keySet().size() > 0)
            {
                itemImpl = new HRItemImpl (this, curItem, hritemLabels);
            }
            else
            {
                itemImpl = new HRItemImpl (this, curItem);
            }
            list.add(itemImpl);
        }
        items  = Collections.unmodifiableList(list);
        
        //*** Text item
        textItem =dataSection.getTextItem();
        
        setRedefined();
    }
    
    /**
     * Constructors of <i>HRDataSectionImpl</i> objects.<br>
     * This constructor takes as parameters the data structure to which it
     * belongs (<i>IHRDataStructure</i>), the data section description (class
     * <i>HRResultGetDataSections.DataSection</i>) and the map of labels
     * translated into several languages for the section and for every item (the
     * map key is the name of the item and the value is its map of labels).
     * 
     * @param dataStructure
     *            data structure to which the data section belongs
     * @param dataSection
     *            data section description
     * @param dataSectionLabels
     *            labels list by language
     * @param itemsLabels
     *            items labels list by language
     * @see HRResultGetDataSections.DataSection
     */
    HRDataSectionImpl(
        IHRDataStructure dataStructure, 
        HRResultGetDataSections.DataSection dataSection, 
        Map<Character, String> dataSectionLabels, 
        Map<String, Map<Character, String>> itemsLabels)
    {
        this(dataStructure,dataSection,itemsLabels);
        Validate.isTrue(dataSectionLabels != null, "The given map of labels is null");
        // This runs after this(...), so a default language entry in dataSectionLabels replaces the
        // label taken from the section description.
        labels.putAll(dataSectionLabels);
    }
    
    /**
     * Log the description of this data section according to the OPENHR format.
     */
    public void log() {
        OPHRCLogger.main.debug(getDescription());
    }
    
    /**
     * Return the description of the data section.
     * 
     * @return description of the data section
     */
    public String getDescription(){
        StringBuffer buffer =new StringBuffer(4096);
        buffer.append(TString.addIndentLine("Data section : "+getNameAndDefaultLabel(), 0));
        for (Iterator<IHRItem> it =items.iterator(); it.hasNext(); ) {
            IHRItem curItem =it.next();
            buffer.append(TString.addIndentLine(curItem.getDescription(), 1));
        }
        
        return buffer.toString();
    }
    
    /**
     * Access the directory corresponding to the data section item identified by
     * the given name (if it exist and is itemName of a dossierType).
     * 
     * @param itemName
     *            item name
     * @return directory of the corresponding data section (if the item is an
     *         item dossierType), <b>null</b> otherwise
     */
    public IHRDataStructure  getDirectoryDataStructure(String  itemName) {
        for (Iterator<IHRItem> it =items.iterator(); it.hasNext(); ) {
            IHRItem curItem =it.next();
            if (curItem.getName().equals(itemName)) {
                IHRDossierType directory =curItem.getDirectory();
                return (directory != null) ? directory.getDataStructure() : null;
            }
        }
        return null;
    }
    
    /**
     * Access the data structure containing the data section.
     * 
     * @return data structure containing the data section
     * @see IHRDataStructure
     */
    public IHRDataStructure getDataStructure() {
        return dataStructure;
    }
    
    /**
     * Access the dictionary containing the data section.
     * 
     * @return dictionary containing the data section
     * @see IHRDictionary
     */
    public IHRDictionary getDictionary() {
        return getDataStructure().getDictionary();
    }
    
    /**
     * Access the full name of the data section made of the name of the data
     * structure followed by the name of the data section (e.g.
     * <i>GRUSDP</i>).
     * 
     * @return full name of the data section
     */
    public String getFullName() {
        // When no data structure is set, "**" stands in for the structure name.
        // getDataSectionByName uses the same name for the dictionary's system data section.
        if (getDataStructure() == null)
            return "**"+getName();
        else
            return getDataStructure().getName()+getName();
    }
    
    /**
     * Access the length of the read buffer for the data section. If the length
     * is <i>0, </i> the model gives the length of the read buffer.
     * 
     * @return length of the read buffer
     */
    public short getReadBufferLength() {
        return readBufferLength;
    }
    
    /**
     * Access an item of the data section identified by its index.
     * 
     * @param index 
     *           index of the item
     * @return item of the data section identified by its index
     * @see IHRItem
     */
    public IHRItem getItem(int index) {
        return items.get(index);
    }
    
    /**
     * Access an item of the data section identified by its name.
     * 
     * @param name
     *            name of the item
     * @return item of the data section identified by its name, <b>null</b>
     *         otherwise
     * @see #getItemByRole(short)
     * @see IHRItem
     */
    public IHRItem getItemByName(String  name) {
        // Plain items are searched first, so a plain item hides a redefined item with the same
        // name.
        int  index =getItemIndexByName(name);
        if (index >=0)
            return items.get(index);
        else {
            index =getRedefinedItemIndexByName(name);
            return (index >=0) ? redefinedItems.get(index) : null;
        }
    }
    
    /**
     * Access an item of the data section identified by its given role.<br>
     * If several items of the section have the given role, the first of these
     * items is returned.
     * 
     * @param role
     *            role of the searched item
     * @return item of the data section identified by its role, <b>null</b>
     *         otherwise
     * @see #getItemByName(String)
     * @see #hasItemWithRole(short)
     * @see IHRItem
     */
    public IHRItem getItemByRole(short role) {
        int  index =getItemIndexByRole(role);
        return (index >=0) ? items.get(index) : null;
    }
    
    /**
     * Access the number of items in the data section.
     * 
     * @return number of items in the data section
     */
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }
    
    /**
     * Access the index of an item of the data section identified by its given
     * name.
     * 
     * @param name
     *            name of the item
     * @return index of the item of the given name if it is found,
     *         <b>negative value </b> otherwise
     */
    private int  getItemIndexByName(String  name) {
        if (items != null)
            for (int i =0; i <items.size(); i++) {
                IHRItem curItem =items.get(i);
                if (curItem != null)
                    if (curItem.getName().equals(name))
                        return i;
            }
        return -1;
    }
    
    /**
     * Access the index of an item of the data section identified by its given
     * role.
     * 
     * @param role
     *            role of the searched item
     * @return index of an item having the given role, <b>negative value </b>
     *         otherwise
     */
    private int  getItemIndexByRole(short role) {
        if (items != null)
            for (int i =0; i <items.size(); i++) {
                IHRItem curItem =items.get(i);
                if (curItem != null)
                    if (curItem.getRole() == role)
                        return i;
            }
        return -1;
    }
    
    /**
     * Access all items of the data section in an unmodifiable list.<br>
     * Redefined items are excluded.
     * 
     * @return list of items of the data section
     * @see IHRItem
     */
    public List<IHRItem> getItems() {
        return items;
    }
    
    /**
     * Access all items of the data section in a list.<br>
     * Redefined items are included.
     * 
     * @return list of items of the data section
     * @see IHRItem
     */
    public List<IHRItem> getAllItems() {
    	// The list is backed by designItems, so set() on it writes into that array, while add and
    	// remove throw UnsupportedOperationException.
    	if( designItems != null){
    		return Arrays.asList(designItems);
    	}else{
    		return Collections.emptyList();
    	}
    }
    
    /**
     * Access all items of the data section having the same level in a new list.
     * 
     * @param level - level of the items to get
     * @return list of items of the data section
     * @see IHRItem
     */
    public List<IHRItem> getItems(int level) {
        List<IHRItem> list = new ArrayList<IHRItem>(getItemCount());
        for (Iterator<IHRItem> iter = items.iterator(); iter.hasNext();) {
            IHRItem curItem = iter.next();
            if (curItem.getLevel() == level) {
                list.add(curItem);
            }
        }
        return list;
    }

    /**
     * Access an iterator on the items of the data section.<br>
     * Redefined items are excluded.
     * 
     * @return iterator on the items of the data section
     * @see IHRItem
     */
    public Iterator<IHRItem> getItemIterator() {
        return items.iterator();
    }
    
    /**
     * Access the number of keys in the data section.
     * 
     * @return number of keys in the data section
     */
    public int  getKeyCount() {
        return getKeyList().size();
    }
    
    /**
     * Access all keys of the data section in a new array.
     * 
     * @return array of keys of the data section
     * @see IHRItem
     */
    public IHRItem[] getKeys() {
        // This returns the cached list itself. Callers must not change it, because it is the same
        // list used by getKeyCount and getKeyIterator.
        return getKeyList().toArray(new IHRItem[0]);
    }
    
    /**
     * Access all keys of the data section in a new list.
     * 
     * @return list of keys of the data section
     * @see IHRItem
     */
    public List<IHRItem> getKeyItems() {
        // Callers get a copy, so changing it does not change the cached list of keys.
        return new ArrayList<IHRItem>(getKeyList());
    }
    
    /**
     * Access all keys of the data section. This method is used by
     * getKeyCount, getKeys, getKeyItems and getKeyIterator. The list is lazy loaded.
     * 
     * @return list of keys of the data section
     * @see IHRItem
     */
    private synchronized List<IHRItem> getKeyList() {
        if( null == this.keys)
        {
            this.keys = new ArrayList<IHRItem>();
            
            for( Iterator<IHRItem> iter = items.iterator(); iter.hasNext(); )
            {
                IHRItem curItem =iter.next();
                if (curItem.isKey())
                    this.keys.add(curItem);
            }
        }
        
        return this.keys;
    }
    
    /**
     * Access an iterator on the keys of the data section.
     * 
     * @return iterator on the keys of the data section
     * @see IHRItem
     */
    public Iterator<IHRItem> getKeyIterator() {
        return getKeyList().iterator();
    }
    
    /**
     * Access the label of the data section in the default language.
     * 
     * @return label of the data section in the default language
     */
    public String getLabel() {
        return getDefaultLabel();
    }
    
    /**
     * Access the label of the data section in the default language of the
     * dictionary containing the data section.
     * 
     * @return label of the data section in the default language
     * @see #getLabel(char)
     */
    public String getDefaultLabel() {
        return getLabel(getDictionary().getDefaultLanguage());
    }
    
    /**
     * Access the label of the data section by a given language.
     * 
     * @param language
     * @return label of the data section by a given language, <b>null</b> if
     *         there is no label for the language
     * @see #getDefaultLabel()
     */
    public String getLabel(char language) {
        return labels.get(language);
    }
    
    /**
     * Access the labels of the data section by language.
     * 
     * @return labels of the data section by language
     */
    public Map<Character, String> getLabels() {
    	return new  LinkedHashMap<Character, String>(labels);
    }
    
    /**
     * Access the link identified by the given name in the links list of the data section.
     * 
     * @param name : name of the link
     * 
     * @return link identified by the given name
     * @see IHRLink
     */
    public IHRLink getLinkByName(String name) {
	    return links.get(name);
    }
    
    public int getLinkCount() {
	    return links != null ? links.size() : 0;
    }
    
    /**
     * Access all links of the data section
     * 
     * @return list of links of the data section
     */
    public List<IHRLink> getLinks() {
        return new ArrayList<IHRLink>(links.values());
    }
    
    public Map<String, IHRLink> getLinkMap() {
    	return new HashMap<String, IHRLink>(links);
        
    }

    /**
     * Access the name of the data section.
     * 
     * @return name of the data section
     */
    public String getName() {
        return name;
    }
    
    /**
     * Access a string made with the name and the label of the data section
     * separated by blank. The label is in the default language for the
     * structure.
     * 
     * @return string made with the name and the label of the data section
     *         separated by blank
     * @see #getNameAndLabel(char)
     * @see #getLabel()
     */
    public String getNameAndLabel() {
        return getNameAndDefaultLabel();
    }
    
    /**
     * Access a string made with the name and the default label of the data
     * section separated by blank.
     * 
     * @return string made with the name and the label of the data section
     *         separated by blank
     * @see #getNameAndLabel(char)
     * @see #getNameAndLabel()
     * @see #getLabel()
     */
    public String getNameAndDefaultLabel() {
        return TString.nameAndLabel(name, getDefaultLabel());
    }
    
    /**
     * Access a string made with the name and the label in a given language of
     * the data section separated by blank.
     * 
     * @param language
     * @return string made with the name and the label of the data section
     *         separated by blank
     * @see #getNameAndDefaultLabel()
     * @see #getNameAndLabel()
     */
    public String getNameAndLabel(char language) {
        return TString.nameAndLabel(name, getLabel(language));
    }
    
    /**
     * Access the order of the data section in the data structure.
     * 
     * @return order of the data section in the data structure
     */
    public short getOrder() {
        return order;
    }
    
    /**
     * Access the number of redefined items in the data section.
     * 
     * @return number of redefined items in the data section
     */
    public int getRedefinedItemCount() {
        return redefinedItems != null ? redefinedItems.size() : 0;
    }
    
    /**
     * Access the index of a redefined item to the data section identified by
     * its name.
     * 
     * @return index of the redefined item if it is found, <b>negative value </b>
     *         otherwise
     * @see IHRItem
     */
    private int getRedefinedItemIndexByName(String  name) {
        if (redefinedItems != null)
            for (Iterator<IHRItem> iter =redefinedItems.iterator(); iter.hasNext();) {
                IHRItem curItem =iter.next();
                if (curItem.getName().equals(name))
                    return redefinedItems.indexOf(curItem);
            }
        return -1;
    }
    
    /**
     * Access all redefined items of the data section.
     * 
     * @return redefined items of the data section
     * @see IHRItem
     */
    public List<IHRItem> getRedefinedItems() {
        if (redefinedItems != null)
            return redefinedItems;
        else
            return Collections.emptyList();
    }
    
    /**
     * Access the name of the segment managed by the data section.
     * 
     * @return name of the segment managed by the data section
     */
    public String getSegmentName() {
        return segment;
    }
    
    /**
     * Access the name of the data section table managed by the data section.
     * 
     * @return name of the data section table managed by the data section
     */
    public String getTableName() {
        // The table name is the structure name followed by the segment name, not the section name.
        return dataStructure.getName()+segment;
    }
    
    /**
     * Access the name of the text item managed by the data section.
     * 
     * @return name of the text item managed by the data section
     */
    public String getTextItem() {
        return textItem;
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
     * Access the type of the data section:
     * 0 fixed unique, 1 dated unique, 2 fixed repetitive, 3 dated repetitive,
     * 4 virtual, 5 parameter, 6 management dossier.
     * 
     * @return type of the data section
     */
    public short getType() {
        return type;
    }
    
    /**
     * Access the length of the update buffer for the data section. If the length
     * is <i>0, </i> the model gives the length of the update buffer.
     * 
     * @return length of the update buffer
     */
    public short getUpdateBufferLength() {
        return updateBufferLength;
    }
    
    /**
     * Access the number of virtual items in the data section.
     * 
     * @return number of virtual items in the data section
     */
    public int getVirtualItemCount() {
        int count =0;
        if (items != null)
            for (Iterator<IHRItem> it =items.iterator(); it.hasNext(); ) {
                IHRItem curItem =it.next();
                if (curItem.isVirtual())
                    count ++;
            }
        return count;
    }
    
    /**
     * Return the number of writable items in the data section.
     * 
     * @return number of writable items in the data section
     */
    public int getWritableItemCount() {
        if (items != null)
            return getItemCount()-getVirtualItemCount();
        else
            return 0;
    }
    
    /**
     * Test if the name of the data section is <i>00</i>.
     * 
     * @return true if the name of the data section is <i>00</i>, false otherwise
     */
    public boolean is00() {
        return "00".equals(name);
    }
    
    /**
     * Test if the data section has the dated and repetitive type.
     * 
     * @return true if the data section is dated repetitive, false otherwise
     */
    public boolean isDatedRepetitive() {
        return type == TYPE_DATED_REPETITIVE;
    }
    
    /**
     * Test if the data section has the dated and unique type.
     * 
     * @return true if the data section is dated unique, false otherwise
     */
    public boolean isDatedUnique() {
        return type == TYPE_DATED_UNIQUE;
    }
    
    /**
     * Test if the data section has the dossier management type.
     * 
     * @return true if the data section is a dossier management type, false otherwise
     */
    public boolean isManagementDossier() {
        return type == TYPE_MANAGEMENT_DOSSIER;
    }
    
    /**
     * Test if the data section has the fixed and repetitive type.
     * 
     * @return true if the data section is fixed repetitive, false otherwise
     */
    public boolean isFixedRepetitive() {
        return type == TYPE_FIXED_REPETITIVE;
    }
    
    /**
     * Test if the data section has the fixed and unique type.
     * 
     * @return true if the data section is fixed unique, false otherwise
     */
    public boolean isFixedUnique() {
        return type == TYPE_FIXED_UNIQUE;
    }
    
    /**
     * Test if the data section has its items handled by language.
     * 
     * @return true if the managed by language flag is true, false otherwise
     */
    public boolean isManagedByLanguage() {
        return (flags & F_HANDLED_BY_LANGUAGE) != 0;
    }
    
    /**
     * Test if the data section may have several occurrences for its parent.
     * 
     * @return true if the multiple flag is true, false otherwise
     */
    public boolean isMultiple() {
        return (flags & F_MULTIPLE) != 0;
    }
    
    /**
     * Test if the data section has the parameter type.
     * 
     * @return true if the data section is parameter, false otherwise
     */
    public boolean isParameter() {
        return type == TYPE_PARAMETER;
    }
    
    /**
     * Test if the data section is read-only.
     * 
     * @return true if the data section is read-only, false otherwise
     */
    public boolean isReadOnly() {
        return (flags & F_READ_ONLY) != 0;
    }
    
    /**
     * Test if the data section has the virtual type.
     * 
     * @return true if the data section is virtual, false otherwise
     */
    public boolean isVirtual() {
        return type == TYPE_VIRTUAL;
    }
    
    /**
     * This only replaces the reference. Any labels or keys built earlier are left as they were.
     */
    public void setDataStructure(HRDataStructureImpl dataStructure) {
        this.dataStructure =dataStructure;
        
        
    }
    
    private void setRedefined() {
        //*** Keep every item, redefined ones included
        designItems =items.toArray(new IHRItem[0]);
        
        // This cast to HRItemImpl holds only because the constructor builds every item as an
        // HRItemImpl; an item of another IHRItem class would make toArray throw
        // ArrayStoreException.
        HRItemImpl[] tmpItems =items.toArray(new HRItemImpl[0]);
        Vector<HRItemImpl> itemVector =new Vector<HRItemImpl>();
        Vector<HRItemImpl> redefinedVector =new Vector<HRItemImpl>();
        
        int i;
        //*** Group structure
        for (i =0; i <tmpItems.length; i++)
            if (tmpItems[i].getLevel() >1) { //*** Item nested in a group
                // Climbs from the previous item through group parents until it reaches a level one
                // lower. For example, an item of level 3 after a level 4 item climbs once, to that
                // item's level 3 parent, then again to the level 2 parent. Parents earlier in the
                // array already have groupParent set.
                HRItemImpl parent = tmpItems[i-1];
                while (parent.getLevel() != tmpItems[i].getLevel()-1)
                    parent = (HRItemImpl)parent.getGroupParent();
                
                tmpItems[i].groupParent = parent;
                // Being inside a redefinition is passed down the nesting, so every descendant of a
                // redefined item is also moved out of the plain item list below.
                if (parent.redefinedFlag || parent.isInRedefined)
                    tmpItems[i].isInRedefined = true;
                parent.groupChildrenVector.addElement(tmpItems[i]);
            }
        
        //*** Redefined items of the view
        for (i =0; i <tmpItems.length; i++) {
            if (tmpItems[i].redefinedFlag) {
                // A redefined item attaches to the closest earlier item of its own level. If that
                // item is itself a redefinition, the attachment goes to the item it redefines, so
                // every redefinition of one item hangs off the same parent.
                HRItemImpl parent = tmpItems[i-1];
                while (parent.getLevel() != tmpItems[i].getLevel())
                    parent = (HRItemImpl)parent.getGroupParent();
                if (parent.redefinedParent != null)
                    parent = parent.redefinedParent;
                
                parent.redefinedChildrenVector.addElement(tmpItems[i]);
                tmpItems[i].redefinedParent = parent;
                
            }
        }
        
        //*** Separation between plain items and groups or redefined items
        for (i =0; i <tmpItems.length; i++) {
            // Only leaves that are neither redefinitions nor inside one count as plain items.
            // Groups, which have children, go to redefinedItems even if nothing redefines them.
            if (tmpItems[i].groupChildrenVector.size() ==0  && !tmpItems[i].redefinedFlag && !tmpItems[i].isInRedefined)
                itemVector.addElement(tmpItems[i]);
            else
                redefinedVector.addElement(tmpItems[i]);
        }
        
        //*** Set redefined array for each plain item
        for (i =0; i <itemVector.size(); i++)
            itemVector.elementAt(i).setRedefinedArray();
        
        //*** Set redefined array for each group or redefined item
        for (i =0; i <redefinedVector.size(); i++)
            redefinedVector.elementAt(i).setRedefinedArray();
        
        //*** Array of fields and redefined fields of this data section
        items =Collections.unmodifiableList(new ArrayList<IHRItem>(itemVector));
        redefinedItems =Collections.unmodifiableList(new ArrayList<IHRItem>(redefinedVector));
    }
    
    @Override
    public String toString() {
        StringBuffer  s =new StringBuffer(128);
        s.append(getNameAndDefaultLabel());
        switch (type) {
            case TYPE_FIXED_UNIQUE:
                s.append(", Fixed unique"); break;
            case TYPE_DATED_UNIQUE:
                s.append(", Dated unique"); break;
            case TYPE_FIXED_REPETITIVE:
                s.append(", Fixed repetitive"); break;
            case TYPE_DATED_REPETITIVE:
                s.append(", Dated repetitive"); break;
            case TYPE_VIRTUAL:
                s.append(", Virtual"); break;
            case TYPE_PARAMETER:
                s.append(", Parameter"); break;
            // A type that is not one of these adds no type text to the description.
            case TYPE_MANAGEMENT_DOSSIER:
                s.append(", Dossier"); break;
        }
        if (isManagedByLanguage())
            s.append(", Managed by language");
        // Types 0, 5 and 6, and sections managed by language, always show as unique.
        if (!isMultiple())
            s.append(", Unique for its parent");
        return s.toString();
    }
    
    /**
     * Test if the data section has technical items.<br>
     * This method tests if the data section is neither a virtual, a dossier
     * management nor a parameter one.
     * 
     * @return true if the data section has technical items, false otherwise
     */
    public boolean hasTechnicalItems() {
        return !(isVirtual() || isManagementDossier() || isParameter());
    }
    
    /**
     * Test it there is an item having the given role in the data section.
     * 
     * @param role of the checked item
     * @return true if there is an item having the given role, false otherwise
     */
    public boolean  hasItemWithRole(short role) {
        if (items != null)
            for (int i =0; i <items.size(); i++) {
                IHRItem curItem =items.get(i);
                if (curItem != null)
                    if (curItem.getRole() == role)
                        return true;
            }
        return false;
    }
    
    void addLink(IHRLink link) {
        // A link with the same name replaces the earlier one, and a null link is ignored.
        if( null != link)
            this.links.put(link.getName(), link);
    }
    
	public List<IHRItem> getElementaryItems() {
		List<IHRItem> list = new ArrayList<IHRItem>();
		for (Iterator<IHRItem> iter = this.getItemIterator(); iter.hasNext();) {
			IHRItem curItem = iter.next();
			// The check on the redefined parent adds to the one already made by setRedefined,
			// because getItemIterator already excludes redefined items and groups.
			if ((curItem.getRedefinedParent() == null) && !curItem.isComputed() && !curItem.isSystem() && !curItem.isGroup()) {
				list.add(curItem);
		}
	}
		return list;
	}
    
    public Set<String> getItemsWithBlobRole() {
    	final Set<String> result = new TreeSet<String>();
		final Iterator<IHRItem> iter = this.items.iterator();
		while (iter.hasNext()) {
			final IHRItem curItem =iter.next();
			if (curItem.getRole() == IHRItem.ROLE_BLOB){
				result.add(curItem.getName());
			}
		}
		
		return result;
	}
    
    /** Tell if this data section is a real one, that is
     * fixed or dated, unique or repetitive
     * (neither dossier, parameter nor virtual).
     */
    public boolean isReal()
    {
        // This is true for type codes 0 to 3 only.
        return isDatedRepetitive() || isDatedUnique() || isFixedRepetitive() || isFixedUnique();
    }
    
    /**
     * Test if the data section has an item of the given name.
     * @param name
     * @return true if the item exists, redefined items included, false otherwise
     */
    public boolean hasItem(String name){
    	return getItemByName(name)!= null;
    }
}
