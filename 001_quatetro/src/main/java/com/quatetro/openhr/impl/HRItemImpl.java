/*
 * Models one item (field) of a data section. The server-result constructor turns the item's type,
 * role and attribute values into the flag bits and role numbers that the getters test; a second
 * constructor takes type, size and flags directly. Group and redefinition links are collected in
 * vectors by package code and frozen into arrays by setRedefinedArray, which must run before any
 * method that reads those arrays. SQL expressions are produced by building GDicItem objects for
 * every item of the section, so that properties depending on neighbouring items can be computed,
 * then asking the one made from this item.
 */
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
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class HRItemImpl implements IHRItem, Serializable {

	private static final long serialVersionUID = -3232055899338842529L;
	private IHRDataSection dataSection;
	private short decimal;
	/** Name of the dossier type used as directory for this item */
	private String directory;
	/**
	 * Bit set read by the is-methods and toString: 1 system, 2 required, 4 uppercase, 8 read-only,
	 * 0x10 virtual or computed, 0x20 key, 0x40 null value allowed.
	 */
	private short flags;
	private IHRItem[] groupChildren;
	
	//	Builds a textual description of the given type, size and decimal count
		public static final String typeAsString(short type, short size, short decimal) {
			// Produces the type label followed by the quoted design-server type, with size and
			// decimals in parentheses when present.
			IHRItem.Type typeAsObject = IHRItem.Type.byValue(type);
			StringBuffer buffer = new StringBuffer()
				.append(typeAsObject.getLabel())
				.append(" \"")
				.append(IHRItem.Type.byValue(type).getDesignServerType());
	        if (size >= 0) {

	            buffer.append("(")
	            	.append(Integer.toString(size));

	            if (decimal >= 0)

	                buffer.append(",")
	                	.append(Integer.toString(decimal));
                // This append sits inside the size block, so the closing parenthesis is written
                // whenever size >= 0, even if decimal is negative. Example: size 10, decimal 2
                // gives (10,2); size 10, decimal -1 gives (10); size -1 gives no parentheses.
                buffer.append(")");

	        }


	        buffer.append("\"");

	        return buffer.toString();
	    }
	
	/**
	 * Collects group children while the section is built; setRedefinedArray moves them into
	 * groupChildren and sets this to null.
	 */
	public transient Vector<IHRItem> groupChildrenVector = new Vector<IHRItem>();
	protected IHRItem groupParent;
	protected transient boolean isInRedefined;
	private short itemLevel;
	private String label;
	private String name;
	private short physicalPosition;
	private IHRItem[] redefinedChildren;
	/**
	 * Collects redefinitions while the section is built; setRedefinedArray moves them into
	 * redefinedChildren and sets this to null.
	 */
	public transient Vector<IHRItem> redefinedChildrenVector = new Vector<IHRItem>();
	protected transient boolean redefinedFlag;
	protected HRItemImpl redefinedParent;
	private short role;
	private short size;
	private short type;
	
	

	/**
	 * Worked example: a virtual item ('V') of type 2 that is required and key gets flags 0x10 | 2
	 * | 4 | 0x20 = 0x36.
	 */
	HRItemImpl(IHRDataSection dataSection, HRResultGetDataSections.Item item) {
		Validate.isTrue(dataSection != null, "The given data section is null");
		Validate.isTrue(item != null, "The given item is null");
		
		this.dataSection = dataSection;
		
		this.name = item.getItemName();
		this.label = item.getLabel();
		this.type = item.getFormat().getType();
		this.size = item.getSize();
		this.physicalPosition = item.getPhysicalPosition();
		this.decimal = item.getDecimalCount();
	    
	    this.flags = 0;
	    // The system bit 1 is never set here; only the second constructor can set it through its
	    // flags argument.
	    if (item.getType() == 'V')
	    	this.flags |= 0x10; // virtual
	    if (item.getType() == 'N')
	    	this.flags |= 8; // read-only
	    if (item.isRequired())
	    	this.flags |= 2; // required
	    if (this.type == 2)
	    	this.flags |= 4; // uppercase
	    if (item.isKey())
	    	this.flags |= 0x20; // key
	    if (item.isNullValueAllowed())
	    	this.flags |= 0x40; // null value allowed

	    // Role letters not listed below keep role 0 ("Nothing").
	    this.role = 0;
	    if (item.getRole() == 'D')
	    	this.role = 1;
		else if (item.getRole() == 'E')	
			this.role = 2;
	    else if (item.getRole() == 'F')
	    	this.role = 3;
	    else if (item.getRole() == 'C')
	    	this.role = 4;
	    else if (item.getRole() == '$')
	    	this.role = 5;
	    else if (item.getRole() == 'Z')
	    	this.role = 7;
	    else if (item.getRole() == 'Q')
	    	this.role = 8;
	    
	    this.redefinedFlag = item.isRedefined();
	    this.itemLevel = item.getItemLevel();
	    this.directory = item.getDirectory();
	}

			
	/**
	 * Creates an item with the given name, type, size and flags
	 */
	public HRItemImpl(IHRDataSection dataSection, String itemName, short type, short size, short flags) {
		// Label, decimal, physical position and directory are not passed and keep their defaults
		// (null or 0).
		this.dataSection = dataSection;
		this.name = itemName;
		this.type = type;
		this.size = size;
		this.flags = flags;
		this.role = 0;
		this.redefinedFlag = false;
		this.itemLevel = 1;
	}

	
	
	public String getTypeDescription() {
		// Delegates to the type object, passing size and decimal count.
		return this.getTypeAsObject().getDescription(this.size, this.decimal);
	}
	
	public IHRDataSection getDataSection() {
		return this.dataSection;
	}
	
	public IHRDataStructure getDataStructure() {
		return this.getDataSection().getDataStructure();
	}
	
	public final short getDecimal() {
		return this.decimal;
	}
	
	public String getDescription() {
		// Reads the child arrays, so setRedefinedArray must have run first.
		StringBuffer buffer = new StringBuffer(512)
			.append(TString.addIndentLine("Item : "+this.getNameAndLabel(), 0));
		if (isVirtual())
			buffer.append(TString.addIndentLine("type : V", 1));
		buffer.append(TString.addIndentLine("size : "+this.getSize(), 1))
			.append(TString.addIndentLine("level : "+this.getLevel(), 1));
		if (isRedefined())
			buffer.append(TString.addIndentLine("redefined ("+this.getRedefinedParent().getName()+")", 1));
		// Group children are nested one level deeper, while redefinitions are appended at indent
		// 0, beside this item.
		for (int i=0; i < this.getGroupChildren().length; i++)
			buffer.append(TString.addIndentLine((this.getGroupChildren()[i]).getDescription(), 1));
		for (int i=0; i < this.getRedefined().length; i++)
			buffer.append(TString.addIndentLine((this.getRedefined()[i]).getDescription(), 0));
		return buffer.toString();
	}

	public IHRDictionary getDictionary() {
		IHRDataStructure dataStructure = this.getDataStructure();
		if (dataStructure != null)
			return dataStructure.getDictionary();
		else
			return null;
	}
	
	public IHRDossierType getDirectory() {
		IHRDataStructure dataStructure = this.getDataStructure();
		// Without a data structure there is no dictionary to search, so the result is null.
		if (dataStructure == null)
			return null;
		IHRDataStructure ruleSystemDataStructure = dataStructure.getRuleSystemDataStructure();
		if (ruleSystemDataStructure != null)
			return ruleSystemDataStructure.getDossierTypeByName(this.directory);
		else {
			IHRDossierType dossierType = null;
			// Fallback scan: goes through the dictionary's data structures in listed order and
			// returns the first dossier type with the directory name, or null when none has it.
			for (Iterator<IHRDataStructure> iter = this.getDictionary().getDataStructures().iterator(); iter.hasNext();) {
				IHRDataStructure curDataStructure = iter.next();
				dossierType = curDataStructure.getDossierTypeByName(this.directory);
				if (dossierType != null)
					break;
			}
			return dossierType;
		}
	}
	
	public final short getFlags() {
		return this.flags;
	}
	
	public String getFullName() {
		// Section full name and item name are joined with no separator.
		return this.getDataSection().getFullName()+this.getName();
	}
	
	public IHRItem[] getGroupChildren() {
		return this.groupChildren;
	}

	public IHRItem getGroupParent() {
		return this.groupParent;
	}
	

	/**
	 * Get index of item in data section
	 */
	public int getIndex() {
		// Casts to HRDataSectionImpl, so a section of another implementation makes this throw
		// ClassCastException.
		return ((HRDataSectionImpl)this.dataSection).items.indexOf(this);
	}
	
	public short getJavaType() {
		return this.getTypeAsObject().getMappedVariantType(this.size, this.decimal);
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public final short getLevel() {
		return this.itemLevel;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getNameAndLabel() {
		return TString.nameAndLabel(this.name, this.label);
	}
	
	public short getPhysicalPosition() {
		return this.physicalPosition;
	}
	
	public IHRItem[] getRedefined() {
		return this.redefinedChildren;
	}
	
	/**
	 * Returns this item if it is a group child or a redefinition, followed by
	 * the redefinitions of its group children and of its redefined items.
	 */
	public List<IHRItem> getRedefinedItems() {
		List<IHRItem> result = new ArrayList<IHRItem>();
		
		if (isGroupChild() || isRedefined()) {
			result.add(this);
		}
		
		if (isGroup()) {
			IHRItem[] groupChildren = getGroupChildren();
			for (int i = 0; i < groupChildren.length; i++) {
				// Recursive: each child's call adds the child itself, because it is a group child,
				// and then descends. Example: group G (neither a child nor redefined) with
				// children A and B, where R redefines B, yields A, B, R.
				result.addAll(groupChildren[i].getAllRedefinitions());
			}
		}
		// item with redefinitions
		if (hasRedefined()) {
			IHRItem[] redefined = getRedefined();
			for (int i = 0; i < redefined.length; i++) {
				result.addAll(redefined[i].getAllRedefinitions());
			}
		}

		return result;
	}
	
	public List<IHRItem> getAllRedefinitions() {
		// Alias of getRedefinedItems with the same result.
		return getRedefinedItems();
	}
	
	public IHRItem getRedefinedParent() {
		return this.redefinedParent;
	}
	
	public IHRItem getRedefinedItem() {
		// Same field as getRedefinedParent, so isRedefinition and isRedefined always agree.
		return this.redefinedParent;
	}
	
	public final short getRole() {
		return this.role;
	}
	
	public String getRoleAsString() {
		String roleAsString;
		// Values without a case, such as 8 (set for 'Q'), give "<Unknown role>".
		switch(this.role) {
		case 0 :
			roleAsString = "Nothing";
			break;
		case 1 :
			roleAsString = "Start date";
			break;
		case 2 :
			roleAsString = "Effective date";
			break;
		case 3 :
			roleAsString = "End date";
			break;
		case 5 :
			roleAsString = "FCurrency";
			break;
		case 4 :
			roleAsString = "Currency";
			break;
		case 7 :
			roleAsString = "Blob";
			break;
		default :
			roleAsString = "<Unknown role>";
		}
		return roleAsString;
	}
	
	public final short getSize() {
		return this.size;
	}
	
	public short getType() {
		return this.type;
	}
	public boolean hasRedefined() {
		// Reads the array built by setRedefinedArray; before that call the field is null and this
		// throws NullPointerException. The same holds for hasRedefinition and isGroup.
		return this.redefinedChildren.length != 0;
	}
	
	public boolean hasRedefinition() {
		return this.redefinedChildren.length != 0;
	}
	
	public boolean isComputed() {
		// Same bit as isVirtual; testing equality here and nonzero there is equivalent for a
		// single bit.
		return (this.flags & 0x10) == 0x10;
	}
		
	public final boolean isDate() {
		return IHRItem.Type.byValue(this.type).isDate();
	}
	
	public boolean isGroup() {
		return this.groupChildren.length != 0;
	}
	
	public boolean isGroupChild() {
		return this.groupParent != null;
	}
	
	public boolean isKey() {
		return (this.flags & 0x20) == 0x20;
	}
	
	public boolean isNullValueAllowed() {
		return (this.flags & 0x40) == 0x40;
	}
	
	public final boolean isNumber() {
		return IHRItem.Type.byValue(this.type).isNumber();
	}
	
	public boolean isReadOnly() {
		return (this.flags & 8) == 8;
	}
	
	public boolean isRedefined() {
		return this.redefinedParent != null;
	}
	
	public boolean isRedefinition() {
		return this.getRedefinedItem() != null;
	}
	
	public boolean isRequired() {
		return (this.flags & 2) == 2;
	}
	
	public final boolean isString() {
		return IHRItem.Type.byValue(this.type).isString();
	}
	
	public boolean isSystem() {
		return (this.flags & 1) == 1;
	}
	
	public boolean isUpperCase() {
		return (this.flags & 4) == 4;
	}
	
	public boolean isVirtual() {
		return (this.flags & 0x10) != 0;
	}

	/**
	 * @see com.quatetro.openhr.IHRItem#log()
	 */
	public void log() {
		OPHRCLogger.main.debug(this.getDescription());
	}

	/**
	 * Sets item's data section
	 */
	public void setDataSection(HRDataSectionImpl dataSection) {
		this.dataSection = dataSection;
	}
		
	
	
	protected void setRedefinedArray() {
		
		// Freezes the vectors into arrays and nulls the vectors. It must run once, after all
		// children are added and before isGroup, hasRedefined, getRedefinedItems or
		// getDescription; a second call finds null vectors and throws NullPointerException.
		this.redefinedChildren = new IHRItem[this.redefinedChildrenVector.size()];
		this.redefinedChildrenVector.copyInto(this.redefinedChildren);
		this.redefinedChildrenVector.removeAllElements();
		this.redefinedChildrenVector = null;

		// The array type is HRItemImpl[], so every group child must be an HRItemImpl, or copyInto
		// throws ArrayStoreException.
		this.groupChildren = new HRItemImpl[this.groupChildrenVector.size()];
		this.groupChildrenVector.copyInto(this.groupChildren);
		this.groupChildrenVector.removeAllElements();
		this.groupChildrenVector = null;	
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer(128);
		s.append(TString.nameAndLabel(this.name, this.label));
		s.append(", ");
		s.append(this.getTypeDescription());		
		if(this.getRole() != 0 ) {
			s.append(" {");
			s.append(this.getRoleAsString());
			s.append("}");
		}
		// The text lists only the system, required, uppercase, read-only and null-allowed bits;
		// virtual (0x10) and key (0x20) are not shown.
		if((this.flags & 1) != 0) 
			s.append(", System");		
		if((this.flags & 2) != 0) 
			s.append(", Required");		
		if((this.flags & 4) != 0) 
			s.append(", Uppercase");		
		if((this.flags & 8) != 0) 
			s.append(", Readonly");	
		if((this.flags & 0x40) != 0) 
			s.append(", Null allowed");	
		return s.toString();
	}
	

	public IHRItem.Type getTypeAsObject() {
		return IHRItem.Type.byValue(this.type);
	}
	

	public boolean hasBlobRole() {
		return 7 == this.getRole();
	}


	public boolean hasCurrencyRole() {
		return 4 == this.getRole();
	}


	public IHRItem[] getRedefinitions() {
		return this.redefinedChildren;
	}


	/**
	 * @see com.quatetro.openhr.IHRItem#getSqlExpression(com.quatetro.openhr.HRDatabase, java.lang.String)
	 */
	public String getSqlExpression(HRDatabase database, String tableAlias) {
		Validate.isTrue(database != null, "The given database is null");
		// A null, empty or whitespace-only alias is rejected before any SQL is built.
		Validate.isTrue(!StringUtils.isBlank(tableAlias), "The given table alias <"+tableAlias+"> is blank");
		return this.createDicItem().getSqlExpression(tableAlias, database);
	}


	/**
	 * @see com.quatetro.openhr.IHRItem#getSqlExpression(com.quatetro.openhr.HRDatabase)
	 */
	public String getSqlExpression(HRDatabase database) {
		Validate.isTrue(database != null, "The given database is null");
		return this.createDicItem().getSqlExpression(database);
	}


	private GDicItem createDicItem() {
		// Builds a GDicItem for every item of the section, not only this one, because
		// calcExtrinsicProperties works on the whole list. It returns the one made from this item
		// (matched by identity), or null if getAllItems does not contain this item.
		GDicItem dicItem = null;
		List<GDicItem> list = new ArrayList<GDicItem>();
		for (Iterator<IHRItem> iter = this.getDataSection().getAllItems().iterator(); iter.hasNext();) {
			IHRItem item = iter.next();
			GDicItem item2 = GDicItem.createItem(item);
			list.add(item2);
			if (item == this)
				dicItem = item2;
		}
		// Section kind code: 'U' unique, 'R' repetitive, 'D' management dossier, blank otherwise;
		// the unique tests are checked first.
		char dataSectionType = ' ';
		IHRDataSection dataSection = this.getDataSection();
		if (dataSection.isFixedUnique() || dataSection.isDatedUnique())
			dataSectionType = 'U';
		else if (dataSection.isFixedRepetitive() || dataSection.isDatedRepetitive())
			dataSectionType = 'R';
		else if (dataSection.isManagementDossier())
			dataSectionType = 'D'; 
		GDicItem.calcExtrinsicProperties(list, dataSectionType);
		return dicItem;
	}


	/**
	 * @see com.quatetro.openhr.IHRItem#isSqlExpressionAvailable()
	 */
	public boolean isSqlExpressionAvailable() {
		// Rebuilds the whole section list on each call, just as both getSqlExpression methods do.
		return createDicItem().isSqlEnable();
	}


	public boolean isElementary() {
		// Elementary means not a redefinition, not computed, not system and not a group, and with
		// no group ancestor that is a redefinition. Example: a child of a group that itself
		// redefines another item returns false.
		if (	!isRedefinition() 
				&& !isComputed() 
				&& !isSystem() 
				&& !isGroup()) {
			if (	getGroupParent() != null) {
				for (IHRItem parent = getGroupParent(); parent != null; parent = parent.getGroupParent()) {
					if (parent.isRedefinition()) {
						return false;
					}
				}
			}
		}
		else {
			return false;
		}
		return true;
		
	}

}
