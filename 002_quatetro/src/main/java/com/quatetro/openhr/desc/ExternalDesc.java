/*
 * Holds six nullable strings: a field name, a source item, a target data section, a target item, a
 * target data structure and a link name. Instances have value semantics: equals compares all six
 * fields null-safely, and hashCode mixes the non-null ones, so equal instances hash alike and can
 * serve as keys in hash-based collections. An instance can be built empty, from six values, or by
 * copying another one. Every field is public and also has a getter and setter, so nothing
 * constrains the values.
 */
package com.quatetro.openhr.desc;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class ExternalDesc implements Serializable{


	
	/**
	 * Fixed serialization id; changing it stops previously serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = -3848381793303256299L;
	public String fieldName = null;
	  public String sourceItem =  null;
	  public String targetDataSection = null ;
	  public String targetItem = null;
	  public String targetDataStructure = null;
	  public String linkName  = null;
	
	 
	public  String getFieldName() {
		return fieldName;
	}
	public  void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public  String getSourceItem() {
		return sourceItem;
	}
	public  void setSourceItem(String sourceItem) {
		this.sourceItem = sourceItem;
	}
	public  String getTargetDataSection() {
		return targetDataSection;
	}
	public  void setTargetDataSection(String targetDataSection) {
		this.targetDataSection = targetDataSection;
	}
	public  String getTargetItem() {
		return targetItem;
	}
	public  void setTargetItem(String targetItem) {
		this.targetItem = targetItem;
	}
	
	public  String getTargetDataStructure() {
		return targetDataStructure;
	}
	public  void setTargetDataStructure(String targetDataStructure) {
		this.targetDataStructure = targetDataStructure;
	}
	
	public  String getLinkName() {
		return linkName;
	}
	public  void setLinkName(String linkName) {
		this.linkName = linkName;
	}
	
	/**
	 * {@language fr}
	 * Constructeur à partir de valeurs
	 */
	public ExternalDesc(String fieldName, String sourceItem,  String targetDataSection, String targetItem, String linkName, String targetDataStructure) {
		super();
		// The fifth argument is linkName and the sixth is targetDataStructure, which is the
		// reverse of the field declaration order, so callers must pass them in this order.
		this.fieldName = fieldName;
		this.sourceItem = sourceItem;
		this.targetDataSection = targetDataSection;
		this.targetItem = targetItem;
		this.targetDataStructure = targetDataStructure;
		this.linkName = linkName;
	}
	
	/**
	 * Constructeur
	 * @param description
	 *          desc to copy
	 */
	public ExternalDesc(ExternalDesc description) {
		super();
		// A null source fails here with IllegalArgumentException before any field is read. The six
		// string references are then taken over as they are, and since strings are immutable the
		// copy shares no mutable state with its source.
		Validate.isTrue(description != null, "The given description is null"); //NOI18N
		
			fieldName = description.fieldName;
			linkName = description.linkName;
			sourceItem = description.sourceItem;
			targetDataSection = description.targetDataSection;
			targetDataStructure = description.targetDataStructure;
			targetItem = description.targetItem;
	}
	
		
	public ExternalDesc() {
		super();
		// Each field is set to null explicitly, which matches the declared initial values.
		this.fieldName = null;
		this.sourceItem = null;
		this.targetDataSection = null;
		this.targetItem = null;
		this.targetDataStructure = null;
		this.linkName = null;
	}

	@Override
	public String toString() {
		// With only fieldName set to A, the result is
		// ExternalDesc[fieldName=A,sourceItem=null,targetDataSection=null,targetItem=null,targetDataStructure=null,linkName=null];
		// null fields print as the word null.
		return new StringBuffer(1024)
				.append("ExternalDesc")
				.append("[")
				.append("fieldName=").append(fieldName)
				.append(",").append("sourceItem=").append(sourceItem)
				.append(",").append("targetDataSection=").append(targetDataSection)
				.append(",").append("targetItem=").append(targetItem)
				.append(",").append("targetDataStructure=").append(targetDataStructure)
				.append(",").append("linkName=").append(linkName)
				.append("]")
				.toString();
	}

	
	@Override
	public boolean equals(Object obj) {
          
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// StringUtils.equals treats two nulls as equal, so two descriptors built with the
		// no-argument constructor compare equal.
		if (obj instanceof ExternalDesc) {
			ExternalDesc desc = (ExternalDesc)obj;
			return ((StringUtils.equals(this.fieldName,desc.fieldName))
					&& (StringUtils.equals(this.sourceItem,desc.sourceItem))
					&& (StringUtils.equals(this.targetDataSection,desc.targetDataSection))
					&& (StringUtils.equals(this.targetItem,desc.targetItem))
					&& (StringUtils.equals(this.targetDataStructure,desc.targetDataStructure)) 
					&&  (StringUtils.equals(this.linkName,desc.linkName)))  ;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starts at 23 and, for each non-null field in declaration order, multiplies by 31 and
		// adds that field's hash; null fields are skipped entirely. For example, all fields null
		// gives 23, and fieldName a alone gives 23*31+97 = 810. Overflow wraps silently, which
		// does not matter for a hash code.
		int code = 23;
		
		if (fieldName != null)
			code = code*31 + fieldName.hashCode();
		
		if (sourceItem != null)
			code = code*31 + sourceItem.hashCode();		
		if (targetDataSection != null)
			code = code*31 + targetDataSection.hashCode();
		if (targetItem != null)
			code = code*31 + targetItem.hashCode();
		if (targetDataStructure != null)
			code = code*31 + targetDataStructure.hashCode();
		
		if (linkName != null)
			code = code*31 + linkName.hashCode();
		
		return code;
	}


}
