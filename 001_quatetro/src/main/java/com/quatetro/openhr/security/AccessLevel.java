package com.quatetro.openhr.security;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Access levels ranked by strength: UNDEFINED and FORBIDDEN both rank 0, so comparisons treat them
 * as equal.
 */
public final class AccessLevel extends org.apache.commons.lang.enums.Enum {
	private static final long serialVersionUID = -8564987218981610072L;

	public static final char UNDEFINED_LEVEL = '0';
	public static final char FORBIDDEN_LEVEL = 'I';
	public static final char READ_ONLY_LEVEL = 'R';
	public static final char UPDATE_ONLY_LEVEL = 'W';
	public static final char CREATE_OR_DELETE_LEVEL = 'X';

	private final char level;
	// needed for strength comparison
	private final int strength;

	public final static AccessLevel UNDEFINED = new AccessLevel(UNDEFINED_LEVEL, "UNDEFINED", 0);
	public final static AccessLevel FORBIDDEN = new AccessLevel(FORBIDDEN_LEVEL, "FORBIDDEN", 0);
	public final static AccessLevel READ_ONLY = new AccessLevel(READ_ONLY_LEVEL, "READ_ONLY", 1);
	public final static AccessLevel UPDATE_ONLY = new AccessLevel(UPDATE_ONLY_LEVEL, "UPDATE_ONLY", 2);
	public final static AccessLevel CREATE_OR_DELETE = new AccessLevel(CREATE_OR_DELETE_LEVEL, "CREATE_OR_DELETE", 3);

	private AccessLevel(char level, String name, int strength) {
		super(name);
		this.level = level;
		this.strength = strength;
	}

	/**
	 * Returns the level char value.
	 */
	final public char getLevel() {
		return this.level;
	}

	/**
	 * Returns an human readable string representation of this enum.
	 */
	@Override
	final public String toString() {
		return "AccessLevel[" + this.getName() + "]";
	}

	/**
	 * Returns true if this level is <i>undefined</i>.
	 */
	final public boolean isUndefined() {
		return this.equals(UNDEFINED);
	}

	/**
	 * Returns true if this level is <i>forbidden</i>.
	 */
	final public boolean isForbidden() {
		return this.equals(FORBIDDEN);
	}

	/**
	 * Returns true if this level is <i>read only</i>.
	 */
	final public boolean isReadOnly() {
		return this.equals(READ_ONLY);
	}

	/**
	 * Returns true if this level is <i>read/update only</i>.
	 */
	final public boolean isUpdateOnly() {
		return this.equals(UPDATE_ONLY);
	}

	/**
	 * Returns true if this level is <i>read/update/create/delete</i>.
	 */
	final public boolean isCreateOrDelete() {
		return this.equals(CREATE_OR_DELETE);
	}

	/**
	 * Returns the enum value corresponding to a given level char.
	 * 
	 * @throws IllegalArgumentException
	 *             if the level value is invalid
	 */
	public final static AccessLevel byValue(final char level) throws IllegalArgumentException {
		switch (level) {
		case UNDEFINED_LEVEL:
			return UNDEFINED;
		case FORBIDDEN_LEVEL:
			return FORBIDDEN;
		case READ_ONLY_LEVEL:
			return READ_ONLY;
		case UPDATE_ONLY_LEVEL:
			return UPDATE_ONLY;
		case CREATE_OR_DELETE_LEVEL:
			return CREATE_OR_DELETE;
		default:
			// The message lists the accepted chars in a different order from the case labels.
			throw new IllegalArgumentException("Invalid level value <" + level + ">. Valid values are (" + UNDEFINED_LEVEL
					+ ", " + READ_ONLY_LEVEL + ", " + CREATE_OR_DELETE_LEVEL + ", " + FORBIDDEN_LEVEL + ", "
					+ UPDATE_ONLY_LEVEL + ")");
		}
	}

	/**
	 * Returns true if this enum is not allowed all actions
	 * (<i>undefined</i>, <i>forbidden</i>).
	 */
	public final boolean isNoActionAllowed() {
		return this.isUndefined() || this.isForbidden();
	}

	/**
	 * Returns true if the given action is allowed for this level.
	 * 
	 * @param action
	 *            given action
	 */
	public final boolean isActionAllowed(final Action action) {
		// Stays false for any level outside the branches below, and for a null action.
		boolean actionAllowed = false;

		// for undefined and forbidden levels, no action is allowed
		if (this.isForbidden() || this.isUndefined()) {
			actionAllowed = false;
		}
		// for read-only level
		else if (this.isReadOnly()) {
			actionAllowed = Action.READ.equals(action);
		}
		// for update-only level
		else if (this.isUpdateOnly()) {
			actionAllowed = Action.READ.equals(action) || Action.UPDATE.equals(action);
		}
		// for create or delete leve, every action is allowed
		else if (this.isCreateOrDelete()) {
			// CREATE_OR_DELETE is the only level allowing CREATE and DELETE; READ_ONLY allows only
			// READ.
			actionAllowed = Action.READ.equals(action) || Action.UPDATE.equals(action) || Action.CREATE.equals(action)
					|| Action.DELETE.equals(action);
		}

		return actionAllowed;
	}

	/**
	 * Returns true if this access level has more permissions than the given one
	 * (ie <i>RO/UO/CD</i> has more permissions than <i>F/U</i>).
	 */
	public final boolean isMorePermissiveThan(final AccessLevel accessLevel) {
		boolean result = false;
		// A null argument gives false here, and also in the two comparisons below.
		if (accessLevel != null) {
			result = this.strength > accessLevel.strength;
		}
		return result;
	}

	/**
	 * Returns true if this access level has less permissions than the given one
	 * (ie <i>U/F</i> has less permissions than <i>RO/UO/CD</i>).
	 */
	public final boolean isLessPermissiveThan(final AccessLevel accessLevel) {
		boolean result = false;
		if (accessLevel != null) {
			result = this.strength < accessLevel.strength;
		}
		return result;
	}

	/**
	 * Returns true if this access level has as much permissions than the given
	 * one (ie no distinction are made between <i>U</i> and <i>F</i> levels).
	 */
	public final boolean isAsMuchPermissiveAs(final AccessLevel accessLevel) {
		boolean result = false;
		if (accessLevel != null) {
			// UNDEFINED and FORBIDDEN count as equally permissive because both have strength 0.
			result = this.strength == accessLevel.strength;
		}
		return result;
	}

	/**
	 * Returns the most forceful allowed action for this security.
	 */
	public final Action getMostSensitiveAllowedAction() {
		if (this.isUndefined() || this.isForbidden()) {
			// null means no action is allowed; callers must check for it before using the result.
			return null;
		}
		else if (this.isReadOnly()) {
			return Action.READ;
		}
		else if (this.isUpdateOnly()) {
			return Action.UPDATE;
		}
		else if (this.isCreateOrDelete()) {
			// DELETE is returned as the strongest action, although CREATE is allowed at this level
			// too.
			return Action.DELETE;
		}
		else {
			throw new RuntimeException("Unsupported AccessLevel <" + this.getName() + "," + this.getLevel() + ">");
		}
	}

	// -------------------------------------------------------------------------
	// ENUMS METHODS (for reflection)
	// -------------------------------------------------------------------------

	/**
	 * Returns the named enum.
	 * 
	 * @param name
	 *            The name of the enum to retrieve.
	 */
	public static AccessLevel getEnum(final String name) {
		// Looks the level up by its name such as "READ_ONLY", not by its level char; use byValue
		// for chars.
		return (AccessLevel) getEnum(AccessLevel.class, name);
	}

	/**
	 * Returns the enums map.
	 */
	public static Map<String, AccessLevel> getEnumMap() {
		return getEnumMap(AccessLevel.class);
	}

	/**
	 * Returns the enums list.
	 */
	public static List<AccessLevel> getEnumList() {
		return getEnumList(AccessLevel.class);
	}

	/**
	 * Returns an iterator over the enums list.
	 */
	public static Iterator<AccessLevel> iterator() {
		return iterator(AccessLevel.class);
	}

	/**
	 * @return "true" if read action is authorized for this level.
	 */
	public final boolean isReadActionAllowed() {
		return this.isActionAllowed(Action.READ);
	}

	/**
	 * @return "true" if update action is authorized for this level.
	 */
	public final boolean isUpdateActionAllowed() {
		return this.isActionAllowed(Action.UPDATE);
	}

	/**
	 * @return "true" if create action is authorized for this level.
	 */
	public final boolean isCreateActionAllowed() {
		return this.isActionAllowed(Action.CREATE);
	}

	/**
	 * @return "true" if delete action is authorized for this level.
	 */
	public final boolean isDeleteActionAllowed() {
		return this.isActionAllowed(Action.DELETE);
	}
}
