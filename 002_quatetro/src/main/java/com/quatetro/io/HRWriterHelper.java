package com.quatetro.io;

import com.quatetro.openhr.IHRItem;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * This class is responsible for writing <i>HR</i> and other <i>HL</i> stuff
 * (like NUDOSS).
 *
 */
public class HRWriterHelper extends WriterHelper {

	/**
	 * Creates a {@link HRWriterHelper}.
	 *
	 * @param pWriter the {@link Writer} object
	 */
	public HRWriterHelper(final Writer pWriter) {
		super(pWriter);
	}

	/**
	 * Get the powerOfTen
	 *
	 * @param pow the power
	 * @return powerOfTen
	 */
	private final long powerOfTen(final int pow) {

		// to avoid doing 10^pow we use a switch
		switch (pow) {
		// Exponents 0 to 6 come from this table. Larger ones fall back to Math.pow, whose double
		// result is cast to long.
		case 0:
			return 1;
		case 1:
			return 10;
		case 2:
			return 100;
		case 3:
			return 1000;
		case 4:
			return 10000;
		case 5:
			return 100000;
		case 6:
			return 1000000;
		default:
			return (long) (Math.pow(10, pow));
		}
	}

	/**
	 * Writes a number as an unsigned long, shifted by <code>scale</code>
	 * decimal digits.
	 *
	 * @param number A Number
	 * @param scale An int which give number of Fractional digit after '.'.
	 * @param size An int which corresponds to the item size
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeHRD9(final Number number, final int scale,
			final int size) throws IOException, StringTooLongException {

		// Null is written as size blanks, so the field keeps its fixed width.
		if (number != null) {

			// first shift for decimal digits
			// than round
			// finally get its long value
			// and write in an unsigned long using size length
			writeUnsignedLong(
					Math.round(number.doubleValue() * powerOfTen(scale)), size);
		} else {
			writeWhitespaces(size);
		}
	}

	/**
	 * Writes the year of a date on 4 digits.
	 *
	 * @param dt A Date
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeHRDA(final Date dt) throws IOException {

		if (dt != null) {
			TDateUtilities.DateStruct dateStruct = new TDateUtilities.DateStruct(
					dt);
			// Only the year is written. It is zero-padded to 4 digits, and a year above 9999
			// throws StringTooLongException.
			writeUnsignedLong(dateStruct.year, 4);
		} else {
			writeWhitespaces(4);
		}
	}

	/**
	 * Writes a string padded to <code>size</code>.
	 *
	 * @param s A String
	 * @param size An int which corresponds to the item size
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeHRDB(final String s, final int size)
			throws IOException, StringTooLongException {

		writeString(s, size);
	}

	/**
	 * Writes the int value of a number as a signed long.
	 *
	 * @param value A Number
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeHRDD(final Number value, final int size)
			throws IOException, StringTooLongException {

		if (value != null) {
			// intValue() drops any fraction, and a long outside int range wraps around before it
			// is written.
			writeSignedLong(value.intValue(), size);
		} else {
			writeWhitespaces(size);
		}
	}

	/**
	 * Writes a number as a signed long, shifted by <code>scale</code> decimal
	 * digits.
	 *
	 * @param number A Number
	 * @param scale An int which give number of Fractional digit after '.'.
	 * @param size An int which corresponds to the item size
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeHRDF(final Number number, final int scale,
			final int size) throws IOException, StringTooLongException {

		writeHRDS(number, scale, size);
	}

	/**
	 * Writes a number as a signed long, shifted by <code>scale</code> decimal
	 * digits.
	 *
	 * @param number A Number
	 * @param scale An int which give number of Fractional digit after '.'.
	 * @param size An int which corresponds to the item size
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeHRDG(final Number number, final int scale,
			final int size) throws IOException, StringTooLongException {

		writeHRDS(number, scale, size);
	}

	/**
	 * Writes a timestamp.
	 *
	 * @param ts A Timestamp
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeHRDH(final Timestamp ts) throws IOException {

		// A null timestamp gives 19 blanks, which is the width of a written timestamp.
		writeTimestamp(ts);
	}

	/**
	 * Writes the long value of a number as a signed long.
	 *
	 * @param value A Number
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeHRDI(final Number value, final int size)
			throws IOException, StringTooLongException {

		if (value != null) {
			// Unlike writeHRDD, the full long value is kept, so no wrap happens below the long
			// range.
			writeSignedLong(value.longValue(), size);
		} else {
			writeWhitespaces(size);
		}
	}

	/**
	 * Writes the bytes of a string as upper case hexadecimal in a variable
	 * string.
	 *
	 * @param pStrg A String
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeHRDJ(final String pStrg) throws IOException {

		if (pStrg == null) {
			writeVariableString("", 4);
			return;
		}
		// The bytes come from the platform default charset, not the writer's charset.
		byte[] bytes = pStrg.getBytes();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// This maps a negative byte to 128..255, so 0xFF gives "FF" and not a sign-extended
			// value.
			int curByte = (bytes[i] >= 0) ? bytes[i] : (bytes[i] + 256);
			// A leading zero is added for bytes below 16, so each byte gives two hex digits.
			if (curByte < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(curByte).toUpperCase());
		}

		// The length prefix counts hex characters, not source bytes, and takes 4 digits.
		writeVariableString(sb.toString(), 4);
	}

	/**
	 * Writes the year and month of a date as YYYY-MM.
	 *
	 * @param dt Date
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeHRDM(final Date dt) throws IOException {

		if (dt != null) {
			TDateUtilities.DateStruct dateStruct = new TDateUtilities.DateStruct(
					dt);
			writeUnsignedLong(dateStruct.year, 4);
			writeChar('-');
			writeUnsignedLong(dateStruct.month, 2);
		} else {
			// The null form is 7 blanks, the same width as "YYYY-MM".
			writeWhitespaces(7);
		}
	}

	/**
	 * Writes a number as a signed long, shifted by <code>scale</code> decimal
	 * digits.
	 *
	 * @param number A Number
	 * @param scale An int which give number of Fractional digit after '.'.
	 * @param size An int which corresponds to the item size
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeHRDN(final Number number, final int scale,
			final int size) throws IOException, StringTooLongException {

		writeHRDS(number, scale, size);
	}

	/**
	 * Writes a date.
	 *
	 * @param dt A Date
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeHRDQ(final Date dt) throws IOException {

		writeDate(dt);
	}

	/**
	 * Writes a date.
	 *
	 * @param dt A Date
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeHRDR(final Date dt) throws IOException {

		writeDate(dt);
	}

	/**
	 * Writes a number as a signed long, shifted by <code>pScale</code>
	 * decimal digits.
	 *
	 * @param pNumber A Number
	 * @param pScale An int which give number of Fractional digit after '.'.
	 * @param pSize An int which corresponds to the item size
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeHRDS(final Number pNumber, final int pScale,
			final int pSize) throws IOException, StringTooLongException {

		if (pNumber != null) {

			// first shift for decimal digits
			// than round
			// finally get its long value
			// and write in an signed long using size length
			writeSignedLong(Math.round(pNumber.doubleValue()
					* powerOfTen(pScale)), pSize);
		} else {
			writeWhitespaces(pSize);
		}
	}

	/**
	 * Writes an escaped string as a variable string.
	 *
	 * @param value A String
	 * @param len The maximum allowed length of the escaped value
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeHRDV(final String value, int len)
			throws IOException, StringTooLongException {

		String encoded = escapeString(value);
		if (encoded != null) {
			// The escaped length is checked, so each tab or newline adds two characters toward
			// len.
			if (encoded.length() > len)
				throw new StringTooLongException(encoded, encoded.length(), len);
			// 4000 is a hard cap that applies even when len is larger. It keeps the 4-digit length
			// prefix in range.
			if (encoded.length() > 4000)
				throw new StringTooLongException(encoded, encoded.length(), 4000);

			// A null value is written as a zero-length variable string, with no blank padding.
			writeVariableString(encoded, 4);
		} else
			writeVariableString("", 4);
	}

	/**
	 * Writes an escaped string padded to <code>size</code>.
	 *
	 * @param value A String
	 * @param size An int which corresponds to the item size
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeHRDXY(final String value, final int size)
			throws IOException, StringTooLongException {

		String encoded = escapeString(value);
		if (encoded != null) {
			// The size check is done on the escaped text, so "a\tb" takes 5 of the size positions.
			writeString(encoded, size);
		} else {
			writeWhitespaces(size);
		}
	}

	/**
	 * Writes a signed integer string, left-padded with zeroes to size.
	 *
	 * @param value An int
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeSignedInteger(final int value, final int size)
			throws IOException, StringTooLongException {
		writeSignedLong(value, size);
	}

	/**
	 * Writes a signed long string, left-padded with zeroes to size. The sign
	 * is encoded in the last digit.
	 *
	 * @param value A long
	 * @exception IOException if an I/O error occurs
	 * @exception StringTooLongException if <code>value</code> cannot be
	 * represented in <code>size</code> digits
	 */
	public final void writeSignedLong(final long value, final int size)
			throws IOException, StringTooLongException {

		// Math.abs(Long.MIN_VALUE) stays negative, so its string starts with '-'.
		String s = Long.toString(Math.abs(value));

		// Special Handling der Endziffer.
		char c = s.charAt(s.length() - 1);
		if (value >= 0) {
			// The last digit carries the sign. For non-negative values, 0 becomes 'Y' and 1..9
			// become 'A'..'I'. For negative values, 0 becomes 'Z' and 1..9 become 'J'..'R'. For
			// example, -123 becomes "12L", then "00000012L" with size 9.
			c = (c == '0') ? 'Y' : (char) (c - '1' + 'A');
		} else {
			c = (c == '0') ? 'Z' : (char) (c - '1' + 'J');
		}
		s = s.substring(0, s.length() - 1) + c;

		// The length is checked after encoding the sign, so the sign never needs an extra
		// position.
		if (s.length() > size)
			throw new StringTooLongException(s, s.length(), size);

		if (s.length() < size)
			writeChars('0', size - s.length());

		writeString(s);
	}

	/**
	 * Escapes tabulations as <code>!T!</code> and line feeds (or CR-LF) as
	 * <code>!N!</code>.
	 *
	 * @param value A String
	 * @return Escaped String
	 */
	protected final String escapeString(final String value) {

		String result = null;
		if (value != null) {
			StringBuffer buffer = null;
			boolean specialCharacterProcessed = false;
			int slen = value.length();
			for (int i = 0; i < slen; ++i) {
				char c = value.charAt(i);
				specialCharacterProcessed = false;
				boolean skipNextChar = false;
				// '\00' stands in when there is no next character, so a trailing '\r' is never
				// treated as part of CR-LF.
				char nextChar = (i == slen - 1) ? '\00' : value.charAt(i + 1);
				switch (c) {
				case '\n': // 10
					specialCharacterProcessed = true;
					c = 'N';
					break;

				case '\t':
					specialCharacterProcessed = true;
					c = 'T';
					break;

				case '\r':
					// A lone '\r' is not escaped. It reaches the append of c unchanged.
					if (nextChar == '\n') {
						c = 'N';
						specialCharacterProcessed = true;
						skipNextChar = true;
					}
					break;

				default:
					// ordinary character: only copied once in string copy mode
					if (buffer != null) {
						buffer.append(c);
					}
					// Plain characters skip the buffer-creation code, so a string with no tab or
					// newline is returned as the same instance.
					continue;
				}

				// The buffer is created lazily at the first special character, and the prefix
				// before it is copied in once.
				if (buffer == null) {
					// create StringBuffer due to a special character
					buffer = new StringBuffer(256);
					// copy string since first special character occurence
					// -> switch to string copy mode
					for (int j = 0; j < i; ++j) {
						buffer.append(value.charAt(j));
					}
				}
				if (specialCharacterProcessed) {
					buffer.append('!');
					buffer.append(c);
					buffer.append('!');
					if (skipNextChar) {
						// skip '\n' in case of '\r\n'
						++i;
					}
				} else {
					buffer.append(c);
				}
			}

			if (buffer != null) {
				// copy string mode
				result = buffer.toString();
			}
		}

		if (result == null) {
			result = value;
		}

		return result;
	}

	/**
	 * Writes the NUDOSS as a signed long, filled to a length of 9 with leading
	 * zeroes.
	 *
	 * @param nudoss the nudoss to write
	 * @exception IOException in case of IO Exception
	 */
	public final void writeNudoss(final int nudoss) throws IOException {

		// The value takes 9 positions including the sign letter. Anything longer than 9
		// characters, such as an int of 10 digits, throws StringTooLongException.
		writeSignedLong(nudoss, 9);
	}

	/**
	 * Writes an variable string.
	 *
	 * @param value A string
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeVariableString(final String value,
			final int lengthOfLength) throws IOException {

		if (value == null) {
			// Null and "" give the same output, a zero length with no body.
			writeUnsignedLong(0L, lengthOfLength);
		} else {
			// The length counts chars, which may differ from the number of bytes the writer emits.
			writeUnsignedLong(value.length(), lengthOfLength);
			writeString(value);
		}
	}

	/**
	 * Generic method to write datas.
	 *
	 * @param pItemType A short which is used to choose the correct HRD_* methods
	 * @param pSize A short which corresponds to the item size
	 * @param pDecimal A short which corresponds to the decimal info (only used
	 * for numbers)
	 * @param pData An object which contain the data
	 * @param pfixedLength A boolean which selects the fixed length form of
	 * variable length types
	 * @exception IOException if an I/O error occurs
	 */
	public final void writeValue(final short pItemType, final short pSize,
			final short pDecimal, final Object pData, final boolean pfixedLength)
			throws IOException, StringTooLongException {
		// Types 1, 2 and 17 are padded to pSize, and 3 and 18 are too when pfixedLength is set.
		// Null numbers and dates become blanks. A pData of the wrong class throws
		// ClassCastException.
		switch (pItemType) {
		case IHRItem.TYPE_CHAR:
		case IHRItem.TYPE_UPPER_CASE_CHAR:
			try {
				writeHRDXY((String) pData, pSize);
			} catch (NumberFormatException nfe) {
			}
			break;
		case IHRItem.TYPE_VARCHAR:
			if (pfixedLength) {
				try {
					writeHRDXY((String) pData, pSize);
				} catch (NumberFormatException nfe) {
				}
			} else {
				// In the variable form, pSize is the maximum escaped length and not a padded
				// width.
				writeHRDV((String) pData, pSize);
			}
			break;
		case IHRItem.TYPE_INTEGER:
			writeHRDI((Number) pData, pSize);
			break;
		case IHRItem.TYPE_DECIMAL:
			writeHRDN((Number) pData, pDecimal, pSize);
			break;
		case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
		case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
			writeHRDF((Number) pData, pDecimal, pSize);
			break;
		case IHRItem.TYPE_DATE:
			writeHRDQ((Date) pData);
			break;
		case IHRItem.TYPE_TIMESTAMP:
			writeHRDH((Timestamp) pData);
			break;
		case IHRItem.TYPE_DURATION:
			writeHRDD((Number) pData, pSize);
			break;
		case IHRItem.TYPE_QUANTIFIED_DATE:
			writeHRDR((java.sql.Date) pData);
			break;
		case IHRItem.TYPE_SIGNED_DISPLAY:
			writeHRDS((Number) pData, pDecimal, pSize);
			break;
		case IHRItem.TYPE_UNSIGNED_DISPLAY:
			writeHRD9((Number) pData, pDecimal, pSize);
			break;
		case IHRItem.TYPE_YEAR:
			writeHRDA((java.sql.Date) pData);
			break;
		case IHRItem.TYPE_MONTH:
			writeHRDM((java.sql.Date) pData);
			break;
		case IHRItem.TYPE_DBCS:
			writeHRDB((String) pData, pSize);
			break;
		case IHRItem.TYPE_MBCS:
			if (pfixedLength) {
				writeHRDB((String) pData, pSize);
			} else {
				// This variable form writes the bytes as hex with a 4-digit length prefix. pSize
				// is ignored here.
				writeHRDJ((String) pData);
			}
			break;
		default:
			// Item type 10, and any code not listed, is rejected.
			throw new IllegalArgumentException("Invalid item type <"
					+ TString.toString(pItemType) + ">");
		}
	}

	/**
	 * Write a serialized object as a base64-encoded stream of characters with a
	 * length.
	 * 
	 * @param object The object to serialize
	 * @param length the number of <b>digits</b> to hold the length of object
	 *        <br />
	 *        For example, if length is 3, lengths above 999 throw an exception
	 * 
	 */
	public final void writeSerializable(final Serializable object, final int length) throws IOException {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;

		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// encode object as an ascii string
			String encoded = new String(Base64.encodeBase64(bos.toByteArray()), "UTF-8");
			// 10^length is an exclusive bound, but equality passes this check. With length 3, 1000
			// characters get through here and writeUnsignedInteger then throws
			// StringTooLongException.
			int maxlen = (int)Math.pow(10.0, length);
			// write value
			if (encoded.length() > maxlen) {
				throw new IOException("The encoded serialized object takes " + encoded.length() + " chars but length is limited to " + maxlen + " chars");
			}
			writeUnsignedInteger(encoded.length(), length);
			writeString(encoded);
		} finally {
			if (oos != null) {
				// The streams are closed in the finally block even when the length check throws.
				IOUtils.closeQuietly(oos);
			}
			if (bos != null) {
				IOUtils.closeQuietly(bos);
			}
		}
	}
}
