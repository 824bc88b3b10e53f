/*
 * Defines a typesafe enumeration of five precision levels on top of commons-lang Enum, each
 * pairing a name with an int value from 1 to 5. Levels are ordered by value: isAtLeast compares
 * values, byValue maps an int back to its constant, and the static helpers look levels up by name
 * or list them.
 */
package com.quatetro.openhr.security;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Precision extends org.apache.commons.lang.enums.Enum
{
	private static final long serialVersionUID = -1096428014208335786L;

	public static final int LEVEL_ONE_VALUE = 1;
	public static final int LEVEL_TWO_VALUE = 2;
	public static final int LEVEL_THREE_VALUE = 3;
	public static final int LEVEL_FOUR_VALUE = 4;
	public static final int LEVEL_FIVE_VALUE = 5;

	public static final int MAX_LEVEL_VALUE = LEVEL_FOUR_VALUE;

	public static final Precision LEVEL_ONE = new Precision("LEVEL_ONE", LEVEL_ONE_VALUE);
	public static final Precision LEVEL_TWO = new Precision("LEVEL_TWO", LEVEL_TWO_VALUE);
	public static final Precision LEVEL_THREE = new Precision("LEVEL_THREE", LEVEL_THREE_VALUE);
	public static final Precision LEVEL_FOUR = new Precision("LEVEL_FOUR", LEVEL_FOUR_VALUE);
	public static final Precision LEVEL_FIVE = new Precision("LEVEL_FIVE", LEVEL_FIVE_VALUE);

	public static final Precision MAX_LEVEL = LEVEL_FOUR;

	private final int value;

	/**
	 * Private so the constants declared here are the only instances; the name registers each
	 * constant for the commons-lang lookup by name.
	 */
	private Precision(String name, int value)
	{
		super(name);
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * True when the given level's value is not above this one, so LEVEL_THREE.isAtLeast(LEVEL_TWO)
	 * is true and LEVEL_TWO.isAtLeast(LEVEL_THREE) is false; a null argument always gives false.
	 */
	public boolean isAtLeast(Precision precision)
	{
		return (precision != null && precision.value <= value);
	}

	@Override
	public String toString()
	{
		return "Precision[" + getName() + "]";
	}

	// Basic methods allowing enum to work as expected
	public static Precision byValue(int value)
	{
		// Any value outside 1 to 5, such as 0 or 6, throws IllegalArgumentException with a message
		// listing the valid values.
		switch (value)
		{
			case LEVEL_ONE_VALUE:
				return LEVEL_ONE;
			case LEVEL_TWO_VALUE:
				return LEVEL_TWO;
			case LEVEL_THREE_VALUE:
				return LEVEL_THREE;
			case LEVEL_FOUR_VALUE:
				return LEVEL_FOUR;
			case LEVEL_FIVE_VALUE:
				return LEVEL_FIVE;
			default:
				throw new IllegalArgumentException("Invalid value for precision <" + value + ">. Valid values are [" + LEVEL_ONE_VALUE + "," + LEVEL_TWO_VALUE + ","
						+ LEVEL_THREE_VALUE + "," + LEVEL_FOUR_VALUE + "," + LEVEL_FIVE_VALUE + "]");
		}
	}

	public static Precision getEnum(String name)
	{
		// Looks up by the name given to the constructor, such as "LEVEL_TWO", not by the string
		// that toString returns.
		return (Precision) getEnum(Precision.class, name);
	}

	public static Map<String, Precision> getEnumMap()
	{
		return getEnumMap(Precision.class);
	}

	public static List<Precision> getEnumList()
	{
		return getEnumList(Precision.class);
	}

	public static Iterator<Precision> iterator()
	{
		return iterator(Precision.class);
	}
}
