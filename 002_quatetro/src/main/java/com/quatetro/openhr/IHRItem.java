package com.quatetro.openhr;

import com.quatetro.util.TDatatype;
import com.quatetro.util.TString;

import java.sql.Date;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * An HR Item is an atomic element of an HR Data Structure that can be read and written by the HR Engine.<br>
 *  
 * For instance, all the attributes of a form are HR Items of the HR Data Structure of the Form. 
 */
public interface IHRItem {
	/**
	 * Comparator by name 
	 */
	public static final Comparator<IHRItem> COMPARATOR_BY_NAME = new Comparator<IHRItem>() {
		@Override
		public final int compare(final IHRItem item1, final IHRItem item2) {
			// Orders items by the natural String order of their names, so the sort is
			// case-sensitive and upper-case names come before lower-case ones. A null name on
			// either item throws a NullPointerException rather than sorting first or last.
			return item1.getName().compareTo(item2.getName());
		}
	};

	/**
	 * Comparator by level and physical position 
	 */
	public static final Comparator<IHRItem> COMPARATOR_BY_LEVEL_AND_PHYSICAL_POSITION = new Comparator<IHRItem>() {
		// Sorts items first by level and then, within the same level, by physical position. Both
		// values are shorts, so the subtraction is widened to int and cannot overflow.
		@Override
		public final int compare(final IHRItem item1, final IHRItem item2) {
			// The position only breaks ties between items of equal level. For example, an item at
			// level 1, position 40 sorts before an item at level 2, position 3.
			if (item1.getLevel() == item2.getLevel()) {
				// A negative result puts item1 first. For example, positions 12 and 30 give -18.
				return item1.getPhysicalPosition() - item2.getPhysicalPosition();
			} else {
				// Level decides the order whenever it differs, whatever the physical positions
				// are.
				return item1.getLevel() - item2.getLevel();
			}
		}
	};

	/**
	 * Item length in the database 
	 */
	public static final int ITEM_LENGTH = 6;

	/**
	 * Computed Item
	 */
	public static final short FLAG_COMPUTED = 0x0010;

	/**
	 * Item part of the key
	 */
	public static final short FLAG_KEY = 0x0020;

	/**
	 * Item for which a null value is allowed 
	 */
	public static final short FLAG_NULL_VALUE_ALLOWED = 0x0040;

	/**
	 * Read Only Item 
	 */
	public static final short FLAG_READ_ONLY = 0x0008;

	/**
	 * Required Item 
	 */
	public static final short FLAG_REQUIRED = 0x0002;

	/**
	 * System Item
	 */
	public static final short FLAG_SYSTEM = 0x0001;

	/**
	 * Upper Case Item
	 */
	public static final short FLAG_UPPER_CASE = 0x0004;


	/**
	 * A <code>Type</code> defines a class of Java objects that can hold the item value retrieved from the database.
	 */
	public final static class Type extends org.apache.commons.lang.enums.Enum {

		/**
		 * SUID for serialization 
		 */
		private static final long serialVersionUID = 6120079605462810357L;

		/**
		 * The Character Type. Java type: <code>String</code>
		 */
		public static final Type CHAR = new Type("CHAR", 'Y', "CHAR", TYPE_CHAR);

		/**
		 * The Monetary Amount with Currency. Java type: <code>Number</code>
		 */
		public static final Type MONETARY_AMOUNT_WITH_CURRENCY = new Type("MONETARY_AMOUNT_WITH_CURRENCY", 'F', "MONETARY AMOUNT WITH CURRENCY", TYPE_MONETARY_AMOUNT_WITH_CURRENCY);

		/**
		 * The Monetary Amount with No Currency. Java type: <code>Number</code>
		 */
		public static final Type MONETARY_AMOUNT_WITH_NO_CURRENCY = new Type("MONETARY_AMOUNT_WITH_NO_CURRENCY", 'G', "MONETARY AMOUNT WITH NO CURRENCY", TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY);

		/**
		 * The Date. Java type: <code>Date</code>
		 */
		public static final Type DATE = new Type("DATE", 'Q', "DATE", TYPE_DATE);

		/**
		 * The double-byte character set. Java type: <code>String</code>
		 */
		public static final Type DBCS = new Type("DBCS", 'B', "DBCS", TYPE_DBCS);

		/**
		 * The Decimal. Java type: <code>Number</code>
		 */
		public static final Type DECIMAL = new Type("DECIMAL", 'N', "DECIMAL", TYPE_DECIMAL);

		/**
		 * The Duration. Java type: <code>Number</code>
		 */
		public static final Type DURATION = new Type("DURATION", 'D', "DURATION", TYPE_DURATION);

		/**
		 * The Integer. Java type: <code>Number</code>
		 */
		public static final Type INTEGER = new Type("INTEGER", 'I', "INTEGER", TYPE_INTEGER);

		/**
		 * The multi-byte character set. Java type: <code>String</code>
		 */
		public static final Type MBCS = new Type("MBCS", 'J', "MBCS", TYPE_MBCS);

		/**
		 * The Month. Java type: <code>Date</code>
		 */
		public static final Type MONTH = new Type("MONTH", 'M', "MONTH", TYPE_MONTH);

		/**
		 * The Quantified Date. Java type: <code>Date</code>
		 */
		public static final Type QUANTIFIED_DATE = new Type("QUANTIFIED_DATE", 'R', "QUANTIFIED DATE", TYPE_QUANTIFIED_DATE);

		/**
		 * The Signed Display. Java type: <code>Number</code>
		 */
		public static final Type SIGNED_DISPLAY = new Type("SIGNED_DISPLAY", 'S', "SIGNED DISPLAY", TYPE_SIGNED_DISPLAY);
		
		/**
		 * The Text. Java type: <code>String</code>
		 */
		public static final Type TEXT = new Type("TEXT", 'T', "TEXT", TYPE_TEXT);

		/**
		 * The Timestamp. Java type: <code>Date</code>
		 */
		public static final Type TIMESTAMP = new Type("TIMESTAMP", 'H', "TIMESTAMP", TYPE_TIMESTAMP);

		/**
		 * The Unsigned Display. Java type: <code>Number</code>
		 */
		public static final Type UNSIGNED_DISPLAY = new Type("UNSIGNED_DISPLAY", '9', "UNSIGNED DISPLAY", TYPE_UNSIGNED_DISPLAY);

		/**
		 * Unknown type 
		 */
		public static final Type UNKNOWN = new Type("UNKNOWN", '?', "???", TYPE_UNKNOWN);

		/**
		 * The Upper Case Character Type. Java type: <code>String</code>
		 */
		public static final Type UPPER_CASE_CHAR = new Type("UPPER_CASE_CHAR", 'X', "UPPER CHAR", TYPE_UPPER_CASE_CHAR);
		
		/**
		 * The Varying length Character type. Java type: <code>String</code>
		 */
		public static final Type VARCHAR = new Type("VARCHAR", 'V', "VARCHAR", TYPE_VARCHAR);

		/**
		 * The Year. Java type: <code>Date</code>
		 */
		public static final Type YEAR = new Type("YEAR", 'A', "YEAR", TYPE_YEAR);

		/**
		 * The Server type
		 */
		private final char designServerType;
	
		/**
		 * The label
		 */
		private final String label;
	
		/**
		 * The type of the <code>Type</code>
		 */
		private final short type;
	
		/**
		 * A helper method to get an enum from a design server type character.
		 * 
		 * @param type the design server type character.
		 * @return the corresponding <code>Type</code> or <code>UNKNOWN</code>
		 */
		public static final Type byDesignServerType(final char type) {
			// Maps the single design server character onto its Type constant. Each case must agree
			// with the character passed to that constant's constructor, so that
			// byDesignServerType(t.getDesignServerType()) gives t back. Any character that is not
			// listed, including lower-case letters, falls through to UNKNOWN rather than throwing.
			switch (type) {
				case 'A':
					return YEAR;
					
				case 'B':
					return DBCS;
					
				case 'D':
					return DURATION;
					
				case 'F':
					return MONETARY_AMOUNT_WITH_CURRENCY;
					
				case 'G':
					return MONETARY_AMOUNT_WITH_NO_CURRENCY;
					
				case 'H':
					return TIMESTAMP;
		
				case 'I':
					return INTEGER;
					
				case 'J':
					return MBCS;
					
				case 'M':
					return MONTH;
					
				case 'N':
					return DECIMAL;
					
				case 'Q':
					return DATE;
					
				case 'R':
					return QUANTIFIED_DATE;
					
				case 'S':
					return SIGNED_DISPLAY;

				case 'T':
					return TEXT;
					
				case 'V':
					return VARCHAR;
					
				case 'X':
					return UPPER_CASE_CHAR;
					
				case 'Y':
					return CHAR;
					
				// The unsigned display type is the only one keyed by a digit rather than a letter.
				case '9':
					return UNSIGNED_DISPLAY;
				
				// UNKNOWN is itself built with '?', but '?' has no case here, so it reaches
				// UNKNOWN through this default branch.
				default :
					return UNKNOWN;
			}
		}

		/**
		 * A helper method to get an enum from a type value.
		 * 
		 * @param type the type value.
		 * @return the corresponding <code>Type</code> or <code>UNKNOWN</code>
		 */
		public static final Type byValue(final short type) {
			// Reverse lookup from the numeric TYPE_ code. Codes with no case, including
			// TYPE_UNKNOWN and any value outside 0 to 18, return UNKNOWN.
			switch (type) {
				case TYPE_CHAR :
					return CHAR;
					
				case TYPE_UPPER_CASE_CHAR :
					return UPPER_CASE_CHAR;
					
				case TYPE_VARCHAR :
					return VARCHAR;
					
				case TYPE_INTEGER :
					return INTEGER;
					
				case TYPE_DECIMAL :
					return DECIMAL;
					
				case TYPE_MONETARY_AMOUNT_WITH_CURRENCY :
					return MONETARY_AMOUNT_WITH_CURRENCY;
					
				case TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY :
					return MONETARY_AMOUNT_WITH_NO_CURRENCY;
					
				case TYPE_DATE :
					return DATE;
					
				case TYPE_TIMESTAMP :
					return TIMESTAMP;
					
				case TYPE_DURATION :
					return DURATION;
					
				case TYPE_TEXT : 
					return TEXT;
					
				case TYPE_QUANTIFIED_DATE :
					return QUANTIFIED_DATE;
					
				case TYPE_SIGNED_DISPLAY :
					return SIGNED_DISPLAY;
					
				case TYPE_UNSIGNED_DISPLAY :
					return UNSIGNED_DISPLAY;
					
				case TYPE_YEAR :
					return YEAR;
					
				case TYPE_MONTH :
					return MONTH;
					
				case TYPE_DBCS :
					return DBCS;
					
				case TYPE_MBCS :
					return MBCS;
				
				default :
					return UNKNOWN;
			}
		}
		
		/**
		 * Constructor 
		 * 
		 * @param name
		 * @param designServerType
		 * @param label
		 * @param type
		 */
		private Type(final String name, final char designServerType, final String label, final short type) {
			// The name given to the commons-lang Enum must be unique within Type, because that
			// library looks constants up by name.
			super(name);
			this.designServerType = designServerType;
			this.label = label;
			this.type = type;
		}
		
		/**
		 * Gets the class associated to the enumeration
		 * 
		 * @return
		 */
		public Class<?> getJavaClass() {
			// The three groups here must stay in step with isString, isNumber and isDate. UNKNOWN
			// matches none of them, so calling this method on it throws.
			switch (type) {
				case TYPE_CHAR :
				case TYPE_UPPER_CASE_CHAR :
				case TYPE_VARCHAR :
				case TYPE_DBCS :
				case TYPE_MBCS :
				case TYPE_TEXT :
					return String.class;
				
				case TYPE_INTEGER :
				case TYPE_DECIMAL :
				case TYPE_MONETARY_AMOUNT_WITH_CURRENCY :
				case TYPE_DURATION :
				case TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY :
				case TYPE_SIGNED_DISPLAY :
				case TYPE_UNSIGNED_DISPLAY :
					return Number.class;
				
				case TYPE_DATE :
				case TYPE_TIMESTAMP :
				case TYPE_QUANTIFIED_DATE :
				case TYPE_YEAR :
				case TYPE_MONTH :
					 return Date.class;
					 
				default :
					// Only UNKNOWN, whose code is TYPE_UNKNOWN, reaches this branch.
					throw new UnsupportedOperationException("Unsupported method for type <" + this + ">");
			}
		}

		/**
		 * Gets the description.
		 * 
		 * @param size the size of the item.
		 * @param decimal the number of decimals of the item.
		 * @return A string describing the type and the length of the item.
		 */
		public final String getDescription(final short size, final short decimal) {
			// A size of zero or less leaves out the length part. Decimals are shown only when the
			// size is positive and the decimal count is also above zero. For example, DECIMAL with
			// size 9 and 2 decimals gives "N(9,2) 'DECIMAL'".
			if (size > 0) {
				if (decimal > 0) {
					return TString.format("%1(%2,%3) '%4'", TString.toString(this.getDesignServerType()), TString.toString(size), TString.toString(decimal), this.getLabel());
				} else {
					return TString.format("%1(%2) '%3'", TString.toString(this.getDesignServerType()), TString.toString(size), this.getLabel());
				}
			} else {
				// No length is known here, so the result is only the type character and its label,
				// for example "T 'TEXT'".
				return TString.format("%1 '%2'", TString.toString(this.getDesignServerType()), this.getLabel());
			}
		}

		/**
		 * Gets the Server type of the <code>Type</code>.
		 * 
		 * @return the Server type of the <code>Type</code>
		 */
		public final char getDesignServerType() {
			return designServerType;
		}

		/**
		 * Gets the label of the <code>Type</code>.
		 * 
		 * @return the label of the <code>Type</code>
		 */
		public final String getLabel() {
			return label;
		}

		/**
		 * Gets the mapped variant type of the <code>Type</code>.
		 * 
		 * @return the mapped variant type code of the <code>Type</code> if mapping is available, 0 otherwise.
		 */
		public final short getMappedVariantType(final short size, final short decimal) {
			// Returns the variant code for this type. Integer-like values switch from INTEGER to
			// LONG once the size goes above 9 digits. For example, INTEGER with size 9 gives
			// INTEGER and with size 10 gives LONG.
			switch (type) {
				case IHRItem.TYPE_CHAR :
				case IHRItem.TYPE_UPPER_CASE_CHAR :
				case IHRItem.TYPE_VARCHAR :
				case IHRItem.TYPE_TEXT :
				case IHRItem.TYPE_DBCS :
				case IHRItem.TYPE_MBCS :
					return TDatatype.STRING;
					
				case IHRItem.TYPE_INTEGER :
					return size <= 9 ? TDatatype.INTEGER : TDatatype.LONG;
					
				case IHRItem.TYPE_DECIMAL :
				case IHRItem.TYPE_SIGNED_DISPLAY :
				case IHRItem.TYPE_UNSIGNED_DISPLAY :
					// For these three types, any decimal part gives DOUBLE, whatever the size.
					// Only the whole-number forms split on size as INTEGER does.
					if (decimal > 0) {
						return TDatatype.DOUBLE;
					} else {
						return size <= 9 ? TDatatype.INTEGER : TDatatype.LONG;
					}
					
				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY :
				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY :
					return TDatatype.MONETARY_AMOUNT;
					
				case IHRItem.TYPE_DURATION :
					return TDatatype.DURATION;
					
				case IHRItem.TYPE_DATE :
				case IHRItem.TYPE_QUANTIFIED_DATE :
					return TDatatype.DATE;
					
				case IHRItem.TYPE_TIMESTAMP :
					return TDatatype.TIMESTAMP;
					
				case IHRItem.TYPE_YEAR :
					return TDatatype.YEAR;
					
				case IHRItem.TYPE_MONTH :
					return TDatatype.MONTH;
					
				// Only UNKNOWN gets EMPTY (0) here, which the method documentation gives as the
				// "no mapping" value.
				default :
					return TDatatype.EMPTY;
			}
		}
		
		/**
		 * Gets the type of the <code>Type</code>.
		 * 
		 * @return the type of the <code>Type</code>
		 */
		public final short getType() {
			return type;
		}
		
		/**
		 * Tests if a <code>Type</code> is a date.
		 * 
		 * @return
		 */
		public final boolean isDate() {
			// Compares against the shared constants. This relies on every Type being one of the
			// static instances, since the constructor is private.
			return this.equals(DATE) 
			|| this.equals(TIMESTAMP)
			|| this.equals(QUANTIFIED_DATE)
			|| this.equals(YEAR)
			|| this.equals(MONTH);
		}
		
		/**
		 * Tests if a <code>Type</code> is a number.
		 * 
		 * @return
		 */
		public final boolean isNumber() {
			// DURATION is counted as a number here, and getJavaClass also returns Number for it.
			return this.equals(INTEGER)
			|| this.equals(DECIMAL)
			|| this.equals(MONETARY_AMOUNT_WITH_CURRENCY)
			|| this.equals(DURATION)
			|| this.equals(MONETARY_AMOUNT_WITH_NO_CURRENCY)
			|| this.equals(SIGNED_DISPLAY)
			|| this.equals(UNSIGNED_DISPLAY);
		}
		
		/**
		 * Tests if a <code>Type</code> is a string.
		 * 
		 * @return
		 */
		public final boolean isString() {
			// UNKNOWN is not a string, a number or a date, so all three of these tests return
			// false for it.
			return this.equals(CHAR)
			|| this.equals(UPPER_CASE_CHAR)
			|| this.equals(VARCHAR)
			|| this.equals(TEXT)
			|| this.equals(DBCS)
			|| this.equals(MBCS);
		}
	}

	/**
	 * A <code>ROLE</code> defines the role of an item within the HR Data Structure. <code>ROLE</code> has a meaning only when
	 * a data structure is processed.<br>
	 *  
	 * For instance, several item types can be defined to hold the Start Date and the End Date of the object defined by the HR Data Structure.<br>   	 
	 */
	public final static short
		ROLE_NONE = 0x0,			// This element does not have any special function within its data structure
		ROLE_START_DATE = 0x1,		// A Start Date
		ROLE_EFFECTIVE_DATE = 0x2,	// An Effective Date (Start date for which the value was observed)
		ROLE_END_DATE = 0x3,		// An End Date
		ROLE_CURRENCY = 0x4,		// A Currency
		ROLE_F_CURRENCY = 0x5,		// Forced Currency (Has an implied value of TFR, ERO, ...)
		ROLE_TENANT = 0x8,			// A Tenant 
		ROLE_BLOB = 0x7;			// A BLOB 
	
	/**
	 * A <code>TYPE</code> defines a type of HR Data Structure.
	 *  
	 * <p><li><code>TYPE_CHAR</code> defines a string of fixed length.
	 * <p><li><code>TYPE_UPPER_CASE_CHAR</code> defines a string of fixed length in uppercase latin characters. 
	 * <p><li><code>TYPE_VARCHAR</code> defines a string of a specific length.
	 * <p><li><code>TYPE_TEXT</code> defines a string of unlimited length.
	 * <p><li><code>TYPE_DBCS</code> defines a Double-Byte Character String.
	 * <p><li><code>TYPE_MBCS</code> defines a Multi-Byte Character String.
	 * 
	 * <p><li><code>TYPE_INTEGER</code> defines an integer.
	 * <p><li><code>TYPE_DECIMAL</code> defines a decimal value.
	 * <p><li><code>TYPE_MONETARY_AMOUNT_WITH_CURRENCY</code> defines a monetary value with associated currency.
	 * <p><li><code>TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY</code> defines a monetary value with associated implied currency.
	 * <p><li><code>TYPE_SIGNED_DISPLAY</code> defines an HR signed number.
	 * <p><li><code>TYPE_UNSIGNED_DISPLAY</code> defines an HR unsigned number.
	 * 
	 * <p><li><code>TYPE_DATE</code> defines a classical HR date.
	 * <p><li><code>TYPE_QUANTIFIED_DATE</code> defines a quantified HR date.
	 * <p><li><code>TYPE_TIMESTAMP</code> defines an HR timestamp date.
	 * <p><li><code>TYPE_YEAR</code> defines an HR year date.
	 * <p><li><code>TYPE_MONTH</code> defines an HR month date.
	 * 
	 * <p><li><code>TYPE_DURATION</code> defines an HR duration.
	 * 
	 */
	public final static short
		TYPE_UNKNOWN = 0,					// Type of date unknown
		TYPE_CHAR = 1,						// A CHAR
		TYPE_UPPER_CASE_CHAR = 2,			// An Upper Case CHAR
		TYPE_VARCHAR = 3,					// A Varying CHAR
	
		TYPE_INTEGER = 4,					// An Integer
		TYPE_DECIMAL = 5,					// A Decimal
		TYPE_MONETARY_AMOUNT_WITH_CURRENCY = 6,// A Monetary amount with currency 
		TYPE_DATE = 7,						// A Date
		TYPE_TIMESTAMP = 8,					// A Timestamp
		TYPE_DURATION = 9,					// A Duration
		
		TYPE_TEXT = 10,						// A Text (LOB)
		TYPE_QUANTIFIED_DATE = 11,			// A Quantified Date
		TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY = 12,// A Monetary amount without currency 
		TYPE_SIGNED_DISPLAY = 13,			// A Signed Display
		TYPE_UNSIGNED_DISPLAY = 14,			// An Unsigned Display
		TYPE_YEAR = 15,						// An Year Date
		TYPE_MONTH = 16,					// A Month Date
		
		TYPE_DBCS = 17,						// A DBCS
		TYPE_MBCS = 18;						// An MBCS


	/**
	 * The JavaType
	 *
	 * @return the JavaType
	 */
	public short getJavaType();
	
	/**
	 * The TypeDescription
	 *
	 * @return the TypeDescription
	 */
	public String getTypeDescription();
	
	/**
	 * Gets the data section.
	 * 
	 * @return The data section.
	 */
	public IHRDataSection getDataSection();

	/**
	 * Gets the data structure.
	 * 
	 * @return The data structure.
	 */
	public IHRDataStructure getDataStructure();

	/**
	 * Gets the number of decimals of the item.
	 * 
	 * @return The number of decimals of the item.
	 */
	public short getDecimal();

	/**
	 * Gets the description of the item.
	 * 
	 * @return The description of the item.
	 */
	public String getDescription();

	/**
	 * Gets the dictionary.
	 * 
	 * @return The dictionary.
	 */
	public IHRDictionary getDictionary();

	/**
	 * Gets the directory.
	 * 
	 * @return The directory.
	 */
	public IHRDossierType getDirectory();
	
	/**
	 * Returns the value of the flag mask. 
	 *  
	 * @return The value of the flag mask.
	 */
	public short getFlags();

	/**
	 * Tests if the item is computed.
	 * 
	 * @return <code>true</code> if the item is computed.
	 */
	public boolean isComputed();

	/**
	 * Tests if the item is part of the key.
	 * 
	 * @return <code>true</code> if the item is part of the key.
	 */
	public boolean isKey();

	/**
	 * Tests if the item accepts null values.
	 * 
	 * @return <code>true</code> if the item accepts null values.
	 */
	public boolean isNullValueAllowed();

	/**
	 * Tests if the item is read only. 
	 * 
	 * @return <code>true</code> if the item is read only.
	 */
	public boolean isReadOnly();

	/**
	 * Tests if the item is required.
	 * 
	 * @return <code>true</code> if the item is required.
	 */
	public boolean isRequired();
	
	/**
	 * Tests if the item is a system item.
	 * 
	 * @return <code>true</code> if the item is a system item.
	 */
	public boolean isSystem();

	/**
	 * Tests if the item is a uppercase item.
	 * 
	 * @return <code>true</code> if the item is a uppercase item.
	 */
	public boolean isUpperCase();

	/**
	 * Gets the full name of the item. E.g. PER.PERSON
	 * 
	 * @return The full name of the item
	 */
	public String getFullName();

	/**
	 * Gets the group children, iif it is a group item.
	 * 
	 * @return The group children, iif it is a group item
	 */
	public IHRItem[] getGroupChildren();

	/**
	 * Gets the group parent, iif it is a group children.
	 * 
	 * @return The group parent, iif it is a group children
	 */
	public IHRItem getGroupParent();

	/**
	 * Gets the index of the item. The starting value is 1.
	 * 
	 * @return The index of the item
	 */
	public int getIndex();

	/**
	 * Gets the internal label of the item. 
	 * A label is a text description of the item that can be changed to meet current needs.
	 * 
	 * @return The internal label of the item
	 */
	public String getLabel();

	/**
	 * Gets the default label of the item. The default label is the text description that is provided 
	 * when the item is created that can be changed to meet current needs.
	 * 
	 * @return The default label of the item
	 */
	public String getDefaultLabel();

	/**
	 * Gets the internal labels of the item.
	 * Labels is a text description of the item that can be changed to meet current needs.
	 *
	 * @return The internal label of the item
	 */
	public Map<Character, String> getLabels();

	/**
	 * Gets the internal label of the specifies language of the item.
	 * A label is a text description of the item that can be changed to meet current needs.
	 *
	 * @param language
	 * @return The internal label of the item
	 */
	public String getLabel(char language);

	/**
	 * Gets the level of the item
	 *  
	 * @return The level of the item
	 */
	public short getLevel();

	/**
	 * Gets the name of the item. E.g.: PERSON
	 * 
	 * @return The name of the item
	 */
	public String getName();

	/**
	 * Gets the name and label of the item. E.g.: PERSON Person name
	 * 
	 * @return The name and label of the item
	 */
	public String getNameAndLabel();

	/**
	 * Gets the name and default label of the item. E.g.: PERSON Person name
	 * 
	 * @return The name and default label of the item
	 */
	public String getNameAndDefaultLabel();

	/**
	 * Gets the name and label specified language of the item. E.g.: PERSON Person name
	 *
	 * @param language
	 * @return The name and label of the item
	 */
	public String getNameAndLabel(char language);

	/**
	 * Gets the physical position of the item.  
	 * 
	 * @return The physical position of the item
	 */
	public short getPhysicalPosition();
	
	/**
	 * Gets the redefined items if the current item is a redefinition.
	 * 
	 * @return The array of redefined items if the current item is a redefinition
	 */
	public IHRItem[] getRedefined();
	
	/**
	 * Gets the list of redefinition attributes of this item. 
	 * This array is empty when the current item is not a redefined item.
	 * 
	 * @return the array of redefinition attributes
	 */
	public IHRItem[] getRedefinitions();
	
	/**
	 * Gets the redefined items if the current item is a redefinition.
	 *
	 * @return The array of redefined items if the current item is a redefinition
	 */
	public List<IHRItem> getRedefinedItems();
	
	/**
	 * Gets the list of redefinition attributes of this item.
	 * This array is empty when the current item is not a redefined item.
	 *
	 * @return the array of redefinition attributes
	 */
	public List<IHRItem> getAllRedefinitions();
	
	/**
	 * Gets the redefined parent if the current item is a redefinition.
	 *
	 * @return The redefined parent if the current item is a redefinition
	 */
	public IHRItem getRedefinedParent();

	/**
	 * Gets the redefinition item if the current item is a redefined.
	 *
	 * @return The redefinition item if the current item is a redefined
	 */
	public IHRItem getRedefinedItem();

	/**
	 * Gets the role of the item.
	 * 
	 * @return The role of the item.
	 */
	public short getRole();

	/**
	 * Tests if the item has the BLOB role.
	 * 
	 * @return <code>true</code> if the item has the BLOB role.
	 */
	public boolean hasBlobRole();
	
	/**
	 * Tests whether the item has a currency role. Two roles are currency-related, ROLE_CURRENCY
	 * and ROLE_F_CURRENCY, and the code shown does not say which of them count.
	 */
	public boolean hasCurrencyRole();
	
	/**
	 * Gets the String representing the role.
	 * 
	 * @return The String representing the role
	 */
	public String getRoleAsString();

	/**
	 * Gets the size of the item.
	 * 
	 * @return The size of the item
	 */
	public short getSize();

	/**
	 * Gets the type of the item.
	 * 
	 * @return The type of the item
	 */
	public short getType();
	
	/**
	 * Gets the TypeAsObject.
	 *
	 * @return the TypeAsObject
	 */
	public Type getTypeAsObject();

	/**
	 * Tests if the item is redefined.
	 * 
	 * @return <code>true</code> if the item is redefined
	 */
	public boolean hasRedefined();

	/**
	 * Tests if the item is a redefinition.
	 * 
	 * @return <code>true</code> if the item is a redefinition
	 */
	public boolean hasRedefinition();

	/**
	 * Tests if the item is a date.
	 * 
	 * @return <code>true</code> if the item is a date
	 */
	public boolean isDate();
	
	/**
	 * Tests if the item is a group.
	 * 
	 * @return <code>true</code> if the item is a group
	 */
	public boolean isGroup();

	/**
	 * Tests if the item is a group children.
	 * 
	 * @return <code>true</code> if the item is a group children
	 */
	public boolean isGroupChild();
	
	/**
	 * Tests if the item is a number.
	 * 
	 * @return <code>true</code> if the item is a number
	 */
	public boolean isNumber();

	/**
	 * Tests if the item is currently redefined
	 * The item may be redefined in the HRRecord.
	 * 
	 * @return <code>true</code> if the item is currently redefined
	 */
	public boolean isRedefined();

	/**
	 * Tests if the item is a redefinition and the current redefinition is the item.
	 * The item may not be currently redefined in the HRRecord.
	 * 
	 * @return <code>true</code> if the item is currently redefined
	 */
	public boolean isRedefinition();

	/**
	 * Tests if the item is a string.
	 * 
	 * @return <code>true</code> if the item is a string.
	 */
	public boolean isString();
	
	/**
	 * Tests whether or not an item is a virtual item. A virtual item is not in the database.
	 * 
	 * @return whether or not the item is a virtual item
	 */
	public boolean isVirtual();
	
	/**
	 * Logs the item.
	 */
	public void log();

	/**
	 * Gets the corresponding SQL expression if available (for virtual items).
	 * 
	 * @param dataBase
	 * @param tableAlias
	 * @return if the SQL expression for virtual items
	 */
	public String getSqlExpression(HRDatabase dataBase, String tableAlias);
	
	/**
	 * Gets the corresponding SQL expression if available (for virtual items).
	 * 
	 * @param dataBase
	 * @return if the SQL expression for virtual items
	 */
	public String getSqlExpression(HRDatabase dataBase);
	
	/**
	 * True if Sql expression is available
	 * @return true is sql expression is available
	 */
	public boolean isSqlExpressionAvailable();
	
	/**
	 * True if the item is elementary
	 * @return true is the item is elementary
	 */
	public boolean isElementary();
}
