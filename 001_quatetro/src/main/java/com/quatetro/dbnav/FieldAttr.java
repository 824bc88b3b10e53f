package com.quatetro.dbnav;

import com.quatetro.openhr.security.AccessLevel;

import java.io.Serializable;

/**
 * Modification/extension of attributes for general field.
 * 
 */

public class FieldAttr implements Serializable {

	// ---------------------------------------
	// Constructor and destructor

	/** Creates new visible attributes. */
	public FieldAttr(String name, String style) {
		// Flag 0 means read/write, so this constructor makes a plain visible field.
		this(name, (byte) 0, style);
	}

	/** Creates new attributes with the given flag. */
	public FieldAttr(String name, byte sensStatus, String style) {
		this.name = name;
		flag = sensStatus;
		this.style = style;
	}

	// ---------------------------------------
	// Public methods

	/**
	 * Query for value as string.
	 * 
	 * @return The string value of this instance.
	 */
	@Override
	public String toString() {
		return "(" + name + ";" + flag + ";" + style + ")";
	}

	/**
	 * Get style of column.
	 * 
	 * @return The style of the column.
	 */
	public String getStyle() {
		return style;
	}

	/** Gets the field name. */
	public String getName() {
		return name;
	}

	/** Checks if the field is protected. */
	public final boolean isProtected() {
		// Flag 3 counts as both protected and highlit; test with these methods rather than
		// comparing single flag values.
		return (flag == FLAG_PROTECTED || flag == FLAG_PROTECTED_AND_HIGHLIT);
	}

	/** Checks if the field is hidden. */
	public final boolean isHidden() {
		// Only flag 1 is hidden; a hidden field never reports itself as protected or highlit.
		return (flag == FLAG_HIDDEN);
	}

	/** Checks if the field is highlit. */
	public final boolean isHighlit() {
		return (flag == FLAG_PROTECTED_AND_HIGHLIT || flag == FLAG_HIGHLIT);
	}

	/** Get the access level for this specific data node. */
	public AccessLevel getAccessLevel() {
		return accessLevel;
	}

	/**
	 * Sets the access level.
	 *
	 * @param level the access level; null sets {@code AccessLevel.UNDEFINED}.
	 */
	public void setAccessLevel(AccessLevel level) {
		if (level == null) {
			// Null is mapped to UNDEFINED so getAccessLevel never returns null.
			accessLevel = AccessLevel.UNDEFINED;
		} else {
			accessLevel = level;
		}
	}

	/**
	 * Gets the flag.
	 *
	 * @return The flag.
	 */
	public final byte getFlag() {
		return flag;
	}

	// ---------------------------------------
	// Constants and variables

	/** Field is hidden. */
	public static final int FLAG_HIDDEN = 1;

	/** Field is protected against data change. */
	public static final int FLAG_PROTECTED = 2;

	/** Field is protected against data change and highlit. */
	public static final int FLAG_PROTECTED_AND_HIGHLIT = 3;

	/** Field is highlit. */
	public static final int FLAG_HIGHLIT = 4;

	/** SUID. */
	private static final long serialVersionUID = -7060300957790101459L;

	/** Field name. */
	private String name;

	/**
	 * Field sensitive setting: 0 = read/write; 1 = hidden; 2 = protected; 3 =
	 * protected and highlit; 4 = highlit.
	 */
	private final byte flag;

	/** Field style customizing attribute. */
	private String style;

	/** Access level for this specific data node. */
	private AccessLevel accessLevel = AccessLevel.UNDEFINED;

}
