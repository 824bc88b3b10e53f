package com.quatetro.openhr.impl;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.msg.HRResultGetDataSections;
import com.quatetro.openhr.sqlfactory.GDicItem;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Item of a data section, built from the server description or from explicit values. Group and
 * redefinition links are filled in by the caller while loading, then fixed as arrays by
 * setRedefinedArray.
 */
public class HRItemImpl
        implements IHRItem, Serializable {

    private static final long serialVersionUID = -3232055899338842529L;



    /**
     * Builds "label "servertype(size,decimal)"". A negative size leaves out the parentheses, and a
     * negative decimal leaves out the comma part. For example, size 10 and decimal 2 give
     * "(10,2)", and size 10 with decimal -1 gives "(10)".
     */
    public static final String typeAsString(short type, short size, short decimal) {

        IHRItem.Type typeAsObject = IHRItem.Type.byValue(type);

        StringBuffer buffer = new StringBuffer()
                .append(typeAsObject.getLabel())
                .append(" \"")
                .append(IHRItem.Type.byValue(type).getDesignServerType())
        ;

        if (size >= 0) {
            buffer.append("(").append(Integer.toString(size));
            if (decimal >= 0) {
                buffer.append(",").append(Integer.toString(decimal));
            }
            buffer.append(")");
        }

        return buffer.append("\"").toString();
    }


    /** The data section */
    private IHRDataSection dataSection;
    /** Decimal count of the item */
    private short decimal;
    /** Item directory */
    private String directory;
    /** The properties of the item (by-value Item["Flags"]) */
    private short flags;
    /** The group children of the item */
    private IHRItem[] groupChildren;
    /**
     * Used only while loading. It is set to null by setRedefinedArray, and being transient it is
     * null after deserialization.
     */
    public transient Vector<IHRItem> groupChildrenVector = new Vector<IHRItem>();
    /** The parent if the item is a group member (virtual or real) */
    protected IHRItem groupParent;
    /** An item can be the parent of the group and this group can be drop and the redefined items store in the dataSection. That when, the item is detect not on a group but in redefined */
    protected transient boolean isInRedefined;
    /** Item level */
    private short itemLevel;
    /** The list of labels */
    private Map<Character, String> labels = new LinkedHashMap<Character, String>();
    /** The name of the item */
    private String name;
    /** The physical position of the item */
    private short physicalPosition;
    /** The redefined items of the item */
    private IHRItem[] redefinedChildren;
    /**
     * Same loading rule as groupChildrenVector. Afterwards only redefinedChildren is valid.
     */
    public transient Vector<IHRItem> redefinedChildrenVector = new Vector<IHRItem>();
    /** The redefined flag of the item as given by the server. */
    protected transient boolean redefinedFlag;
    /** The parent if the item is a redefined member */
    protected HRItemImpl redefinedParent;
    /** The role of the item (a constant item with a role greater than 0) */
    private short role;
    /** Item size */
    private short size;
    /** The description of the item (by-value Item["Type"]) */
    private short type;


    /**
     * HRItemImpl Constructor. Create a item with a default language and a list of labels.
     *
     * @param dataSection The data section the item belongs to
     * @param itemLabels The list of labels (must not be null)
     * @param item The item
     *      (must not be null)
     */
    HRItemImpl(IHRDataSection dataSection, HRResultGetDataSections.Item item, Map<Character, String> itemLabels) {

        this(dataSection, item);
        Validate.isTrue(itemLabels != null, "The given map of labels is null");
        labels.putAll(itemLabels);
    }

    /**
     * HRItemImpl Constructor.
     *
     * @param dataSection The data section the item belongs to
     *      (must not be null)
     * @param item The item
     *      (must not be null)
     */
    HRItemImpl(IHRDataSection dataSection, HRResultGetDataSections.Item item) {

        Validate.isTrue(dataSection != null, "The given data section is null");
        Validate.isTrue(item != null, "The given item is null");

        this.dataSection = dataSection;
        name = item.getItemName();
        // The server label goes under the dictionary default language. The labels constructor can
        // add or replace entries after this.
        labels.put(dataSection.getDictionary().getDefaultLanguage(), item.getLabel());
        type = item.getFormat().getType();
        size = item.getSize();
        physicalPosition = item.getPhysicalPosition();
        decimal = item.getDecimalCount();

        // Flag bits: 1 system, 2 required, 4 uppercase, 8 read only,
        // 0x10 virtual, 0x20 key, 0x40 null value allowed
        flags = 0;
        // The bits are derived here, and the is* tests read them back. The system bit 1 is never
        // set by this constructor.
        if (item.getType() == 'V') {
            flags |= FLAG_COMPUTED;
        }
        if (item.getType() == 'N') {
            flags |= FLAG_READ_ONLY;
        }
        if (item.isRequired()) {
            flags |= FLAG_REQUIRED;
        }
        // The upper case char type alone sets the uppercase bit.
        if (type == TYPE_UPPER_CASE_CHAR) {
            flags |= FLAG_UPPER_CASE;
        }
        if (item.isKey()) {
            flags |= FLAG_KEY;
        }
        if (item.isNullValueAllowed()) {
            flags |= FLAG_NULL_VALUE_ALLOWED;
        }

        // Server role letters map to the ROLE_ codes. Any other letter gives ROLE_NONE, which
        // getRoleAsString shows as "Nothing". 'Q' maps to ROLE_TENANT, which getRoleAsString
        // reports as unknown.
        if (item.getRole() == 'D') {
            role = ROLE_START_DATE;
        } else if (item.getRole() == 'E') {
            role = ROLE_EFFECTIVE_DATE;
        } else if (item.getRole() == 'F') {
            role = ROLE_END_DATE;
        } else if (item.getRole() == 'C') {
            role = ROLE_CURRENCY;
        } else if (item.getRole() == '$') {
            role = ROLE_F_CURRENCY;
        } else if (item.getRole() == 'Z') {
            role = ROLE_BLOB;
        } else if (item.getRole() == 'Q') {
            role = ROLE_TENANT;
        } else {
            role = ROLE_NONE;
        }

        redefinedFlag = item.isRedefined();
        itemLevel = item.getItemLevel();

        directory = item.getDirectory();
    }

    /**
     * Create an item from explicit properties.
     *
     * @param dataSection The data section
     * @param itemName The item name
     * @param type The type (see IHRItem.Type)
     * @param size The size
     * @param flags The flags
     */
    public HRItemImpl(IHRDataSection dataSection, String itemName, short type, short size, short flags) {

        // No labels, decimal 0 and no directory. Label lookups give null. The child arrays stay
        // null until setRedefinedArray runs.
        this.dataSection = dataSection;
        this.name = itemName;
        this.type = type;
        this.size = size;
        this.flags = flags;
        this.role = ROLE_NONE;
        this.redefinedFlag = false;
        this.itemLevel = 1;
    }

    /**
     * @see com.quatetro.openhr.IHRItem#getTypeDescription()
     */
    public String getTypeDescription() {

        return getTypeAsObject().getDescription(size, decimal);
    }

    /**
     * Return the data section the item belongs to.
     *
     * @return the data section the item belongs to.
     */
    public IHRDataSection getDataSection() {

        return dataSection;
    }

    /**
     * Return the data structure the item belongs to.
     *
     * @return the data structure the item belongs to.
     */
    public IHRDataStructure getDataStructure() {

        return getDataSection().getDataStructure();
    }

    /**
     * Return the decimals of the item.
     *
     * @return the decimals of the item.
     */
    public final short getDecimal() {

    	return decimal;
    }

    /**
     * Return the item description. The returned string represents a one level
     * representation of the item. It means that if item is a group item, first
     * level items are listed but nor their content.
     *
     * @return the item description (a one level representation : first level
     *      items are not detailled)
     */
    public String getDescription() {

        StringBuffer buffer = new StringBuffer(512)
                .append(TString.addIndentLine("Item : " + getNameAndLabel(), 0));
        if (isVirtual()) {
            buffer.append(TString.addIndentLine("type : V", 1));
        }
        buffer.append(TString.addIndentLine("size : " + getSize(), 1))
                .append(TString.addIndentLine("level : " + getLevel(), 1));
        if (isRedefined()) {
            // Fails if getRedefinedParent() is null. It cannot be null here, because isRedefined()
            // checks that field.
            buffer.append(TString.addIndentLine("redefined (" + getRedefinedParent().getName() + ")", 1));
        }
        // The group children and redefinitions must already be arrays, so this needs
        // setRedefinedArray to have run.
        for (int i = 0; i < getGroupChildren().length; i++) {
            buffer.append(TString.addIndentLine(getGroupChildren()[i].getDescription(), 1));
        }
        for (int i = 0; i < getRedefined().length; i++) {
            buffer.append(TString.addIndentLine(getRedefined()[i].getDescription(), 0));
        }
        return buffer.toString();
    }

    /**
     * Return the dictionary containing the item.
     *
     * @return the dictionary containing the item.
     */
    public IHRDictionary getDictionary() {

        IHRDataStructure dataStructure = getDataStructure();
        if (dataStructure != null) {
            return dataStructure.getDictionary();
        }
        return null;
    }

    /**
     * Return the dossier type (the dossier type the directory represents) of the
     * the item if the item is a directory else return null.
     *
     * @return the dossier type (the dossier type the directory represents) of
     *      the item if the item is a directory else return null.
     */
    public IHRDossierType getDirectory() {

        IHRDataStructure dataStructure = getDataStructure();
        if (dataStructure == null) {
            return null;
        }

        IHRDataStructure ruleSystemDataStructure = dataStructure.getRuleSystemDataStructure();
        if (ruleSystemDataStructure != null) {
            // When a rule system structure exists, it is the only place searched.
            return ruleSystemDataStructure.getDossierTypeByName(directory);
        }

        IHRDossierType dossierType = null;
        // Otherwise the first structure of the dictionary that knows the directory name wins. The
        // result is null when none does.
        Iterator<IHRDataStructure> iter = getDictionary().getDataStructures().iterator();
        while (iter.hasNext()) {
            IHRDataStructure curDataStructure = iter.next();
            dossierType = curDataStructure.getDossierTypeByName(directory);
            if (dossierType != null) {
                break;
            }
        }
        return dossierType;
    }

    /**
     * Return the flags of the item. You can read this value in OPS Api by looking
     * for the Flags property (by-value version).
     *
     * @return the flags.
     */
    public final short getFlags() {

        return flags;
    }

    /**
     * Return the item full name. The item full name is a fully qualified name
     * of the item under the form : "DataSectionName_ItemName". This name is used
     * in expressions within the OPS Api.
     *
     * @return the item full name (fully qualified name of the item under the
     *      form : DataSectionName_ItemName)
     */
    public String getFullName() {

        // Plain concatenation. The separator, if any, must come from the data section full name.
        return getDataSection().getFullName() + getName();
    }

    /**
     * Return the group children of the item.
     *
     * @return the group children of the item.
     */
    public IHRItem[] getGroupChildren() {

        return groupChildren;
    }

    /**
     * Return the group parent of the item if the item is a group child. The
     * returned parent is null if the item is not a group child.
     *
     * @return the group parent of the item if the item is a group child.
     */
    public IHRItem getGroupParent() {

        return groupParent;
    }

    /**
     * Return the index of the item within the dataSection.
     * If the item is not contained in the dataSection, then the value -1 is returned.
     *
     * @return the index
     */
    public int getIndex() {
        // Casts to HRDataSectionImpl, so this works only when the section is that class. Otherwise
        // it gives -1 per indexOf, which uses equals.
        return ((HRDataSectionImpl)dataSection).items.indexOf(this);
    }

    /**
     * Return the variant type mapped from the type of this item.
     *
     * @return the mapped variant type
     */
    public short getJavaType() {
        return getTypeAsObject().getMappedVariantType(size, decimal);
    }

    /**
     * Return the default label of the item (alias of getDefaultLabel()).
     *
     * @return the default label of the item.
     *
     * @see #getDefaultLabel()
     */
    public String getLabel() {

        return getDefaultLabel();
    }

    /**
     * Return the default label of the item.
     *
     * @return the default label of the item.
     */
    public String getDefaultLabel() {

        return getLabel(dataSection.getDictionary().getDefaultLanguage());
    }

    /**
     * Return the label of the item.
     *
     * @param language The language identification
     *
     * @return the label of the item or null if the label doesn't exist.
     */
    public String getLabel(char language) {

        return labels.get(language);
    }

    /**
     * Return the labels of the item.
     *
     * @return the labels of the item.
     */
    public Map<Character, String> getLabels() {

        return new LinkedHashMap<Character, String>(labels);
    }

    /**
     * Return the level of the item. You can read this value in OPS Api by looking
     * for the ItemLevel property.
     *
     * @return the level of the item.
     */
    public final short getLevel() {

    	return itemLevel;
    }

    /**
     * Return the name of the item.
     *
     * @return the name of item.
     */
    public String getName() {

        return name;
    }

    /**
     * Return "name (label)" string. "name (label)" is simply a quick and
     * readable form of the item. The returned string is equivalent to
     * getNameAndDefaultLabel().
     *
     * @return the item name and label
     *
     * @see #getNameAndDefaultLabel()
     */
    public String getNameAndLabel() {

        return getNameAndDefaultLabel();
    }

    /**
     * Return the name and the default label of the object. The returned string is
     * formatted in the form "name (label)".
     *
     * @return the object name and default label (under the form : "name (label)")
     */
    public String getNameAndDefaultLabel() {

        return TString.nameAndLabel(name, getDefaultLabel());
    }

    /**
     * Return the name and label of the item in a given language.
     * The returned string is formatted in the form "name (label)".
     *
     * @return the "name (label)" of the item in the given language.
     *
     * @see IHRItem#getNameAndLabel(char)
     */
    public String getNameAndLabel(char language) {

        return TString.nameAndLabel(name, getLabel(language));
    }

    /**
     * Return the physical position of the item.
     * <p>Note: Once an item has been redefined it can be used to define more child items.
     * The physical position of the redefined item can be different (less) from the physical
     * position of its parent item.</p>
     * You can read this value in OPS Api by looking
     * for the PhysicalPosition property.
     *
     * @see com.quatetro.openhr.msg.HRResultGetDataSections.Item
     *
     * @return the physical position of the item.
     */
    public short getPhysicalPosition() {

    	return physicalPosition;
    }

    /**
     * Return the redefined items of the item. If you want for a given item,
     * to list all the items satisfying the redefined tree built from that
     * item, you can use the method getRedefinedItems.
     *
     * @see #getRedefinedItems()
     *
     * @return the redefined items of the item.
     */
    public IHRItem[] getRedefined() {

        return redefinedChildren;
    }

    /**
     * Return the list of items corresponding to all possible definitions
     * of this variable. A given item can be located at different places in
     * the dictionary tree (by redefining items contained in the dossierType
     * at upper levels or at the same level). In the dossier itself the item is
     * unique, so getRedefined() of a given item return one among the redefined items
     * or this item if it's not redefined.
     *
     * <p>Schematically, here is the redefined tree of an item :</p>
     * <ul>
     * <li>item</li>
     * <ul>
     *      <li>redefined1
     *      <ul>
     *          <li>child1
     *          <li>child2
     *          <ul>
     *              <li>child21
     *              <li>child22
     *              </ul>
     *          <li>redefined11
     *          <ul>
     *          <li>child11
     *          <li>child12
     *          </ul>
     *      </ul>
     *      <li>redefined2
     *      <ul>
     *          <li>redefined21
     *      </ul>
     * </ul>
     * </ul>
     *
     * @return the array with all items definitions of the item.
     */
    public List<IHRItem> getRedefinedItems() {

        List<IHRItem> result = new ArrayList<IHRItem>();

        // The item itself is listed only when it is a group child or a redefinition. A top-level
        // item that is not redefined is absent from its own result.
        if (isGroupChild() || isRedefined()) {
            result.add(this);
        }

        if (isGroup()) {
            IHRItem[] groupChildren = getGroupChildren();
            for (int i = 0; i < groupChildren.length; i++) {
                // Recurses through getAllRedefinitions, which calls this method. The depth follows
                // the tree depth.
                result.addAll(groupChildren[i].getAllRedefinitions());
            }
        }

        if (hasRedefined()) {
            IHRItem[] redefined = getRedefined();
            for (int i = 0; i < redefined.length; i++) {
                result.addAll(redefined[i].getAllRedefinitions());
            }
        }

        return result;
    }

    /**
     * Return the list of items corresponding to all possible definitions
     * of this variable. A given item can be located at different places in
     * the dictionary tree (by redefining items contained in the dossierType
     * at upper levels or at the same level). In the dossier itself the item is
     * unique, so getRedefined() of a given item return one among the redefined items
     * or this item if it's not redefined.
     *
     * <p>Schematically, here is the redefined tree of an item :</p>
     * <ul>
     * <li>item</li>
     * <ul>
     *      <li>redefined1
     *      <ul>
     *          <li>child1
     *          <li>child2
     *          <ul>
     *              <li>child21
     *              <li>child22
     *              </ul>
     *          <li>redefined11
     *          <ul>
     *          <li>child11
     *          <li>child12
     *          </ul>
     *      </ul>
     *      <li>redefined2
     *      <ul>
     *          <li>redefined21
     *      </ul>
     * </ul>
     * </ul>
     *
     * @return the array with all items definitions of the item.
     */
    public List<IHRItem> getAllRedefinitions() {

        return getRedefinedItems();
    }

    /**
     * Return the redefined parent of the item if the item is a redefined item.
     * Return null if the item is not the redefined child of any item.
     *
     * @return the redefined parent of the item if the item is a redefined item.
     */
    public IHRItem getRedefinedParent() {

        return redefinedParent;
    }

    /**
     * Return the item that the current item redefines.
     *
     * @see #getRedefined()
     *
     * @return the item that the current item redefines.
     */
    public IHRItem getRedefinedItem() {

        return redefinedParent;
    }

    /**
     * Return the role of the item. You can read this value in OPS Api by looking
     * for the Role property (by-value version).
     *
     * @see com.quatetro.openhr.msg.HRResultGetDataSections.Item
     * @see IHRDossierType
     *
     * @return the role of the item.
     */
    public final short getRole() {

        return role;
    }

    /**
     * Return the role of the item as a String. The possible string are : Nothing, Start date,...
     *
     * @return the role of the item as a String.
     *
     * @see IHRItem
     */
    public String getRoleAsString() {

        switch (role) {
        case ROLE_NONE : return "Nothing";
        case ROLE_START_DATE : return "Start date";
        case ROLE_EFFECTIVE_DATE : return "Effective date";
        case ROLE_END_DATE : return "End date";
        case ROLE_CURRENCY : return "Currency";
        case ROLE_F_CURRENCY : return "FCurrency";
        case ROLE_BLOB : return "Blob";
        default : return "<Unknown role>";
        }
    }

    /**
     * Return the size of item. You can read this value in OPS Api by looking
     * for the Size property.
     *
     * @return the size of the item.
     */
    public final short getSize() {

    	return size;
    }

    /**
     * Return the type of the item (standard types and constants IHRItem.Type).
     *
     * @return the type of the item.
     *
     * @see IHRItem
     */
    public short getType() {

    	return type;
    }

    /**
     * Return true if the item has redefined items.
     *
     * @see #getRedefined()
     *
     * @return true if the item has redefined items.
     */
    public boolean hasRedefinition() {

        // Needs the arrays from setRedefinedArray. Before that it fails on null.
        return redefinedChildren.length != 0;
    }

    /**
     * Return true if the item has redefined items, i.e. if the array returned
     * by getRedefined() is not empty.
     *
     * @see #getRedefined()
     *
     * @return true if the item has redefined items.
     */
    public boolean hasRedefined() {

        return redefinedChildren.length != 0;
    }

    /**
     * Return true if the item is a Real or Virtual item which is calculated at request.
     * <p>
     * You can read this value in OPS Api by looking for the StatusBits (by-value version).
     * </p>
     *
     * @return true if the item is a Virtual item which is calculated on the fly.
     */
    public boolean isComputed() {

        // The same bit as isVirtual.
        return (flags & FLAG_COMPUTED) == FLAG_COMPUTED;
    }

    /**
     * Return true if the item is a date type.
     *
     * @return true if the item is a date type.
     */
    public final boolean isDate() {

    	return IHRItem.Type.byValue(type).isDate();
    }

    /**
     * Return true if the item is a group.
     *
     * @return true if the item is a group.
     */
    public boolean isGroup() {

        return groupChildren.length != 0;
    }

    /**
     * Return true if the item is a group member.
     *
     * @return true if the item is a group member.
     */
    public boolean isGroupChild() {

        return groupParent != null;
    }

    /**
     * Return true if the item is a key.
     *
     * @return true if the item is a key.
     */
    public boolean isKey() {

        return (flags & FLAG_KEY) == FLAG_KEY;
    }

    /**
     * Return true if the item is allowed to have no value ("invalue").
     *
     * @return true if the item is allowed to have no value neither empty nor null.
     */
    public boolean isNullValueAllowed() {

        return (flags & FLAG_NULL_VALUE_ALLOWED) == FLAG_NULL_VALUE_ALLOWED;
    }

    /**
     * Return true if the item is a number.
     *
     * @return true if the item is a number.
     */
    public final boolean isNumber() {

    	return IHRItem.Type.byValue(type).isNumber();
    }

    /**
     * Return true if the item is read only.
     *
     * @return true if the item is read only.
     */
    public boolean isReadOnly() {

        return (flags & FLAG_READ_ONLY) == FLAG_READ_ONLY;
    }

    /**
     * Return true if the item redefines another item.
     *
     * @see #getRedefined()
     *
     * @return true if the item is redefined.
     */
    public boolean isRedefined() {

        return redefinedParent != null;
    }

    /**
     * Return true if the item redefines another item.
     *
     * @see #getRedefined()
     *
     * @return true if the item redefines another item.
     */
    public boolean isRedefinition() {

        return getRedefinedItem() != null;
    }

    /**
     * Return true if the item is required.
     *
     * @return true if the item is required.
     */
    public boolean isRequired() {

        return (flags & FLAG_REQUIRED) == FLAG_REQUIRED;
    }

    /**
     * Return true if the item is a string.
     *
     * @return true if the item is a string.
     */
    public final boolean isString() {

    	return IHRItem.Type.byValue(type).isString();
    }

    /**
     * Return true if the item is a system item.
     *
     * @return true if the item is a system item.
     */
    public boolean isSystem() {

        return (flags & FLAG_SYSTEM) == FLAG_SYSTEM;
    }

    /**
     * Return true if the item is in uppercase.
     *
     * @return true if the item is in uppercase.
     */
    public boolean isUpperCase() {

        return (flags & FLAG_UPPER_CASE) == FLAG_UPPER_CASE;
    }

    /**
     * Return true if the item is not a stored item (it's an item calculate when needed).
     *
     * @return true if the item is not a stored item (it's an item calculate when needed).
     */
    public boolean isVirtual() {

        return (flags & FLAG_COMPUTED) != 0;
    }

    /**
     * Log the description of the object with a DEBUG mode because the description
     * could be huge.
     * Equivalent to OPHRCLogger.main.debug(getDescription()).
     *
     * @see IHRItem#getDescription()
     */
    public void log() {

        OPHRCLogger.main.debug(getDescription());
    }

    public void setDataSection(HRDataSectionImpl dataSection){
        this.dataSection = dataSection;
    }

    /**
     * When the data structure is fully loaded, group and redefined children are switched from Vector to array. This method converts all direct children previously stored in Vector into arrays.
     */
    protected void setRedefinedArray() {

    	// Vector order is kept, so children stay in the order they were added. The vectors are
    	// then released, and later additions would fail on null.
    	this.redefinedChildren = new IHRItem[redefinedChildrenVector.size()];
    	redefinedChildrenVector.copyInto(redefinedChildren);
    	redefinedChildrenVector.removeAllElements();
    	redefinedChildrenVector = null;

    	// The group array is typed as HRItemImpl[], so a child that is any other IHRItem
    	// implementation fails on copyInto.
    	this.groupChildren = new HRItemImpl[groupChildrenVector.size()];
    	groupChildrenVector.copyInto(groupChildren);
    	groupChildrenVector.removeAllElements();
    	groupChildrenVector = null;
    }

    /**
     * Return name and default label of the item, followed by its type
     * description, role and flags.
     *
     * @return The item description
     *
     * @see #getNameAndDefaultLabel()
     */
    @Override
    public String toString() {

        StringBuffer s = new StringBuffer(128);
        s
        	.append(getNameAndDefaultLabel())
        	.append(", ")
        	.append(getTypeDescription())
        	;

        if (getRole() != ROLE_NONE) {
            s
            	.append(" {")
            	.append(getRoleAsString())
            	.append("}")
            	;
        }

        if ((flags & FLAG_SYSTEM) != 0) {
        	s.append(", System");
        }

        if ((flags & FLAG_REQUIRED) != 0) {
        	s.append(", Required");
        }

        if ((flags & FLAG_UPPER_CASE) != 0) {
        	s.append(", Uppercase");
        }

        if ((flags & FLAG_READ_ONLY) != 0) {
        	s.append(", Readonly");
        }

        if ((flags & FLAG_NULL_VALUE_ALLOWED) != 0) {
        	s.append(", Null allowed");
        }

        return s.toString();
    }

    public IHRItem.Type getTypeAsObject() {

    	return IHRItem.Type.byValue(type);
    }

    public boolean hasBlobRole() {

        return 7 == getRole();
    }

    public boolean hasCurrencyRole() {

        return 4 == getRole();
    }

    public IHRItem[] getRedefinitions() {
        return this.redefinedChildren;
    }

    /**
     * @see IHRItem#getSqlExpression(HRDatabase, String)
     */
    public String getSqlExpression(HRDatabase database, String tableAlias) {

        Validate.isTrue(database != null, "The given database is null");
        Validate.isTrue(!StringUtils.isBlank(tableAlias), "The given table alias <" + tableAlias + "> is blank");

        return createDicItem().getSqlExpression(tableAlias, database);
    }

    /**
     * @see IHRItem#getSqlExpression(HRDatabase)
     */
    public String getSqlExpression(HRDatabase database) {

        Validate.isTrue(database != null, "The given database is null");

        return createDicItem().getSqlExpression(database);
    }

    private GDicItem createDicItem() {

        GDicItem dicItem = null;

        // Create list of all the available items for the current dataSection
        // Needed to search for a sub-item for example
        List<GDicItem> list = new ArrayList<GDicItem>();
        // Every item of the section is converted, because extrinsic properties such as sub-items
        // are worked out across the whole list. The cost grows with section size on every call.
        Iterator<IHRItem> iter = getDataSection().getAllItems().iterator();
        while (iter.hasNext()) {

            IHRItem item = iter.next();

            GDicItem item2 = GDicItem.createItem(item);
            list.add(item2);
            // Matches by identity. If this item is not in getAllItems(), the method returns null
            // and the callers fail.
            if (item == this) {
                dicItem = item2;
            }
        }
        // Unique sections map to 'U' and repetitive ones to 'R'. The management dossier maps to
        // 'D'. Anything else stays ' '.
        char dataSectionType = ' ';
        IHRDataSection dataSection = getDataSection();
        if (dataSection.isFixedUnique() || dataSection.isDatedUnique()) {
            dataSectionType = 'U';
        } else if (dataSection.isFixedRepetitive() || dataSection.isDatedRepetitive()) {
            dataSectionType = 'R';
        } else if (dataSection.isManagementDossier()) {
            dataSectionType = 'D';
        }

        // Calculate extrinsic properties starting from the item
        GDicItem.calcExtrinsicProperties(list, dataSectionType);

        return dicItem;
    }

    public boolean isSqlExpressionAvailable() {

        return createDicItem().isSqlEnable();
    }

    /**
     * Return true if the item is an elementary item : item is neither a group,
     * neither a redefinition, is not a system item, not a computed item, and
     * none of its group parents is a redefinition.
     *
     * @return true if the item is an elementary item
     */
    public boolean isElementary() {

        // Uses the flag bits and child arrays, so the arrays must already be set.
        if (isRedefinition() || isComputed() || isSystem() || isGroup()) {
            return false;
        }

        // If the selected item is in a group look for parent who is redefined
        if (getGroupParent() != null) {
            IHRItem parent = getGroupParent();
            // Walks every group ancestor. Any ancestor that is a redefinition makes the item
            // non-elementary.
            while (parent != null) {
                if (parent.isRedefinition()) {
                    return false;
                }
                parent = parent.getGroupParent();
            }
        }

        return true;
    }
}
