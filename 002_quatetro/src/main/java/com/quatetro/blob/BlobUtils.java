package com.quatetro.blob;

import com.quatetro.io.CoderBase64InputStream;
import com.quatetro.io.CoderException;
import com.quatetro.io.CoderBase64OutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Transfer encoding of BLOB contents, as sent to the server, stored in the $$BX20 rows and
 * written in dossier dumps: the coder header, the length of the encoded data in 8 hexadecimal
 * digits, then the content in Base64 (see {@link CoderBase64OutputStream}). The encoded form is
 * plain ASCII text.
 */
public final class BlobUtils {

	/**
	 * No constructor is needed
	 */
	private BlobUtils() {
		// empty
	}

	/**
	 * Encodes the content read from <code>input</code> into <code>output</code>. Neither stream
	 * is closed.
	 */
	public static void encodeContent(InputStream input, OutputStream output) throws IOException {
		CoderBase64OutputStream coder = new CoderBase64OutputStream(output);
		// IOUtils.copy closes neither stream.
		IOUtils.copy(input, coder);
		// the coder writes everything at close; it doesn't close the output
		coder.close();
		output.flush();
	}

	/**
	 * Encodes the content of the file <code>decoded</code> into the file <code>encoded</code>.
	 */
	public static void encodeContent(File decoded, File encoded) throws IOException {
		InputStream input = new BufferedInputStream(new FileInputStream(decoded));
		// The nested try blocks close the output before the input, and close the input even if
		// opening the output fails.
		try {
			OutputStream output = new BufferedOutputStream(new FileOutputStream(encoded));
			try {
				encodeContent(input, output);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	/**
	 * Decodes the file <code>encoded</code> into the file <code>decoded</code>.
	 */
	public static void decodeContent(File encoded, File decoded) throws IOException {
		InputStream input = new BufferedInputStream(new FileInputStream(encoded));
		try {
			OutputStream output = new BufferedOutputStream(new FileOutputStream(decoded));
			try {
				// The decoding stream is never closed itself; the file it reads is closed by the
				// outer finally.
				IOUtils.copy(new CoderBase64InputStream(input), output);
			} catch (CoderException e) {
				// Rethrown as IOException, keeping the cause, so callers handle a single checked
				// exception.
				throw new IOException("Invalid encoded BLOB content: " + e.getMessage(), e);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}
}
