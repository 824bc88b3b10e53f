package com.quatetro.sql;

/**
 * Kinds of databases, by the character codes of <code>HRDatabase.getTypeAsChar()</code>.
 */
public enum DatabaseType {

	ORACLE('O'),
	DB2('2'),
	DB2_6000('6'),
	INFORMIX('F'),
	SQL_SERVER('R'),
	SYBASE('E'),
	PARADOX('*'),
	UNKNOWN(' ');

	private final char value;

	private DatabaseType(char value) {
		this.value = value;
	}

	/**
	 * Returns the type of the code; any unlisted code gives {@link #UNKNOWN}, as
	 * <code>HRDatabase</code> maps unlisted types to a blank.
	 */
	public static DatabaseType byValue(char value) {
		// Linear search in declaration order; a blank code gives UNKNOWN either way.
		for (DatabaseType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
