/*
 * Maps a set of short type codes to display names, Java classes, parsers and default formatters,
 * and finds the code of a runtime value. isInteger, isNumber and promoteNumbers depend on the
 * numeric order of the codes. Strings become values through fromString or the more lenient
 * fromStringEx, and either one rethrows any parse failure as TException. getType and isOfType go
 * from an object to a code by exact class match.
 */
package com.quatetro.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TDatatype
{  
	/**
	 * Codes run from FIRST (0) to LAST (20); BYTE..LONG and BYTE..BIGDECIMAL must stay contiguous
	 * for the range checks. TIMESTAMP shares DATETIME's value, so switches list only DATETIME, as
	 * two labels with one value would not compile.
	 */
	public static final short
			EMPTY = 0,
			FIRST = EMPTY,

			VARIANT = 1,

			CHAR = 2,
			BYTE = 3,
			SHORT = 4,
			INTEGER = 5,
			LONG = 6,

			FLOAT = 7,
			DOUBLE = 8,
			MONETARY_AMOUNT = 9,
			BIGINTEGER = 10,
			BIGDECIMAL = 11,
			BOOLEAN = 12,

			STRING = 13,
  		DATE = 14,
  		TIME = 15,
  		DATETIME = 16,
  		TIMESTAMP = DATETIME,

  		OBJECT = 17,
  		DURATION = 18,

  		YEAR = 19,
  		MONTH = 20,

  		LAST = MONTH
  		;

	public static final boolean isInteger(short type)
	{
		// With BYTE=3 and LONG=6, only BYTE, SHORT, INTEGER and LONG pass; CHAR (2) is excluded.
		return type>=BYTE && type<=LONG;
	}

	public static final boolean isNumber(short type)
	{
		// Starts at BYTE, so BYTE, SHORT, INTEGER, LONG, FLOAT, DOUBLE, MONETARY_AMOUNT,
		// BIGINTEGER and BIGDECIMAL count as numbers; CHAR does not.
		return type>=BYTE && type<=BIGDECIMAL;
	}

	public static final boolean isDate(short type)
	{
		// MONTH and YEAR count as dates, and DATETIME counts here and in isTime.
		return
			type==DATE
			|| type==DATETIME // implies TIMESTAMP
			|| type==MONTH
			|| type==YEAR;
	}

	public static final boolean isTime(short type)
	{
		return type==TIME || type==DATETIME; // implies TIMESTAMP
	}

	public static final String toString(short type)
	{
		// A code with no case, such as one outside FIRST..LAST, gets "<Unknown type>"; fromString
		// puts this name in its error messages.
		switch (type)
		{
		case EMPTY: return "Empty";
		case BOOLEAN: return "Boolean";
		case CHAR: return "Char";
		case  BYTE: return "Byte";
  	case  SHORT: return "Short";
  	case  INTEGER: return "Integer";
  	case  LONG: return "Long";
  	case  FLOAT: return "Float";
  	case  DOUBLE: return "Double";
  	case  MONETARY_AMOUNT: return "Monetary amount";
  	case  BIGINTEGER: return "BigInteger";
  	case  BIGDECIMAL: return "BigDecimal";
  	case  VARIANT: return "Variant";
  	case DATE: return "Date";
  	case TIME: return "Time";
  	case DATETIME: return "Datetime"; // implies TIMESTAMP
  	case STRING: return "String";
  	case OBJECT: return "Object";

  	case DURATION: return "Duration";
  	case MONTH: return "Month";
  	case YEAR: return "Year";
  	}
		return "<Unknown type>";
	}

	public static final Class getClass(int dataType)
	{
		// Takes an int, so any value can be passed; EMPTY, VARIANT and unmatched codes give null.
		// MONETARY_AMOUNT shares Double with DOUBLE, DURATION shares Integer, and DATE, MONTH and
		// YEAR share java.sql.Date.
		switch (dataType)
		{
		case EMPTY: return null;
		case BOOLEAN: return Boolean.class;
		case CHAR: return Character.class;
		case    BYTE: return Byte.class;
  	case   SHORT: return Short.class;
  	case  INTEGER: return Integer.class;
  	case    LONG: return Long.class;
  	case   FLOAT: return Float.class;
  	case   DOUBLE: return Double.class;
  	case   MONETARY_AMOUNT: return Double.class;
  	case   BIGINTEGER: return BigInteger.class;
  	case   BIGDECIMAL: return BigDecimal.class;
  	case VARIANT: return null;
  	case DATE: return Date.class;
  	case TIME: return Time.class;
  	case DATETIME: return Timestamp.class; // implies TIMESTAMP
  	case STRING: return String.class;
  	case OBJECT: return Object.class;

  	case DURATION: return Integer.class;
  	case MONTH: return Date.class;
  	case YEAR: return Date.class;
		}
		return null;
	}

	// ------------------------------------------------------------
	// Values (Object)
	// ------------------------------------------------------------

	// ------------------------------
	// Identification from the value
	// ------------------------------

	public static final boolean isEmpty(Object value)
	{
		return value==null;
	}

	public static final boolean isNumber(Object value)
	{
		// Uses instanceof, so any Number subclass qualifies, unlike the exact class test in
		// getType.
		return value!=null && value instanceof Number;
	}

	public static final boolean isByte(Object value)
	{
		return value!=null && value instanceof Byte;
	}

	public static final boolean isShort(Object value)
	{
		return value!=null && value instanceof Short;
	}

	public static final boolean isInteger(Object value)
	{
		return value!=null && value instanceof Integer;
	}

	public static final boolean isLong(Object value)
	{
		return value!=null && value instanceof Long;
	}

	public static final boolean isFloat(Object value)
	{
		return value!=null && value instanceof Float;
	}

	public static final boolean isDouble(Object value)
	{
		return value!=null && value instanceof Double;
	}

	public static final boolean isMonetaryAmount(Object value)
	{
		// TODO: identification not possible from the value of a double
		return false;
	}

	public static final boolean isBigInteger(Object value)
	{
		return value!=null && value instanceof BigInteger;
	}

	public static final boolean isBigDecimal(Object value)
	{
		return value!=null && value instanceof BigDecimal;
	}

	public static final boolean isString(Object value)
	{
		return value!=null && value instanceof String;
	}

	public static final boolean isBoolean(Object value)
	{
		return value!=null && value instanceof Boolean;
	}

	public static final boolean isDate(Object value)
	{
		// Date is java.sql.Date from the imports; Time and Timestamp are not subclasses of it, so
		// they fail this test.
		return value!=null && value instanceof Date;
	}

	public static final boolean isTime(Object value)
	{
		return value!=null && value instanceof Time;
	}

	public static final boolean isDatetime(Object value)
	{
		return value!=null && value instanceof Timestamp;
	}

	public static final short getType(Object value)
	{

		if (value!=null)
		{
			// Classes are compared with ==, so a subclass falls to EMPTY. No value yields
			// MONETARY_AMOUNT, DURATION, MONTH, YEAR, VARIANT or OBJECT.
			Class c = value.getClass();

			if (c == Character.class) return CHAR;
			if (c ==    Byte.class) return BYTE;
			if (c ==   Short.class) return SHORT;
			if (c ==  Integer.class) return INTEGER;
			if (c ==    Long.class) return LONG;
			if (c ==   Float.class) return FLOAT;
			if (c ==  Double.class) return DOUBLE;
			if (c == BigInteger.class) return BIGINTEGER;
			if (c == BigDecimal.class) return BIGDECIMAL;
			if (c == Boolean.class) return BOOLEAN;
			if (c == String.class) return STRING;
			if (c == Date.class) return DATE;
			if (c == Time.class) return TIME;
			if (c == Timestamp.class) return DATETIME;
		}
		return EMPTY;
	}

	public static final boolean isOfType(short dataType, Object value)
	{
		// Null matches no code. Several codes accept one class: a Double passes DOUBLE and
		// MONETARY_AMOUNT, a java.sql.Date passes DATE, MONTH and YEAR. OBJECT accepts only a
		// plain Object instance.
		if (value!=null)
		{
			Class c = value.getClass();

			switch (dataType)
			{
			case EMPTY: return false;
			case BOOLEAN: return c==Boolean.class;
			case CHAR: return c==Character.class;
			case BYTE: return c==Byte.class;
	  	case SHORT: return c==Short.class;
	  	case INTEGER: return c==Integer.class;
	  	case LONG: return c==Long.class;
	  	case FLOAT: return c==Float.class;
	  	case DOUBLE: return c==Double.class;
	  	case MONETARY_AMOUNT: return c==Double.class;
	  	case BIGINTEGER: return c==BigInteger.class;
	  	case BIGDECIMAL: return c==BigDecimal.class;
	  	case VARIANT: return false;
	  	case DATE: return c==Date.class;
	  	case TIME: return c==Time.class;
	  	case DATETIME: return c==Timestamp.class;
	  	case STRING: return c==String.class;
	  	case OBJECT: return c==Object.class;
	  	case DURATION: return c==Integer.class;
	  	case MONTH: return c==Date.class;
	  	case YEAR: return c==Date.class;

			}
		}
		return false;
	}

	// ---------------------------------------
	// Conversion to string (java representation)
	// ---------------------------------------

	public static final String toString(Object value)
	{
		if (value!=null)
			return value.toString();
		else
			return "";
	}

	// ---------------------------------------
	// Conversion from string (java representation)
	// ---------------------------------------

	public static final Object fromString(short dataType, String s) throws TException
	{
		if (s!=null)
		{
			try
			{
				// EMPTY, VARIANT, OBJECT and codes with no case give null for any string. BOOLEAN
				// never fails: the result is true only for "true" in any letter case.
				switch (dataType)
				{
				case EMPTY: return null;
				case BOOLEAN: return new Boolean(s);
				// Keeps the first character; an empty string makes charAt throw, which becomes
				// TException.
				case CHAR: return new Character(s.charAt(0));
				case BYTE: return new Byte(s);
		  	case SHORT: return new Short(s);
		  	case INTEGER: return new Integer(s);
		  	case LONG: return new Long(s);
		  	case FLOAT: return new Float(s);
		  	case DOUBLE: return new Double(s);
		  	case MONETARY_AMOUNT: return new Double(s);
		  	case BIGINTEGER: return new BigInteger(s);
		  	case BIGDECIMAL: return new BigDecimal(s);
		  	case VARIANT: return null;
		  	// The java.sql valueOf methods expect the JDBC forms yyyy-mm-dd, hh:mm:ss and
		  	// yyyy-mm-dd hh:mm:ss[.f...].
		  	case DATE: return java.sql.Date.valueOf(s);
		  	case TIME: return java.sql.Time.valueOf(s);
		  	case DATETIME: return Timestamp.valueOf(s);
		  	case STRING: return s;
		  	case OBJECT: return null;
		  	case DURATION: return new Integer(s);
		  	case MONTH: return java.sql.Date.valueOf(s);
		  	case YEAR: return java.sql.Date.valueOf(s);
				}
			}
			catch (Exception e)
			{
				// Every exception type is rethrown as TException, with the type name and the input
				// string as arguments.
				throw new TException("Error while parsing '%1' from string '%2'", toString(dataType), s);
			}
		}
		return null;
  }

	public static final Object fromStringEx(short dataType, String s) throws TException
	{
		if (s!=null)
		{
			try
			{
				// Accepts extra input forms; codes without a case here go straight to fromString.
				switch (dataType)
				{
				case INTEGER:
				case LONG:
				case FLOAT:
				case DOUBLE:
					// Strips a leading plus, so "+42" as INTEGER becomes fromString(INTEGER, "42")
					// and gives 42.
					if (s.startsWith("+") && s.length()>0)
						return fromString(dataType, s.substring(1));
					else
						return fromString(dataType, s);

				case DATE:
					// Only a 24-character DATE uses this pattern; other lengths fall through into
					// the DATETIME branch, so a 19-character DATE comes back as a Timestamp.
					if (s.length()==24)
						return new Date(new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss,SSSS").parse(s).getTime());
					// NO BREAK HERE

				case DATETIME:
					// parses the date and time fields by position
					if (s.length()==10)
					{
						// Fields are read by position as yyyy-MM-dd: year from characters 0-3,
						// month from 5-6, day from 8 on; separators are not checked.
						int nYear = Integer.parseInt(s.substring(0, 4));
						int nMonth = Integer.parseInt(s.substring(5, 7));
						int nDay = Integer.parseInt(s.substring(8));
						// GregorianCalendar months start at zero, hence nMonth - 1; the default
						// time zone applies.
						Calendar cal = new GregorianCalendar(nYear, nMonth - 1, nDay);
						return new Date(cal.getTime().getTime());
					}
					else if (s.length()==19)
					{
						// Read as yyyy-MM-dd HH:mm:ss, with seconds from position 17 to the end,
						// and returned as a Timestamp rather than a Date.
						int nYear = Integer.parseInt(s.substring(0, 4));
						int nMonth = Integer.parseInt(s.substring(5, 7));
						int nDay = Integer.parseInt(s.substring(8, 10));
						int nHour = Integer.parseInt(s.substring(11, 13));
						int nMinutes = Integer.parseInt(s.substring(14, 16));
						int nSeconds = Integer.parseInt(s.substring(17));
						Calendar cal = new GregorianCalendar(nYear, nMonth - 1, nDay, nHour, nMinutes, nSeconds);
						return new Timestamp(cal.getTime().getTime());
					}
					else
					{
						// Read like the 10-character form, with the day from position 8 to the
						// end, so any trailing text makes parseInt throw and ends as TException.
						int nYear = Integer.parseInt(s.substring(0, 4));
						int nMonth = Integer.parseInt(s.substring(5, 7));
						int nDay = Integer.parseInt(s.substring(8));
						Calendar cal = new GregorianCalendar(nYear, nMonth - 1, nDay);
						return new Date(cal.getTime().getTime());
					}

				default:
					// Reached by BOOLEAN, STRING, BIGINTEGER, BIGDECIMAL and every other code
					// without its own case above.
					return fromString(dataType, s);
				}
			}
			catch (Exception e)
			{
				throw new TException("Error while parsing '%1' from string '%2'", toString(dataType), s);
			}
		}
		return null;
	}

	// ---------------------------------------
	// Automatic promotion
	// ---------------------------------------

	public static final short promoteNumbers(short type1, short type2)
	{
		// Returns the larger code: INTEGER (5) with DOUBLE (8) gives DOUBLE, BYTE (3) with
		// BIGDECIMAL (11) gives BIGDECIMAL. If either code is not a number, the result is EMPTY.
		if (isNumber(type1) && isNumber(type2))
		{
			return type1>type2 ? type1: type2;
		}
		return EMPTY;
	}

	// ---------------------------------------
	// Format
	// ---------------------------------------

	public static final Format getDefaultFormatter(short dataType)
	{
		return getDefaultFormatter(dataType, (Locale) null);
	}

	public static final Format getDefaultFormatter(short dataType, Locale locale)
	{
		// A code gets null when listed below or missing from the switch, as VARIANT and OBJECT
		// are. MONTH and YEAR ignore the locale, and a null locale uses TFormatter's locale-less
		// getters.
		switch (dataType)
		{
		case EMPTY:
		case CHAR:
		case STRING:
		case BOOLEAN:
		case BIGINTEGER:
		case BIGDECIMAL:
			return null;
		case BYTE:
		case SHORT:
		case INTEGER:
		case LONG:
			if (locale==null)
				return TFormatter.getIntegerFormat();
			else
				return TFormatter.getIntegerFormat(locale);
		case FLOAT:
		case DOUBLE:
		case MONETARY_AMOUNT:
			if (locale==null)
				return TFormatter.getDoubleFormat();
			else
				return TFormatter.getDoubleFormat(locale);
		case MONTH:
			return TFormatter.getMonthFormat();
		case DATE:
			if (locale==null)
				return TFormatter.getDateFormat();
			else
				return TFormatter.getDateFormat(locale);
		case TIME:
			if (locale==null)
				return TFormatter.getTimeFormat();
			else
				return TFormatter.getTimeFormat(locale);
		case DATETIME:
			if (locale==null)
				return TFormatter.getTimestampFormat();
			else
				return TFormatter.getTimestampFormat(locale);
		case DURATION:
			// Builds a new TDurationAsTimeFormat on each call.
			return new TDurationAsTimeFormat();
		case YEAR:
			return TFormatter.getYearFormat();
		}
		return null;
	}
}
