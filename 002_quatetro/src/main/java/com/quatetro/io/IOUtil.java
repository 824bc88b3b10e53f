/*
 * Static helpers for blocking reads and a small text framing. An integer is written as its decimal
 * magnitude followed by a '+' or '-' sign character, and a string as such an integer length
 * followed by its content. readInt and readString parse that framing back, and readFully keeps
 * reading until the requested count arrives or the stream ends. Byte-stream and character-stream
 * overloads run in parallel; the byte forms convert strings with the platform default charset.
 * copy and copyWithBuffer move all bytes from an input to an output.
 */
package com.quatetro.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IOUtil {

	/**
	 * Size of the chunks used when reading length-prefixed strings
	 */
	private static final int READ_CHUNK_SIZE = 8192;

	/**
	 * No constructor is needed
	 */
	private IOUtil() {
		// empty
	}

	/**
	 * Reads bytes from an InputStream until <code>len</code> bytes are read
	 * or the end of the stream is reached.
	 * 
	 * @param input
	 *            InputStream to read from.
	 * @param buffer
	 *            Byte array to store bytes read.
	 * @param off
	 *            offset in buffer where bytes should be stored.
	 * @param len
	 *            number of bytes to read.
	 * @return the number of bytes read
	 * @throws java.io.IOException
	 *             If an I/O error occurs.
	 */
	public static int readFully(final InputStream input, final byte[] buffer, final int off, final int len)
			throws IOException {

		int nbCharRead = 0;

		// A single read may return fewer items than asked for, so the loop resumes at off +
		// nbCharRead. On -1 it stops and returns a short count, which callers must compare with
		// len themselves.
		while (nbCharRead < len) {
			int r = input.read(buffer, off + nbCharRead, len - nbCharRead);
			if (r == -1) {
				break;
			}
			nbCharRead += r;
		}
		return nbCharRead;
	}

	public static int readFully(final InputStream input, final byte[] buffer) throws IOException {
		return readFully(input, buffer, 0, buffer.length);
	}

	public static int readFully(final Reader input, final char[] buffer, final int off, final int len)
			throws IOException {

		int nbCharRead = 0;

		while (nbCharRead < len) {
			int r = input.read(buffer, off + nbCharRead, len - nbCharRead);
			if (r == -1) {
				break;
			}
			nbCharRead += r;
		}
		return nbCharRead;
	}

	public static int readFully(final Reader input, final char[] buffer) throws IOException {
		return readFully(input, buffer, 0, buffer.length);
	}

	public static int readInt(final Reader input) throws IOException {

		int c;
		StringBuffer buf = new StringBuffer(10);
		// Digits are collected until the first non-digit, which must be the sign, so "42-" yields
		// -42. End of stream (-1) or any other character throws IOException. An empty digit run
		// before the sign reaches Integer.parseInt with an empty string, which throws
		// NumberFormatException.
		while (((c = input.read()) >= 48) && (c <= 57)) {
			buf.append((char) c);
		}
		if (c == '+') {
			return Integer.parseInt(buf.toString());
		} else if (c == '-') {
			return - Integer.parseInt(buf.toString());
		} else
			throw new IOException("Not an int !");
	}

	public static int readInt(final InputStream input) throws IOException {

		int c;
		StringBuffer buf = new StringBuffer(10);
		while (((c = input.read()) >= 48) && (c <= 57)) {
			buf.append((char) c);
		}
		if (c == '+') {
			return Integer.parseInt(buf.toString());
		} else if (c == '-') {
			return - Integer.parseInt(buf.toString());
		} else
			throw new IOException("Not an int !");
	}

	public static void writeInt(final Writer output, final int i) throws IOException {

		int n = i;
		// The magnitude is written before the sign, for example -42 becomes "42-", matching what
		// readInt expects.
		if (i < 0) {
			n = -i;
		}
		output.write(Integer.toString(n));
		if (i < 0) {
			output.write('-');
		} else {
			output.write('+');
		}
	}

	public static void writeInt(final OutputStream output, final int i) throws IOException {

		int n = i;
		if (i < 0) {
			n = -i;
		}
		output.write(Integer.toString(n).getBytes());
		if (i < 0) {
			output.write('-');
		} else {
			output.write('+');
		}
	}

	public static String readString(final Reader input) throws IOException {

		int length = readInt(input);
		if (length < 0)
			throw new IOException("Invalid string length " + length);

		// The buffer is capped at READ_CHUNK_SIZE, so a large declared length is not allocated in
		// one go. For example, 20000 is read as 8192, 8192 and then 3616. A length of 0 skips the
		// loop and returns "".
		char[] buf = new char[Math.min(length, READ_CHUNK_SIZE)];
		StringBuilder sb = new StringBuilder(buf.length);
		int remaining = length;
		while (remaining > 0) {
			int toRead = Math.min(remaining, buf.length);
			int n = readFully(input, buf, 0, toRead);
			// A short count means the stream ended before the declared length was reached.
			if (n != toRead)
				throw new IOException("Unexpected end of stream");
			sb.append(buf, 0, n);
			remaining -= n;
		}

		return sb.toString();
	}

	public static String readString(final InputStream input) throws IOException {

		int length = readInt(input);
		if (length < 0)
			throw new IOException("Invalid string length " + length);

		byte[] buf = new byte[Math.min(length, READ_CHUNK_SIZE)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
		int remaining = length;
		while (remaining > 0) {
			int toRead = Math.min(remaining, buf.length);
			int n = readFully(input, buf, 0, toRead);
			if (n != toRead)
				throw new IOException("Unexpected end of stream");
			bos.write(buf, 0, n);
			remaining -= n;
		}

		// Decodes with the default charset, mirroring the getBytes call in
		// writeString(OutputStream, String).
		return (new String(bos.toByteArray()));
	}

	public static void writeString(final Writer output, final String s) throws IOException {

		writeInt(output, s.length());
		output.write(s);
	}

	public static void writeString(final OutputStream output, final String s) throws IOException {

		// The prefix counts encoded bytes rather than chars, because readString(InputStream) reads
		// exactly that many bytes back.
		writeInt(output, s.getBytes().length);
		output.write(s.getBytes());
	}

	public static int copy(final InputStream input, final OutputStream output) throws IOException {

		byte[] buffer = new byte[4096];
		int count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	public static int copyWithBuffer(final InputStream input, final OutputStream output) throws IOException {

		InputStream bisIn = null;
		OutputStream bisOut = null;
		int count = 0;
		try {
			bisIn = new BufferedInputStream(input);
			bisOut = new BufferedOutputStream(output);
			// The finally block closes both buffered wrappers, which also closes the given input
			// and output. Closing the BufferedOutputStream first flushes any buffered bytes.
			count = copy(bisIn, bisOut);
		} finally {
			if (bisIn != null) {
				bisIn.close();
			}
			if (bisOut != null) {
				bisOut.close();
			}
		}
		return count;
	}
}
