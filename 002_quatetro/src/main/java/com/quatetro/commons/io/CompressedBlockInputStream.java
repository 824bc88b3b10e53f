package com.quatetro.commons.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the blocks written by {@link CompressedBlockOutputStream}. A read returns the bytes left
 * in the current block and only waits for the next block when none is left, so it never blocks
 * on data the peer has not sent yet.
 */
public class CompressedBlockInputStream extends InputStream {

	private final DataInputStream input;

	private final Inflater inflater = new Inflater();

	private byte[] compressed = new byte[0];

	private byte[] buffer = new byte[0];

	private int position = 0;

	private int count = 0;

	public CompressedBlockInputStream(InputStream input) throws IOException {
		this.input = new DataInputStream(input);
	}

	@Override
	public int read() throws IOException {
		if (position == count && !readBlock()) {
			return -1;
		}
		return buffer[position++] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Returning 0 for a zero length avoids blocking on the next block, as InputStream
		// requires.
		if (len == 0) {
			return 0;
		}
		if (position == count && !readBlock()) {
			return -1;
		}
		int n = Math.min(len, count - position);
		System.arraycopy(buffer, position, b, off, n);
		position += n;
		return n;
	}

	@Override
	public int available() throws IOException {
		// Counts only bytes already inflated; data still waiting in the underlying stream is not
		// included.
		return count - position;
	}

	@Override
	public void close() throws IOException {
		inflater.end();
		input.close();
	}

	/**
	 * Reads and inflates the next non-empty block.
	 * 
	 * @return false at the end of the stream
	 */
	private boolean readBlock() throws IOException {
		do {
			int compressedLength;
			try {
				// End of stream while reading the compressed length, even partway through it, ends
				// the stream; an EOF later in the block propagates.
				compressedLength = input.readInt();
			} catch (EOFException e) {
				return false;
			}
			int length = input.readInt();
			// Buffers only grow, so they are reused for any later block of the same size or
			// smaller.
			if (compressed.length < compressedLength) {
				compressed = new byte[compressedLength];
			}
			if (buffer.length < length) {
				buffer = new byte[length];
			}
			input.readFully(compressed, 0, compressedLength);
			inflater.reset();
			inflater.setInput(compressed, 0, compressedLength);
			try {
				count = inflater.inflate(buffer, 0, length);
			} catch (DataFormatException e) {
				throw new IOException("Invalid compressed block", e);
			}
			if (count != length) {
				throw new IOException("Truncated compressed block");
			}
			position = 0;
		} while (count == 0);
		return true;
	}
}
