package com.quatetro.openhr.desc;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Blob descriptor
 * This class holds a blob descriptor and implements the comparison between blobs.
 *
 */
public class BlobDescriptor implements Serializable, Comparable<BlobDescriptor> {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2313226808659029114L;
    
    /** name of the blob */
    private String itemName;
    
    /** state of download: true->download, false->no download */
    private boolean download;
    
    
    /**
     * Constructor
     * 
     * @param itemName name of the blob
     * @param download direction of the blob
     * @throws IllegalArgumentException when the name of the item is blank
     */
    public BlobDescriptor(String itemName, boolean download) {
    	// A blank name is rejected with IllegalArgumentException, so itemName is never null, empty
    	// or whitespace after construction; compareTo relies on this.
    	Validate.isTrue(!StringUtils.isBlank(itemName), "The given item name <" + itemName + "> is blank");
        this.itemName = itemName;
        this.download = download;
    }
    
    /**
     * Gets the download property
     * 
     * @return {@code true} if download, {@code false} otherwise
     */
    public boolean isDownload() {
        return download;
    }
    
    /**
     * Gets the name of the item referencing a blob.
     * 
     * @return name of the item
     */
    public String getItemName() {
        return itemName;
    }
    
    @Override
    public String toString() {
        return "BlobDescriptor[itemName=" + itemName + ",download=" + download + "]";
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (obj == null) {
    		return false;
    	}
    	
    	if (obj == this) {
    		return true;
    	}
    	
    	if (obj instanceof BlobDescriptor) {
    		BlobDescriptor blobDescriptor = (BlobDescriptor)obj;
    		
    		// Equality looks only at the item name; two descriptors with the same name but
    		// opposite download directions are equal.
    		return StringUtils.equals(this.itemName, blobDescriptor.itemName); 
    	}
    	
    	return false;
    }
    
    @Override
    public int hashCode() {
    	int code = 17;

    	if (this.itemName != null) {
         // Uses only itemName, matching equals, so equal descriptors share a hash code even when
         // download differs.
         code = code * 25 + this.itemName.hashCode();
    	}
    	
    	return code;
    }
    
    public int compareTo(BlobDescriptor blobDescriptor) {
   
    	// Orders by item name only, consistent with equals; the direction never affects ordering.
    	// A null argument throws NullPointerException.
    	if (!StringUtils.equals(this.itemName, blobDescriptor.itemName)) {
    		return this.itemName.compareTo(blobDescriptor.itemName);
    	}
    	
    	return 0;
    }
}
