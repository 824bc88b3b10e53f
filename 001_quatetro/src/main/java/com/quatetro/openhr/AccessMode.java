/*
 * Defines a commons-lang enumeration with two access modes, each carrying a fixed name and an int
 * value. byValue looks a mode up by its int, and the static helpers look one up by name or list
 * every mode.
 */
package com.quatetro.openhr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccessMode extends org.apache.commons.lang.enums.Enum {
	
	
	private static final long	serialVersionUID	= -8999149998825536479L;

	public static final int		DELAYED_VALUE		= 1;
	public static final int		ONE_SHOT_VALUE		= 0;


	public static final AccessMode	DELAYED			= new AccessMode("Delayed", DELAYED_VALUE);
	public static final AccessMode	ONE_SHOT		= new AccessMode("One shot", ONE_SHOT_VALUE);


	/**
	 * Only 0 and 1 are mapped; any other value, such as 2, throws IllegalArgumentException.
	 */
	public static AccessMode byValue(int value) {
		AccessMode res = null;
		switch (value) {
		case (DELAYED_VALUE):
			res = DELAYED;
			break;
		case (ONE_SHOT_VALUE):
			res = ONE_SHOT;
			break;
		default:
			throw new IllegalArgumentException("Unhandled value <" + value + ">");
		}
		return res;
	}
	
	/**
	 * The name is matched against the constructor names, for example "Delayed" or "One shot".
	 */
	public static AccessMode getEnum(String name) {
		return (AccessMode) getEnum(AccessMode.class, name);
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, AccessMode> getEnumMap() {
		return getEnumMap(AccessMode.class);
	}
	
	@SuppressWarnings("unchecked")
	public static List<AccessMode> getEnumList() {
		return getEnumList(AccessMode.class);
	}
	
	@SuppressWarnings("unchecked")
	public static Iterator<AccessMode> iterator() {
		return iterator(AccessMode.class);
	}
	
	
	private final int value;
	
	
	private AccessMode(String name, int value) {
		super(name);
		this.value = value;
	}
	
	
	public final int getValue() {
		return value;
	}
}
