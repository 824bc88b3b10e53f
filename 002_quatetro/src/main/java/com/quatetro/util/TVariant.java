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
 * Holds one value of a type chosen by a short code, with 0 meaning empty, plus a separate null
 * flag; the field used depends on the code, and some codes share a field.
 */
public class TVariant {
// Shared empty variant: every modification is rejected
public static final TVariant EMPTY = new TVariant() {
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

public TVariant() {
	datatype = 0;
	nullFlag = true;
}

public TVariant(short type) {
	datatype = type;
	nullFlag = true;
}

/**
 * Copies only the field for the source type; object values are shared by reference, not
 * duplicated.
 */
public TVariant(TVariant v) {
	datatype = v.datatype;
	nullFlag = v.nullFlag;
	switch (datatype) {
	case 0:
		break;
	case 2:
		charValue = v.charValue;	
		break;
	case 3:
		byteValue = v.byteValue;	
		break;
	case 4:
		shortValue = v.shortValue;	
		break;
	case 5:
		intValue = v.intValue;	
		break;
	case 6:
		longValue = v.longValue;	
		break;
	case 7:
		floatValue = v.floatValue;	
		break;
	case 8:
		doubleValue = v.doubleValue;	
		break;
	case 9:
		doubleValue = v.doubleValue;	
		break;
	case 10:
		bigIntegerValue = v.bigIntegerValue;	
		break;
	case 11:
		bigDecimalValue = v.bigDecimalValue;	
		break;
	case 12:
		booleanValue = v.booleanValue;	
		break;
	case 13:
		stringValue = v.stringValue;	
		break;
	case 14:
		dateValue = v.dateValue;	
		break;
	case 15:
		timeValue = v.timeValue;	
		break;
	case 16:
		datetimeValue = v.datetimeValue;	
		break;
	case 17:
		objectValue = v.objectValue;	
		break;
	case 18:
		intValue = v.intValue;	
		break;
	case 19:
		dateValue = v.dateValue;	
		break;
	case 20:
		dateValue = v.dateValue;	
		break;
	}
}

 public String toString() {
 	return getAsString();
 }

public short getDatatype() { return datatype; }
/**
 * Resetting happens whenever the type changes or a value is held, so after this call the variant
 * is always null with the requested type.
 */
public void setDatatype(short type) {
	if (datatype != type || !nullFlag) {
		setNull();                   // Free the existing data (if any) and set the datatype to type
		datatype = type;             // but the flag to null
	}
}
public boolean isEmpty() { return datatype == 0; }

public boolean isChar() { return datatype == 2; }

public boolean isByte() { return datatype == 3; }

public boolean isShort() { return datatype == 4; }

public boolean isInteger() { return datatype == 5; }

public boolean isLong() { return datatype == 6; }

public boolean isFloat() { return datatype == 7; }

public boolean isDouble() { return datatype == 8; }

public boolean isMonetaryAmount() { return datatype == 9; }

public boolean isBigInteger() { return datatype == 10; }

public boolean isBigDecimal() { return datatype == 11; }

/**
 * Codes 3 through 11 are all numeric, so new numeric codes must stay inside this range.
 */
public boolean isNumber() { return datatype >= 3 && datatype <= 11; }

public boolean isBoolean() { return datatype == 12; }

public boolean isString() { return datatype == 13; }

/**
 * Year (19) and month (20) are treated as dates too.
 */
public boolean isDate() { return datatype == 14 || datatype == 20 || datatype == 19; }

public boolean isTime() { return datatype == 15; }

public boolean isDatetime() { return datatype == 16; }

public boolean isBaseDate() { return isDate() || isTime() || isDatetime(); }

public boolean isObject() { return datatype == 17; }

public boolean isDuration() { return datatype == 18; }

public boolean isYear() { return datatype == 19; }

public boolean isMonth() { return datatype == 20; }

public char getChar() {
	if (!isChar())
		throwInvalidGetDatatype("getChar()");

	return charValue;
}

/**
 * Numeric getters read from whichever field matches the current type and cast, so values may be
 * truncated, e.g. double 3.9 gives 3.
 */
public byte getByte() {
	switch (datatype) {
	case 3:             return byteValue;
	case 4:             return (byte)shortValue;
	case 5:             return (byte)intValue;
	case 6:             return (byte)longValue;
	case 7:             return (byte)floatValue;
	case 8:             return (byte)doubleValue;
	case 9:             return (byte)doubleValue;
	case 10:            return bigIntegerValue.byteValue();
	case 11:            return bigDecimalValue.byteValue();
	}

	throwInvalidGetDatatype("getByte()");
	return 0;
}

public short getShort() {
	switch (datatype) {
	case 3:             return (short)byteValue;
	case 4:             return shortValue;
	case 5:             return (short)intValue;
	case 6:             return (short)longValue;
	case 7:             return (short)floatValue;
	case 8:             return (short)doubleValue;
	case 9:             return (short)doubleValue;
	case 10:            return bigIntegerValue.shortValue();
	case 11:            return bigDecimalValue.shortValue();
	}

	throwInvalidGetDatatype("getShort()");
	return 0;
}

public int getInteger() {
	switch (datatype) {
	case 3:        return (int)byteValue;
	case 4:        return (int)shortValue;
	case 5:        return intValue;
	case 6:        return (int)longValue;
	case 7:        return (int)floatValue;
	case 8:        return (int)doubleValue;
	case 9:        return (int)doubleValue;
	case 10:       return bigIntegerValue.intValue();
	case 11:       return bigDecimalValue.intValue();
	// Duration is readable as an int because it is stored in intValue.
	case 18:       return intValue;
	}

	throwInvalidGetDatatype("getInteger()");
	return 0;
}

public long getLong() {
	switch (datatype) {
	case 3:        return (long)byteValue;
	case 4:        return (long)shortValue;
	case 5:        return (long)intValue;
	case 6:        return longValue;
	case 7:        return (long)floatValue;
	case 8:        return (long)doubleValue;
	case 9:        return (long)doubleValue;
	case 10:       return bigIntegerValue.longValue();
	case 11:       return bigDecimalValue.longValue();
	}

	throwInvalidGetDatatype("getLong()");
	return 0;
}

public float getFloat() {
	switch (datatype) {
	case 3:        return (float)byteValue;
	case 4:        return (float)shortValue;
	case 5:        return (float)intValue;
	case 6:        return (float)longValue;
	case 7:        return floatValue;
	case 8:        return (float)doubleValue;
	case 9:        return (float)doubleValue;
	case 10:       return bigIntegerValue.floatValue();
	case 11:       return bigDecimalValue.floatValue();
	}

	throwInvalidGetDatatype("getFloat()");
	return 0;
}

public double getDouble() {
	switch (datatype) {
	case 3:        return (double)byteValue;
	case 4:        return (double)shortValue;
	case 5:        return (double)intValue;
	case 6:        return (double)longValue;
	case 7:        return (double)floatValue;
	case 8:        return doubleValue;
	case 9:        return doubleValue;
	case 10:       return bigIntegerValue.doubleValue();
	case 11:       return bigDecimalValue.doubleValue();
	}

	throwInvalidGetDatatype("getDouble()");
	return 0;
}

public double getMonetaryAmount() {
	switch (datatype) {
	case 3:        return (double)byteValue;
	case 4:        return (double)shortValue;
	case 5:        return (double)intValue;
	case 6:        return (double)longValue;
	case 7:        return (double)floatValue;
	case 8:        return doubleValue;
	case 9:        return doubleValue;
	case 10:       return bigIntegerValue.doubleValue();
	case 11:       return bigDecimalValue.doubleValue();
	}

	throwInvalidGetDatatype("getMonetaryAmount()");
	return 0;
}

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

public boolean getBoolean() {
	if (!isBoolean())
		throwInvalidGetDatatype("getBoolean()");

	return booleanValue;
}

public String getString() {
	if (!isString())
		throwInvalidGetDatatype("getString()");

	return stringValue;
}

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
 * A 19-character string is also accepted if it parses with the SQL timestamp format; any other
 * string, or a parse failure, is rejected like a wrong type.
 */
public Timestamp getDatetime() {
	if (!isDatetime()) {
		if (isString()) {
			String s = getString();
			if (s != null && s.length() == 19) {
				try {
					// The parsed instant is returned as a new Timestamp; the variant itself stays
					// a string.
					return new Timestamp(TFormatter.getSqlTimestampFormat().parse(s).getTime());
				} catch (ParseException e) {}
			}
		}
		throwInvalidGetDatatype("getDatetime()");
	}
	return datetimeValue;
}

/**
 * Year and month share dateValue with the plain date type, so all three return the same field
 * here.
 */
public java.util.Date getBaseDate() {
	switch (datatype) {
	case 14:
	case 20:
	case 19:
		return dateValue;
	case 15:
		return timeValue;
	case 16:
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
 * Primitive values are boxed into new wrapper objects on each call; object types are returned as
 * the stored reference.
 */
public Object getAsObject() {
	if (isNull())
		return null;

	switch (datatype) {
	case 0:             return null;
	case 2:             return new Character(charValue);
	case 3:             return new Byte(byteValue);
	case 4:             return new Short(shortValue);
	case 5:             return new Integer(intValue);
	case 6:             return new Long(longValue);
	case 7:             return new Float(floatValue);
	case 8:             return new Double(doubleValue);
	case 9:             return new Double(doubleValue);
	case 10:            return bigIntegerValue;
	case 11:            return bigDecimalValue;
	case 12:            return new Boolean(booleanValue);
	case 13:            return stringValue;
	case 14:            return dateValue;
	case 15:            return timeValue;
	case 16:            return datetimeValue;
	case 17:            return objectValue;
	case 18:            return new Integer(intValue);
	case 19:            return dateValue;
	case 20:            return dateValue;
	}

	throwUnknownDatatype();
	return null;
}

/**
 * A null variant always formats as an empty string regardless of its type.
 */
public String getAsString() {
	if (isNull())
		return "";

	switch (datatype) {
	case 0:             return "";
	case 2:             return TString.toString(charValue);
	case 3:             return TString.toString(byteValue);
	case 4:             return TString.toString(shortValue);
	case 5:             return TString.toString(intValue);
	case 6:             return TString.toString(longValue);
	case 7:             return TFormatter.getFloatFormat().format(floatValue);
	case 8:             return TFormatter.getDoubleFormat().format(doubleValue);
	case 9:             return TFormatter.getMonetaryAmountFormat().format(doubleValue);
	case 10:            return bigIntegerValue.toString();
	case 11:            return bigDecimalValue.toString();
	case 12:            return TString.toString(booleanValue);
	case 13:            return stringValue;
	case 14:            return TFormatter.getDateFormat().format(dateValue);
	case 15:            return TFormatter.getTimeFormat().format(timeValue);
	case 16:            return TFormatter.getTimestampFormat().format(datetimeValue);
	case 17:            return objectValue.toString();
	case 18:            return TFormatter.getDurationFormat().format(intValue);
	case 19:            return TFormatter.getYearFormat().format(dateValue);
	case 20:            return TFormatter.getMonthFormat().format(dateValue);
	}

	throwUnknownDatatype();
	return null;
}

public boolean isNull() {
	return nullFlag;
}

/**
 * Clears only the field of the current type; fields of earlier types may keep stale values but are
 * never read while the type differs.
 */
public void setNull() {
	if (!nullFlag) {
		nullFlag = true;
		switch (datatype) {
		case 2:             charValue = '\0';                 break;
		case 3:             byteValue = 0;                    break;
		case 4:             shortValue = 0;                   break;
		case 5:             intValue = 0;                     break;
		case 6:             longValue = 0;                    break;
		case 7:             floatValue = 0;                   break;
		case 8:             doubleValue = 0;                  break;
		case 9:             doubleValue = 0;                  break;
		case 10:            bigIntegerValue = null;           break;
		case 11:            bigDecimalValue = null;           break;
		case 12:            booleanValue = false;             break;
		case 13:            stringValue = null;               break;
		case 14:            dateValue = null;                 break;
		case 15:            timeValue = null;                 break;
		case 16:            datetimeValue = null;             break;
		case 17:            objectValue = null;               break;
		case 18:            intValue = 0;                     break;
		case 19:            dateValue = null;                 break;
		case 20:            dateValue = null;                 break;
		}
	}
}

/**
 * Drops object references held for the current type so they can be collected; primitive fields are
 * left as they are.
 */
private void freeData() {
	switch (datatype) {
	case 10:            bigIntegerValue = null;           break;
	case 11:            bigDecimalValue = null;           break;
	case 13:            stringValue = null;               break;
	case 14:            dateValue = null;                 break;
	case 15:            timeValue = null;                 break;
	case 16:            datetimeValue = null;             break;
	case 17:            objectValue = null;               break;
	case 19:            dateValue = null;                 break;
	case 20:            dateValue = null;                 break;
	}
}

public void setChar(char v) {
	if (datatype != 2)
		throwInvalidSetDatatype((short) 2);
	charValue = v;
	nullFlag = false;
}

/**
 * Widens or narrows to the current numeric type, so a byte can be stored into any numeric variant;
 * the big number types are rejected.
 */
public void setByte(byte v) {
	switch (datatype) {
	case 3:
		byteValue = v;
		nullFlag = false;
		return;
	case 4:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case 5:
		intValue = v;
		nullFlag = false;
		return;
	case 6:
		longValue = v;
		nullFlag = false;
		return;
	case 7:
		floatValue = v;
		nullFlag = false;
		return;
	case 8:
		doubleValue = v;
		nullFlag = false;
		return;
	case 9:
		doubleValue = v;
		nullFlag = false;
		return;
	case 10:
		throwNotYetImplemented();
	case 11:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype((short) 3);
}

public void setShort(short v) {
	switch (datatype) {
	case 3:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case 4:
		shortValue = v;
		nullFlag = false;
		return;
	case 5:
		intValue = v;
		nullFlag = false;
		return;
	case 6:
		longValue = v;
		nullFlag = false;
		return;
	case 7:
		floatValue = v;
		nullFlag = false;
		return;
	case 8:
		doubleValue = v;
		nullFlag = false;
		return;
	case 9:
		doubleValue = v;
		nullFlag = false;
		return;
	case 10:
		throwNotYetImplemented();
	case 11:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype((short) 4);
}

public void setInteger(int v) {
	switch (datatype) {
	case 3:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case 4:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case 5:
		intValue = v;
		nullFlag = false;
		return;
	case 6:
		longValue = v;
		nullFlag = false;
		return;
	case 7:
		floatValue = v;
		nullFlag = false;
		return;
	case 8:
		doubleValue = v;
		nullFlag = false;
		return;
	case 9:
		doubleValue = v;
		nullFlag = false;
		return;
	case 10:
		throwNotYetImplemented();
	case 11:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype((short) 5);
}

/**
 * Narrowing here truncates, e.g. 300L into a byte variant stores 44.
 */
public void setLong(long v) {
	switch (datatype) {
	case 3:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case 4:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case 5:
		intValue = (int)v;
		nullFlag = false;
		return;
	case 6:
		longValue = v;
		nullFlag = false;
		return;
	case 7:
		floatValue = v;
		nullFlag = false;
		return;
	case 8:
		doubleValue = v;
		nullFlag = false;
		return;
	case 9:
		doubleValue = v;
		nullFlag = false;
		return;
	case 10:
		throwNotYetImplemented();
	case 11:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype((short) 6);
}

public void setFloat(float v) {
	switch (datatype) {
	case 3:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case 4:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case 5:
		intValue = (int)v;
		nullFlag = false;
		return;
	case 6:
		longValue = (long)v;
		nullFlag = false;
		return;
	case 7:
		floatValue = v;
		nullFlag = false;
		return;
	case 8:
		doubleValue = v;
		nullFlag = false;
		return;
	case 9:
		doubleValue = v;
		nullFlag = false;
		return;
	case 10:
		throwNotYetImplemented();
	case 11:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype((short) 7);
}

public void setDouble(double v) {
	switch (datatype) {
	case 3:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case 4:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case 5:
		intValue = (int)v;
		nullFlag = false;
		return;
	case 6:
		longValue = (long)v;
		nullFlag = false;
		return;
	case 7:
		floatValue = (float)v;
		nullFlag = false;
		return;
	case 8:
		doubleValue = v;
		nullFlag = false;
		return;
	case 9:
		doubleValue = v;
		nullFlag = false;
		return;
	case 10:
		throwNotYetImplemented();
	case 11:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype((short) 8);
}

public void setMonetaryAmount(double v) {
	switch (datatype) {
	case 3:
		byteValue = (byte)v;
		nullFlag = false;
		return;
	case 4:
		shortValue = (short)v;
		nullFlag = false;
		return;
	case 5:
		intValue = (int)v;
		nullFlag = false;
		return;
	case 6:
		longValue = (long)v;
		nullFlag = false;
		return;
	case 7:
		floatValue = (float)v;
		nullFlag = false;
		return;
	case 8:
		doubleValue = v;
		nullFlag = false;
		return;
	case 9:
		doubleValue = v;
		nullFlag = false;
		return;
	case 10:
		throwNotYetImplemented();
	case 11:
		throwNotYetImplemented();
	}

	throwInvalidSetDatatype((short) 9);
}

/**
 * Passing null makes the variant null without an error.
 */
public void setBigInteger(BigInteger v) {
	switch (datatype) {
	case 10:
		bigIntegerValue = v;
		nullFlag = (v == null);
		return;
	}

	throwInvalidSetDatatype((short) 10);
}

public void setBigDecimal(BigDecimal v) {
	switch (datatype) {
	case 11:
		bigDecimalValue = v;
		nullFlag = (v == null);
		return;
	}

	throwInvalidSetDatatype((short) 11);
}

public void setBoolean(boolean v) {
	if (datatype != 12)
		throwInvalidSetDatatype((short) 12);

	booleanValue = v;
	nullFlag = false;
}

public void setString(String s) {
	if (datatype != 13)
		throwInvalidSetDatatype((short) 13);

	stringValue = s;
	nullFlag = s == null;
}

public void setDate(Date d) {
	if (datatype != 14)
		throwInvalidSetDatatype((short) 14);

	dateValue = d;
	nullFlag = d == null;
}

public void setDate(long d) {
	setDate(new Date(d));
}

public void setTime(Time t) {
	if (datatype != 15)
		throwInvalidSetDatatype((short) 15);

	timeValue = t;
	nullFlag = t == null;
}

public void setTime(long t) {
	setTime(new Time(t));
}

public void setDatetime(Timestamp d) {
	if (datatype != 16)
		throwInvalidSetDatatype((short) 16);

	datetimeValue = d;
	nullFlag = d == null;
}

public void setDatetime(long d) {
	setDatetime(new Timestamp(d));
}

public void setObject(Object o) {
	if (datatype != 17)
		throwInvalidSetDatatype((short) 17);

	objectValue = o;
	nullFlag = o == null;
}

public void setDuration(int d) {
	if (datatype != 18)
		throwInvalidSetDatatype((short) 18);

	intValue = d;
	nullFlag = false;
}

public void setYear(Date d) {
	if (datatype != 19)
		throwInvalidSetDatatype((short) 19);

	dateValue = d;
	nullFlag = d == null;
}

public void setMonth(Date d) {
	if (datatype != 20)
		throwInvalidSetDatatype((short) 20);

	dateValue = d;
	nullFlag = d == null;
}

public void setAsString(String s) {
	changeAsString(datatype, s);
}

/**
 * Accepts any Number for numeric types with narrowing by the Number conversion, e.g. Integer 300
 * into a byte variant gives 44; a null argument makes the variant null but keeps its type.
 */
public void setAsObject(Object o) {
	if (o == null) {
		setNull();
		return;
	}

	switch (datatype) {
	case 2:
		if (o instanceof Character) {
			charValue = ((Character)o).charValue();
			nullFlag = false;
			return;
		}
		break;
	case 3:
		if (o instanceof java.lang.Number) {
			byteValue = ((java.lang.Number)o).byteValue();
			nullFlag = false;
			return;
		}
		break;
	case 4:
		if (o instanceof java.lang.Number) {
			shortValue = ((java.lang.Number)o).shortValue();
			nullFlag = false;
			return;
		}
		break;
	case 5:
		if (o instanceof java.lang.Number) {
			intValue = ((java.lang.Number)o).intValue();
			nullFlag = false;
			return;
		}
		break;
	case 6:
		if (o instanceof java.lang.Number) {
			longValue = ((java.lang.Number)o).longValue();
			nullFlag = false;
			return;
		}
		break;
	case 7:
		if (o instanceof java.lang.Number) {
			floatValue = ((java.lang.Number)o).floatValue();
			nullFlag = false;
			return;
		}
		break;
	case 8:
		if (o instanceof java.lang.Number) {
			doubleValue = ((java.lang.Number)o).doubleValue();
			nullFlag = false;
			return;
		}
		break;
	case 9:
		if (o instanceof java.lang.Number) {
			doubleValue = ((java.lang.Number)o).doubleValue();
			nullFlag = false;
			return;
		}
		break;
	case 10:
		if (o instanceof java.math.BigInteger) {
			bigIntegerValue = (java.math.BigInteger)o;
			nullFlag = false;
			return;
		}
		break;
	case 11:
		if (o instanceof java.math.BigDecimal) {
			bigDecimalValue = (java.math.BigDecimal)o;
			nullFlag = false;
			return;
		}
		break;
	case 12:
		if (o instanceof Boolean) {
			booleanValue = ((Boolean)o).booleanValue();
			nullFlag = false;
			return;
		}
		break;
	case 13:
		if (o instanceof String) {
			stringValue = (String)o;
			nullFlag = false;
			return;
		}
		break;
	// A java.util.Date is wrapped as java.sql.Date so dateValue always holds the SQL type.
	case 14:
		if (o instanceof java.sql.Date) {
			setDate((java.sql.Date)o);
			return;
		} else if (o instanceof java.util.Date) {
			setDate(new java.sql.Date(((java.util.Date)o).getTime()));
			return;
		}
		break;
	case 15:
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
	case 16:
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
	case 17:
		objectValue = o;
		nullFlag = false;
		return;
	case 18:
		if (o instanceof java.lang.Number) {
			intValue = ((java.lang.Number)o).intValue();
			nullFlag = false;
			return;
		}
		break;
	// Unlike the month case, a year accepts only java.sql.Date; a plain java.util.Date is
	// rejected.
	case 19:
		if (o instanceof java.sql.Date) {
			dateValue = (java.sql.Date)o;
			nullFlag = false;
			return;
		}
		break;
	case 20:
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

	// Reached when the object class does not fit the current type.
	throw new TVariantException("Cannot set a variant of type '%1' with the object of class '%2' (=%3)", TDatatype.toString(datatype),
										   o.getClass().toString(), o.toString());
}

/**
 * The null flag is forced because an empty variant never carries a value.
 */
public void changeToEmpty() {
	if (datatype != 0) {
		freeData();
		nullFlag = true;
		datatype = 0;
	}
}

/**
 * The changeTo methods switch the type first and then store, unlike the set methods which require
 * the type to already match.
 */
public void changeToChar(char v) {
	if (datatype != 2) {
		freeData();
		datatype = 2;
	}
	charValue = v;
	nullFlag = false;
}

public void changeToByte(byte v) {
	if (datatype != 3) {
		freeData();
		datatype = 3;
	}
	byteValue = v;
	nullFlag = false;
}

public void changeToShort(short v) {
	if (datatype != 4) {
		freeData();
		datatype = 4;
	}
	shortValue = v;
	nullFlag = false;
}

public void changeToInteger(int v) {
	if (datatype != 5) {
		freeData();
		datatype = 5;
	}
	intValue = v;
	nullFlag = false;
}

public void changeToLong(long v) {
	if (datatype != 6) {
		freeData();
		datatype = 6;
	}
	longValue = v;
	nullFlag = false;
}

public void changeToFloat(float v) {
	if (datatype != 7) {
		freeData();
		datatype = 7;
	}
	floatValue = v;
	nullFlag = false;
}

public void changeToDouble(double v) {
	if (datatype != 8) {
		freeData();
		datatype = 8;
	}
	doubleValue = v;
	nullFlag = false;
}

public void changeToMonetaryAmount(double v) {
	if (datatype != 9) {
		freeData();
		datatype = 9;
	}
	doubleValue = v;
	nullFlag = false;
}

public void changeToBigInteger(BigInteger v) {
	if (datatype != 10) {
		freeData();
		datatype = 10;
	}
	bigIntegerValue = v;
	nullFlag = (v == null);
}

public void changeToBigDecimal(BigDecimal v) {
	if (datatype != 11) {
		freeData();
		datatype = 11;
	}
	bigDecimalValue = v;
	nullFlag = (v == null);
}

public void changeToBoolean(boolean v) {
	if (datatype != 12) {
		freeData();
		datatype = 12;
	}
	booleanValue = v;
	nullFlag = false;
}

public void changeToString(String s) {
	if (datatype != 13) {
		freeData();
		datatype = 13;
	}
	stringValue = s;
	nullFlag = s == null;
}

public void changeToDate(Date d) {
	if (datatype != 14) {
		freeData();
		datatype = 14;
	}
	dateValue = d;
	nullFlag = d == null;
}

public void changeToDate(long d) {
	changeToDate(new Date(d));
}

public void changeToTime(Time t) {
	if (datatype != 15) {
		freeData();
		datatype = 15;
	}
	timeValue = t;
	nullFlag = t == null;
}

public void changeToTime(long t) {
	changeToTime(new Time(t));
}

public void changeToDatetime(Timestamp d) {
	if (datatype != 16) {
		freeData();
		datatype = 16;
	}
	datetimeValue = d;
	nullFlag = d == null;
}

public void changeToDatetime(long d) {
	changeToDatetime(new Timestamp(d));
}

public void changeToObject(Object o) {
	if (datatype != 17) {
		freeData();
		datatype = 17;
	}
	objectValue = o;
	nullFlag = o == null;
}

public void changeToDuration(int d) {
	if (datatype != 18) {
		freeData();
		datatype = 18;
	}
	intValue = d;
	nullFlag = false;
}

public void changeToYear(Date d) {
	if (datatype != 19) {
		freeData();
		datatype = 19;
	}
	dateValue = d;
	nullFlag = d == null;
}

public void changeToMonth(Date d) {
	if (datatype != 20) {
		freeData();
		datatype = 20;
	}
	dateValue = d;
	nullFlag = d == null;
}

/**
 * The type is reset only when it differs, so calling this with the same type keeps the current
 * value until setAsObject replaces it.
 */
public void changeAsObject(short datatype, Object o) {
	if (this.datatype != datatype)
		setDatatype(datatype);

	setAsObject(o);
}

public void changeAsString(short datatype, String s) {
	if (!doChangeAsString(datatype, s))
		throwParse(datatype, s);
}

/**
 * Returns false only when parsing fails for char, numeric-with-format or date types; an empty or
 * null string with any type but 13 just sets the type and leaves the variant null.
 */
public boolean doChangeAsString(short type, String s) {
	if (datatype != type)
		setDatatype(type);

	// Type 13 is excluded so an empty string is stored as a real, non-null string value.
	if (TString.isEmpty(s) && type != 13) {
		setDatatype(type);
		return true;
	}

	switch (type) {
	// Only a string of exactly one character is accepted; anything longer fails the parse.
	case 2:             if (s.length() == 1) { setChar(s.charAt(0)); return true; } break;
	case 3:             try { setByte(java.lang.Byte.parseByte(s)); return true; } catch (NumberFormatException e) { /* parse error */ }   break;
	case 4:             try { setShort(java.lang.Short.parseShort(s)); return true; } catch (NumberFormatException e) { /* parse */ }     break;
	case 5:             try { setInteger(java.lang.Integer.parseInt(s)); return true; } catch (NumberFormatException e) { /* parse */ }  break;
	case 6:             try { setLong(java.lang.Long.parseLong(s)); return true; } catch (NumberFormatException e) { /* parse */ }      break;
	case 7: {
		NumberFormat df = TFormatter.getFloatFormat();
		try {
			float f = df.parse(s).floatValue();
			setFloat(f);
			return true;
		} catch (ParseException e) {}
		} break;
	case 8: {
		NumberFormat df = TFormatter.getDoubleFormat();
		try {
			double f = df.parse(s).doubleValue();
			setDouble(f);
			return true;
		} catch (ParseException e) {}
		} break;
	case 9: {
		NumberFormat df = TFormatter.getMonetaryAmountFormat();
		try {
			double f = df.parse(s).doubleValue();
			// The monetary case stores through setDouble, which is accepted here because setDouble
			// also writes doubleValue for type 9.
			setDouble(f);
			return true;
		} catch (ParseException e) {}
		} break;
	// BigInteger and BigDecimal parse errors are not caught, so a NumberFormatException escapes
	// instead of returning false.
	case 10: {
		setBigInteger(new BigInteger(s));
		return true;
		}
	case 11: {
		setBigDecimal(new BigDecimal(s));
		return true;
		}
	case 12:            throwNotYetImplemented();         break;
	case 13:            setString(s);   return true;
	case 14: {
		DateFormat df = TFormatter.getDateFormat();
		try {
			setDate(new Date(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	case 15: {
		DateFormat df = TFormatter.getTimeFormat();
		try {
			setTime(new Time(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	case 16: {
		DateFormat df = TFormatter.getTimestampFormat();
		try {
			setDatetime(new Timestamp(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	case 17:            throwNotYetImplemented();         break;
	case 18: {
		NumberFormat df = TFormatter.getDurationFormat();
		try {
			int f = df.parse(s).intValue();
			setDuration(f);
			return true;
		} catch (ParseException e) {}
		} break;
	case 19: {
		DateFormat df = TFormatter.getYearFormat();
		try {
			setYear(new Date(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	case 20: {
		DateFormat df = TFormatter.getMonthFormat();
		try {
			setMonth(new Date(df.parse(s).getTime()));
			return true;
		} catch (ParseException e) {}
		} break;
	default:
		throwUnknownDatatype();
		break;
	}

	return false;
}

/**
 * A null argument leaves this variant unchanged; object values are shared by reference with the
 * source.
 */
public void copyFrom(TVariant v) {
	if (v != null) {
		if (datatype != v.datatype) {
			freeData();
			datatype = v.datatype;
		}
		nullFlag = v.nullFlag;
		switch (datatype) {
		case 0:
			break;
		case 2:
			charValue = v.charValue;	
			break;
		case 3:
			byteValue = v.byteValue;	
			break;
		case 4:
			shortValue = v.shortValue;	
			break;
		case 5:
			intValue = v.intValue;	
			break;
		case 6:
			longValue = v.longValue;	
			break;
		case 7:
			floatValue = v.floatValue;	
			break;
		case 8:
			doubleValue = v.doubleValue;	
			break;
		case 9:
			doubleValue = v.doubleValue;	
			break;
		case 10:
			bigIntegerValue = v.bigIntegerValue;	
			break;
		case 11:
			bigDecimalValue = v.bigDecimalValue;	
			break;
		case 12:
			booleanValue = v.booleanValue;	
			break;
		case 13:
			stringValue = v.stringValue;	
			break;
		case 14:
			dateValue = v.dateValue;	
			break;
		case 15:
			timeValue = v.timeValue;	
			break;
		case 16:
			datetimeValue = v.datetimeValue;	
			break;
		case 17:
			objectValue = v.objectValue;	
			break;
		case 18:
			intValue = v.intValue;	
			break;
		case 19:
			dateValue = v.dateValue;	
			break;
		case 20:
			dateValue = v.dateValue;	
			break;
		}
	}
}

/**
 * Converts in place to newDatatype; any exception raised inside the try, including the
 * not-yet-implemented ones, is swallowed and turned into a cannot-convert error at the end, so
 * callers only ever see that one message.
 */
public void convertTo(short newDatatype) {
	if (datatype == newDatatype)
		return;

	try {
		if (isEmpty()) {
			setDatatype(newDatatype);
			return;
		}
		switch(newDatatype) {
		// Asking for type 0 on a non-null variant falls through into the byte case, so a non-null
		// number ends up as a byte (e.g. int 300 becomes byte 44) instead of becoming empty.
		case 0:
			if (isNull()) {
				setDatatype(newDatatype);
				return;
			}
			// A non null variant goes on with the byte conversion
		case 3:
			if (isNumber()) {
				changeToByte(getByte());
				return;
			} else if (isString()) {
				changeToByte(java.lang.Byte.parseByte(getString()));
				return;
			}
			break;
		case 4:
			if (isNumber()) {
				changeToShort(getShort());
				return;
			} else if (isString()) {
				changeToShort(java.lang.Short.parseShort(getString()));
				return;
			}
			break;
		case 5:
			if (isNumber()) {
				changeToInteger(getInteger());
				return;
			} else if (isString()) {
				changeToInteger(java.lang.Integer.parseInt(getString()));
				return;
			}
			break;
		case 6:
			if (isNumber()) {
				changeToLong(getLong());
				return;
			} else if (isString()) {
				changeToLong(java.lang.Long.parseLong(getString()));
				return;
			}
			break;
		case 7:
			if (isNumber()) {
				changeToFloat(getFloat());
				return;
			} else if (isString()) {
				// Parses with the Java literal syntax, not the locale format that getAsString
				// uses, so text produced by getAsString for a float may not convert back.
				Float f = new Float(getString());
				changeToFloat(f.floatValue());
				return;
			}
			break;
		case 8:
			if (isNumber()) {
				changeToDouble(getDouble());
				return;
			} else if (isString()) {
				Double d = new Double(getString());
				changeToDouble(d.doubleValue());
				return;
			}
			break;
		case 9:
			if (isNumber()) {
				changeToMonetaryAmount(getMonetaryAmount());
				return;
			} else if (isString()) {
				Double d = new Double(getString());
				changeToMonetaryAmount(d.doubleValue());
				return;
			}
			break;
		case 10:
			throwNotYetImplemented();
		case 11:
			throwNotYetImplemented();
		case 12:
			throwNotYetImplemented();
		// Uses the formatted text, so a null variant of any type becomes an empty string "" with
		// the null flag cleared.
		case 13:
			changeToString(getAsString());
			return;
		case 14:
			throwNotYetImplemented();
		case 15:
			throwNotYetImplemented();
		case 16:
			throwNotYetImplemented();
		case 17:
			changeToObject(getAsObject());
			return;
		case 18:
			throwNotYetImplemented();
		case 19:
			throwNotYetImplemented();
		case 20:
			throwNotYetImplemented();
		default:
			break;
		}
	} catch (Exception e) {}

	throwCannotConvertTo(newDatatype);
}

public boolean equals(TVariant v) {
	return equals(v, null);
}

/**
 * Variants of the same type compare by value, null equals only null, and mixed numeric types
 * compare after TDatatype.promoteNumbers picks a common type; any other mix is unequal.
 */
public boolean equals(TVariant v, Collator strCollator) {
	if (v == this)
		return true;

	if (v == null)
		return false;

	// Equality check for identical datatypes
	if (datatype == v.datatype) {
		if (isNull())
			return v.isNull();

		if (v.isNull())     // Note: isNull has already been checked
			return false;

		switch (datatype) {
		case 0: return true;
		case 2: return charValue == v.charValue;
		case 3: return byteValue == v.byteValue;
		case 4: return shortValue == v.shortValue;
		case 5: return intValue == v.intValue;
		case 6: return longValue == v.longValue;
		case 7: return floatValue == v.floatValue;
		case 8: return doubleValue == v.doubleValue;
		case 9: return doubleValue == v.doubleValue;
		case 10: return bigIntegerValue.equals(v.bigIntegerValue);
		case 11: return bigDecimalValue.equals(v.bigDecimalValue);
		case 12: return booleanValue == v.booleanValue;
		case 13:
			// With a collator, equality follows its strength rules rather than exact characters.
			if (strCollator != null)
				return strCollator.equals(stringValue, v.stringValue);
			else
				return stringValue.equals(v.stringValue);
		case 14: return dateValue.equals(v.dateValue);
		case 15: return timeValue.equals(v.timeValue);
		case 16: return datetimeValue.equals(v.datetimeValue);
		case 17: return objectValue.equals(v.objectValue);
		case 18: return intValue == v.intValue;
		case 19: return dateValue.equals(v.dateValue);
		case 20: return dateValue.equals(v.dateValue);
		}
	}

	// Find a common datatype for number comparisions
	short dt = TDatatype.promoteNumbers(datatype, v.datatype);
	if (dt != 0) {
		// Check if one of the operands is null
		if (isNull())
			return v.isNull();

		if (v.isNull())     // Note: isNull has already been checked
			return false;

		switch (dt) {
		case 3: return getByte() == v.getByte();
		case 4: return getShort() == v.getShort();
		case 5: return getInteger() == v.getInteger();
		case 6: return getLong() == v.getLong();
		case 7: return getFloat() == v.getFloat();
		case 8: return getDouble() == v.getDouble();
		case 9: return getMonetaryAmount() == v.getMonetaryAmount();
		}
	}

	return false;
}

/**
 * Nulls sort before non-nulls; when no common numeric type exists the order falls back to the
 * datatype code, so every string sorts after every number (13 > 11).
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
		case 0: return false;
		case 2: return charValue < v.charValue;
		case 3: return byteValue < v.byteValue;
		case 4: return shortValue < v.shortValue;
		case 5: return intValue < v.intValue;
		case 6: return longValue < v.longValue;
		case 7: return floatValue < v.floatValue;
		case 8: return doubleValue < v.doubleValue;
		case 9: return doubleValue < v.doubleValue;
		case 10: throwNotYetImplemented();
		case 11: throwNotYetImplemented();
		case 12: return !booleanValue && v.booleanValue;
		// No collator here, unlike greaterThan, so lessThan and greaterThan can disagree on
		// strings when a collator is given there.
		case 13: return stringValue.compareTo(v.stringValue) < 0;
		case 14: return dateValue.getTime() < v.dateValue.getTime();
		case 15: return timeValue.getTime() < v.timeValue.getTime();
		case 16: return datetimeValue.getTime() < v.datetimeValue.getTime();
		case 17: return objectValue.toString().compareTo(v.objectValue.toString()) < 0;
		case 18: return intValue < v.intValue;
		case 19: return dateValue.getTime() < v.dateValue.getTime();
		case 20: return dateValue.getTime() < v.dateValue.getTime();
		}
	}

	// Find a common datatype for number comparisions
	short dt = TDatatype.promoteNumbers(datatype, v.datatype);
	if (dt != 0) {
		// Check if one of the operands is null
		if (isNull())
			return !v.isNull();

		if (v.isNull())     // Note: isNull has already been checked
			return false;

		switch (dt) {
		case 3: return getByte() < v.getByte();
		case 4: return getShort() < v.getShort();
		case 5: return getInteger() < v.getInteger();
		case 6: return getLong() < v.getLong();
		case 7: return getFloat() < v.getFloat();
		case 8: return getDouble() < v.getDouble();
		case 9: return getMonetaryAmount() < v.getMonetaryAmount();
		}
	}

    // Otherwise order by datatype
	return getDatatype() < v.getDatatype();
}

/**
 * Defined as the negation of greaterThan, so it is true whenever greaterThan is false, including
 * for two null values.
 */
public boolean lessOrEqualThan(TVariant v) {
	return !greaterThan(v);
}

public boolean greaterThan(TVariant v) {
	return greaterThan(v, null);
}

/**
 * Mirrors lessThan: a null operand is never greater and a non-null value is greater than a null
 * one.
 */
public boolean greaterThan(TVariant v, Collator strCollator) {
	// Comparison for identical datatypes
	if (datatype == v.datatype) {
		// Check if one of the operands is null
		if (isNull())
			return false;

		// The left operand is already known to be non-null here, so this always returns true.
		if (v.isNull())     // Note: isNull has already been checked
			return !isNull();

		switch (datatype) {
		case 0: return false;
		case 2: return charValue > v.charValue;
		case 3: return byteValue > v.byteValue;
		case 4: return shortValue > v.shortValue;
		case 5: return intValue > v.intValue;
		case 6: return longValue > v.longValue;
		case 7: return floatValue > v.floatValue;
		case 8: return doubleValue > v.doubleValue;
		case 9: return doubleValue > v.doubleValue;
		case 10: throwNotYetImplemented();
		case 11: throwNotYetImplemented();
		case 12: return booleanValue && !v.booleanValue;
		case 13:
			if (strCollator != null)
				return strCollator.compare(stringValue, v.stringValue) > 0;
			else
				return stringValue.compareTo(v.stringValue) > 0;
		case 14: return dateValue.getTime() > v.dateValue.getTime();
		case 15: return timeValue.getTime() > v.timeValue.getTime();
		case 16: return datetimeValue.getTime() > v.datetimeValue.getTime();
		case 17: return objectValue.toString().compareTo(v.objectValue.toString()) > 0;
		case 18: return intValue > v.intValue;
		case 19: return dateValue.getTime() > v.dateValue.getTime();
		case 20: return dateValue.getTime() > v.dateValue.getTime();
		}
	}

	// Find a common datatype for number comparisions
	short dt = TDatatype.promoteNumbers(datatype, v.datatype);
	if (dt != 0) {
		// Check if one of the operands is null
		if (isNull())
			return false;

		if (v.isNull())     // Note: isNull has already been checked
			return !isNull();

		switch (dt) {
		case 3: return getByte() > v.getByte();
		case 4: return getShort() > v.getShort();
		case 5: return getInteger() > v.getInteger();
		case 6: return getLong() > v.getLong();
		case 7: return getFloat() > v.getFloat();
		case 8: return getDouble() > v.getDouble();
		case 9: return getMonetaryAmount() > v.getMonetaryAmount();
		}
	}

    // Otherwise order by datatype
	return getDatatype() > v.getDatatype();
}

/**
 * Defined as the negation of lessThan, so two nulls of the same type count as greater-or-equal.
 */
public boolean greaterOrEqualThan(TVariant v) {
	return !lessThan(v);
}

private void throwInvalidGetDatatype(String fctName) {
	throw new TVariantException("Cannot call '%1' on a variant of type '%2'", fctName, TDatatype.toString(datatype));
}

private void throwInvalidSetDatatype(short variantType) {
	throw new TVariantException("Cannot set a variant of type '%1' with a value of type '%2'", TDatatype.toString(variantType),
															TDatatype.toString(datatype));
}

private void throwUnknownDatatype() {
	throw new TVariantException("Unknown datatype '%1'", TDatatype.toString(datatype));
}

/**
 * The first argument shows the raw type code, not the type name used by the other messages.
 */
private void throwCannotConvertTo(short newDatatype) {
	throw new TVariantException("Cannot convert the variant of type '%1'(%2) to type '%3'", TString.toString(datatype),
											getAsString(), TDatatype.toString(newDatatype));
}

private void throwParse(short datatype, String s) {
	throw new TVariantException("Cannot parse string '%1' in datatype '%2'", s, TDatatype.toString(datatype));
}

private void throwNotYetImplemented() {
	throw new TVariantException("Function non yet implemented");
}

} // end of class TVariant
