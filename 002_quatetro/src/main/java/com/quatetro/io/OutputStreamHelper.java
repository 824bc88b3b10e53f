package com.quatetro.io;

import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TPrintf;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;

/**
 * This class is responsible for helping managing OutputStream.
 *
 * @deprecated Use {@link WriterHelper} instead
 */
@Deprecated
public class OutputStreamHelper {

	/**
	 * The OutputStream to manage.
	 */
	private final OutputStream outputStream;

	/**
	 * The charset name.
	 */
	private final String charsetName;

	/**
	 * Creates a {@link OutputStreamHelper}.
	 *
	 * @param pOutputStream The {@link OutputStream} object
	 * @param pCharsetName The charset to use. This argument must be provided. No
	 * default value is possible.
	 */
	public OutputStreamHelper(final OutputStream pOutputStream,
			final String pCharsetName) {
		// The charset is checked here so that writeString never falls back to a platform default.
		if ((pCharsetName == null) || "".equals(pCharsetName.trim())) {
			throw new IllegalArgumentException("A charsetName must be specified");
		}
		outputStream = pOutputStream;
		charsetName = pCharsetName;
	}

	/**
	 * Get the OutputStream.
	 *
	 * @return The OutputStream
	 */
	public OutputStream getOutputStream() {

		return outputStream;
	}

	/**
	 * Writes a char.
	 *
	 * @param c the char to write
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeChar(final char c) throws IOException {
		// Only the low 8 bits of the char are written, without using charsetName. Use it for
		// single-byte characters only.
		outputStream.write(c);
	}

	/**
	 * Writes bytes in this output stream.
	 *
	 * @param bytes the bytes to write
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeBytes(final byte[] bytes) throws IOException {
		outputStream.write(bytes);
	}

	/**
	 * Writes bytes in this output stream.
	 *
	 * @param bytes the bytes to write
	 * @param off the start offset in the data
	 * @param len the number of bytes to write
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeBytes(byte[] bytes, int off, int len)
			throws IOException {
		outputStream.write(bytes, off, len);
	}

	/**
	 * Writes a whitespace.
	 *
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeWhitespace() throws IOException {

		writeChar(' ');
	}

	/**
	 * Writes several whitespaces.
	 *
	 * @param nbrSpace the number of spaces to write
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeWhitespaces(final int nbrSpace) throws IOException {

		writeChars(' ', nbrSpace);
	}

	/**
	 * Writes several specified character
	 *
	 * @param car the char to write
	 * @param nbr the number of chars to write
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeChars(final char car, final int nbr)
			throws IOException {

		for (int i = 0; i < nbr; i++) {
			writeChar(car);
		}
	}

	/**
	 * Writes a Date. Date is a String with the following pattern :
	 * YYYY-MM-DD
	 *
	 * @param pDate A Date
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeDate(final Date pDate) throws IOException {

		if (pDate != null) {
			TDateUtilities.DateStruct dateStruct = new TDateUtilities.DateStruct(
					pDate);
			// Each part is zero-padded, so 2024-3-5 is written as "2024-03-05".
			writeUnsignedLong(dateStruct.year, 4);
			writeChar('-');
			writeUnsignedLong(dateStruct.month, 2);
			writeChar('-');
			writeUnsignedLong(dateStruct.day, 2);
		} else {
			// 10 blanks match the width of YYYY-MM-DD, and readDate reads this back as null.
			writeWhitespaces(10);
		}
	}

	/**
	 * Writes a Date whose value is Date.getTime().
	 *
	 * @param pDate A Date time
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeDate(final long pDate) throws IOException {
		writeDate(new Date(pDate));
	}

	/**
	 * Writes a chunk of carachters.
	 *
	 * @param value A String
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeString(final String value) throws IOException {

		outputStream.write(value.getBytes(charsetName));
	}

	/**
	 * Writes a chunk of carachters. If value is less than size length,
	 * whitespaces will be write after it.
	 *
	 * @param value A String
	 * @param size the size to write (do not forget that a String can be <b>any</b> length)
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeString(final String value, final int size)
			throws IOException, StringTooLongException {

		if (value == null) {
			writeWhitespaces(size);
		} else {
			// The length is counted in chars. Under a multi-byte charset, the bytes written can go
			// over size.
			if (value.length() > size)
				throw new StringTooLongException(value, value.length(), size);

			writeString(value);
			if (value.length() < size)
				writeWhitespaces(size - value.length());
		}
	}

	/**
	 * Writes a Timestamp with the following pattern : YYYY-MM-DD-hh.mi.ss
	 *
	 * @param day int
	 * @param month int
	 * @param year int
	 * @param hour int
	 * @param minute int
	 * @param second int
	 * @exception IOException if an I/O error occurs
	 */
	private final void writeTimestamp(final int day, final int month,
			final int year, final int hour, final int minute, final int second)
			throws IOException {
		// The output is always 19 characters for years 0..9999, which matches the 19-blank null
		// form and readTimestamp.
		writeString(TPrintf.format("%04d-%02d-%02d-%02d.%02d.%02d", new Object[]{
				new Integer(year), new Integer(month), new Integer(day),
				new Integer(hour), new Integer(minute), new Integer(second)}));
	}

	/**
	 * Writes a Timestamp. Timestamp is a date and time.
	 *
	 * @param timestamp A Timestamp
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeTimestamp(final Timestamp timestamp)
			throws IOException {

		if (timestamp != null) {
			writeTimestamp(timestamp.getTime());
		} else {
			writeWhitespaces(19);
		}
	}

	/**
	 * Writes a Timestamp. Timestamp is a date and time. This is a long whose
	 * value is used as a parameter of DateStruct constructor.
	 *
	 * @param timestamp the timestamp
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeTimestamp(final long timestamp) throws IOException {

		TDateUtilities.DateStruct t = new TDateUtilities.DateStruct(timestamp);
		writeTimestamp(t.day, t.month, t.year, t.hour, t.minute, t.second);
	}

	/**
	 * Writes a boolean.<br />
	 * A nicer name at writeChar(b ? '1' : '0')...
	 *
	 * @param b the boolean
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeBoolean(final boolean b) throws IOException {
		writeChar(b ? '1' : '0');
	}

	/**
	 * Writes a unsigned long string.
	 *
	 * @param value A long
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeUnsignedLong(final long value, final int size)
			throws IOException, StringTooLongException {

		// Negative values throw an IOException with no message instead of StringTooLongException.
		if (value < 0)
			throw new IOException();

		String s = Long.toString(value);

		if (s.length() > size)
			throw new StringTooLongException(s, s.length(), size);

		if (s.length() < size) {
			// The value is zero-padded on the left, so 7 with size 3 is written as "007".
			writeChars('0', size - s.length());
		}

		writeString(s);
	}

	/**
	 * Writes a unsigned integer string.
	 *
	 * @param value A integer
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeUnsignedInteger(final int value, final int size)
			throws IOException, StringTooLongException {
		writeUnsignedLong(value, size);
	}

	/**
	 * Get the charsetName
	 *
	 * @return the charsetName
	 */
	public String getCharsetName() {
		return charsetName;
	}
}
