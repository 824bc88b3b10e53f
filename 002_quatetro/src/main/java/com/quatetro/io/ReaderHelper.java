package com.quatetro.io;

import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Reader;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Helper reading fixed-size values from a reader and counting the chars read.
 */
public class ReaderHelper {

	/**
	 * Logger
	 */
	private static final Log logger = OPHRCLogger.main;

	/**
	 * Flag to indicate trace are enable on low level reads.
	 */
	private final boolean TRACE_ENABLED = HRSystemProperty.KERNEL_TRACE_LOW_LEVEL_READS.isTrue();

	/**
	 * Reader
	 */
	private final Reader reader;

	/**
	 * Count of char already read
	 */
	private int count;

	/**
	 * Count of char already read when marked
	 */
	private int markedCount;

	/**
	 * Default constructor
	 * @param _reader Reader
	 */
	public ReaderHelper(Reader _reader) {
		super();

		if (_reader == null) {
			throw new IllegalArgumentException("The given reader is null");
		}

		this.reader = _reader;
	}

	/**
	 *
	 * @return Reader
	 */
	public Reader getReader() {
		return this.reader;
	}

	/**
	 * Read the given number of chars in the stream.
	 * @param _length int
	 * @return char[]
	 * @throws IOException in a strema problem occured
	 * @throws EndOfStreamException if the is no more data to read in the stream
	 */
	public final char[] readChars(int _length) throws IOException, EndOfStreamException {
		// A negative length makes this allocation throw NegativeArraySizeException; a zero length
		// returns an empty array without touching the reader.
		char[] result = new char[_length];
		if (_length > 0) {
			// A single read call is made, so a reader that returns fewer chars than requested (for
			// example a socket with partial data) is reported as an error instead of being
			// retried.
			int readSize = this.reader.read(result);

			if (readSize == -1) {
				throw new EndOfStreamException();
			}

			// The count includes the partial chars even when the short-read exception below is
			// thrown, so getCount stays in step with the reader position.
			this.count += readSize;

			if (readSize < _length) {
				throw new IOException("Could read only "+Integer.toString(readSize) +
				                        " char(s) ("+Integer.toString(_length) +
				                        " expected). Partial read value is <"+new String(result, 0, readSize)+">");
			}
		}

		if ( TRACE_ENABLED ) {
			logger.debug("Read "+Integer.toString(_length)+" char(s) <"+new String(result)+">");
		}

		return result;
	}

	/**
	 * Method to read a date.
	 * @return Date
	 * @throws IOException in a strema problem occured
	 * @throws EndOfStreamException if the is no more data to read in the stream
	 */
	public final Date readDate() throws IOException, EndOfStreamException {

		// The expected layout is "YYYY-MM-DD", e.g. "2024-03-15" gives year 2024, month 3, day 15;
		// the separators at positions 4 and 7 are skipped, not checked.
		String sValue = readString(10, false);

		// An all-blank field is how WriterHelper.writeDate encodes a null date.
		if (TString.isSpace(sValue)) {
			return null;
		}

		// Any non-digit in a number slot raises NumberFormatException, which is not an
		// IOException.
		return TDateUtilities.SQLDateStruct.createDate(Integer.parseInt(sValue.substring(0,4)),
				Integer.parseInt(sValue.substring(5,7)),
				Integer.parseInt(sValue.substring(8,10)));
	}

	/**
	 * Read a string from the stream.
	 * @param _length int
	 * @param _bTrim boolean
	 * @return String
	 * @throws IOException in a strema problem occured
	 * @throws EndOfStreamException if the is no more data to read in the stream
	 */
	public final String readString( int _length, boolean _bTrim) throws IOException, EndOfStreamException {
		// Trimming happens after the read, so exactly _length chars are always consumed whatever
		// the trim result.
		return _bTrim ?
			TString.trim(readChars(_length)) :
		    new String(readChars(_length));
	}

	/**
	 * Read a string from the stream. The returned string is trimed.
	 * @param _length int
	 * @return String
	 * @throws IOException in a strema problem occured
	 * @throws EndOfStreamException if the is no more data to read in the stream
	 */
	public final String readString( int _length) throws IOException, EndOfStreamException {
		return readString(_length, true);
	}

	/**
	 * Method to read a timestamp.
	 * @return Timestamp
	 * @throws IOException in a strema problem occured
	 * @throws EndOfStreamException if the is no more data to read in the stream
	 */
	public final Timestamp readTimestamp()  throws IOException, EndOfStreamException {
		// Layout "YYYY-MM-DD-HH.MM.SS", 19 chars, as written by WriterHelper.writeTimestamp;
		// blanks mean null.
		String sValue = readString(19, false);
		if (TString.isSpace(sValue)) {
			return null;
		}

		int year = Integer.parseInt(sValue.substring(0,4));
		int month = Integer.parseInt(sValue.substring(5,7));
		int day = Integer.parseInt(sValue.substring(8,10));
		int hour = Integer.parseInt(sValue.substring(11,13));
		int minute = Integer.parseInt(sValue.substring(14,16));
		int second = Integer.parseInt(sValue.substring(17,19));

		return TDateUtilities.SQLDatetimeStruct.createDatetime( year, month, day, hour, minute, second);
	}

	/**
	 * Method to read a single character string.
	 * @return char
	 * @throws IOException in a strema problem occured
	 * @throws EndOfStreamException if the is no more data to read in the stream
	 */
	public final char readChar() throws IOException, EndOfStreamException {
		String sValue = readString(1, false);
		// Safe index: readChars either returns exactly one char or throws.
		return sValue.charAt(0);
	}

	/**
	 * Method to read a boolean in a submission.
	 * @return boolean value
	 * @throws IOException in a strema problem occured
	 * @throws EndOfStreamException if the is no more data to read in the stream
	 */
	public final boolean readBoolean() throws IOException, EndOfStreamException {
		// Any char other than '0' reads as true, including a blank.
		return readChar() != '0';
	}

	/**
	 * Method to skip data in the stream.
	 * @param _length long
     * @return the actual number of chars skipped.
	 * @throws IOException in a strema problem occured
	 */
	public final long skip( long _length) throws IOException {
		// Reader.skip may skip fewer chars than asked, and only the real amount is added to the
		// count.
		long skipped = this.reader.skip(_length);
		this.count+=skipped;

		if ( TRACE_ENABLED ) {
			logger.debug("Skipped "+Long.toString(skipped)+" char(s)");
		}
		return skipped;
	}

	/**
	 * Read a single character.  This method will block until a character is
     * available, an I/O error occurs, or the end of the stream is reached.
     *
	 * @return char
	 * @throws IOException in a strema problem occured
	 */
	public int read() throws IOException {
		// Unlike Reader.read, end of stream raises EndOfStreamException instead of returning -1.
		int readed = this.reader.read();

		if( readed == -1 ) {
			throw new EndOfStreamException();
		}

		this.count++;
		if ( TRACE_ENABLED ) {
			logger.debug("Read 1 char <"+ (char) readed+">");
		}
		return readed;
	}

	/**
	 * Read characters into a portion of an array.  This method will block
     * until some input is available, an I/O error occurs, or the end of the
     * stream is reached.
     *
	 * @param _cbuf char[]
	 * @param _off int
	 * @param _len int
	 * @return int
	 * @throws IOException in a strema problem occured
	 */
	public int read(char[] _cbuf, int _off, int _len)
			throws IOException {
		// A zero _len can return 0, which is counted and returned normally.
		int readed = this.reader.read(_cbuf, _off, _len);

		if( readed == -1 ) {
			throw new EndOfStreamException();
		}

		this.count+=readed;

		if ( TRACE_ENABLED ) {
			logger.debug("Read "+Integer.toString(readed)+" chars(s) <"+new String(_cbuf, _off, readed)+">");
		}
		return readed;
	}

	/**
	 * Read chars into an array.  This method will block until some input
     * is available, an I/O error occurs, or the end of the stream is reached.
     *
	 * @param _cbuf char[]
	 * @return int
	 * @throws IOException in a strema problem occured
	 */
	public int read(char[] _cbuf) throws IOException {
		int readed = this.reader.read(_cbuf);

		if( readed == -1 ) {
			throw new EndOfStreamException();
		}

		this.count+=readed;

		if ( TRACE_ENABLED ) {
			logger.debug("Read "+Integer.toString(readed)+" chars(s) <"+new String(_cbuf, 0, readed)+">");
		}
		return readed;
	}

	/**
	 * Mark the present position in the stream.  Subsequent calls to reset()
     * will attempt to reposition the stream to this point.
     *
	 * @param _readAheadLimit int
	 * @throws IOException in a strema problem occured
	 * @see #markSupported
     * @see #reset
	 */
	public void mark(int _readAheadLimit) throws IOException {
		this.reader.mark(_readAheadLimit);
		// The count is saved with the mark so that reset can rewind it to the same position.
		this.markedCount = this.count;
		if ( TRACE_ENABLED ) {
			logger.debug("Marked reader with read ahead limit <"+Integer.toString(_readAheadLimit)+">");
		}
	}

	/**
	 * Tell whether this stream supports the mark() operation
	 * @return boolean
	 */
	public boolean markSupported() {
		return this.reader.markSupported();
	}

	/**
	 * Tell whether the stream is ready to be read.
	 * @return boolean
	 * @throws IOException in a strema problem occured
	 */
	public boolean ready() throws IOException {
		return this.reader.ready();
	}

	/**
	 * Reset the stream to the most recent mark.
	 * @throws IOException in a strema problem occured
	 */
	public void reset() throws IOException {
		this.reader.reset();
		// Only one mark is remembered; a reset without any earlier mark restores the count to 0.
		this.count = this.markedCount;
		if ( TRACE_ENABLED ) {
			logger.debug("Resetted reader");
		}
	}

	/**
	 *
	 * @return int
	 */
	public int getCount() {
		return this.count;
	}

}
