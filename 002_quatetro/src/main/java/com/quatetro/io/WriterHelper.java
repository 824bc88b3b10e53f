package com.quatetro.io;

import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TPrintf;

import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Date;

public class WriterHelper {
	/**
	 * Writer
	 */
	private final Writer writer;

	/**
	 * Default constructor
	 * @param _writer Writer
	 */
	public WriterHelper(Writer _writer) {
		super();

		if (_writer == null) {
			throw new IllegalArgumentException("The given writer is null");
		}

		this.writer = _writer;
	}

	/**
	 *
	 * @return Writer
	 */
	public Writer getWriter() {
		return this.writer;
	}

	/**
	 * Write a single char in the stream
	 * @param _char char
	 * @throws IOException in a strema problem occured
	 */
	public final void writeChar(char _char) throws IOException {
		this.writer.write(_char);
	}

	/**
	 * Write an array of char in the stream
	 * @param _chars char[]
	 * @throws IOException in a strema problem occured
	 */
	public final void writeChars(char[] _chars) throws IOException {
		this.writer.write(_chars);
	}

	/**
	 * Write an array of char in the stream
	 * @param _chars char[]
	 * @param _offset int
	 * @param _length int
	 * @throws IOException in a strema problem occured
	 */
	public final void writeChars(char[] _chars, int _offset, int _length) throws IOException {
		this.writer.write(_chars, _offset, _length);
	}

	/**
	 * Write a single whitespace
	 * @throws IOException in a strema problem occured
	 */
	public final void writeWhitespace() throws IOException {
		writeChar(' ');
	}

	/**
	 * Write a given number of whitespaces
	 * @param _nbWhitespaces int
	 * @throws IOException in a strema problem occured
	 */
	public final void writeWhitespaces(int _nbWhitespaces) throws IOException {
		writeChars(' ', _nbWhitespaces);
	}

	/**
	 * Write a given number of chars in the stream
	 * @param _char char
	 * @param _nbChars int
	 * @throws IOException in a strema problem occured
	 */
	public final void writeChars(char _char, int _nbChars) throws IOException {
	    for (int i=0; i<_nbChars; ++i) {
	        this.writeChar(_char);
	    }
	}

	/**
	 * Method to write a date.
	 * @param _value Date
	 * @throws IOException in a strema problem occured
	 */
	public final void writeDate(Date _value) throws IOException {
		if ( _value != null ) {

			TDateUtilities.DateStruct struct = new TDateUtilities.DateStruct(_value);

			// The output is "YYYY-MM-DD" in 10 chars; a year above 9999 raises
			// StringTooLongException.
			writeUnsignedLong(struct.year, 4);
			writeChar('-');
			writeUnsignedLong(struct.month, 2);
			writeChar('-');
			writeUnsignedLong(struct.day, 2);
		} else {
			// Ten blanks stand for null, and ReaderHelper.readDate turns them back into null.
			writeWhitespaces(10);
		}
	}

	/**
	 * Method to write a date.
	 * @param _value long
	 * @throws IOException in a strema problem occured
	 */
	public final void writeDate(long _value) throws IOException {
		writeDate ( new Date(_value) );
	}

	/**
	 * Write a string in the stream
	 * @param _value String
	 * @throws IOException in a strema problem occured
	 */
	public final void writeString(String _value) throws IOException {
		this.writer.write(_value);
	}

	/**
	 * Write a string in the stream
	 * @param _value String
	 * @param _fieldSize int
	 * @throws IOException in a strema problem occured
	 * @throws StringTooLongException if the string length is greater than _fieldSize
	 */
	public final void writeString(String _value, int _fieldSize) throws IOException, StringTooLongException {
		if (_value == null) {
			// Null is written as _fieldSize blanks, so the field width holds either way.
			writeWhitespaces(_fieldSize);
		}
		else {
			// Over-long values are rejected, never truncated, so fixed-width framing is never
			// broken silently.
			if (_value.length() > _fieldSize) {
				throw new StringTooLongException(_value, _value.length(), _fieldSize);
			}
			writeString(_value);

			if (_value.length() < _fieldSize) {
				// The value is padded on the right with blanks, e.g. "ab" in a field of 5 becomes
				// "ab   ".
				writeWhitespaces(_fieldSize-_value.length());
			}
		}
	}

	/**
	 * Write a timestamp to the writer.
	 * @param day int
	 * @param month int
	 * @param year int
	 * @param hour int
	 * @param minute int
	 * @param second int
	 * @throws IOException in a strema problem occured
	 */
	private final void writeTimestamp(int day, int month, int year, int hour, int minute, int second) throws IOException {
		// The format gives 19 chars, e.g. "2024-03-15-08.05.09", which matches the offsets parsed
		// by ReaderHelper.readTimestamp.
		writeString( TPrintf.format("%04d-%02d-%02d-%02d.%02d.%02d",
				                       new Object[]{new Integer(year), new Integer(month), new Integer(day),
				                              new Integer(hour), new Integer(minute), new Integer(second)}));
	}

	/**
	 * Write a timestamp to the writer.
	 * @param _value Timestamp
	 * @throws IOException in a strema problem occured
	 */
	public final void writeTimestamp(Timestamp _value) throws IOException {
		if ( _value != null ) {
			writeTimestamp(_value.getTime());
		} else {
			// Nineteen blanks stand for a null timestamp.
			writeWhitespaces(19);
		}
	}

	/**
	 * Write a timestamp given in milliseconds to the writer.
	 * @param _value long
	 * @throws IOException in a strema problem occured
	 */
	public final void writeTimestamp(long _value) throws IOException {
		TDateUtilities.DateStruct struct = new TDateUtilities.DateStruct( _value );
		writeTimestamp( struct.day, struct.month, struct.year,
				struct.hour, struct.minute, struct.second );
	}

	/**
	 * Write a boolean in the stream
	 * @param _value boolean
	 * @throws IOException in a strema problem occured
	 */
	public final void writeBoolean(boolean _value) throws IOException {
		writeChar(_value ? '1' : '0');
	}

	/**
	 * Write an unsigned long value in the writer.
	 * @param _value long
	 * @param _fieldSize int
	 * @throws IOException if _value is negative or a stream problem occured
	 * @throws StringTooLongException if _value cannot be represented by _fieldSize chars
	 */
	public final void writeUnsignedLong(long _value, int _fieldSize) throws IOException, StringTooLongException {
		if (_value < 0) {
			// Negative values are refused, since the zero-padding would otherwise put the '-'
			// after the padding zeros.
			throw new IOException();
		}

		String sAusValue = Long.toString(_value);
		if (sAusValue.length() > _fieldSize) {
			throw new StringTooLongException(sAusValue, sAusValue.length(), _fieldSize);
		}

		if (sAusValue.length() < _fieldSize) {
			// The value is padded on the left with zeros, e.g. 7 in a field of 3 becomes "007".
			writeChars('0', _fieldSize-sAusValue.length());
		}

		writeString(sAusValue);
	}

	/**
	 * Write an unsigned integer value in the writer.
	 * @param _value int
	 * @param _fieldSize int
	 * @throws IOException if _value is negative or a stream problem occured
	 * @throws StringTooLongException if _value cannot be represented by _fieldSize chars
	 */
	public final void writeUnsignedInteger(int _value, int _fieldSize) throws IOException, StringTooLongException {
		writeUnsignedLong(_value, _fieldSize);
	}

}
