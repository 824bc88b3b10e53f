package com.quatetro.openhr.helper;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.sql.SQLUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.Validate;

/**
 * This class helps building a SQL statement safely :
 * <ol>
 * <li>Use parameters instead of String concatenations, which avoids programming errors and SQL injection attacks.</li>
 * <li>Parameters are Java language API friendly.</li>
 * <li>Support most SQL data types : int, long, byte, short, BigInteger, BigDecimal, Date, Timestamp and String</li>
 * </ol>
 * 
 * <br/>
 * <b>Usage example :</b>
 * 
 * <pre>
 * Session session = ...;
 * Map&lt;String, String&gt; model = ...;
 * int year = 2010;
 * long id = 3;
 * SQLBuffer sql = new SQLBuffer(&quot;SELECT TABLE, NUDOSS, NATRAV FROM SQWC WHERE CODMOD=?&quot;, session
 * 		.getDatabase());
 * sql.setString(1, model.get(&quot;CODMOD&quot;));
 * sql.append(&quot; AND EXTRACT(YEAR FROM DTDEBU)&lt;=?&quot;);  
 * sql.setInt(2, year);
 * sql.append(&quot; AND NUDOSS=?&quot;);  
 * sql.setLong(3, id);
 * String str = sql.toString();
 * </pre>
 * 
 * 
 * 
 * <br/>
 * <b>Implementation note :</b> <br/>
 * This class is intended for building SQL statements with a limited number of parameters.
 * 
 * 
 *
 */
public class SQLBuffer {

	/**
	 * A SQL statement parameter
	 * 
	 * 
	 *
	 */
	private static final class Parameter {

		private static final String LIST_SEPARATOR = ", ";

		/** The parameter id (From 1 to number of parameters) **/
		private final int id;

		/** The parameter index in sqlBuffer.statement (From 0 to n) **/
		private final int index;

		/** The value if any **/
		private List<?> value;

		/**
		 * Constructs a parameter with the given id and the given index
		 * 
		 * @param id
		 *            The parameter id (must be >=1)
		 * @param index
		 *            The parameter index (must be >=0)
		 */
		Parameter(int id, int index) {
			Validate.isTrue(id >= 1);
			Validate.isTrue(index >= 0);
			this.id = id;
			this.index = index;
		}

		/**
		 * Formats the value of this parameter
		 * 
		 * @param database
		 *            The database to use for choosing the formatting
		 * @return The formatted version of this parameter's value
		 * @throws UnsupportedOperationException
		 *             If this parameter hasn't any defined value
		 */
		private String format(final HRDatabase database) {
			if (value == null) {
				throw new UnsupportedOperationException("Can't format the parameter value since its value hasn't been defined");
			}
			StringBuilder builder = new StringBuilder();
			for (Object object : value) {
				if (builder.length() > 0) {
					builder.append(LIST_SEPARATOR);
				}
				builder.append(format(object, database));
			}
			return builder.toString();
		}

		/**
		 * Formats the given value
		 * 
		 * @param value
		 *            The value to format
		 * @param database
		 *            The database to use for choosing the formatting
		 * @return The formatted version of the given value
		 * @throws UnsupportedOperationException
		 *             If the given value is null or of an unsupported type
		 */
		private static String format(final Object value, final HRDatabase database) {
			if (value == null) {
				throw new UnsupportedOperationException("Can't format the parameter value since its value hasn't been defined");
			}
			String result;
			if (value instanceof String) {
				// Quote characters inside the string are escaped using the database quote before
				// the value is wrapped in the QB and QE markers.
				result = SQLUtils.escapeValue((String) value, database.getQuote());
				return "<QB>" + result + "<QE>";
			} else if ((value instanceof Integer) || (value instanceof Long) || (value instanceof Byte)
					|| (value instanceof Short)) {
				// The English symbols and a pattern with no grouping give plain digits whatever
				// the default locale, e.g. 1234567 stays "1234567".
				DecimalFormat decimalFormat = new DecimalFormat("#########################0", new DecimalFormatSymbols(
						Locale.ENGLISH));
				return decimalFormat.format(value);
			} else if (value instanceof BigInteger) {
				return ((BigInteger) value).toString();
			} else if (value instanceof BigDecimal) {
				return ((BigDecimal) value).toString();
			} else if (value instanceof java.sql.Date) {
				DateFormat dateFormat = getDateFormat(database);
				result = dateFormat.format(value);
				return "<QB>" + result + "<QE>";
			} else if (value instanceof Timestamp) {
				DateFormat timestampFormat = getTimestampFormat(database);
				result = timestampFormat.format(value);
				return "<QB>" + result + "<QE>";
			} else {
				throw new UnsupportedOperationException("Unsupported value type: " + value.getClass());
			}
		}

		/**
		 * Returns the date format for the given database type
		 * 
		 * @param database
		 *            The HRDatabase to get date format from
		 * @return The date format for the given database type
		 */
		private static DateFormat getDateFormat(HRDatabase database) {
			String pattern;
			switch (database.getType()) {
			// SQL Server takes slash separated dates; all other types take dashes, e.g.
			// 2010/03/15 versus 2010-03-15.
			case HRDatabase.DB_SQLSERVER:
				pattern = "yyyy/MM/dd";
				break;
			default:
				pattern = "yyyy-MM-dd";
				break;
			}
			// A new SimpleDateFormat is built per call because that class keeps mutable state
			// between calls.
			return new SimpleDateFormat(pattern);
		}

		/**
		 * Returns the timestamp format for the given database type
		 * 
		 * @param database
		 *            The HRDatabase to get date format from
		 * @return The timestamp format for the given database type
		 */
		private static DateFormat getTimestampFormat(HRDatabase database) {
			String pattern;
			switch (database.getType()) {
			case HRDatabase.DB_SQLSERVER:
				pattern = "yyyy/MM/dd HH:mm:ss";
				break;
			default:
				// The default timestamp joins date and time with a dash and separates time fields
				// with dots, e.g. 2010-03-15-14.05.09.
				pattern = "yyyy-MM-dd-HH.mm.ss";
				break;
			}
			return new SimpleDateFormat(pattern);
		}

	}

	/** The building SQL statement **/
	private final StringBuilder statement;

	/** The database to use for choosing the proper delimitation for common data types **/
	private final HRDatabase database;

	/** Parameters in this SQL statement **/
	private final List<Parameter> parameters = new ArrayList<Parameter>();

	/**
	 * Constructs a SQLBuffer.<br/>
	 * For delimitation, the given SQLBuffer uses the default quote of the given database.
	 * 
	 * @param statement
	 *            The SQL statement (Not Null)
	 * @param database
	 *            The database (Not Null)
	 */
	public SQLBuffer(CharSequence statement, HRDatabase database) {
		Validate.notNull(statement, "The given SQL statement must not be null");
		Validate.notNull(database, "The given database must not be null");
		this.statement = new StringBuilder();
		this.database = database;
		append(statement);
	}

	/**
	 * Appends the given SQL chunk to this SQL statement
	 * 
	 * @param statementChunk
	 *            The SQL chunk to append (Not Null)
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer append(CharSequence statementChunk) {
		Validate.notNull(statementChunk, "The given SQL statement chunk must not be null");
		// The scan tracks quoted literals so that a ? inside quotes is not counted as a parameter.
		boolean literal = false;
		char prevChar = '\000';
		final char quote = database.getQuote();
		for (int i = 0; i < statementChunk.length(); i++) {
			char c = statementChunk.charAt(i);
			if (literal) {
				if (c == quote) {
					literal = false;
				}
			} else {
				if (c == quote) {
					literal = true;
				} else if (c == '?') {
					// Two adjacent ? outside a literal are rejected; a ? directly after a closing
					// quote is accepted.
					if (prevChar == '?') {
						throw new IllegalArgumentException("Found 2 consecutive characters ? in the given SQL statement <"
								+ statementChunk + ">");
					}
					// The index is absolute in the whole statement, so a ? at position 3 of a
					// chunk appended after 40 characters is stored as 43.
					parameters.add(new Parameter(parameters.size() + 1, i + statement.length()));
				}
			}
			prevChar = c;
		}
		// Each chunk must close its own literals, because the literal flag is not carried over to
		// the next append.
		Validate.isTrue(!literal, "The given SQL statement chunk must not contain a unterminated string");
		statement.append(statementChunk);
		return this;
	}

	/**
	 * Formats the given int and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The int to append
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendInt(int value) {
		// These formatAndAppend methods write the formatted value straight into the statement, so
		// it neither creates a parameter nor is scanned for ? marks.
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Formats the given long and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The long to append
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendLong(long value) {
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Formats the given byte and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The byte to append
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendByte(byte value) {
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Formats the given short and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The short to append
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendShort(short value) {
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Formats the given BigDecimal and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The BigDecimal to append. Must not be Null
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendBigDecimal(BigDecimal value) {
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Formats the given BigInteger and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The BigInteger to append. Must not be Null
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendBigInteger(BigInteger value) {
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Formats the given Date and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The Date to append. Must not be Null
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendDate(Date value) {
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Formats the given Timestamp and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The Timestamp to append. Must not be Null
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendTimestamp(Timestamp value) {
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Formats the given String and appends it to this SQLBuffer.
	 * 
	 * @param value
	 *            The String to append. Must not be Null
	 * @return This SQLBuffer, for method chaining
	 */
	public SQLBuffer formatAndAppendString(String value) {
		Validate.notNull(value, "The given value must not be null");
		statement.append(Parameter.format(value, database));
		return this;
	}

	/**
	 * Gets this buffer's SQL statement
	 * 
	 * @return This SQL statement
	 */
	public String getStatement() {
		return statement.toString();
	}

	/**
	 * Gets the number of parameters in this SQLBuffer
	 * 
	 * @return The number of parameters in this SQLBuffer
	 */
	public int getParameterCount() {
		return parameters.size();
	}

	/**
	 * Asserts this sqlBuffer has at least 1 parameter defined
	 */
	private void assertParameterDefined() {
		// Any setter on a buffer with no ? marks fails here before the index check.
		if (parameters.isEmpty()) {
			throw new IllegalArgumentException("The given SQL statement <" + statement + "> has no defined parameter");
		}
	}

	/**
	 * Asserts the given index is valid
	 * 
	 * @param index
	 *            The index to validate
	 */
	private void assertIndexValid(int index) {
		// Parameter indexes are one based, following JDBC, so the first ? is set with index 1.
		Validate.isTrue(index >= 1 && index <= parameters.size(), "The given parameter index " + index
				+ " must be in range [1-" + parameters.size() + "]");
	}

	/**
	 * Sets the given values as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter value(s). Must contain at least 1 value
	 */
	private <T> void setParameter(int index, final T... values) {
		assertParameterDefined();
		assertIndexValid(index);
		Validate.notNull(values, "Parameter value must not be null");
		Validate.isTrue(values.length > 0, "Parameter value must not be empty");
		// The varargs values are copied, so later changes to the caller's array do not reach the
		// parameter.
		List<T> list = new LinkedList<T>();
		// Null elements are accepted here and only fail later, when toString formats them.
		for (T value : values) {
			list.add(value);
		}
		// Setting an index again replaces its earlier value.
		parameters.get(index - 1).value = list;
	}

	/**
	 * Sets the given values as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values; the given list itself is kept. Must contain at least 1 value
	 */
	private void setParameterList(int index, final List<?> values) {
		assertParameterDefined();
		assertIndexValid(index);
		Validate.notNull(values, "Parameter value must not be null");
		Validate.isTrue(values.size() > 0, "Parameter value must not be empty");
		// The caller's list is stored without copying, so changes made to it before toString are
		// reflected in the output.
		parameters.get(index - 1).value = values;
	}

	/**
	 * Sets the given int as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value
	 */
	public void setInt(int index, Integer value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given int array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values. Must contain at least 1 value
	 */
	public void setIntList(int index, Integer... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of int as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The List of values. Must contain at least 1 value
	 */
	public void setIntList(int index, List<Integer> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given long as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value
	 */
	public void setLong(int index, Long value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given long array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values. Must contain at least 1 value
	 */
	public void setLongList(int index, Long... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of long as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            List of values. Must contain at least 1 value
	 */
	public void setLongList(int index, List<Long> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given byte as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value
	 */
	public void setByte(int index, Byte value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given byte array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values. Must contain at least 1 value
	 */	
	public void setByteList(int index, Byte... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of byte as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The List of values. Must contain at least 1 value
	 */
	public void setByteList(int index, List<Byte> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given short as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value
	 */
	public void setShort(int index, Short value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given short array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values. Must contain at least 1 value
	 */	
	public void setShortList(int index, Short... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of short as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            List of values. Must contain at least 1 value
	 */	
	public void setShortList(int index, List<Short> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given BigDecimal as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value (Not Null)
	 */
	public void setBigDecimal(int index, BigDecimal value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given BigDecimal array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values (Not Null). Must contain at least 1 value
	 */	
	public void setBigDecimalList(int index, BigDecimal... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of BigDecimal as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            List of values (Not Null). Must contain at least 1 value
	 */	
	public void setBigDecimalList(int index, List<BigDecimal> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given BigInteger as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value (Not Null)
	 */
	public void setBigInteger(int index, BigInteger value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given BigInteger array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values (Not Null). Must contain at least 1 value
	 */	
	public void setBigIntegerList(int index, BigInteger... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of BigInteger as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            List of values (Not Null). Must contain at least 1 value
	 */	
	public void setBigIntegerList(int index, List<BigInteger> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given Date as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value (Not Null)
	 */
	public void setDate(int index, Date value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given Date array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values (Not Null). Must contain at least 1 value
	 */	
	public void setDateList(int index, Date... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of Date as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            List of values (Not Null). Must contain at least 1 value
	 */
	public void setDateList(int index, List<Date> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given Timestamp as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value (Not Null)
	 */
	public void setTimestamp(int index, Timestamp value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given Timestamp array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values (Not Null). Must contain at least 1 value
	 */	
	public void setTimestampList(int index, Timestamp... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of Timestamp as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            List of values (Not Null). Must contain at least 1 value
	 */	
	public void setTimestampList(int index, List<Timestamp> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given string as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value (Not Null)
	 */
	public void setString(int index, String value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given string array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values (Not Null). Must contain at least 1 value
	 */	
	public void setStringList(int index, String... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of string as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            List of values (Not Null). Must contain at least 1 value
	 */	
	public void setStringList(int index, List<String> values) {
		setParameterList(index, values);
	}

	/**
	 * Sets the given Object as the value of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param value
	 *            The parameter value (Not Null)
	 */
	public void setObject(int index, Object value) {
		setParameter(index, value);
	}

	/**
	 * Sets the given Object array as the values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            The parameter values (Not Null). Must contain at least 1 value
	 */	
	public void setObjectList(int index, Object... values) {
		setParameter(index, values);
	}

	/**
	 * Sets the given List of Object as values of the given parameter
	 * 
	 * @param index
	 *            The parameter index
	 * @param values
	 *            List of values (Not Null). Must contain at least 1 value
	 */	
	public void setObjectList(int index, List<?> values) {
		setParameterList(index, values);
	}	

	/**
	 * Gets the SQL statement with formatted parameter values.
	 * 
	 * @return The formatted version of this SQL statement
	 */
	@Override
	public String toString() {
		// Validates every parameter value is defined
		for (Parameter parameter : parameters) {
			if (parameter.value == null) {
				// Every ? must have a value before formatting, otherwise this RuntimeException is
				// thrown.
				throw new RuntimeException("The parameter <" + parameter.id + "> has no defined value");
			}
		}
		StringBuilder builder = new StringBuilder(512);
		builder.append(statement);
		// Substitutes parameters in reverse order (i.e. from end of the statement to its begin)
		for (int i = parameters.size() - 1; i >= 0; i--) {
			Parameter parameter = parameters.get(i);
			// Each ? is replaced by the formatted value; a list becomes a comma separated sequence
			// such as 1, 2, 3.
			builder.replace(parameter.index, parameter.index + 1, parameter.format(database));
		}
		return builder.toString();
	}
}
