package com.quatetro.openhr;

import com.quatetro.util.TString;

import java.sql.Date;
import java.util.Comparator;
import java.util.List;

/**
 * <p>Defines the HRItem interface</p>
 */
public interface IHRItem {
	/**
	 * Orders items by the natural String order of their names; a null name throws a
	 * NullPointerException.
	 */
	Comparator<IHRItem> COMPARATOR_BY_NAME = new Comparator<IHRItem>() {
		public final int compare(final IHRItem item1, final IHRItem item2) {
			return item1.getName().compareTo( item2.getName() );
		}
	};

	/**
	 * Orders by level first, then by physical position within the same level. Both are shorts, so
	 * the subtraction cannot overflow an int.
	 */
	Comparator<IHRItem> COMPARATOR_BY_LEVEL_AND_PHYSICAL_POSITION = new Comparator<IHRItem>() {
		public final int compare(final IHRItem item1, final IHRItem item2) {
			return item1.getLevel() == item2.getLevel() ? item1.getPhysicalPosition() - item2.getPhysicalPosition() : item1.getLevel() - item2.getLevel();
		}
	};

	/**
	 * Numeric type codes returned by getType(). They are also the values that Type.byValue()
	 * accepts.
	 */
	short TYPE_UNKNOWN = 0;
    short TYPE_CHAR = 1;
    short TYPE_UPPER_CASE_CHAR = 2;
    short TYPE_VARCHAR = 3;
    short TYPE_INTEGER = 4;
    short TYPE_DECIMAL = 5;
    short TYPE_MONETARY_AMOUNT_WITH_CURRENCY = 6;
    short TYPE_DATE = 7;
    short TYPE_TIMESTAMP = 8;
    short TYPE_DURATION = 9;
    short TYPE_TEXT = 10;
    short TYPE_QUANTIFIED_DATE = 11;
    short TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY = 12;
    short TYPE_SIGNED_DISPLAY = 13;
    short TYPE_UNSIGNED_DISPLAY = 14;
    short TYPE_YEAR = 15;
    short TYPE_MONTH = 16;
    short TYPE_DBCS = 17;
    short TYPE_MBCS = 18;

    /**
     * Flag bits that are ORed together in getFlags(). Each value is a separate power of two, so a
     * flag is tested with (flags & FLAG_x) != 0.
     */
    short FLAG_SYSTEM = 1;
    short FLAG_REQUIRED = 2;
    short FLAG_UPPER_CASE = 4;
    short FLAG_READ_ONLY = 8;
    short FLAG_COMPUTED = 16;
    short FLAG_KEY = 32;
    short FLAG_NULL_VALUE_ALLOWED = 64;

    /**
     * Role codes returned by getRole(). There is no code 6 among them.
     */
    short ROLE_NONE = 0;
    short ROLE_START_DATE = 1;
    short ROLE_EFFECTIVE_DATE = 2;
    short ROLE_END_DATE = 3;
    short ROLE_CURRENCY = 4;
    short ROLE_F_CURRENCY = 5;
    short ROLE_BLOB = 7;
    short ROLE_TENANT = 8;

	/**
	 * <p>Container class for the various item types.</p>
	 */
	final class Type extends org.apache.commons.lang.enums.Enum {
		private static final long serialVersionUID = 6120079605462810357L;

		public static final Type CHAR = new Type( "CHAR", 'Y', "CHAR", TYPE_CHAR );
		public static final Type MONETARY_AMOUNT_WITH_CURRENCY = new Type( "MONETARY_AMOUNT_WITH_CURRENCY", 'F', "MONETARY AMOUNT WITH CURRENCY", TYPE_MONETARY_AMOUNT_WITH_CURRENCY );
		public static final Type MONETARY_AMOUNT_WITH_NO_CURRENCY = new Type( "MONETARY_AMOUNT_WITH_NO_CURRENCY", 'G', "MONETARY AMOUNT WITH NO CURRENCY", TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY );
		public static final Type DATE = new Type( "DATE", 'Q', "DATE", TYPE_DATE );
		public static final Type DBCS = new Type( "DBCS", 'B', "DBCS", TYPE_DBCS );
		public static final Type DECIMAL = new Type( "DECIMAL", 'N', "DECIMAL", TYPE_DECIMAL );
		public static final Type DURATION = new Type( "DURATION", 'D', "DURATION", TYPE_DURATION );
		public static final Type INTEGER = new Type( "INTEGER", 'I', "INTEGER", TYPE_INTEGER );
		public static final Type MBCS = new Type( "MBCS", 'J', "MBCS", TYPE_MBCS );
		public static final Type MONTH = new Type( "MONTH", 'M', "MONTH", TYPE_MONTH );
		public static final Type QUANTIFIED_DATE = new Type( "QUANTIFIED_DATE", 'R', "QUANTIFIED DATE", TYPE_QUANTIFIED_DATE );
		public static final Type SIGNED_DISPLAY = new Type( "SIGNED_DISPLAY", 'S', "SIGNED DISPLAY", TYPE_SIGNED_DISPLAY );
		public static final Type TEXT = new Type( "TEXT", 'T', "TEXT", TYPE_TEXT );
		public static final Type TIMESTAMP = new Type( "TIMESTAMP", 'H', "TIMESTAMP", TYPE_TIMESTAMP );
		public static final Type UNSIGNED_DISPLAY = new Type( "UNSIGNED_DISPLAY", '9', "UNSIGNED DISPLAY", TYPE_UNSIGNED_DISPLAY );
		/**
		 * Fallback returned by both lookups when the code is not recognised. getJavaClass() throws
		 * for it.
		 */
		public static final Type UNKNOWN = new Type( "UNKNOWN", '?', "???", TYPE_UNKNOWN );
		public static final Type UPPER_CASE_CHAR = new Type( "UPPER_CASE_CHAR", 'X', "UPPER CHAR", TYPE_UPPER_CASE_CHAR );
		public static final Type VARCHAR = new Type( "VARCHAR", 'V', "VARCHAR", TYPE_VARCHAR );
		public static final Type YEAR = new Type( "YEAR", 'A', "YEAR", TYPE_YEAR );
		
		private final char designServerType;
		private final short type;
		private final String label;
		
		private Type(final String name, final char designServerType, final String label, final short type) {
			super( name );
			this.designServerType = designServerType;
			this.label = label;
			this.type = type;
		}
		
		public final String getLabel() {
			return label;
		}
		
		/**
		 * Maps this type to a variant type code. Integers of size 9 or less get 5 and larger ones
		 * get 6; for example INTEGER with size 10 gives 6. Decimal and display types with decimal
		 * > 0 always get 8, whatever their size.
		 */
		public final short getMappedVariantType(final short size, final short decimal) {
			switch (type) {
				case IHRItem.TYPE_CHAR :
				case IHRItem.TYPE_UPPER_CASE_CHAR :
				case IHRItem.TYPE_VARCHAR :
				case IHRItem.TYPE_DBCS :
				case IHRItem.TYPE_MBCS :
			    case IHRItem.TYPE_TEXT: {
					return 13;
				}

				case IHRItem.TYPE_INTEGER : {
					// Nine digits or fewer fit in a 32-bit int, since 999999999 is less than
					// 2147483647.
					return (size <= 9) ? (short) 5 : (short) 6;
				}

				case IHRItem.TYPE_DECIMAL :
				case IHRItem.TYPE_SIGNED_DISPLAY :
				case IHRItem.TYPE_UNSIGNED_DISPLAY : {
					return (decimal > 0) ? (short) 8 : ((size <= 9) ? (short) 5 : (short) 6);
				}

				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY : {
					return 9;
				}

				case IHRItem.TYPE_DATE:
				case IHRItem.TYPE_QUANTIFIED_DATE : {
					return 14;
				}

				case IHRItem.TYPE_TIMESTAMP : {
					return 16;
				}

				case IHRItem.TYPE_YEAR : {
					return 19;
				}

				case IHRItem.TYPE_MONTH : {
					return 20;
				}

				case IHRItem.TYPE_DURATION : {
					return 18;
				}

				case IHRItem.TYPE_UNKNOWN : {
					return 0;
				}
			}

			// Only reached by a type code outside the cases above, and it gives the same result as
			// UNKNOWN.
			return 0;
		}

		/**
		 * Builds text such as N(7,2) 'DECIMAL'. The decimal count is shown only when size > 0 and
		 * decimal > 0, and the size only when it is positive.
		 */
		public final String getDescription(final short size, final short decimal) {
			if (size > 0) {
				if (decimal > 0) {
					return TString.format("%1(%2,%3) '%4'", TString.toString( getDesignServerType() ), TString.toString( size ), TString.toString( decimal ), getLabel());
				}
				else {
					return TString.format("%1(%2) '%3'", TString.toString( getDesignServerType() ), TString.toString( size ), getLabel());
				}
			}
			else {
				return TString.format("%1 '%2'", TString.toString( getDesignServerType() ), getLabel());// $NON-NLS-1$
			}
		}

		public final short getType() {
			return type;
		}
		
		public final boolean isDate() {
			// Compares against the shared constants; the private constructor allows no other
			// instances.
			return (equals( Type.DATE ) || equals( Type.TIMESTAMP ) || equals( Type.QUANTIFIED_DATE ) || equals( Type.YEAR ) || equals( Type.MONTH ));
		}
		
		/**
		 * DURATION counts as a number here and maps to Number in getJavaClass().
		 */
		public final boolean isNumber() {
			return (equals( Type.INTEGER ) || equals( Type.DECIMAL ) || equals( Type.MONETARY_AMOUNT_WITH_CURRENCY ) || equals( Type.DURATION ) || equals( Type.MONETARY_AMOUNT_WITH_NO_CURRENCY ) || equals( Type.SIGNED_DISPLAY ) || equals( Type.UNSIGNED_DISPLAY ));
		}

		public final boolean isString() {
			return (equals( Type.CHAR ) || equals( Type.UPPER_CASE_CHAR ) || equals( Type.VARCHAR ) || equals( Type.TEXT ) || equals( Type.DBCS ) || equals( Type.MBCS ));
		}

		public final char getDesignServerType() {
			return designServerType;
		}
		
		/**
		 * Maps a TYPE_ code to its constant. Unknown codes fall back to UNKNOWN instead of
		 * throwing.
		 */
		public static final Type byValue(final short value) {
			switch (value) {
				case IHRItem.TYPE_CHAR: {
					return CHAR;
				}
				case IHRItem.TYPE_UPPER_CASE_CHAR: {
					return UPPER_CASE_CHAR;
				}
				case IHRItem.TYPE_VARCHAR: {
					return VARCHAR;
				}
				case IHRItem.TYPE_INTEGER: {
					return INTEGER;
				}
				case IHRItem.TYPE_DECIMAL: {
					return DECIMAL;
				}
				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY: {
					return MONETARY_AMOUNT_WITH_CURRENCY;
				}
				case IHRItem.TYPE_DATE: {
					return DATE;
				}
				case IHRItem.TYPE_TIMESTAMP: {
					return TIMESTAMP;
				}
				case IHRItem.TYPE_DURATION: {
					return DURATION;
				}
				case IHRItem.TYPE_TEXT: {
					return TEXT;
				}
				case IHRItem.TYPE_QUANTIFIED_DATE: {
					return QUANTIFIED_DATE;
				}
				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY: {
					return MONETARY_AMOUNT_WITH_NO_CURRENCY;
				}
				case IHRItem.TYPE_SIGNED_DISPLAY: {
					return SIGNED_DISPLAY;
				}
				case IHRItem.TYPE_UNSIGNED_DISPLAY: {
					return UNSIGNED_DISPLAY;
				}
				case IHRItem.TYPE_YEAR: {
					return YEAR;
				}
				case IHRItem.TYPE_MONTH: {
					return MONTH;
				}
				case IHRItem.TYPE_DBCS: {
					return DBCS;
				}
				case IHRItem.TYPE_MBCS: {
					return MBCS;
				}
				case IHRItem.TYPE_UNKNOWN: {
					return UNKNOWN;
				}
			}

			return UNKNOWN;
		}
		
		/**
		 * Reverse of getDesignServerType(). '?' and any other unlisted character give UNKNOWN, so
		 * UNKNOWN round-trips.
		 */
		public static final Type byDesignServerType(final char designServerType) {
			switch ( designServerType ) {
				case 'Y': {
					return CHAR;
				}
				case 'X': {
					return UPPER_CASE_CHAR;
				}
				case 'V': {
					return VARCHAR;
				}
				case 'I': {
					return INTEGER;
				}
				case 'N': {
					return DECIMAL;
				}
				case 'F': {
					return MONETARY_AMOUNT_WITH_CURRENCY;
				}
				case 'Q': {
					return DATE;
				}
				case 'H': {
					return TIMESTAMP;
				}
				case 'D': {
					return DURATION;
				}
				case 'T': {
					return TEXT;
				}
				case 'R': {
					return QUANTIFIED_DATE;
				}
				case 'G': {
					return MONETARY_AMOUNT_WITH_NO_CURRENCY;
				}
				case 'S': {
					return SIGNED_DISPLAY;
				}
				case '9': {
					return UNSIGNED_DISPLAY;
				}
				case 'A': {
					return YEAR;
				}
				case 'M': {
					return MONTH;
				}
				case 'B': {
					return DBCS;
				}
				case 'J': {
					return MBCS;
				}
			}

			return UNKNOWN;
		}
		
		/**
		 * Throws UnsupportedOperationException for UNKNOWN and any unlisted code. Callers must
		 * check the type before calling this.
		 */
		public Class<?> getJavaClass() {
			switch (type) {
				case IHRItem.TYPE_CHAR :
				case IHRItem.TYPE_UPPER_CASE_CHAR :
				case IHRItem.TYPE_VARCHAR :
				case IHRItem.TYPE_DBCS :
				case IHRItem.TYPE_MBCS :
				case IHRItem.TYPE_TEXT: {
					return String.class;
				}

				case IHRItem.TYPE_INTEGER :
				case IHRItem.TYPE_DECIMAL :
				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
				case IHRItem.TYPE_DURATION:
				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
				case IHRItem.TYPE_SIGNED_DISPLAY:
				case IHRItem.TYPE_UNSIGNED_DISPLAY: {
					return Number.class;
				}

				case IHRItem.TYPE_DATE:
				case IHRItem.TYPE_TIMESTAMP:
				case IHRItem.TYPE_QUANTIFIED_DATE:
				case IHRItem.TYPE_YEAR:
				case IHRItem.TYPE_MONTH : {
					// This is java.sql.Date, not java.util.Date, as the import shows.
					return Date.class;
				}
			}

			throw new UnsupportedOperationException("Unsupported method for type <" + this + ">"); // $NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Returns the name of this item.
	 *
	 * @return the name of this item
	 */
	String getName();
	
	/**
	 * Returns the label of this item.
	 *
	 * @return the label of this item
	 * @see #getNameAndLabel()
	 */
	String getLabel();

	/**
	 * Returns the name and label of this item formatted as <code>name label</code>
	 *
	 * @return the name and label of this item or <code>name</code> if label is empty or not set
	 * @see #getName()
	 * @see #getLabel()
	 */
	String getNameAndLabel();

	/**
	 * Returns the description of this item.
	 *
	 * @return the description of this item
	 */
	String getDescription();
	
	/**
	 * Returns the data structure of this item.
	 *
	 * @return the data structure of this item
	 */
	IHRDataStructure getDataStructure();

	/**
	 * Returns the data section of this item.
	 *
	 * @return the data section of this item
	 * @see #isVirtual()
	 */
	IHRDataSection getDataSection();

	/**
	 * Returns the full name of this item.
	 *
	 * @return the full name of this item
	 */
	String getFullName();

	/**
	 * Returns the level of this item.
	 * 
	 * @return the level of this item
	 */
	short getLevel();

	/**
	 * Returns the physical position of this item.
	 * 
	 * @return the physical position of this item
	 */
	short getPhysicalPosition();
	
	/**
	 * Returns the size of this item.
	 *
	 * @return the size of this item
	 */
	short getSize();

	/**
	 * Returns the type of this item.
	 * Valid values are <ul>
	 *   <li>{@link IHRItem#TYPE_UNKNOWN}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_CHAR}</li>
	 *   <li>{@link IHRItem#TYPE_UPPER_CASE_CHAR}</li>
	 *   <li>{@link IHRItem#TYPE_VARCHAR}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_INTEGER}</li>
	 *   <li>{@link IHRItem#TYPE_DECIMAL}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_MONETARY_AMOUNT_WITH_CURRENCY}</li>
	 *   <li>{@link IHRItem#TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_DATE}</li>
	 *   <li>{@link IHRItem#TYPE_QUANTIFIED_DATE}</li>
	 *   <li>{@link IHRItem#TYPE_TIMESTAMP}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_DURATION}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_TEXT}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_SIGNED_DISPLAY}</li>
	 *   <li>{@link IHRItem#TYPE_UNSIGNED_DISPLAY}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_YEAR}</li>
	 *   <li>{@link IHRItem#TYPE_MONTH}</li>
	 *   
	 *   <li>{@link IHRItem#TYPE_DBCS}</li>
	 *   <li>{@link IHRItem#TYPE_MBCS}</li>
	 * </ul>
	 * <p>Provides the direct field value.
	 * 
	 * @return the type of this item
	 */
	short getType();

	/**
	 * Returns the type of this item.
	 *
	 * @return the type of this item
	 * @see #getType() 
	 */
	Type getTypeAsObject();

	/**
	 * Returns the Java type associated with this item.
	 *
	 * @return the Java type associated with this item
	 * @see #getType() 
	 */
	short getJavaType();

	/**
	 * Returns a description of the type of this item.
	 *
	 * @return a description of the type of this item
	 */
	String getTypeDescription();

	/**
	 * Returns the number of decimals of this item.
	 *
	 * @return the number of decimals of this item
	 */
	short getDecimal();

	/**
	 * Returns the flags of this item. This is the binary sum of the constants:
	 * <ul>
	 *  <li>{@link IHRItem#FLAG_SYSTEM}</li>
	 *	<li>{@link IHRItem#FLAG_REQUIRED}</li>
	 *	<li>{@link IHRItem#FLAG_UPPER_CASE}</li>
	 *	<li>{@link IHRItem#FLAG_READ_ONLY}</li>
	 *	<li>{@link IHRItem#FLAG_COMPUTED}</li>
	 *	<li>{@link IHRItem#FLAG_KEY}</li>
	 *	<li>{@link IHRItem#FLAG_NULL_VALUE_ALLOWED}</li>
	 * </ul>
	 * <p>Provides the direct field value.
	 *
	 * @return the flags of this item
	 */
	short getFlags();

	/**
	 * Indicates whether this item is part of a complex item and thus is located inside an item group.
	 *
	 * @return <code>true</code> if this item is part of a complex item and thus is located inside an item group
	 */
	boolean isGroupChild();

	/**
	 * Returns the parent item of this item if any.
	 *
	 * @return the parent item of this item or <code>null</code> if it {@link #isGroupChild() is not located inside an item group}
	 * @see #getRedefinedParent()
	 */
	IHRItem getGroupParent();

	/**
	 * Indicates whether this item holds children items that it groups.
	 *
	 * @return <code>true</code> if this item holds children items that it groups
	 */
	boolean isGroup();

	/**
	 * Returns the children items held by this item.
	 *
	 * @return the children items held by this item or <code>null</code> if this item {@link #isElementary() is elementary} i.e. {@link #isGroup() does not hold children items}
	 */
	IHRItem[] getGroupChildren();

	/**
	 * Indicates whether this item is redefined by another contiguous item or item groups or has a parent item or item group representing a redefinition.
	 *
	 * @return <code>true</code> if this item is part of a redefinition
	 */
	boolean isRedefinition();

	/**
	 * Returns the parent redefined item or item group of this item.
	 *
	 * @return the parent redefined item or item group of this item or <code>null</code> if this item is not part of a redefinition
	 */
	IHRItem getRedefinedParent();

	/**
	 * Indicates whether this item is redefining another contiguous item or item groups or is redefined by another contiguous item or item group i.e. this item
	 * represents a redefinition.
	 *
	 * @return <code>true</code> if this item redefines another item  or is redefined by another item
	 */
	boolean isRedefined();

	/**
	 * Indicates whether this item {@link #isRedefinition() is part of a redefinition}  and is also redefined by other contiguous item(s) or item group(s). This can by the case for
	 * <em>incomplete redefinitions</em>.
	 *
	 * @return <code>true</code> if this item is part of a redefinition and is is also redefined by other contiguous item(s) or item group(s)
	 */
	boolean hasRedefined();

	/**
	 * Indicates whether this item {@link #isRedefinition() is part of a redefinition} and redefines other contiguous item(s) or item group(s). This can by the case for
	 * <em>incomplete redefinitions</em>.
	 *
	 * @return <code>true</code> if this item is part of a redefinition and redefines other contiguous item(s) or item group(s)
	 */
	boolean hasRedefinition();

	/**
	 * Returns the (eventually empty) list of the possible redefinitions of this item among the contiguous items or item groups.
	 *
	 * @return the (eventually empty) list of the possible redefinitions of this item among the contiguous items or item groups
	 */
	List<IHRItem> getRedefinedItems();

	/**
	 * Returns the (eventually empty) list of all possible redefinitions of this item whevere situated in the data section.
	 *
	 * @return the (eventually empty) list of all possible redefinitions of this item whevere situated in the data section
	 */
	List<IHRItem> getAllRedefinitions();
	
	/**
	 * Returns the array of the possible redefinitions of this item among the contiguous items or item groups.
	 * Redefinitions are ordered according to their increasing physical position.
	 *
	 * @return the array of the possible redefinitions of this item among the contiguous items or item groups or <code>null</code> if this item is not redefined
	 */
	IHRItem[] getRedefinitions();

	/**
	 * Returns the redefined parent item belonging to this item.
	 *
	 * @return the redefined parent item belonging to this item or <code>null</code> if this item is not a redefinition
	 * @see #getRedefinitions()
	 */
	IHRItem getRedefinedItem();

	/**
	 * Returns the array of the redefined contiguous items or item groups of this item.
	 * Redefined parent items are ordered according to their increasing physical position.
	 *
	 * @return the array of the redefined contiguous items or item groups of this item or <code>null</code> if this item is not a redefinition
	 * @see #getRedefinitions()
	 */
	IHRItem[] getRedefined();

	/**
	 * Indicates whether this item is a virtual one.
	 *
	 * @return <code>true</code> if this item is a virtual one
	 * @see #getDataSection()
	 */
	boolean isVirtual();

	/**
	 * Indicates whether this item is an elementary one i.e. a &quot;standard&quot; item holding a value corresponding to its {@link #getType() type} and not an item group holding other child
	 * items.
	 *
	 * @return <code>true</code> if this item is an elementary one
	 * @see #isGroup()
	 */
	boolean isElementary();

	/**
	 * Returns the role of this item.
	 * The possible values of the role are:
	 * <ul>
	 *   <li>{@link IHRItem#ROLE_NONE}</li>
	 *   <li>{@link IHRItem#ROLE_START_DATE}</li>
	 *   
	 *   <li>{@link IHRItem#ROLE_EFFECTIVE_DATE}</li>
	 *   <li>{@link IHRItem#ROLE_END_DATE}</li>
	 *   
	 *   <li>{@link IHRItem#ROLE_CURRENCY}</li>
	 *   <li>{@link IHRItem#ROLE_F_CURRENCY}</li>
	 *   
	 *   <li>{@link IHRItem#ROLE_BLOB}</li>
	 *   <li>{@link IHRItem#ROLE_TENANT}</li>
	 * </ul>
	 *
	 * @return the role of this item
	 * @see #hasCurrencyRole()
	 * @see #hasBlobRole() 
	 */
	short getRole();

	/**
	 * Indicates whether this item is a currency item i.e. it has role {@link IHRItem#ROLE_CURRENCY} or {@link IHRItem#ROLE_F_CURRENCY}.
	 *
	 * @return <code>true</code> if this item is a currency item
	 */
	boolean hasCurrencyRole();
	
	/**
	 * Returns a string description of the role of this item.
	 *
	 * @return a string description of the role of this item
	 */
	String getRoleAsString();

	/**
	 * Returns the index of this item (i.e. this item is the mth child of its parent) or <code>0</code> if its parent item is not a group item.
	 *
	 * @return the index of this item (i.e. this item is the mth child of its parent) or <code>0</code> if its parent item is not a group item
	 */
	int getIndex();

	/**
	 * Indicates whether this item is included in a key.
	 *
	 * @return <code>true</code> if this item is included in a key
	 * @see #getFlags()
	 */
	boolean isKey();
		
	/**
	 * Indicates whether this item is nullable.
	 *
	 * @return <code>true</code> if this item is nullable
	 * @see #getFlags()
	 */
	boolean isNullValueAllowed();
	
	/**
	 * Indicates whether this item is a system one.
	 *
	 * @return <code>true</code> if this item is a system one
	 * @see #getFlags()
	 */
	boolean isSystem();

	/**
	 * Indicates whether this item is mandatorily required when created or updated.
	 *
	 * @return <code>true</code> if this item is mandatorily required
	 * @see #getFlags()
	 */
	boolean isRequired();

	/**
	 * Indicates whether this item is uppercase-formatted.
	 *
	 * @return <code>true</code> if this item is uppercase-formatted
	 * @see #getFlags()
	 */
	boolean isUpperCase();

	/**
	 * Indicates whether this item is read-only.
	 *
	 * @return <code>true</code> if this item is read-only
	 * @see #getFlags()
	 */
	boolean isReadOnly();

	/**
	 * Indicates whether this item is computed.
	 *
	 * @return <code>true</code> if this item is computed
	 * @see #getFlags()
	 */
	boolean isComputed();

	/**
	 * Indicates whether an SQL expression is available for this item.
	 *
	 * @return <code>true</code> if an SQL expression is available for this item
	 */
	boolean isSqlExpressionAvailable();
	
	/**
	 * Indicates whether this item is a date item.
	 *
	 * @return <code>true</code> if this item is a date item
	 * @see #getType() 
	 */
	boolean isDate();

	/**
	 * Indicates whether this item is a number item.
	 *
	 * @return <code>true</code> if this item is a number item
	 * @see #getType() 
	 */
	boolean isNumber();
	
	/**
	 * Indicates whether this item is a string item.
	 *
	 * @return <code>true</code> if this item is a string item
	 * @see #getType() 
	 */
	boolean isString();
	
	/**
	 * Indicates whether this item is a <code>BLOB</code> (Binary Large OBject) item.
	 *
	 * @return <code>true</code> if this item is a <code>BLOB</code> (Binary Large OBject) item
	 * @see #getRole() 
	 */
	boolean hasBlobRole();
	
	/**
	 * Returns the SQL expression of this item.
	 *
	 * @param database a HRDatabase instance
	 * @return the SQL expression of this item
	 */
	String getSqlExpression(final HRDatabase database);

	/**
	 * Returns the SQL expression of this item.
	 *
	 * @param database a HRDatabase instance
	 * @param decimalSeparator the decimal separator (point or comma) to use (if different from the one used in dictionary) or <code>null</code>
	 * @return the SQL expression of this item
	 */
	String getSqlExpression(final HRDatabase database, final String decimalSeparator);
	
	/**
	 * Returns the dictionary (i.e. a list of values with label) associated with this item.
	 *
	 * @return the dictionary associated with this item or <code>null</code> if no dictionary is associated with this item
	 */
	IHRDictionary getDictionary();
	
	/**
	 * Returns the directory (table of referential and domain values) associated with this item.
	 *
	 * @return the directory associated with this item or <code>null</code> if no directory is associated with this item
	 */
	IHRDossierType getDirectory();
	
	/**
	 * Writes some log concerning this item.
	 */
	void log();
	
	/**
	 * <p>Marker constant defining the length of a HC item name.</p>
	 */
	int ITEM_LENGTH = 6;
}
