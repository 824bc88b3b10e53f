/*
 * Holds one value of a runtime-chosen datatype, named by a TDatatype code, together with a null
 * flag, and converts, parses, formats and compares such values. Each kind of value lives in its
 * own backing field, and only the field matching the current datatype is meaningful. The set
 * methods keep the current datatype and convert numeric input into it, throwing TVariantException
 * on a mismatch. The changeTo, changeAs, convertTo and copyFrom methods switch the datatype first,
 * releasing the old reference field. Text goes in through doChangeAsString and out through
 * getAsString, both using the TFormatter formats, while equals, lessThan and greaterThan compare
 * same-typed values directly and mixed numeric types through TDatatype.promoteNumbers.
 */
package com.quatetro.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Collator;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * No method synchronizes, so an instance shared between threads needs outside locking for any
 * write. Writes go through either the type-keeping set methods or the type-switching change
 * methods.
 */
public class TVariant {
// Shared empty variant: every modification is rejected
public static final TVariant EMPTY = new TVariant() {
	// Each override is final and throws UnsupportedOperationException, so the shared instance
	// stays of datatype EMPTY and null. Getters, the is-queries and the comparisons are inherited
	// unchanged and work on it; for example getAsString returns "" and isEmpty returns true.
	public final void changeAsObject(short datatype, Object value) { throw new UnsupportedOperationException(); }
	public final void changeAsString(short datatype, String value) { throw new UnsupportedOperationException(); }
	public final void changeToBigDecimal(BigDecimal value) { throw new UnsupportedOperationException(); }
	public final void changeToBigInteger(BigInteger value) { throw new UnsupportedOperationException(); }
	public final void changeToBoolean(boolean value) { throw new UnsupportedOperationException(); }
	public final void changeToByte(byte value) { throw new UnsupportedOperationException(); }
	public final void changeToChar(char value) { throw new UnsupportedOperationException(); }
	public final void changeToDate(Date value) { throw new UnsupportedOperationException(); }
	public final void changeToDate(long value) { throw new UnsupportedOperationException(); }
	public final void changeToDatetime(long value) { throw new UnsupportedOperationException(); }
	public final void changeToDatetime(Timestamp value) { throw new UnsupportedOperationException(); }
	public final void changeToDouble(double value) { throw new UnsupportedOperationException(); }
	public final void changeToDuration(int value) { throw new UnsupportedOperationException(); }
	public final void changeToEmpty() { throw new UnsupportedOperationException(); }
	public final void changeToFloat(float value) { throw new UnsupportedOperationException(); }
	public final void changeToInteger(int value) { throw new UnsupportedOperationException(); }
	public final void changeToLong(long value) { throw new UnsupportedOperationException(); }
	public final void changeToMonetaryAmount(double value) { throw new UnsupportedOperationException(); }
	public final void changeToMonth(Date value) { throw new UnsupportedOperationException(); }
	public final void changeToObject(Object value) { throw new UnsupportedOperationException(); }
	public final void changeToShort(short value) { throw new UnsupportedOperationException(); }
	public final void changeToString(String value) { throw new UnsupportedOperationException(); }
	public final void changeToTime(long value) { throw new UnsupportedOperationException(); }
	public final void changeToTime(Time value) { throw new UnsupportedOperationException(); }
	public final void changeToYear(Date value) { throw new UnsupportedOperationException(); }
	public final void convertTo(short newDatatype) { throw new UnsupportedOperationException(); }
	public final void copyFrom(TVariant variant) { throw new UnsupportedOperationException(); }
	public final boolean doChangeAsString(short datatype, String value) { throw new UnsupportedOperationException(); }
	public final void setAsObject(Object value) { throw new UnsupportedOperationException(); }
	public final void setAsString(String value) { throw new UnsupportedOperationException(); }
	public final void setBigDecimal(BigDecimal value) { throw new UnsupportedOperationException(); }
	public final void setBigInteger(BigInteger value) { throw new UnsupportedOperationException(); }
	public final void setBoolean(boolean value) { throw new UnsupportedOperationException(); }
	public final void setByte(byte value) { throw new UnsupportedOperationException(); }
	public final void setChar(char value) { throw new UnsupportedOperationException(); }
	public final void setDatatype(short datatype) { throw new UnsupportedOperationException(); }
	public final void setDate(Date value) { throw new UnsupportedOperationException(); }
	public final void setDate(long value) { throw new UnsupportedOperationException(); }
	public final void setDatetime(long value) { throw new UnsupportedOperationException(); }
	public final void setDatetime(Timestamp value) { throw new UnsupportedOperationException(); }
	public final void setDouble(double value) { throw new UnsupportedOperationException(); }
	public final void setDuration(int value) { throw new UnsupportedOperationException(); }
	public final void setFloat(float value) { throw new UnsupportedOperationException(); }
	public final void setInteger(int value) { throw new UnsupportedOperationException(); }
	public final void setLong(long value) { throw new UnsupportedOperationException(); }
	public final void setMonetaryAmount(double value) { throw new UnsupportedOperationException(); }
	public final void setMonth(Date value) { throw new UnsupportedOperationException(); }
	public final void setNull() { throw new UnsupportedOperationException(); }
	public final void setObject(Object value) { throw new UnsupportedOperationException(); }
	public final void setShort(short value) { throw new UnsupportedOperationException(); }
	public final void setString(String value) { throw new UnsupportedOperationException(); }
	public final void setTime(long value) { throw new UnsupportedOperationException(); }
	public final void setTime(Time value) { throw new UnsupportedOperationException(); }
	public final void setYear(Date value) { throw new UnsupportedOperationException(); }
};

private short          datatype;     // The datatype of the variant

private boolean        nullFlag;     // Indicates if the variant has no value

/**
 * Several datatypes share one field: INTEGER and DURATION use intValue, DOUBLE and MONETARY_AMOUNT
 * use doubleValue, and DATE, YEAR and MONTH use dateValue. Fields of other types keep whatever was
 * left in them and are never read while datatype points elsewhere.
 */
private char		   charValue;
private byte           byteValue;
private short          shortValue;
private int            intValue;
private long           longValue;
private float          floatValue;
private double         doubleValue;
private boolean        booleanValue;
private BigInteger     bigIntegerValue;
private BigDecimal     bigDecimalValue;
private String         stringValue;
private Date           dateValue;
private Time           timeValue;
private Timestamp      datetimeValue;
private Object         objectValue;

/**
 * An EMPTY, null variant; every getter except getAsObject and getAsString throws on it until the
 * datatype is changed.
 */
public TVariant() {
	datatype = TDatatype.EMPTY;
	nullFlag = true;
}

/**
 * The type code is stored without validation; the variant starts null, so getAsString returns ""
 * until a set method stores a value.
 */
public TVariant(short type) {
	datatype = type;
	nullFlag = true;
}

/**
 * Copies the datatype, null flag and only the field of that datatype. Reference values such as
 * BigDecimal, Date or the object are assigned, so both variants point at the same instance.
 */
public TVariant(TVariant v) {
	datatype = v.datatype;
	nullFlag = v.nullFlag;
	switch (datatype) {
	case TDatatype.EMPTY:
		break;
	case TDatatype.CHAR:
		charValue = v.charValue;	
		break;
	case TDatatype.BYTE:
		byteValue = v.byteValue;	
		break;
	case TDatatype.SHORT:
		shortValue = v.shortValue;	
		break;
	case TDatatype.INTEGER:
		intValue = v.intValue;	
		break;
	case TDatatype.LONG:
		longValue = v.longValue;	
		break;
	case TDatatype.FLOAT:
		floatValue = v.floatValue;	
		break;
	case TDatatype.DOUBLE:
		doubleValue = v.doubleValue;	
		break;
	case TDatatype.MONETARY_AMOUNT:
		doubleValue = v.doubleValue;	
		break;
	case TDatatype.BIGINTEGER:
		bigIntegerValue = v.bigIntegerValue;	
		break;
	case TDatatype.BIGDECIMAL:
		bigDecimalValue = v.bigDecimalValue;	
		break;
	case TDatatype.BOOLEAN:
		booleanValue = v.booleanValue;	
		break;
	case TDatatype.STRING:
		stringValue = v.stringValue;	
		break;
	case TDatatype.DATE:
		dateValue = v.dateValue;	
		break;
	case TDatatype.TIME:
		timeValue = v.timeValue;	
		break;
	case TDatatype.DATETIME:
		datetimeValue = v.datetimeValue;	
		break;
	case TDatatype.OBJECT:
		objectValue = v.objectValue;	
		break;
	case TDatatype.DURATION:
		intValue = v.intValue;	
		break;
	case TDatatype.YEAR:
		dateValue = v.dateValue;	
		break;
	case TDatatype.MONTH:
		dateValue = v.dateValue;	
		break;
	}
}

 /**
  * Delegates to getAsString, so a null variant prints as "" and numbers and dates use the
  * TFormatter formats.
  */
 public String toString() {
 	return getAsString();
 }

public short getDatatype() { return datatype; }
/**
 * Skips the work only when the type already matches and the value is already null. Otherwise
 * setNull clears the field of the old type before the code is replaced, so the variant always ends
 * up null of the new type.
 */
public void setDatatype(short type) {
	if (datatype != type || !nullFlag) {
		setNull();                   // Free the existing data (if any) and set the datatype to type
		datatype = type;             // but the flag to null
	}
}
public boolean isEmpty() { return datatype == TDatatype.EMPTY; }

public boolean isChar() { return datatype == TDatatype.CHAR; }

public boolean isByte() { return datatype == TDatatype.BYTE; }

public boolean isShort() { return datatype == TDatatype.SHORT; }

public boolean isInteger() { return datatype == TDatatype.INTEGER; }

public boolean isLong() { return datatype == TDatatype.LONG; }

public boolean isFloat() { return datatype == TDatatype.FLOAT; }

public boolean isDouble() { return datatype == TDatatype.DOUBLE; }

public boolean isMonetaryAmount() { return datatype == TDatatype.MONETARY_AMOUNT; }

public boolean isBigInteger() { return datatype == TDatatype.BIGINTEGER; }

public boolean isBigDecimal() { return datatype == TDatatype.BIGDECIMAL; }

/**
 * Relies on the numeric TDatatype codes lying in one block from BYTE to BIGDECIMAL; the numeric
 * getters and convertTo use this test to choose their conversion path.
 */
public boolean isNumber() { return datatype >= TDatatype.BYTE && datatype <= TDatatype.BIGDECIMAL; }

public boolean isBoolean() { return datatype == TDatatype.BOOLEAN; }

public boolean isString() { return datatype == TDatatype.STRING; }

/**
 * MONTH and YEAR count as dates because they store their value in dateValue, which getDate returns
 * for all three.
 */
public boolean isDate() { return datatype == TDatatype.DATE || datatype == TDatatype.MONTH || datatype == TDatatype.YEAR; }

public boolean isTime() { return datatype == TDatatype.TIME; }

public boolean isDatetime() { return datatype == TDatatype.DATETIME; }

/**
 * True for every type that getBaseDate can return without throwing.
 */
public boolean isBaseDate() { return isDate() || isTime() || isDatetime(); }

public boolean isObject() { return datatype == TDatatype.OBJECT; }

public boolean isDuration() { return datatype == TDatatype.DURATION; }

public boolean isYear() { return datatype == TDatatype.YEAR; }

public boolean isMonth() { return datatype == TDatatype.MONTH; }

/**
 * Strict: no other datatype converts to char, so anything but CHAR throws TVariantException.
 */
public char getChar() {
	if (!isChar())
		throwInvalidGetDatatype("getChar()");

	return charValue;
}

/**
 * Accepts every numeric type and narrows with Java casts or Number.byteValue, which wrap rather
 * than clamp: an INTEGER of 300 gives 44 (300 - 256) and a DOUBLE of 300.7 gives 44 too. A null
 * variant returns whatever its field holds, 0 after setNull. Non-numeric types throw.
 */
public byte getByte() {
	switch (datatype) {
	case TDatatype.BYTE:             return byteValue;
	case TDatatype.SHORT:             return (byte)shortValue;
	case TDatatype.INTEGER:             return (byte)intValue;
	case TDatatype.LONG:             return (byte)longValue;
	case TDatatype.FLOAT:             return (byte)floatValue;
	case TDatatype.DOUBLE:             return (byte)doubleValue;
	case TDatatype.MONETARY_AMOUNT:             return (byte)doubleValue;
	case TDatatype.BIGINTEGER:            return bigIntegerValue.byteValue();
	case TDatatype.BIGDECIMAL:            return bigDecimalValue.byteValue();
	}

	// The helper always throws, so the return below only satisfies the compiler.
	throwInvalidGetDatatype("getByte()");
	return 0;
}

/**
 * Same narrowing as getByte: an INTEGER of 70000 returns 4464 (70000 - 65536).
 */
public short getShort() {
	switch (datatype) {
	case TDatatype.BYTE:             return (short)byteValue;
	case TDatatype.SHORT:             return shortValue;
	case TDatatype.INTEGER:             return (short)intValue;
	case TDatatype.LONG:             return (short)longValue;
	case TDatatype.FLOAT:             return (short)floatValue;
	case TDatatype.DOUBLE:             return (short)doubleValue;
	case TDatatype.MONETARY_AMOUNT:             return (short)doubleValue;
	case TDatatype.BIGINTEGER:            return bigIntegerValue.shortValue();
	case TDatatype.BIGDECIMAL:            return bigDecimalValue.shortValue();
	}

	throwInvalidGetDatatype("getShort()");
	return 0;
}

/**
 * Besides the numeric types this also reads DURATION, which shares intValue. Floating values
 * truncate toward zero: 3.9 gives 3 and -3.9 gives -3; BigDecimal.intValue drops the fraction the
 * same way.
 */
public int getInteger() {
	switch (datatype) {
	case TDatatype.BYTE:        return (int)byteValue;
	case TDatatype.SHORT:        return (int)shortValue;
	case TDatatype.INTEGER:        return intValue;
	case TDatatype.LONG:        return (int)longValue;
	case TDatatype.FLOAT:        return (int)floatValue;
	case TDatatype.DOUBLE:        return (int)doubleValue;
	case TDatatype.MONETARY_AMOUNT:        return (int)doubleValue;
	case TDatatype.BIGINTEGER:       return bigIntegerValue.intValue();
	case TDatatype.BIGDECIMAL:       return bigDecimalValue.intValue();
	case TDatatype.DURATION:       return intValue;
	}

	throwInvalidGetDatatype("getInteger()");
	return 0;
}

/**
 * Unlike getInteger, DURATION is not accepted here and throws. Floating values truncate toward
 * zero before widening.
 */
public long getLong() {
	switch (datatype) {
	case TDatatype.BYTE:        return (long)byteValue;
	case TDatatype.SHORT:        return (long)shortValue;
	case TDatatype.INTEGER:        return (long)intValue;
	case TDatatype.LONG:        return longValue;
	case TDatatype.FLOAT:        return (long)floatValue;
	case TDatatype.DOUBLE:        return (long)doubleValue;
	case TDatatype.MONETARY_AMOUNT:        return (long)doubleValue;
	case TDatatype.BIGINTEGER:       return bigIntegerValue.longValue();
	case TDatatype.BIGDECIMAL:       return bigDecimalValue.longValue();
	}

	throwInvalidGetDatatype("getLong()");
	return 0;
}

/**
 * Large integral values lose precision in the float: a LONG of 16777217 returns 16777216.0f.
 */
public float getFloat() {
	switch (datatype) {
	case TDatatype.BYTE:        return (float)byteValue;
	case TDatatype.SHORT:        return (float)shortValue;
	case TDatatype.INTEGER:        return (float)intValue;
	case TDatatype.LONG:        return (float)longValue;
	case TDatatype.FLOAT:        return floatValue;
	case TDatatype.DOUBLE:        return (float)doubleValue;
	case TDatatype.MONETARY_AMOUNT:        return (float)doubleValue;
	case TDatatype.BIGINTEGER:       return bigIntegerValue.floatValue();
	case TDatatype.BIGDECIMAL:       return bigDecimalValue.floatValue();
	}

	throwInvalidGetDatatype("getFloat()");
	return 0;
}

/**
 * Exact for every integral type up to 2^53; beyond that LONG and BIGINTEGER values round to the
 * nearest double.
 */
public double getDouble() {
	switch (datatype) {
	case TDatatype.BYTE:        return (double)byteValue;
	case TDatatype.SHORT:        return (double)shortValue;
	case TDatatype.INTEGER:        return (double)intValue;
	case TDatatype.LONG:        return (double)longValue;
	case TDatatype.FLOAT:        return (double)floatValue;
	case TDatatype.DOUBLE:        return doubleValue;
	case TDatatype.MONETARY_AMOUNT:        return doubleValue;
	case TDatatype.BIGINTEGER:       return bigIntegerValue.doubleValue();
	case TDatatype.BIGDECIMAL:       return bigDecimalValue.doubleValue();
	}

	throwInvalidGetDatatype("getDouble()");
	return 0;
}

/**
 * Uses the same conversion table as getDouble, so a MONETARY_AMOUNT and a DOUBLE holding 2.5 both
 * return 2.5 from either getter.
 */
public double getMonetaryAmount() {
	switch (datatype) {
	case TDatatype.BYTE:        return (double)byteValue;
	case TDatatype.SHORT:        return (double)shortValue;
	case TDatatype.INTEGER:        return (double)intValue;
	case TDatatype.LONG:        return (double)longValue;
	case TDatatype.FLOAT:        return (double)floatValue;
	case TDatatype.DOUBLE:        return doubleValue;
	case TDatatype.MONETARY_AMOUNT:        return doubleValue;
	case TDatatype.BIGINTEGER:       return bigIntegerValue.doubleValue();
	case TDatatype.BIGDECIMAL:       return bigDecimalValue.doubleValue();
	}

	throwInvalidGetDatatype("getMonetaryAmount()");
	return 0;
}

/**
 * Strict: a LONG or BIGDECIMAL is not converted, and the result is null when the variant is null.
 */
public BigInteger getBigInteger() {
	if (!isBigInteger())
		throwInvalidGetDatatype("getBigInteger()");

	return bigIntegerValue;
}

public BigDecimal getBigDecimal() {
	if (!isBigDecimal())
		throwInvalidGetDatatype("getBigDecimal()");

	return bigDecimalValue;
}

/**
 * Strict on BOOLEAN; a null variant returns false, the value setNull leaves behind.
 */
public boolean getBoolean() {
	if (!isBoolean())
		throwInvalidGetDatatype("getBoolean()");

	return booleanValue;
}

/**
 * Returns null when the variant is null, since setString and setNull store null then.
 */
public String getString() {
	if (!isString())
		throwInvalidGetDatatype("getString()");

	return stringValue;
}

/**
 * Accepts DATE, MONTH and YEAR, all read from the shared dateValue.
 */
public Date getDate() {
	if (!isDate())
		throwInvalidGetDatatype("getDate()");

	return dateValue;
}

public Time getTime() {
	if (!isTime())
		throwInvalidGetDatatype("getTime()");

	return timeValue;
}

/**
 * Besides DATETIME, a STRING of exactly 19 characters is parsed with the SQL timestamp format and
 * returned as a new Timestamp; the variant itself is not changed. A string of another length, or
 * one that fails to parse, falls through to the exception.
 */
public Timestamp getDatetime() {
	if (!isDatetime()) {
		if (isString()) {
			String s = getString();
			// The length test filters candidates before parsing; a null string, or one of 18 or 20
			// characters, is never handed to the formatter.
			if (s != null && s.length() == 19) {
				try {
					return new Timestamp(TFormatter.getSqlTimestampFormat().parse(s).getTime());
				} catch (ParseException e) {}
			}
		}
		throwInvalidGetDatatype("getDatetime()");
	}
	return datetimeValue;
}

/**
 * Returns the common java.util.Date supertype for all five date and time kinds; Time and Timestamp
 * values keep their runtime class.
 */
public java.util.Date getBaseDate() {
	switch (datatype) {
	case TDatatype.DATE:
	case TDatatype.MONTH:
	case TDatatype.YEAR:
		return dateValue;
	case TDatatype.TIME:
		return timeValue;
	case TDatatype.DATETIME:
		return datetimeValue;
	}

	throwInvalidGetDatatype("getBaseDate()");
	return null;
}

public Object getObject() {
	if (!isObject())
		throwInvalidGetDatatype("getObject()");

	return objectValue;
}

/**
 * Null and EMPTY both give null. Primitive kinds are boxed into new wrapper objects, so DURATION
 * comes back as an Integer and MONETARY_AMOUNT as a Double; reference kinds return the stored
 * instance itself.
 */
public Object getAsObject() {
	if (isNull())
		return null;

	switch (datatype) {
	case TDatatype.EMPTY:             return null;
	case TDatatype.CHAR:             return new Character(charValue);
	case TDatatype.BYTE:             return new Byte(byteValue);
	case TDatatype.SHORT:             return new Short(shortValue);
	case TDatatype.INTEGER:             return new Integer(intValue);
	case TDatatype.LONG:             return new Long(longValue);
	case TDatatype.FLOAT:             return new Float(floatValue);
	case TDatatype.DOUBLE:             return new Double(doubleValue);
	case TDatatype.MONETARY_AMOUNT:             return new Double(doubleValue);
	case TDatatype.BIGINTEGER:            return bigIntegerValue;
	case TDatatype.BIGDECIMAL:            return bigDecimalValue;
	case TDatatype.BOOLEAN:            return new Boolean(booleanValue);
	case TDatatype.STRING:            return stringValue;
	case TDatatype.DATE:            return dateValue;
	case TDatatype.TIME:            return timeValue;
	case TDatatype.DATETIME:            return datetimeValue;
	case TDatatype.OBJECT:            return objectValue;
	case TDatatype.DURATION:            return new Integer(intValue);
	case TDatatype.YEAR:            return dateValue;
	case TDatatype.MONTH:            return dateValue;
	}

	// Reached only for a datatype code outside the cases above, for example one passed unchecked
	// to the TVariant(short) constructor.
	throwUnknownDatatype();
	return null;
}

/**
 * Null and EMPTY both give "", so the two cannot be told apart from the text. Floating, monetary,
 * duration and date kinds use the shared TFormatter formats, which doChangeAsString also parses
 * with, so a value written here can be read back by setAsString.
 */
public String getAsString() {
	if (isNull())
		return "";

	switch (datatype) {
	case TDatatype.EMPTY:             return "";
	case TDatatype.CHAR:             return TString.toString(charValue);
	case TDatatype.BYTE:             return TString.toString(byteValue);
	case TDatatype.SHORT:             return TString.toString(shortValue);
	case TDatatype.INTEGER:             return TString.toString(intValue);
	case TDatatype.LONG:             return TString.toString(longValue);
	case TDatatype.FLOAT:             return TFormatter.getFloatFormat().format(floatValue);
	case TDatatype.DOUBLE:             return TFormatter.getDoubleFormat().format(doubleValue);
	case TDatatype.MONETARY_AMOUNT:             return TFormatter.getMonetaryAmountFormat().format(doubleValue);
	case TDatatype.BIGINTEGER:            return bigIntegerValue.toString();
	case TDatatype.BIGDECIMAL:            return bigDecimalValue.toString();
	case TDatatype.BOOLEAN:            return TString.toString(booleanValue);
	case TDatatype.STRING:            return stringValue;
	case TDatatype.DATE:            return TFormatter.getDateFormat().format(dateValue);
	case TDatatype.TIME:            return TFormatter.getTimeFormat().format(timeValue);
	case TDatatype.DATETIME:            return TFormatter.getTimestampFormat().format(datetimeValue);
	case TDatatype.OBJECT:            return objectValue.toString();
	case TDatatype.DURATION:            return TFormatter.getDurationFormat().format(intValue);
	case TDatatype.YEAR:            return TFormatter.getYearFormat().format(dateValue);
	case TDatatype.MONTH:            return TFormatter.getMonthFormat().format(dateValue);
	}

	throwUnknownDatatype();
	return null;
}

public boolean isNull() {
	return nullFlag;
}

/**
 * Does nothing when already null. Otherwise it marks the variant null and resets only the field of
 * the current datatype, to 0, false, '\0' or null; the datatype itself is kept.
 */
public void setNull() {
	if (!nullFlag) {
		nullFlag = true;
		switch (datatype) {
		case TDatatype.CHAR:             charValue = '\0';                 break;
		case TDatatype.BYTE:             byteValue = 0;                    break;
		case TDatatype.SHORT:             shortValue = 0;                   break;
		case TDatatype.INTEGER:             intValue = 0;                     break;
		case TDatatype.LONG:             longValue = 0;                    break;
		case TDatatype.FLOAT:             floatValue = 0;                   break;
		case TDatatype.DOUBLE:             doubleValue = 0;                  break;
		case TDatatype.MONETARY_AMOUNT:             doubleValue = 0;                  break;
		case TDatatype.BIGINTEGER:            bigIntegerValue = null;           break;
		case TDatatype.BIGDECIMAL:            bigDecimalValue = null;           break;
		case TDatatype.BOOLEAN:            booleanValue = false;             break;
		case TDatatype.STRING:            stringValue = null;               break;
		case TDatatype.DATE:            dateValue = null;                 break;
		case TDatatype.TIME:            timeValue = null;                 break;
		case TDatatype.DATETIME:            datetimeValue = null;             break;
		case TDatatype.OBJECT:            objectValue = null;               break;
		case TDatatype.DURATION:            intValue = 0;                     break;
		case TDatatype.YEAR:            dateValue = null;                 break;
		case TDatatype.MONTH:            dateValue = null;                 break;
		}
	}
}

/**
 * Drops only reference fields so the old value can be collected; primitive fields and nullFlag are
 * left as they are. Callers change the datatype right afterwards and set nullFlag themselves.
 */
private void freeData() {
	switch (datatype) {
	case TDatatype.BIGINTEGER:            bigIntegerValue = null;           break;
	case TDatatype.BIGDECIMAL:            bigDecimalValue = null;           break;
	case TDatatype.STRING:            stringValue = null;               break;
	case TDatatype.DATE:            dateValue = null;                 break;
	case TDatatype.TIME:            timeValue = null;                 break;
	case TDatatype.DATETIME:            datetimeValue = null;             break;
	case TDatatype.OBJECT:            objectValue = null;               break;
	case TDatatype.YEAR:            dateValue = null;                 break;
	case TDatatype.MONTH:            dateValue = null;                 break;
	}
}

/**
 * The throw helper never returns, so on a type mismatch neither line below runs and the variant is
 * unchanged.
 */
public void setChar(char v) {
	if (datatype != TDatatype.CHAR)
		throwInvalidSetDatatype(TDatatype.CHAR);
	charValue = v;
	nullFlag = false;
}

/**
 * Stores into the field of the current datatype, widening the byte: on a LONG variant,
 * setByte((byte)-5) stores -5L. A call on a non-numeric type throws without changing anything.
 */
public void setByte(byte v) {
	switch (datatype) {
	case TDatatype.BYTE:
		byteValue = v;
		nullFlag = false;
		return;
	case TDatatype.SHORT:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case TDatatype.INTEGER:
		intValue = v;
		nullFlag = false;
		return;
	case TDatatype.LONG:
		longValue = v;
		nullFlag = false;
		return;
	case TDatatype.FLOAT:
		floatValue = v;
		nullFlag = false;
		return;
	case TDatatype.DOUBLE:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.MONETARY_AMOUNT:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.BIGINTEGER:
		// The helper always throws, so control never falls through into the next case label.
		throwNotYetImplemented();
	case TDatatype.BIGDECIMAL:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype(TDatatype.BYTE);
}

/**
 * Widens into larger types but casts into BYTE, so setShort((short)200) on a BYTE variant stores
 * -56.
 */
public void setShort(short v) {
	switch (datatype) {
	case TDatatype.BYTE:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case TDatatype.SHORT:
		shortValue = v;
		nullFlag = false;
		return;
	case TDatatype.INTEGER:
		intValue = v;
		nullFlag = false;
		return;
	case TDatatype.LONG:
		longValue = v;
		nullFlag = false;
		return;
	case TDatatype.FLOAT:
		floatValue = v;
		nullFlag = false;
		return;
	case TDatatype.DOUBLE:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.MONETARY_AMOUNT:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.BIGINTEGER:
		throwNotYetImplemented();
	case TDatatype.BIGDECIMAL:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype(TDatatype.SHORT);
}

/**
 * Narrowing into BYTE or SHORT wraps: setInteger(200) on a BYTE variant stores -56 (200 - 256).
 * Values above 2^24 lose precision on a FLOAT variant.
 */
public void setInteger(int v) {
	switch (datatype) {
	case TDatatype.BYTE:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case TDatatype.SHORT:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case TDatatype.INTEGER:
		intValue = v;
		nullFlag = false;
		return;
	case TDatatype.LONG:
		longValue = v;
		nullFlag = false;
		return;
	case TDatatype.FLOAT:
		floatValue = v;
		nullFlag = false;
		return;
	case TDatatype.DOUBLE:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.MONETARY_AMOUNT:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.BIGINTEGER:
		throwNotYetImplemented();
	case TDatatype.BIGDECIMAL:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype(TDatatype.INTEGER);
}

/**
 * Casting into INTEGER keeps the low 32 bits: 4294967297L (2^32 + 1) stores 1.
 */
public void setLong(long v) {
	switch (datatype) {
	case TDatatype.BYTE:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case TDatatype.SHORT:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case TDatatype.INTEGER:
		intValue = (int)v;
		nullFlag = false;
		return;
	case TDatatype.LONG:
		longValue = v;
		nullFlag = false;
		return;
	case TDatatype.FLOAT:
		floatValue = v;
		nullFlag = false;
		return;
	case TDatatype.DOUBLE:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.MONETARY_AMOUNT:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.BIGINTEGER:
		throwNotYetImplemented();
	case TDatatype.BIGDECIMAL:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype(TDatatype.LONG);
}

/**
 * Float-to-integral casts truncate toward zero, so 2.7f on a SHORT variant stores 2 and NaN stores
 * 0.
 */
public void setFloat(float v) {
	switch (datatype) {
	case TDatatype.BYTE:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case TDatatype.SHORT:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case TDatatype.INTEGER:
		intValue = (int)v;
		nullFlag = false;
		return;
	case TDatatype.LONG:
		longValue = (long)v;
		nullFlag = false;
		return;
	case TDatatype.FLOAT:
		floatValue = v;
		nullFlag = false;
		return;
	case TDatatype.DOUBLE:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.MONETARY_AMOUNT:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.BIGINTEGER:
		throwNotYetImplemented();
	case TDatatype.BIGDECIMAL:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype(TDatatype.FLOAT);
}

/**
 * A FLOAT variant receives the nearest float, so 0.1 is stored as 0.1f and getDouble then no
 * longer returns exactly 0.1.
 */
public void setDouble(double v) {
	switch (datatype) {
	case TDatatype.BYTE:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case TDatatype.SHORT:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case TDatatype.INTEGER:
		intValue = (int)v;
		nullFlag = false;
		return;
	case TDatatype.LONG:
		longValue = (long)v;
		nullFlag = false;
		return;
	case TDatatype.FLOAT:
		floatValue = (float)v;
		nullFlag = false;
		return;
	case TDatatype.DOUBLE:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.MONETARY_AMOUNT:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.BIGINTEGER:
		throwNotYetImplemented();
	case TDatatype.BIGDECIMAL:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype(TDatatype.DOUBLE);
}

/**
 * Same conversion table as setDouble; on a DOUBLE variant it stores into the same doubleValue
 * without changing the datatype.
 */
public void setMonetaryAmount(double v) {
	switch (datatype) {
	case TDatatype.BYTE:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case TDatatype.SHORT:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case TDatatype.INTEGER:
		intValue = (int)v;
		nullFlag = false;
		return;
	case TDatatype.LONG:
		longValue = (long)v;
		nullFlag = false;
		return;
	case TDatatype.FLOAT:
		floatValue = (float)v;
		nullFlag = false;
		return;
	case TDatatype.DOUBLE:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.MONETARY_AMOUNT:
		doubleValue = v;
		nullFlag = false;
		return;
	case TDatatype.BIGINTEGER:
		throwNotYetImplemented();
	case TDatatype.BIGDECIMAL:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype(TDatatype.MONETARY_AMOUNT);
}

/**
 * Only a BIGINTEGER variant accepts this; passing null makes it null instead of throwing.
 */
public void setBigInteger(BigInteger v) {
	switch (datatype) {
	case TDatatype.BIGINTEGER:
		bigIntegerValue = v;
		nullFlag = (v == null);
		return;
	}

	throwInvalidSetDatatype(TDatatype.BIGINTEGER);
}

public void setBigDecimal(BigDecimal v) {
	switch (datatype) {
	case TDatatype.BIGDECIMAL:
		bigDecimalValue = v;
		nullFlag = (v == null);
		return;
	}

	throwInvalidSetDatatype(TDatatype.BIGDECIMAL);
}

/**
 * BOOLEAN only; any other datatype throws before the value is touched.
 */
public void setBoolean(boolean v) {
	if (datatype != TDatatype.BOOLEAN)
		throwInvalidSetDatatype(TDatatype.BOOLEAN);

	booleanValue = v;
	nullFlag = false;
}

/**
 * A null string makes the variant null, while "" is a non-null value that getAsString still shows
 * as "".
 */
public void setString(String s) {
	if (datatype != TDatatype.STRING)
		throwInvalidSetDatatype(TDatatype.STRING);

	stringValue = s;
	nullFlag = s == null;
}

/**
 * DATE only; MONTH and YEAR variants need setMonth or setYear even though they share dateValue.
 */
public void setDate(Date d) {
	if (datatype != TDatatype.DATE)
		throwInvalidSetDatatype(TDatatype.DATE);

	dateValue = d;
	nullFlag = d == null;
}

/**
 * The millisecond count is wrapped in a new java.sql.Date and checked against DATE by the overload
 * above.
 */
public void setDate(long d) {
	setDate(new Date(d));
}

public void setTime(Time t) {
	if (datatype != TDatatype.TIME)
		throwInvalidSetDatatype(TDatatype.TIME);

	timeValue = t;
	nullFlag = t == null;
}

/**
 * Wraps the millisecond count in a new Time; the TIME type check happens in setTime(Time).
 */
public void setTime(long t) {
	setTime(new Time(t));
}

public void setDatetime(Timestamp d) {
	if (datatype != TDatatype.DATETIME)
		throwInvalidSetDatatype(TDatatype.DATETIME);

	datetimeValue = d;
	nullFlag = d == null;
}

/**
 * Wraps the millisecond count in a new Timestamp; the DATETIME type check happens in
 * setDatetime(Timestamp).
 */
public void setDatetime(long d) {
	setDatetime(new Timestamp(d));
}

public void setObject(Object o) {
	if (datatype != TDatatype.OBJECT)
		throwInvalidSetDatatype(TDatatype.OBJECT);

	objectValue = o;
	nullFlag = o == null;
}

/**
 * The duration shares intValue with INTEGER; a duration is never null after this call, including
 * for 0.
 */
public void setDuration(int d) {
	if (datatype != TDatatype.DURATION)
		throwInvalidSetDatatype(TDatatype.DURATION);

	intValue = d;
	nullFlag = false;
}

/**
 * Stores the given date unchanged under YEAR; a null date makes the variant null.
 */
public void setYear(Date d) {
	if (datatype != TDatatype.YEAR)
		throwInvalidSetDatatype(TDatatype.YEAR);

	dateValue = d;
	nullFlag = d == null;
}

public void setMonth(Date d) {
	if (datatype != TDatatype.MONTH)
		throwInvalidSetDatatype(TDatatype.MONTH);

	dateValue = d;
	nullFlag = d == null;
}

/**
 * Parses the text into the current datatype through changeAsString, so a bad string throws the
 * parse exception and an empty one sets the variant null.
 */
public void setAsString(String s) {
	changeAsString(datatype, s);
}

/**
 * The object must already fit the current datatype; the datatype is never changed here.
 */
public void setAsObject(Object o) {
	// A null object clears the value but keeps the datatype.
	if (o == null) {
		setNull();
		return;
	}

	switch (datatype) {
	case TDatatype.CHAR:
		if (o instanceof Character) {
			charValue = ((Character)o).charValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.BYTE:
		// Any Number is accepted and narrowed by its own byteValue, so a Long of 300 stores 44.
		// The same holds for the other numeric branches, and DURATION below.
		if (o instanceof java.lang.Number) {
			byteValue = ((java.lang.Number)o).byteValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.SHORT:
		if (o instanceof java.lang.Number) {
			shortValue = ((java.lang.Number)o).shortValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.INTEGER:
		if (o instanceof java.lang.Number) {
			intValue = ((java.lang.Number)o).intValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.LONG:
		if (o instanceof java.lang.Number) {
			longValue = ((java.lang.Number)o).longValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.FLOAT:
		if (o instanceof java.lang.Number) {
			floatValue = ((java.lang.Number)o).floatValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.DOUBLE:
		if (o instanceof java.lang.Number) {
			doubleValue = ((java.lang.Number)o).doubleValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.MONETARY_AMOUNT:
		if (o instanceof java.lang.Number) {
			doubleValue = ((java.lang.Number)o).doubleValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.BIGINTEGER:
		if (o instanceof java.math.BigInteger) {
			bigIntegerValue = (java.math.BigInteger)o;
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.BIGDECIMAL:
		if (o instanceof java.math.BigDecimal) {
			bigDecimalValue = (java.math.BigDecimal)o;
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.BOOLEAN:
		if (o instanceof Boolean) {
			booleanValue = ((Boolean)o).booleanValue();
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.STRING:
		if (o instanceof String) {
			stringValue = (String)o;
			nullFlag = false;
			return;
		}
		break;
	// A java.sql.Date is stored as given; any other java.util.Date, including Timestamp, is
	// rewrapped by its millisecond count. Both paths go through setDate, which also sets the null
	// flag.
	case TDatatype.DATE:
		if (o instanceof java.sql.Date) {
			setDate((java.sql.Date)o);
			return;
		} else if (o instanceof java.util.Date) {
			setDate(new java.sql.Date(((java.util.Date)o).getTime()));
			return;
		}
		break;
	case TDatatype.TIME:
		if (o instanceof Time) {
			timeValue = (Time)o;
			nullFlag = false;
			return;
		} else if (o instanceof java.util.Date) {
			timeValue = new Time(((java.util.Date)o).getTime());
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.DATETIME:
		if (o instanceof Timestamp) {
			datetimeValue = (Timestamp)o;
			nullFlag = false;
			return;
		} else if (o instanceof java.util.Date) {
			datetimeValue = new Timestamp(((java.util.Date)o).getTime());
			nullFlag = false;
			return;
		}
		break;
	// Any class is accepted for OBJECT and stored by reference.
	case TDatatype.OBJECT:
		objectValue = o;
		nullFlag = false;
		return;
	case TDatatype.DURATION:
		if (o instanceof java.lang.Number) {
			intValue = ((java.lang.Number)o).intValue();
			nullFlag = false;
			return;
		}
		break;
	// YEAR takes only a java.sql.Date, while MONTH below also rewraps any other java.util.Date.
	case TDatatype.YEAR:
		if (o instanceof java.sql.Date) {
			dateValue = (java.sql.Date)o;
			nullFlag = false;
			return;
		}
		break;
	case TDatatype.MONTH:
		if (o instanceof java.sql.Date) {
			dateValue = (java.sql.Date)o;
			nullFlag = false;
			return;
		} else if (o instanceof java.util.Date) {
			dateValue = new java.sql.Date(((java.util.Date)o).getTime());
			nullFlag = false;
			return;
		}
		break;
	}

	// Reached for a type mismatch, or for a datatype with no case such as EMPTY; the message names
	// the variant type, the object's class and its text.
	throw new TVariantException("Cannot set a variant of type '%1' with the object of class '%2' (=%3)", TDatatype.toString(datatype),
										   o.getClass().toString(), o.toString());
}

/**
 * Releases any reference value and marks the variant null; calling it on an EMPTY variant changes
 * nothing.
 */
public void changeToEmpty() {
	if (datatype != TDatatype.EMPTY) {
		freeData();
		nullFlag = true;
		datatype = TDatatype.EMPTY;
	}
}

/**
 * The datatype switch and freeData run only when the type differs; the value and the non-null flag
 * are always written, so the call never throws.
 */
public void changeToChar(char v) {
	if (datatype != TDatatype.CHAR) {
		freeData();
		datatype = TDatatype.CHAR;
	}
	charValue = v;
	nullFlag = false;
}

public void changeToByte(byte v) {
	if (datatype != TDatatype.BYTE) {
		freeData();
		datatype = TDatatype.BYTE;
	}
	byteValue = v;
	nullFlag = false;
}

public void changeToShort(short v) {
	if (datatype != TDatatype.SHORT) {
		freeData();
		datatype = TDatatype.SHORT;
	}
	shortValue = v;
	nullFlag = false;
}

public void changeToInteger(int v) {
	if (datatype != TDatatype.INTEGER) {
		freeData();
		datatype = TDatatype.INTEGER;
	}
	intValue = v;
	nullFlag = false;
}

public void changeToLong(long v) {
	if (datatype != TDatatype.LONG) {
		freeData();
		datatype = TDatatype.LONG;
	}
	longValue = v;
	nullFlag = false;
}

public void changeToFloat(float v) {
	if (datatype != TDatatype.FLOAT) {
		freeData();
		datatype = TDatatype.FLOAT;
	}
	floatValue = v;
	nullFlag = false;
}

public void changeToDouble(double v) {
	if (datatype != TDatatype.DOUBLE) {
		freeData();
		datatype = TDatatype.DOUBLE;
	}
	doubleValue = v;
	nullFlag = false;
}

public void changeToMonetaryAmount(double v) {
	if (datatype != TDatatype.MONETARY_AMOUNT) {
		freeData();
		datatype = TDatatype.MONETARY_AMOUNT;
	}
	doubleValue = v;
	nullFlag = false;
}

/**
 * Passing null makes a null BIGINTEGER variant; the type still switches.
 */
public void changeToBigInteger(BigInteger v) {
	if (datatype != TDatatype.BIGINTEGER) {
		freeData();
		datatype = TDatatype.BIGINTEGER;
	}
	bigIntegerValue = v;
	nullFlag = (v == null);
}

public void changeToBigDecimal(BigDecimal v) {
	if (datatype != TDatatype.BIGDECIMAL) {
		freeData();
		datatype = TDatatype.BIGDECIMAL;
	}
	bigDecimalValue = v;
	nullFlag = (v == null);
}

public void changeToBoolean(boolean v) {
	if (datatype != TDatatype.BOOLEAN) {
		freeData();
		datatype = TDatatype.BOOLEAN;
	}
	booleanValue = v;
	nullFlag = false;
}

/**
 * Switches to STRING even for null; the variant is then a null STRING rather than EMPTY.
 */
public void changeToString(String s) {
	if (datatype != TDatatype.STRING) {
		freeData();
		datatype = TDatatype.STRING;
	}
	stringValue = s;
	nullFlag = s == null;
}

public void changeToDate(Date d) {
	if (datatype != TDatatype.DATE) {
		freeData();
		datatype = TDatatype.DATE;
	}
	dateValue = d;
	nullFlag = d == null;
}

public void changeToDate(long d) {
	changeToDate(new Date(d));
}

public void changeToTime(Time t) {
	if (datatype != TDatatype.TIME) {
		freeData();
		datatype = TDatatype.TIME;
	}
	timeValue = t;
	nullFlag = t == null;
}

public void changeToTime(long t) {
	changeToTime(new Time(t));
}

public void changeToDatetime(Timestamp d) {
	if (datatype != TDatatype.DATETIME) {
		freeData();
		datatype = TDatatype.DATETIME;
	}
	datetimeValue = d;
	nullFlag = d == null;
}

public void changeToDatetime(long d) {
	changeToDatetime(new Timestamp(d));
}

public void changeToObject(Object o) {
	if (datatype != TDatatype.OBJECT) {
		freeData();
		datatype = TDatatype.OBJECT;
	}
	objectValue = o;
	nullFlag = o == null;
}

/**
 * DURATION reuses intValue, which is overwritten right away, so freeData leaving primitives alone
 * does no harm here.
 */
public void changeToDuration(int d) {
	if (datatype != TDatatype.DURATION) {
		freeData();
		datatype = TDatatype.DURATION;
	}
	intValue = d;
	nullFlag = false;
}

public void changeToYear(Date d) {
	if (datatype != TDatatype.YEAR) {
		freeData();
		datatype = TDatatype.YEAR;
	}
	dateValue = d;
	nullFlag = d == null;
}

/**
 * Stores the date as given under MONTH, with no rewrapping, unlike setAsObject.
 */
public void changeToMonth(Date d) {
	if (datatype != TDatatype.MONTH) {
		freeData();
		datatype = TDatatype.MONTH;
	}
	dateValue = d;
	nullFlag = d == null;
}

/**
 * setDatatype runs only on a type change and leaves the variant null of the new type before
 * setAsObject stores into it. If the object does not fit, the exception leaves the variant
 * switched but null.
 */
public void changeAsObject(short datatype, Object o) {
	if (this.datatype != datatype)
		setDatatype(datatype);

	setAsObject(o);
}

/**
 * Turns a false result from doChangeAsString into a TVariantException naming the string and target
 * type.
 */
public void changeAsString(short datatype, String s) {
	if (!doChangeAsString(datatype, s))
		throwParse(datatype, s);
}

/**
 * Switches to the target type first, then parses. It returns true when a value or null was stored
 * and false when a formatter rejected the text; some paths throw instead of returning false.
 */
public boolean doChangeAsString(short type, String s) {
	if (datatype != type)
		setDatatype(type);

	// Empty text means null for every type but STRING. The extra setDatatype matters when the type
	// already matched and the first call was skipped: it then clears the old value. For example,
	// "" on an INTEGER holding 7 leaves a null INTEGER.
	if (TString.isEmpty(s) && type != TDatatype.STRING) {
		setDatatype(type);
		return true;
	}

	switch (type) {
	// Only text of exactly one character is a char; "ab" breaks out and returns false.
	case TDatatype.CHAR:             if (s.length() == 1) { setChar(s.charAt(0)); return true; } break;
	// Parsing is strict decimal; "128" overflows a byte, is caught and gives false.
	case TDatatype.BYTE:             try { setByte(java.lang.Byte.parseByte(s)); return true; } catch (NumberFormatException e) { /* parse error */ }   break;
	case TDatatype.SHORT:             try { setShort(java.lang.Short.parseShort(s)); return true; } catch (NumberFormatException e) { /* parse */ }     break;
	case TDatatype.INTEGER:             try { setInteger(java.lang.Integer.parseInt(s)); return true; } catch (NumberFormatException e) { /* parse */ }  break;
	case TDatatype.LONG:             try { setLong(java.lang.Long.parseLong(s)); return true; } catch (NumberFormatException e) { /* parse */ }      break;
	// NumberFormat.parse reads from the start of the string and may stop early, so "12abc" is
	// accepted as 12; only text with no leading number raises ParseException.
	case TDatatype.FLOAT: {
		NumberFormat df = TFormatter.getFloatFormat();
		try {
			float f = df.parse(s).floatValue();
			setFloat(f);
			return true;
		} catch (ParseException e) {}
		} break;
	case TDatatype.DOUBLE: {
		NumberFormat df = TFormatter.getDoubleFormat();
		try {
			double f = df.parse(s).doubleValue();
			setDouble(f);
			return true;
		} catch (ParseException e) {}
		} break;
	// setDouble is used, but since the datatype is already MONETARY_AMOUNT it stores into
	// doubleValue under that type.
	case TDatatype.MONETARY_AMOUNT: {
		NumberFormat df = TFormatter.getMonetaryAmountFormat();
		try {
			double f = df.parse(s).doubleValue();
			setDouble(f);
			return true;
		} catch (ParseException e) {}
		} break;
	// A malformed string makes the BigInteger constructor throw NumberFormatException, which
	// propagates out of this method instead of producing false; BIGDECIMAL below behaves the same
	// way.
	case TDatatype.BIGINTEGER: {
		setBigInteger(new BigInteger(s));
		return true;
		}
	case TDatatype.BIGDECIMAL: {
		setBigDecimal(new BigDecimal(s));
		return true;
		}
	case TDatatype.BOOLEAN:            throwNotYetImplemented();         break;
	// A STRING takes the text as is, including an empty one.
	case TDatatype.STRING:            setString(s);   return true;
	// The parsed java.util.Date is rewrapped as java.sql.Date by its millisecond count; TIME,
	// DATETIME, YEAR and MONTH do the same with their own format and class.
	case TDatatype.DATE: {
		DateFormat df = TFormatter.getDateFormat();
		try {
			setDate(new Date(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	case TDatatype.TIME: {
		DateFormat df = TFormatter.getTimeFormat();
		try {
			setTime(new Time(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	case TDatatype.DATETIME: {
		DateFormat df = TFormatter.getTimestampFormat();
		try {
			setDatetime(new Timestamp(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	case TDatatype.OBJECT:            throwNotYetImplemented();         break;
	// The duration format's parsed Number is truncated by intValue, so a fractional result loses
	// its fraction.
	case TDatatype.DURATION: {
		NumberFormat df = TFormatter.getDurationFormat();
		try {
			int f = df.parse(s).intValue();
			setDuration(f);
			return true;
		} catch (ParseException e) {}
		} break;
	case TDatatype.YEAR: {
		DateFormat df = TFormatter.getYearFormat();
		try {
			setYear(new Date(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	case TDatatype.MONTH: {
		DateFormat df = TFormatter.getMonthFormat();
		try {
			setMonth(new Date(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	// Reached for EMPTY or an unknown code when the text is not empty; it throws rather than
	// returning false.
	default:
		throwUnknownDatatype();
		break;
	}

	// Only parse failures reach here, with the variant switched to the target type and left null.
	return false;
}

/**
 * A null source is ignored. Otherwise the datatype, null flag and active field are copied, sharing
 * reference values as the copy constructor does.
 */
public void copyFrom(TVariant v) {
	if (v != null) {
		// freeData runs before the type code changes, so it clears this variant's old reference
		// field rather than the incoming one.
		if (datatype != v.datatype) {
			freeData();
			datatype = v.datatype;
		}
		nullFlag = v.nullFlag;
		switch (datatype) {
		case TDatatype.EMPTY:
			break;
		case TDatatype.CHAR:
			charValue = v.charValue;	
			break;
		case TDatatype.BYTE:
			byteValue = v.byteValue;	
			break;
		case TDatatype.SHORT:
			shortValue = v.shortValue;	
			break;
		case TDatatype.INTEGER:
			intValue = v.intValue;	
			break;
		case TDatatype.LONG:
			longValue = v.longValue;	
			break;
		case TDatatype.FLOAT:
			floatValue = v.floatValue;	
			break;
		case TDatatype.DOUBLE:
			doubleValue = v.doubleValue;	
			break;
		case TDatatype.MONETARY_AMOUNT:
			doubleValue = v.doubleValue;	
			break;
		case TDatatype.BIGINTEGER:
			bigIntegerValue = v.bigIntegerValue;	
			break;
		case TDatatype.BIGDECIMAL:
			bigDecimalValue = v.bigDecimalValue;	
			break;
		case TDatatype.BOOLEAN:
			booleanValue = v.booleanValue;	
			break;
		case TDatatype.STRING:
			stringValue = v.stringValue;	
			break;
		case TDatatype.DATE:
			dateValue = v.dateValue;	
			break;
		case TDatatype.TIME:
			timeValue = v.timeValue;	
			break;
		case TDatatype.DATETIME:
			datetimeValue = v.datetimeValue;	
			break;
		case TDatatype.OBJECT:
			objectValue = v.objectValue;	
			break;
		case TDatatype.DURATION:
			intValue = v.intValue;	
			break;
		case TDatatype.YEAR:
			dateValue = v.dateValue;	
			break;
		case TDatatype.MONTH:
			dateValue = v.dateValue;	
			break;
		}
	}
}

/**
 * Rewrites the variant in place into the new type. Any failure, including a parse error, ends in
 * throwCannotConvertTo, and the value is left as it was.
 */
public void convertTo(short newDatatype) {
	if (datatype == newDatatype)
		return;

	try {
		// An EMPTY source has no value, so the variant just becomes a null of the new type.
		if (isEmpty()) {
			setDatatype(newDatatype);
			return;
		}
		switch(newDatatype) {
		case TDatatype.EMPTY:
			if (isNull()) {
				setDatatype(newDatatype);
				return;
			}
			// A non null variant goes on with the byte conversion
		case TDatatype.BYTE:
			// Numeric sources go through the narrowing getters: a MONETARY_AMOUNT of 3.99 becomes
			// BYTE 3 and an INTEGER of 300 becomes 44.
			if (isNumber()) {
				changeToByte(getByte());
				return;
			} else if (isString()) {
				// String sources use strict decimal parsing; "3.5" or a null string raises
				// NumberFormatException, which the catch below turns into the conversion error.
				changeToByte(java.lang.Byte.parseByte(getString()));
				return;
			}
			break;
		case TDatatype.SHORT:
			if (isNumber()) {
				changeToShort(getShort());
				return;
			} else if (isString()) {
				changeToShort(java.lang.Short.parseShort(getString()));
				return;
			}
			break;
		case TDatatype.INTEGER:
			if (isNumber()) {
				changeToInteger(getInteger());
				return;
			} else if (isString()) {
				changeToInteger(java.lang.Integer.parseInt(getString()));
				return;
			}
			break;
		case TDatatype.LONG:
			if (isNumber()) {
				changeToLong(getLong());
				return;
			} else if (isString()) {
				changeToLong(java.lang.Long.parseLong(getString()));
				return;
			}
			break;
		case TDatatype.FLOAT:
			if (isNumber()) {
				changeToFloat(getFloat());
				return;
			} else if (isString()) {
				// The Float(String) constructor accepts Java literal syntax such as "1.5" or
				// "1e3", not the locale formats that doChangeAsString uses.
				Float f = new Float(getString());
				changeToFloat(f.floatValue());
				return;
			}
			break;
		case TDatatype.DOUBLE:
			if (isNumber()) {
				changeToDouble(getDouble());
				return;
			} else if (isString()) {
				Double d = new Double(getString());
				changeToDouble(d.doubleValue());
				return;
			}
			break;
		case TDatatype.MONETARY_AMOUNT:
			if (isNumber()) {
				changeToMonetaryAmount(getMonetaryAmount());
				return;
			} else if (isString()) {
				Double d = new Double(getString());
				changeToMonetaryAmount(d.doubleValue());
				return;
			}
			break;
		case TDatatype.BIGINTEGER:
			throwNotYetImplemented();
		case TDatatype.BIGDECIMAL:
			throwNotYetImplemented();
		case TDatatype.BOOLEAN:
			throwNotYetImplemented();
		// Any source turns into its getAsString text; a null INTEGER therefore becomes a non-null
		// empty STRING.
		case TDatatype.STRING:
			changeToString(getAsString());
			return;
		case TDatatype.DATE:
			throwNotYetImplemented();
		case TDatatype.TIME:
			throwNotYetImplemented();
		case TDatatype.DATETIME:
			throwNotYetImplemented();
		// The value is boxed by getAsObject; a null source becomes a null OBJECT.
		case TDatatype.OBJECT:
			changeToObject(getAsObject());
			return;
		case TDatatype.DURATION:
			throwNotYetImplemented();
		case TDatatype.YEAR:
			throwNotYetImplemented();
		case TDatatype.MONTH:
			throwNotYetImplemented();
		// Unknown target codes fall out of the switch to the conversion error below.
		default:
			break;
		}
	} catch (Exception e) {}

	// Also reached when a case breaks because the source is neither numeric nor a string, for
	// example BOOLEAN to INTEGER.
	throwCannotConvertTo(newDatatype);
}

/**
 * This overloads rather than overrides Object.equals, so collections that call equals(Object)
 * still compare by identity; strings compare exactly here.
 */
public boolean equals(TVariant v) {
	return equals(v, null);
}

/**
 * The collator applies only when both sides are STRING. Mixed types are equal only when
 * promoteNumbers finds a common numeric type; otherwise the result is false, even for "5" against
 * 5.
 */
public boolean equals(TVariant v, Collator strCollator) {
	if (v == this)
		return true;

	if (v == null)
		return false;

	// Equality check for identical datatypes
	if (datatype == v.datatype) {
		// Two nulls of the same type are equal; a null and a non-null are not.
		if (isNull())
			return v.isNull();

		if (v.isNull())     // Note: isNull has already been checked
			return false;

		switch (datatype) {
		// Same-typed EMPTY values that pass the null checks are treated as equal.
		case TDatatype.EMPTY: return true;
		case TDatatype.CHAR: return charValue == v.charValue;
		case TDatatype.BYTE: return byteValue == v.byteValue;
		case TDatatype.SHORT: return shortValue == v.shortValue;
		case TDatatype.INTEGER: return intValue == v.intValue;
		case TDatatype.LONG: return longValue == v.longValue;
		// Primitive == applies, so NaN is never equal to itself while 0.0 equals -0.0.
		case TDatatype.FLOAT: return floatValue == v.floatValue;
		case TDatatype.DOUBLE: return doubleValue == v.doubleValue;
		case TDatatype.MONETARY_AMOUNT: return doubleValue == v.doubleValue;
		case TDatatype.BIGINTEGER: return bigIntegerValue.equals(v.bigIntegerValue);
		// BigDecimal.equals takes scale into account, so 1.0 and 1.00 are unequal here.
		case TDatatype.BIGDECIMAL: return bigDecimalValue.equals(v.bigDecimalValue);
		case TDatatype.BOOLEAN: return booleanValue == v.booleanValue;
		// Collator.equals follows the collator's strength, so "a" and "A" can match when it is set
		// loosely.
		case TDatatype.STRING:
			if (strCollator != null)
				return strCollator.equals(stringValue, v.stringValue);
			else
				return stringValue.equals(v.stringValue);
		case TDatatype.DATE: return dateValue.equals(v.dateValue);
		case TDatatype.TIME: return timeValue.equals(v.timeValue);
		case TDatatype.DATETIME: return datetimeValue.equals(v.datetimeValue);
		case TDatatype.OBJECT: return objectValue.equals(v.objectValue);
		case TDatatype.DURATION: return intValue == v.intValue;
		case TDatatype.YEAR: return dateValue.equals(v.dateValue);
		case TDatatype.MONTH: return dateValue.equals(v.dateValue);
		}
	}

	// Find a common datatype for number comparisions
	short dt = TDatatype.promoteNumbers(datatype, v.datatype);
	// A non-EMPTY result means both sides are numeric. If promoteNumbers yields LONG for INTEGER 5
	// and LONG 5, both read through getLong and compare equal; NaN still compares unequal.
	if (dt != TDatatype.EMPTY) {
		// Check if one of the operands is null
		if (isNull())
			return v.isNull();

		if (v.isNull())     // Note: isNull has already been checked
			return false;

		switch (dt) {
		case TDatatype.BYTE: return getByte() == v.getByte();
		case TDatatype.SHORT: return getShort() == v.getShort();
		case TDatatype.INTEGER: return getInteger() == v.getInteger();
		case TDatatype.LONG: return getLong() == v.getLong();
		case TDatatype.FLOAT: return getFloat() == v.getFloat();
		case TDatatype.DOUBLE: return getDouble() == v.getDouble();
		case TDatatype.MONETARY_AMOUNT: return getMonetaryAmount() == v.getMonetaryAmount();
		}
	}

	// Types that are neither equal nor numerically comparable are never equal.
	return false;
}

/**
 * Orders null before any non-null value and orders values of unrelated types by their datatype
 * code, so sorting mixed variants is total. The argument must not be null; it is dereferenced at
 * once.
 */
public boolean lessThan(TVariant v) {
	// Comparison for identical datatypes
	if (datatype == v.datatype) {
		// Check if one of the operands is null
		if (isNull())
			return !v.isNull();

		if (v.isNull())     // Note: isNull has already been checked
			return false;

		switch (datatype) {
		case TDatatype.EMPTY: return false;
		case TDatatype.CHAR: return charValue < v.charValue;
		case TDatatype.BYTE: return byteValue < v.byteValue;
		case TDatatype.SHORT: return shortValue < v.shortValue;
		case TDatatype.INTEGER: return intValue < v.intValue;
		case TDatatype.LONG: return longValue < v.longValue;
		case TDatatype.FLOAT: return floatValue < v.floatValue;
		case TDatatype.DOUBLE: return doubleValue < v.doubleValue;
		case TDatatype.MONETARY_AMOUNT: return doubleValue < v.doubleValue;
		case TDatatype.BIGINTEGER: throwNotYetImplemented();
		case TDatatype.BIGDECIMAL: throwNotYetImplemented();
		// false sorts before true: only false < true yields true.
		case TDatatype.BOOLEAN: return !booleanValue && v.booleanValue;
		// Uses String.compareTo, which orders by UTF-16 code units; no collator is offered for
		// lessThan.
		case TDatatype.STRING: return stringValue.compareTo(v.stringValue) < 0;
		case TDatatype.DATE: return dateValue.getTime() < v.dateValue.getTime();
		case TDatatype.TIME: return timeValue.getTime() < v.timeValue.getTime();
		case TDatatype.DATETIME: return datetimeValue.getTime() < v.datetimeValue.getTime();
		// OBJECT values are ordered by their toString text, not by any Comparable they implement.
		case TDatatype.OBJECT: return objectValue.toString().compareTo(v.objectValue.toString()) < 0;
		case TDatatype.DURATION: return intValue < v.intValue;
		case TDatatype.YEAR: return dateValue.getTime() < v.dateValue.getTime();
		case TDatatype.MONTH: return dateValue.getTime() < v.dateValue.getTime();
		}
	}

	// Find a common datatype for number comparisions
	short dt = TDatatype.promoteNumbers(datatype, v.datatype);
	// Mixed numeric types compare through the promoted getters, with the same null-first rule as
	// above.
	if (dt != TDatatype.EMPTY) {
		// Check if one of the operands is null
		if (isNull())
			return !v.isNull();

		if (v.isNull())     // Note: isNull has already been checked
			return false;

		switch (dt) {
		case TDatatype.BYTE: return getByte() < v.getByte();
		case TDatatype.SHORT: return getShort() < v.getShort();
		case TDatatype.INTEGER: return getInteger() < v.getInteger();
		case TDatatype.LONG: return getLong() < v.getLong();
		case TDatatype.FLOAT: return getFloat() < v.getFloat();
		case TDatatype.DOUBLE: return getDouble() < v.getDouble();
		case TDatatype.MONETARY_AMOUNT: return getMonetaryAmount() < v.getMonetaryAmount();
		}
	}

    // Otherwise order by datatype
	return getDatatype() < v.getDatatype();
}

/**
 * Defined as the negation of greaterThan, so two NaN values or two equal values both count as less
 * or equal.
 */
public boolean lessOrEqualThan(TVariant v) {
	return !greaterThan(v);
}

/**
 * Strings compare with String.compareTo when no collator is given.
 */
public boolean greaterThan(TVariant v) {
	return greaterThan(v, null);
}

/**
 * Mirrors lessThan: null sorts lowest, same-typed values compare directly, mixed numeric types are
 * promoted, and anything else is ordered by datatype code.
 */
public boolean greaterThan(TVariant v, Collator strCollator) {
	// Comparison for identical datatypes
	if (datatype == v.datatype) {
		// Check if one of the operands is null
		if (isNull())
			return false;

		// Reached only when this side is non-null, so a non-null value is always greater than a
		// null of the same type.
		if (v.isNull())     // Note: isNull has already been checked
			return !isNull();

		switch (datatype) {
		case TDatatype.EMPTY: return false;
		case TDatatype.CHAR: return charValue > v.charValue;
		case TDatatype.BYTE: return byteValue > v.byteValue;
		case TDatatype.SHORT: return shortValue > v.shortValue;
		case TDatatype.INTEGER: return intValue > v.intValue;
		case TDatatype.LONG: return longValue > v.longValue;
		case TDatatype.FLOAT: return floatValue > v.floatValue;
		case TDatatype.DOUBLE: return doubleValue > v.doubleValue;
		case TDatatype.MONETARY_AMOUNT: return doubleValue > v.doubleValue;
		case TDatatype.BIGINTEGER: throwNotYetImplemented();
		case TDatatype.BIGDECIMAL: throwNotYetImplemented();
		case TDatatype.BOOLEAN: return booleanValue && !v.booleanValue;
		// With a collator, locale ordering replaces code-unit ordering; for example an accented
		// letter can sort beside its base letter.
		case TDatatype.STRING:
			if (strCollator != null)
				return strCollator.compare(stringValue, v.stringValue) > 0;
			else
				return stringValue.compareTo(v.stringValue) > 0;
		case TDatatype.DATE: return dateValue.getTime() > v.dateValue.getTime();
		case TDatatype.TIME: return timeValue.getTime() > v.timeValue.getTime();
		case TDatatype.DATETIME: return datetimeValue.getTime() > v.datetimeValue.getTime();
		case TDatatype.OBJECT: return objectValue.toString().compareTo(v.objectValue.toString()) > 0;
		case TDatatype.DURATION: return intValue > v.intValue;
		case TDatatype.YEAR: return dateValue.getTime() > v.dateValue.getTime();
		case TDatatype.MONTH: return dateValue.getTime() > v.dateValue.getTime();
		}
	}

	// Find a common datatype for number comparisions
	short dt = TDatatype.promoteNumbers(datatype, v.datatype);
	// Same null ordering as the branch above, applied after promotion to the common numeric type.
	if (dt != TDatatype.EMPTY) {
		// Check if one of the operands is null
		if (isNull())
			return false;

		if (v.isNull())     // Note: isNull has already been checked
			return !isNull();

		switch (dt) {
		case TDatatype.BYTE: return getByte() > v.getByte();
		case TDatatype.SHORT: return getShort() > v.getShort();
		case TDatatype.INTEGER: return getInteger() > v.getInteger();
		case TDatatype.LONG: return getLong() > v.getLong();
		case TDatatype.FLOAT: return getFloat() > v.getFloat();
		case TDatatype.DOUBLE: return getDouble() > v.getDouble();
		case TDatatype.MONETARY_AMOUNT: return getMonetaryAmount() > v.getMonetaryAmount();
		}
	}

    // Otherwise order by datatype
	return getDatatype() > v.getDatatype();
}

/**
 * Defined as the negation of lessThan, so it inherits lessThan's null-first and type-code
 * ordering.
 */
public boolean greaterOrEqualThan(TVariant v) {
	return !lessThan(v);
}

/**
 * Always throws; it names the getter and the variant's current datatype in the message.
 */
private void throwInvalidGetDatatype(String fctName) {
	throw new TVariantException("Cannot call '%1' on a variant of type '%2'", fctName, TDatatype.toString(datatype));
}

/**
 * Always throws; callers pass the datatype of the value they tried to store, and the variant's own
 * datatype is added.
 */
private void throwInvalidSetDatatype(short variantType) {
	throw new TVariantException("Cannot set a variant of type '%1' with a value of type '%2'", TDatatype.toString(variantType),
															TDatatype.toString(datatype));
}

private void throwUnknownDatatype() {
	throw new TVariantException("Unknown datatype '%1'", TDatatype.toString(datatype));
}

/**
 * Always throws; it reports the source type through TString.toString of its code, the current
 * value through getAsString, and the target type's name.
 */
private void throwCannotConvertTo(short newDatatype) {
	throw new TVariantException("Cannot convert the variant of type '%1'(%2) to type '%3'", TString.toString(datatype),
											getAsString(), TDatatype.toString(newDatatype));
}

/**
 * Always throws; the datatype parameter shadows the field and names the target type.
 */
private void throwParse(short datatype, String s) {
	throw new TVariantException("Cannot parse string '%1' in datatype '%2'", s, TDatatype.toString(datatype));
}

private void throwNotYetImplemented() {
	throw new TVariantException("Function non yet implemented");
}

} // end of class TVariant
