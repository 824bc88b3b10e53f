package com.quatetro.openhr.impl;

import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.util.HRProtocolUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

/**
 * Abstract BLOB.
 * 
 */
public abstract class AbstractBlob implements IHRBlob {

	/**
	 * Writes this BLOB's contents into a file.
	 * 
	 * @param file
	 *            the file
	 * @return the number of bytes written
	 * @throws IOException
	 *             if some error occurs
	 */
	public int writeTo(File file) throws IOException {
		Validate.isTrue(file != null, "The given file is null");
		// canWrite() is false for a file that does not exist yet, so it is only checked for an
		// existing target.
		Validate.isTrue(!file.exists() || file.canWrite(), "The given file <" + file.getAbsolutePath() + "> can't be written to");

		FileOutputStream outputStream = null;
		BufferedOutputStream bufferedOutputStream = null;

		try {
			outputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(outputStream);

			// The caller closes both file streams in the finally block. The stream-based writeTo
			// below does not close the output it is given.
			int count = writeTo(bufferedOutputStream);
			bufferedOutputStream.flush();
			return count;
		}
		finally {
			if (bufferedOutputStream != null) {
				// Closing the buffered stream flushes it and closes the file stream it wraps. The
				// second close then does nothing. Errors during close are swallowed quietly.
				IOUtils.closeQuietly(bufferedOutputStream);
			}
			if (outputStream != null) {
				IOUtils.closeQuietly(outputStream);
			}
		}
	}

	/**
	 * Sets this BLOB's contents from a file.
	 * 
	 * @param file
	 *            the file to read from
	 * @throws IOException
	 *             if some error occurs
	 */
	public void setContent(File file) throws IOException {
		Validate.isTrue(file != null, "The given file is null");
		Validate.isTrue(file.exists(), "The given file <" + file.getAbsolutePath() + "> doesn't exist");
		Validate.isTrue(file.isFile(), "The given file <" + file.getAbsolutePath() + "> doesn't denote a file");
		Validate.isTrue(file.canRead(), "The given file <" + file.getAbsolutePath() + "> can't be read from");

		FileInputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;

		try {
			inputStream = new FileInputStream(file);
			bufferedInputStream = new BufferedInputStream(inputStream);

			// setContent(InputStream) is expected to read the stream completely before this method
			// closes it.
			setContent(bufferedInputStream);
		}
		finally {
			if (bufferedInputStream != null) {
				IOUtils.closeQuietly(bufferedInputStream);
			}
			if (inputStream != null) {
				IOUtils.closeQuietly(inputStream);
			}
		}
	}

	/**
	 * Writes this BLOB's contents into a stream.
	 * 
	 * @param outputStream
	 *            the stream to write to
	 * @return the number of bytes written
	 * @throws IOException
	 *             if some error occurs
	 */
	public int writeTo(OutputStream outputStream) throws IOException {
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;

		try {
			// First we need to get this BLOB's contents
			inputStream = getContent();
			bufferedInputStream = new BufferedInputStream(inputStream);

			// IOUtils.copy returns -1 when more than Integer.MAX_VALUE bytes are copied, so an int
			// count is not reliable above 2 GB.
			return IOUtils.copy(bufferedInputStream, outputStream);
		}
		finally {
			if (bufferedInputStream != null) {
				IOUtils.closeQuietly(bufferedInputStream);
			}
			if (inputStream != null) {
				IOUtils.closeQuietly(inputStream);
			}
		}
	}

	/** {@inheritDoc} */
	public String getBlobName() {
		// Only the DATABASE and ARCHIVE_VOLUME storages are handled. Any other storage, including
		// null, throws.
		if (Storage.DATABASE.equals(getStorage())) {
			return getFilename();
		}
		else if (Storage.ARCHIVE_VOLUME.equals(getStorage())) {
			return HRProtocolUtils.getArchiveName(getURL());
		}
		else {
			throw new RuntimeException("Unexpected storage <" + getStorage() + ">");
		}
	}

}
