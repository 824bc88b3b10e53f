package com.quatetro.openhr.desc;

import com.quatetro.openhr.IHRItem;

import java.io.Serializable;

/**
 * Description of an item, copied from an {@link IHRItem}.
 */
public class ItemDescriptorResult implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -565271177844150913L;
	
	/** The name of the item. */
	public String name;
	
	/** The label of the item. */
    public String label;
    
    /** The java description of the type of the item. */
    public short type;
    
    /** The size in bytes of the item. */
    public short size;
    
    /** The flags associated with the item. */
    public short flags;
    
    /** The openhr native type of the item. */
    public short hrType;
    
    /** The number of decimals for the item. */
    public short decimal;
    
    /** The role of the item. */
    public short role;
    
    /** The physical position of the item in the data structure in which it appears. */
    public short physicalPosition;
    
    /** The index of the item in the data structure in which it appears. */
    public int index;

    /**
     * Constructor.
     *
     * @param item the item to describe
     */
    public ItemDescriptorResult(IHRItem item) {
        // Takes a snapshot of the item; later changes to the item are not reflected. A null item
        // throws NullPointerException.
        this.flags = item.getFlags();
        this.index = item.getIndex();
        this.label = item.getLabel();
        this.name = item.getName();
        this.size = item.getSize();
        this.type = item.getJavaType();
        // type holds the Java type while hrType holds the native type; the two getters are easy to
        // swap.
        this.hrType = item.getType();
        this.decimal = item.getDecimal();
        this.physicalPosition = item.getPhysicalPosition();
        this.role = item.getRole();
    }
    
    /**
     * Each flag test reads one bit of flags: system 1, required 2, upper case 4, read only 8,
     * virtual 0x10, key 0x20, null allowed 0x40.
     */
    public boolean isVirtual() {
        return (this.flags & 0x10) != 0;
    }
    
    public boolean isReadOnly() {
        return (this.flags & 8) != 0;
    }
    
    public boolean isRequired() {
        return (this.flags & 2) != 0;
    }
    
    public boolean isSystem() {
        return (this.flags & 1) != 0;
    }
    
    public boolean isUpperCase() {
        return (this.flags & 4) != 0;
    }
    
    public boolean isKey() {
        return (this.flags & 0x20) != 0;
    }
    
    public boolean isNullValueAllowed() {
        return (this.flags & 0x40) != 0;
    }
    
    /**
     * Returns true if 'modify' operation is allowed on this item.
     */
    public boolean isModifiable() {
        // For example flags 0x22 (required and key) is modifiable, while adding the read only bit
        // (0x2A) makes it not.
        return !isReadOnly() && !isVirtual() && !isSystem();
    }
}
