package com.quatetro.commons.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Compresses a stream block by block. Bytes are gathered up to the block size; a full buffer or
 * {@link #flush()} writes them as one block that {@link CompressedBlockInputStream} can decode
 * at once, so a request/response protocol can run over the pair.
 * <p>
 * A block is the compressed length (4 bytes, big-endian), the uncompressed length (4 bytes),
 * then the deflated bytes.
 */
public class CompressedBlockOutputStream extends OutputStream {

	private final DataOutputStream output;

	private final byte[] buffer;

	private int count = 0;

	private final Deflater deflater = new Deflater();

	private byte[] compressed;

	private boolean closed = false;

	public CompressedBlockOutputStream(OutputStream output, int blockSize) throws IOException {
		this.output = new DataOutputStream(output);
		this.buffer = new byte[blockSize];
		// deflate never grows a block by more than a few bytes per 16K plus its header
		this.compressed = new byte[blockSize + blockSize / 16 + 64];
	}

	@Override
	public void write(int b) throws IOException {
		// A full buffer is written only when the next byte arrives, so it waits for more data or a
		// flush.
		if (count == buffer.length) {
			writeBlock();
		}
		buffer[count++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (count == buffer.length) {
				writeBlock();
			}
			int n = Math.min(len, buffer.length - count);
			System.arraycopy(b, off, buffer, count, n);
			count += n;
			off += n;
			len -= n;
		}
	}

	/**
	 * Writes the pending bytes as a block and flushes the underlying stream.
	 */
	@Override
	public void flush() throws IOException {
		writeBlock();
		output.flush();
	}

	@Override
	public void close() throws IOException {
		// A second close does nothing; the deflater is already ended by then.
		if (closed) {
			return;
		}
		closed = true;
		try {
			flush();
		} finally {
			deflater.end();
			output.close();
		}
	}

	private void writeBlock() throws IOException {
		// An empty buffer writes no block, so repeated flushes add nothing to the stream.
		if (count == 0) {
			return;
		}
		deflater.reset();
		deflater.setInput(buffer, 0, count);
		deflater.finish();
		int length = 0;
		while (!deflater.finished()) {
			// Doubles the output buffer if deflate produces more than the size estimated in the
			// constructor.
			if (length == compressed.length) {
				byte[] larger = new byte[compressed.length * 2];
				System.arraycopy(compressed, 0, larger, 0, length);
				compressed = larger;
			}
			length += deflater.deflate(compressed, length, compressed.length - length);
		}
		// 1000 bytes deflated to 120 give the header 120, 1000, then the 120 deflated bytes.
		output.writeInt(length);
		output.writeInt(count);
		output.write(compressed, 0, length);
		count = 0;
	}
}
