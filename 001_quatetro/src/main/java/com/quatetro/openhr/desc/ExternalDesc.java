package com.quatetro.openhr.desc;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This class is used to define from where a data node field value is coming from.
 * 
 * @see com.quatetro.openhr.beans.HRDataNode#getExternalDescs()
 */
public class ExternalDesc implements Serializable {
	
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -3848381793303256299L;
    
    /** The field name. */
    public String fieldName;
    
    /** The source item. */
    public String sourceItem;
    
    /** The target data section. */
    public String targetDataSection;
    
    /** The target item. */
    public String targetItem;
    
    /** The link name. */
    public String linkName;
    
    /** The target data structure. */
    public String targetDataStructure;
    
    
    /**
	 * Constructor.
	 * 
	 * @param fieldName the field name
	 * @param sourceItem the source item
	 * @param targetDataSection the target data section
	 * @param targetItem the target item
	 * @param linkName the link name
	 * @param targetDataStructure the target data structure
	 */
	public ExternalDesc(String fieldName, String sourceItem, String targetDataSection, String targetItem, String linkName, String targetDataStructure) {
        this.fieldName = fieldName;
        this.sourceItem = sourceItem;
        this.targetDataSection = targetDataSection;
        this.targetItem = targetItem;
        this.targetDataStructure = targetDataStructure;
        this.linkName = linkName;
    }
    
    /**
     * Copy constructor.
     * 
     * @param externalDesc the external description to copy
     */
    public ExternalDesc(ExternalDesc externalDesc) {
    	// Rejects a null source with IllegalArgumentException; all six fields are copied by
    	// reference, which is enough since they are immutable strings.
    	Validate.isTrue(externalDesc != null, "The given description is null");
    	
    	this.fieldName = externalDesc.fieldName;
        this.linkName = externalDesc.linkName;
        this.sourceItem = externalDesc.sourceItem;
        this.targetDataSection = externalDesc.targetDataSection;
        this.targetDataStructure = externalDesc.targetDataStructure;
        this.targetItem = externalDesc.targetItem;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(1024);
        
        sb.append("ExternalDesc[fieldName=").append(this.fieldName).append(',').append("sourceItem=").append(this.sourceItem).append(',')
          .append("targetDataSection=").append(this.targetDataSection).append(',').append("targetItem=").append(this.targetItem).append(',')
          .append("targetDataStructure=").append(this.targetDataStructure).append(',').append("linkName=").append(this.linkName).append(']');
        
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (obj == null) {
    		return false;
    	}
    	
    	if (obj == this) {
    		return true;
    	}
    	
    	if (obj instanceof ExternalDesc) {
    		ExternalDesc externalDesc = (ExternalDesc)obj;
    		
    		// All six fields take part; StringUtils.equals treats two nulls as equal, so
    		// descriptors with the same fields left null still match.
    		return (StringUtils.equals(this.fieldName, externalDesc.fieldName) &&
    				StringUtils.equals(this.sourceItem, externalDesc.sourceItem) &&
    				StringUtils.equals(this.targetDataSection, externalDesc.targetDataSection) &&
    				StringUtils.equals(this.targetItem, externalDesc.targetItem) &&
    				StringUtils.equals(this.targetDataStructure, externalDesc.targetDataStructure) &&
    				StringUtils.equals(this.linkName, externalDesc.linkName));
    	}
    	
    	return false;
    }
    
    @Override
    public int hashCode() {
        // Null fields are skipped rather than folded in as zero, so hashCode stays consistent with
        // the null-tolerant equals. Every field used in equals must also be folded in here.
        int code = 23;
        
        if (this.fieldName != null) {
           code = code * 31 + this.fieldName.hashCode();
        }
        
        if (this.sourceItem != null) {
            code = code * 31 + this.sourceItem.hashCode();
         }
        
        if (this.targetDataSection != null) {
            code = code * 31 + this.targetDataSection.hashCode();
         }
        
        if (this.targetItem != null) {
            code = code * 31 + this.targetItem.hashCode();
         }

        if (this.targetDataStructure != null) {
            code = code * 31 + this.targetDataStructure.hashCode();
         }
        
        if (this.linkName != null) {
            code = code * 31 + this.linkName.hashCode();
         }
        
        return code;
    }
}
