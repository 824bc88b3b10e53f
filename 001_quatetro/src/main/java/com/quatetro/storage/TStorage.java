package com.quatetro.storage;

import com.quatetro.util.TException;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A byte storage addressed by integers. A value is read or written at an
 * address plus an offset; every setter returns the offset just past the
 * value it wrote, so values can be written one after another.<BR>
 *
 * The typed accessors are built on <b>getData()</b>/<b>setData()</b>, one
 * byte at a time, in big-endian order; subclasses may do faster. A string is
 * its length as an unsigned short followed by its chars; a date or time is
 * its milliseconds as a long, a datetime adds its nanoseconds as an int.
 */
public abstract class TStorage {

    // Variables
    // -------------------------------------------------------------------
    /** Bytes allocated so far. */
    protected int memSize       = 0;
    /** The position just past the highest byte written so far. */
    protected int nextAvailable = 0;

    // Storage life
    // -------------------------------------------------------------------
    public abstract void open();

    public abstract void close() throws TException;

    public abstract boolean isOpen();

    /**
     * Returns the first address that holds no data yet.
     */
    public int getNextAddr() {
        return nextAvailable;
    }

    // Bytes
    // -------------------------------------------------------------------
    /**
     * Returns the byte at addr + offset, from 0 to 255.
     */
    public abstract int getData(int addr, int offset) throws TException;

    /**
     * Writes the low 8 bits of data at addr + offset.
     */
    public abstract void setData(int addr, int offset, int data) throws TException;

    // Getters
    // -------------------------------------------------------------------
    public byte getByte(int addr, int offset) throws TException {
        return (byte) getData(addr, offset);
    }

    public boolean getBoolean(int addr, int offset) throws TException {
        // Any nonzero byte reads as true; setBoolean writes only 0 or 1.
        return getData(addr, offset) != 0;
    }

    public int getUnsignedShort(int addr, int offset) throws TException {
        // getData must return 0 to 255 for this sum to hold: bytes 0x12, 0x34 give 0x1234 = 4660.
        return (getData(addr, offset) << 8) + getData(addr, offset + 1);
    }

    public short getShort(int addr, int offset) throws TException {
        // The cast keeps the low 16 bits, so 0xFFFF reads as -1.
        return (short) getUnsignedShort(addr, offset);
    }

    public char getChar(int addr, int offset) throws TException {
        return (char) getUnsignedShort(addr, offset);
    }

    public int getInt(int addr, int offset) throws TException {
        // The shift puts the sign in the high half: four 0xFF bytes give -1.
        return (getUnsignedShort(addr, offset) << 16) +
                getUnsignedShort(addr, offset + 2);
    }

    public long getLong(int addr, int offset) throws TException {
        // The low int is masked to stay unsigned; otherwise a negative low half would be
        // subtracted from the high half.
        return ((long) getInt(addr, offset) << 32) +
               (getInt(addr, offset + 4) & 0xFFFFFFFFL);
    }

    public float getFloat(int addr, int offset) throws TException {
        return Float.intBitsToFloat(getInt(addr, offset));
    }

    public double getDouble(int addr, int offset) throws TException {
        return Double.longBitsToDouble(getLong(addr, offset));
    }

    public String getString(int addr, int offset) throws TException {
        final int length = getUnsignedShort(addr, offset);
        // Each char takes two bytes after the 2-byte length, so "ab" occupies 6 bytes.
        final char[] chars = new char[length];
        for(int i = 0; i < length; i++) {
            chars[i] = getChar(addr, offset + 2 + i * 2);
        }
        return new String(chars);
    }

    public Date getDate(int addr, int offset) throws TException {
        return new Date(getLong(addr, offset));
    }

    public Time getTime(int addr, int offset) throws TException {
        return new Time(getLong(addr, offset));
    }

    public Timestamp getDatetime(int addr, int offset) throws TException {
        // Timestamp(long) sets nanos from the millisecond part; setNanos then replaces them with
        // the stored value.
        final Timestamp timestamp = new Timestamp(getLong(addr, offset));
        timestamp.setNanos(getInt(addr, offset + 8));
        return timestamp;
    }

    // Setters: each returns the offset just past the value
    // -------------------------------------------------------------------
    public int setByte(int addr, int offset, byte data) throws TException {
        setData(addr, offset, data);
        return offset + 1;
    }

    public int setUnsignedByte(int addr, int offset, int data) throws TException {
        setData(addr, offset, data);
        return offset + 1;
    }

    public int setBoolean(int addr, int offset, boolean data) throws TException {
        setData(addr, offset, data ? 1 : 0);
        return offset + 1;
    }

    public int setUnsignedShort(int addr, int offset, int data) throws TException {
        // setData keeps only the low 8 bits, so no masking is needed; values above 65535 lose
        // their upper bits.
        setData(addr, offset, data >>> 8);
        setData(addr, offset + 1, data);
        return offset + 2;
    }

    public int setShort(int addr, int offset, short data) throws TException {
        // A negative short is sign-extended to an int, but only its low 16 bits are written.
        return setUnsignedShort(addr, offset, data);
    }

    public int setChar(int addr, int offset, char data) throws TException {
        return setUnsignedShort(addr, offset, data);
    }

    public int setInt(int addr, int offset, int data) throws TException {
        setUnsignedShort(addr, offset, data >>> 16);
        return setUnsignedShort(addr, offset + 2, data);
    }

    public int setLong(int addr, int offset, long data) throws TException {
        setInt(addr, offset, (int) (data >>> 32));
        return setInt(addr, offset + 4, (int) data);
    }

    public int setFloat(int addr, int offset, float data) throws TException {
        return setInt(addr, offset, Float.floatToIntBits(data));
    }

    public int setDouble(int addr, int offset, double data) throws TException {
        return setLong(addr, offset, Double.doubleToLongBits(data));
    }

    /**
     * Writes the string; null is written as an empty string.
     */
    public int setString(int addr, int offset, String data) throws TException {
        // At most 65535 chars: a longer length wraps in the unsigned short and reads back shorter.
        final String value = (data == null) ? "" : data;
        offset = setUnsignedShort(addr, offset, value.length());
        for(int i = 0; i < value.length(); i++) {
            offset = setChar(addr, offset, value.charAt(i));
        }
        return offset;
    }

    public int setDate(int addr, int offset, Date data) throws TException {
        // data must not be null here, unlike setString; getTime() would throw
        // NullPointerException.
        return setLong(addr, offset, data.getTime());
    }

    public int setTime(int addr, int offset, Time data) throws TException {
        return setLong(addr, offset, data.getTime());
    }

    public int setDatetime(int addr, int offset, Timestamp data) throws TException {
        // Twelve bytes in all: 8 of milliseconds, then 4 of nanoseconds.
        offset = setLong(addr, offset, data.getTime());
        return setInt(addr, offset, data.getNanos());
    }
}
