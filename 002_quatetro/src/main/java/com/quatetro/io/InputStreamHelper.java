package com.quatetro.io;

import com.quatetro.hrkernel.KERNLLogger;
import com.quatetro.logging.Log;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;

/**
 * This class is responsible for helping managing InputStream.
 *
 * @deprecated Use the {@link ReaderHelper} instead
 */
@Deprecated
public class InputStreamHelper {

	/**
	 * The Log file.
	 */
	private static final Log logger = KERNLLogger.io;

	/**
	 * Indicates if trace is enabled
	 */
	private final boolean TRACE_ENABLED = HRSystemProperty.KERNEL_TRACE_LOW_LEVEL_READS
			.isTrue();

	/**
	 * The InputStream to manage.
	 */
	private final InputStream inputStream;

	/**
	 * The charset name
	 */
	private final String charsetName;

	/**
	 * Creates a {@link InputStreamHelper}.
	 *
	 * @param pInputStream The {@link InputStream} to manage
	 * @param pCharsetName The charset to use. This argument must be provided. No
	 * default value is possible.
	 */
	public InputStreamHelper(final InputStream pInputStream,
			final String pCharsetName) {
		// A blank name is rejected here. An unknown charset only fails later, at the first decode.
		if ((pCharsetName == null) || "".equals(pCharsetName.trim())) {
			throw new IllegalArgumentException("A charsetName must be specified");
		}
		inputStream = pInputStream;
		charsetName = pCharsetName;
	}

	/**
	 * Get the InputStream.
	 *
	 * @return The InputStream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * Reads a string of chars.
	 *
	 * @param pSize The size of the string to read ('n' chars).
	 * @return The char[] which contains the chars read.
	 * @exception IOException If an I/O error occurs.
	 * @exception EndOfStreamException If the end of the stream is reached
	 */
	public final char[] readChars(final int pSize) throws IOException,
			EndOfStreamException {

		byte[] value = new byte[pSize];
		if (pSize > 0) {
			// readFully may return fewer bytes than asked. That case is turned into an IOException
			// here, not an EndOfStreamException.
			int readSize = IOUtil.readFully(inputStream, value);
			if (readSize < pSize) {
				throw new IOException("Could read only " + Integer.toString(readSize)
						+ " byte(s) (" + Integer.toString(pSize)
						+ " expected). Partial read value is <"
						+ new String(value, 0, readSize, charsetName) + ">");
			}
		}

		// pSize counts bytes. With a multi-byte charset, the returned array may hold fewer chars
		// than pSize.
		String s = new String(value, charsetName);
		if (TRACE_ENABLED) {
			logger.debug("Read " + Integer.toString(pSize) + " byte(s) <" + s
					+ ">");
		}
		return s.toCharArray();
	}

	/**
	 * Reads bytes.
	 *
	 * @param pSize The size of the string to read ('n' chars).
	 * @return The byte[] which contains the bytes read.
	 * @exception IOException If an I/O error occurs.
	 * @exception EndOfStreamException If the end of the stream is reached
	 */
	public final byte[] readBytes(final int pSize) throws IOException,
			EndOfStreamException {

		byte[] value = new byte[pSize];
		if (pSize > 0) {
			int readSize = IOUtil.readFully(inputStream, value);
			if (readSize < pSize) {
				throw new IOException("Could read only " + Integer.toString(readSize)
						+ " byte(s) (" + Integer.toString(pSize)
						+ " expected). Partial read value is <"
						+ new String(value, 0, readSize, charsetName) + ">");
			}
		}

		if (TRACE_ENABLED) {
			logger.debug("Read " + Integer.toString(pSize) + " byte(s) <"
					+ new String(value, charsetName) + ">");
		}
		return value;
	}

	/**
	 * Reads a Date. Date is a String with the following pattern :
	 * YYYY-MM-DD
	 *
	 * @return A Date is properly encoded, <code>null</code> otherwise
	 * @exception IOException If an I/O error occurs.
	 * @exception EndOfStreamException If the end of the stream is reached
	 */
	public final Date readDate() throws IOException, EndOfStreamException {

		String s = readString(10, false);
		// A blank field means no date. Any other text that is not YYYY-MM-DD makes parseInt or
		// substring throw.
		if (TString.isSpace(s)) {
			return null;
		}
		return TDateUtilities.SQLDateStruct.createDate(Integer.parseInt(s
				.substring(0, 4)), Integer.parseInt(s.substring(5, 7)), Integer
				.parseInt(s.substring(8, 10)));
	}

	/**
	 * Reads a String of <code>size</code> length
	 *
	 * @param pSize The size of the string to read.
	 * @param pTrim <code>true</code> to trim the String,
	 * <code>false</code> otherwise
	 * @return The String read
	 */
	public final String readString(final int pSize, final boolean pTrim)
			throws IOException, EndOfStreamException {

		return pTrim ? TString.trim(readChars(pSize)) : new String(readChars(pSize));
	}

	/**
	 * Reads a DateTime. A DateTime is a 19 character string with following
	 * pattern : YYYY-MM-DD?hh?mi?ss
	 *
	 * @return A TimeStamp if properly encoded, <code>null</code> otherwise
	 */
	public final Timestamp readTimestamp() throws IOException,
			EndOfStreamException {

		String s = readString(19, false);

		if (TString.isSpace(s)) {
			return null;
		}

		// Only the digit positions are parsed. The separators at offsets 4, 7, 10, 13 and 16 are
		// never checked.
		int year = Integer.parseInt(s.substring(0, 4));
		int month = Integer.parseInt(s.substring(5, 7));
		int day = Integer.parseInt(s.substring(8, 10));
		int hour = Integer.parseInt(s.substring(11, 13));
		int minute = Integer.parseInt(s.substring(14, 16));
		int second = Integer.parseInt(s.substring(17, 19));
		return TDateUtilities.SQLDatetimeStruct.createDatetime(year, month, day,
				hour, minute, second);
	}

	/**
	 * Reads a char.
	 *
	 * @return The char
	 */
	public final char readChar() throws IOException, EndOfStreamException {

		// If the single byte decodes to an empty string, charAt(0) throws
		// StringIndexOutOfBoundsException.
		return readString(1, false).charAt(0);
	}

	/**
	 * Reads a boolean.
	 *
	 * @return The boolean. <code>false</code> if the char read is
	 * <code>'0'</code>, <code>true</code> otherwise
	 */
	public final boolean readBoolean() throws IOException, EndOfStreamException {
		// Any char other than '0', including a blank, reads as true.
		return (readChar() != '0');
	}

	/**
	 * @see java.io.InputStream#skip(long)
	 */
	public final long skip(final long pSize) throws IOException {

		// skip may skip fewer bytes than asked. The actual count is returned and is not checked
		// here.
		long skipped = inputStream.skip(pSize);
		if (TRACE_ENABLED) {
			logger.debug("Skipped " + Long.toString(skipped) + " byte(s)");
		}

		return skipped;
	}

	/**
	 * Get the charsetName
	 *
	 * @return the charsetName
	 */
	public String getCharsetName() {
		return charsetName;
	}

	/**
	 * @throws IOException
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException {
		return inputStream.available();
	}

	/**
	 * @param readlimit
	 * @see java.io.InputStream#mark(int)
	 */
	public void mark(int readlimit) {
		inputStream.mark(readlimit);
		if (TRACE_ENABLED) {
			logger.debug("Marked input stream with read limit <"
					+ Integer.toString(readlimit) + ">");
		}
	}

	/**
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() {
		return inputStream.markSupported();
	}

	/**
	 * @throws IOException
	 * @see java.io.InputStream#reset()
	 */
	public void reset() throws IOException {
		inputStream.reset();
		if (TRACE_ENABLED) {
			logger.debug("Resetted input stream");
		}
	}
}
