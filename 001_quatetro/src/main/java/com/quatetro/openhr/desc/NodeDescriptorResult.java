package com.quatetro.openhr.desc;

import java.io.Serializable;

/**
 * Description of a data section and its items.
 */
public class NodeDescriptorResult implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -6632786462085317848L;

	/** The data section name. */
	public String dataSectionName;
	
	/** The data section segment. */
	public String dataSectionSegment;
	
	/** The data section label. */
	public String dataSectionLabel;
	
	/** The data section read only. */
	public boolean dataSectionReadOnly;
	
	/** The data section multiple. */
	public boolean dataSectionMultiple;
	
	/** The data section has virtuals. */
	public boolean dataSectionHasVirtuals;
	
	/** The data section virtual. */
	public boolean dataSectionVirtual;
	
	/** The externals. */
	public ExternalDescriptorResult[] externals;
	
	/** The item count. */
	public int itemCount;
	
	/** The items. */
	public ItemDescriptorResult[] items;
	
	/** The redefined items. */
	public ItemDescriptorResult[] redefinedItems;
	
	
	/**
	 * The Constructor.
	 */
	public NodeDescriptorResult(int itemCount, int externals, int redefines) {
		super();
		this.itemCount = itemCount;
		// The three arrays are sized here but their slots start out null; the caller must fill
		// them before getItemIndexByRole is used.
		this.items = new ItemDescriptorResult[itemCount];
		this.redefinedItems = new ItemDescriptorResult[redefines];
		this.externals = new ExternalDescriptorResult[externals];
	}
	
	public int getItemIndexByRole( short role ) {
        if ( this.items != null ) {
            for ( int i=0; i<this.items.length; i++ ) {
                // Returns the first matching index; a null slot in items throws
                // NullPointerException.
                if ( this.items[i].role == role )
                    return i;
            }
        }
        // -1 means no item has the role, or items is null.
        return -1;
    }
	
	
}
