package com.quatetro.openhr;

import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.util.Date;

import org.apache.commons.lang.Validate;

/**
 * Base class of the database specific API.
 * <p>
 * The database classes assist in writing database specific code.
 * <p>
 * For example, there are specific functions offered for dealing with date access
 * for specific target databases.
 * 
 */
public abstract class HRDatabase {

	/**
	 * Unknown database.
	 */
	public static final int DB_UNKNOWN = 0;

	/**
	 * Oracle database.
	 */
	public static final int DB_ORACLE = 1;

	/**
	 * DB2 database.
	 */
	public static final int DB_DB2 = 2;

	/**
	 * DB2/6000 database.
	 */
	public static final int DB_DB2_6000 = 3;

	/**
	 * Informix database.
	 */
	public static final int DB_INFORMIX = 4;

	/**
	 * Microsoft SQLServer database.
	 */
	public static final int DB_SQLSERVER = 5;

	/**
	 * Sybase database.
	 */
	public static final int DB_SYBASE = 6;

	/**
	 * Paradox database.
	 */
	public static final int DB_PARADOX = 99;

	private static final String BLANK = " ";

	private char quote;

	private char decimalSeparator;

	protected HRDatabase(char _quote, char _decimalSeparator) {
		// Blank is rejected for both characters because buildINClause and the other builders use a
		// blank as the token separator.
		Validate.isTrue(_quote != ' ', "The given quote <" + _quote
				+ "> is blank");
		Validate.isTrue(_decimalSeparator != ' ',
				"The given decimal separator <" + _decimalSeparator
						+ "> is blank");
		this.quote = _quote;
		this.decimalSeparator = _decimalSeparator;
	}

	/**
	 * Returns the Database API of the given OPEN HR Access session.
	 */
	public final static HRDatabase get(IHRSession session) {
		Validate.isTrue(session != null, "The given session is null");
		return session.getDatabase();
	}

	/**
	 * Returns the type of the current database.
	 */
	public abstract int getType();

	/**
	 * Returns the type of the current database as a string, for display
	 * purposes.
	 * 
	 * @see #DB_UNKNOWN
	 * @see #DB_ORACLE
	 * @see #DB_DB2
	 * @see #DB_DB2_6000
	 * @see #DB_INFORMIX
	 * @see #DB_SQLSERVER
	 * @see #DB_SYBASE
	 * @see #DB_PARADOX
	 */
	public String getTypeAsString() {
		return getTypeAsString(getType());
	}

	/**
	 * Returns the type of the current database as a character code.
	 * 
	 * @see #DB_ORACLE
	 * @see #DB_DB2
	 * @see #DB_DB2_6000
	 * @see #DB_INFORMIX
	 * @see #DB_SQLSERVER
	 * @see #DB_SYBASE
	 * @see #DB_PARADOX
	 */
	public char getTypeAsChar() {
		return getTypeAsChar(getType());
	}

	/**
	 * Returns the database type as a string, for display purposes.
	 * 
	 * @see #DB_UNKNOWN
	 * @see #DB_ORACLE
	 * @see #DB_DB2
	 * @see #DB_DB2_6000
	 * @see #DB_INFORMIX
	 * @see #DB_SQLSERVER
	 * @see #DB_SYBASE
	 * @see #DB_PARADOX
	 */
	public final static String getTypeAsString(int type) {
		switch (type) {
		case DB_UNKNOWN:
			return "<Unknown>";
		case DB_ORACLE:
			return "Oracle";
		case DB_DB2:
			return "DB2";
		case DB_DB2_6000:
			return "DB2/6000";
		case DB_INFORMIX:
			return "Informix";
		case DB_SQLSERVER:
			return "SQLServer";
		case DB_SYBASE:
			return "Sybase";
		case DB_PARADOX:
			return "Paradox";
		default:
			// Unlisted types are shown as '#' followed by the number, e.g. 7 gives "#7".
			return TString.format("#%1", TString.toString(type));
		}
	}

	/**
	 * Returns the database type as a character code.
	 * 
	 * @see #DB_ORACLE
	 * @see #DB_DB2
	 * @see #DB_DB2_6000
	 * @see #DB_INFORMIX
	 * @see #DB_SQLSERVER
	 * @see #DB_SYBASE
	 * @see #DB_PARADOX
	 */
	public final static char getTypeAsChar(int type) {
		switch (type) {
		case DB_ORACLE:
			return 'O';
		case DB_DB2:
			return '2';
		case DB_DB2_6000:
			return '6';
		case DB_INFORMIX:
			return 'F';
		case DB_SQLSERVER:
			return 'R';
		case DB_SYBASE:
			return 'E';
		case DB_PARADOX:
			return '*';
		default:
			// DB_UNKNOWN and any unlisted type map to a blank.
			return ' ';
		}
	}

	/**
	 * Returns the quote character for SQL based databases.
	 */
	public char getQuote() {
		return quote;
	}

	/**
	 * Enquotes a given string with the database quote.
	 */
	public String enquote(String string) {
		// Throws NullPointerException for a null string. Example with quote ': O'Neil becomes
		// 'O''Neil'.
		String quoteString = String.valueOf(getQuote());
		// Embedded quotes are doubled so the value stays a single literal.
		String escaped = string.replace(quoteString, quoteString + quoteString);
		return new StringBuffer(escaped.length() + 2).append(getQuote()).append(
				escaped).append(getQuote()).toString();
	}

	/**
	 * Returns the decimal separator used by the current database.
	 */
	public char getDecimalSeparator() {
		return decimalSeparator;
	}

	/**
	 * Formats the given double number representation into the format usable by
	 * the database.
	 */
	public String formatDecimal(double d) {
		String result = Double.toString(d);
		// Only the first '.' is replaced; e.g. 1.5 with ',' gives "1,5". Double.toString may
		// produce exponent form such as "1.0E10", which is converted the same way.
		if (getDecimalSeparator() != '.') {
			int idx = result.indexOf('.');
			if (idx >= 0) {
				return result.substring(0, idx) + getDecimalSeparator()
						+ result.substring(idx + 1, result.length());
			}
		}
		return result;
	}

	/**
	 * Formats the given date into the format expected by the current database.
	 */
	public abstract String formatDate(int year, int month, int day);

	/**
	 * Returns the current date on the database server. The date is in the same
	 * textual representation format as the one used on date literals.
	 */
	public abstract String getSYSDATE();

	/**
	 * Formats the given date into the format expected by the current
	 * database.
	 */
	public String formatDate(Date date) {
		TDateUtilities.DateStruct d = new TDateUtilities.DateStruct(date);
		return formatDate(d.year, d.month, d.day);
	}

	/**
	 * Formats the given datetime into the format expected by the current
	 * database.
	 * 
	 * @param year
	 *            The year
	 * @param month
	 *            The month [1..12]
	 * @param day
	 *            The day [1..31]
	 * @param hour
	 *            The hour [0..23]
	 * @param minute
	 *            The minutes [0..59]
	 * @param second
	 *            The seconds [0..61]. 60 and 61 are used for leap second.
	 */
	public abstract String formatDatetime(int year, int month, int day,
			int hour, int minute, int second);

	/**
	 * Formats the given timestamp into the format expected by the current
	 * database.
	 */
	public String formatDatetime(Date timestamp) {
		TDateUtilities.DateStruct t = new TDateUtilities.DateStruct(timestamp);
		return formatDatetime(t.year, t.month, t.day, t.hour, t.minute,
				t.second);
	}

	/**
	 * Build the SQL IN clause.
	 * 
	 * @param columnName
	 *            the column name
	 * @param values
	 *            the values
	 * @param not
	 *            <code>true</code> for NOT IN clause
	 * @return the SQL IN clause
	 */
	public String buildINClause(String columnName, String[] values, boolean not) {
		// A null or empty array gives an empty string rather than "IN ()", which would be invalid
		// SQL.
		if (values == null || values.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// Leading and trailing blanks let the clause be concatenated directly into a larger
		// statement.
		sb.append(BLANK);
		sb.append(columnName);
		if (not) {
			sb.append(" NOT IN (");
		} else {
			sb.append(" IN (");
		}
		for (int i = 0; i < values.length; i++) {
			sb.append(enquote(values[i]));
			if (i != values.length - 1) {
				sb.append(",");
				sb.append(BLANK);
			}
		}
		sb.append(") ");
		return sb.toString();
	}

	/**
	 * Build the SQL IN clause.
	 * 
	 * @param columnName
	 *            the column name
	 * @param values
	 *            the values
	 * @param not
	 *            <code>true</code> for NOT IN clause
	 * @return the SQL IN clause
	 */
	public String buildINClause(String columnName, int[] values, boolean not) {
		// Numbers are written as-is without quoting.
		if (values == null || values.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(BLANK);
		sb.append(columnName);
		if (not) {
			sb.append(" NOT IN (");
		} else {
			sb.append(" IN (");
		}
		for (int i = 0; i < values.length; i++) {
			sb.append(values[i]);
			if (i != values.length - 1) {
				sb.append(",");
				sb.append(BLANK);
			}
		}
		sb.append(") ");
		return sb.toString();
	}

	/**
	 * Build the SQL LIKE clause.
	 * 
	 * @param columnName
	 *            the column name
	 * @param value
	 *            the value
	 * @param not
	 *            <code>true</code> for NOT LIKE clause
	 * @return the SQL LIKE clause
	 */
	public String buildLIKEClause(String columnName, String value, boolean not) {
		// An empty value returns no clause at all, so callers must not expect a LIKE condition to
		// be present.
		if (TString.isEmpty(value)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(BLANK);
		sb.append(columnName);
		if (not) {
			sb.append(" NOT LIKE ");
		} else {
			sb.append(" LIKE ");
		}
		sb.append(enquote(value));
		sb.append(BLANK);
		return sb.toString();
	}

	/**
	 * @param columnName
	 *            the column name
	 * @param value1
	 *            the value1
	 * @param value2
	 *            the value2
	 * @param not
	 *            <code>true</code> for NOT BETWEEN clause
	 * @return the SQL BETWEEN clause
	 */
	public String buildBETWEENClause(final String columnName,
			final String value1, final String value2, final boolean not) {
		// Unlike the IN and LIKE builders, both values are always emitted; a null value fails in
		// enquote.
		StringBuffer sb = new StringBuffer();
		sb.append(BLANK);
		sb.append(columnName);
		if (not) {
			sb.append(" NOT BETWEEN ");
		} else {
			sb.append(" BETWEEN ");
		}
		sb.append(enquote(value1));
		sb.append(" AND ");
		sb.append(enquote(value2));
		sb.append(BLANK);
		return sb.toString();
	}

	/**
	 * @param columnName
	 *            the column name
	 * @param value1
	 *            the value1
	 * @param value2
	 *            the value2
	 * @param not
	 *            <code>true</code> for NOT BETWEEN clause
	 * @return the SQL BETWEEN clause
	 */
	public String buildBETWEENClause(final String columnName,
			final int value1, final int value2, final boolean not) {
		// Integer bounds are inserted unquoted.
		StringBuffer sb = new StringBuffer();
		sb.append(BLANK);
		sb.append(columnName);
		if (not) {
			sb.append(" NOT BETWEEN ");
		} else {
			sb.append(" BETWEEN ");
		}
		sb.append(value1);
		sb.append(" AND ");
		sb.append(value2);
		sb.append(BLANK);
		return sb.toString();
	}

}
