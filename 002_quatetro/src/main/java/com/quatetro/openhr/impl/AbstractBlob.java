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
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Abstract BLOB implementation providing common behaviour to all subclasses.
 */
public abstract class AbstractBlob implements IHRBlob {
	
	/**
	 * Writes the content of this BLOB to a file.
	 * This method will simply delegate to the {@link #writeTo(OutputStream)} with
	 * a {@link BufferedOutputStream}.
	 * @param  file        the output file.
	 * @return             the number of bytes copied.
	 * @throws IOException if an I/O error occurs.
	 */
	public int writeTo(File file) throws IOException {
		// Precondition checking:
		Validate.isTrue(file != null, "The given file is null");
		// canWrite() is false for a file that does not exist yet, so it is only checked for an
		// existing target; a missing file is created when the stream is opened.
		Validate.isTrue(!file.exists() || file.canWrite(),
				"The given file <"+file.getAbsolutePath()+"> can't be written to");
		// Delegation:
		FileOutputStream fos = null;
		// Both wrappers are closed in the finally block even when writeTo throws; on success the
		// buffer is flushed and closed in the try block, so such failures reach the caller.
		BufferedOutputStream bos = null;
		try {
			// Open a FileOutputStream:
			fos = new FileOutputStream(file);
			// Open a buffered stream:
			bos = new BufferedOutputStream(fos);
			// Delegate:
			int count = writeTo(bos);
			bos.flush();
			bos.close();
			return count;
		} finally {
			// Close the streams:
			if (bos != null) { IOUtils.closeQuietly(bos); }
			// Closing the buffered stream already closes the underlying file stream; the second
			// close is a no-op kept for the case where the buffered wrapper was never built.
			if (fos != null) { IOUtils.closeQuietly(fos); }
		}
	}

	/**
	 * Sets the content of this blob by providing it from a file.
	 * This method will simply delegate to {@link #setContent(InputStream)} with
	 * a {@link BufferedInputStream}.
	 * @param  file        the input file.
	 * @throws IOException if an I/O error occurs.
	 */
	public void setContent(File file) throws IOException {
		// Precondition checking:
		Validate.isTrue(file != null, "The given file is null");
		// Four separate checks give a distinct message for null, missing, directory and unreadable
		// input, each raised as IllegalArgumentException before any stream is opened.
		Validate.isTrue(file.exists(),
				"The given file <"+file.getAbsolutePath()+"> doesn't exist");
		Validate.isTrue(file.isFile(),
				"The given file <"+file.getAbsolutePath()+"> doesn't denote a file");
		Validate.isTrue(file.canRead(),
				"The given file <"+file.getAbsolutePath()+"> can't be read from");
		// Delegation:
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			// Open a FileInputStream:
			fis = new FileInputStream(file);
			// Open a buffered stream:
			bis = new BufferedInputStream(fis);
			// Delegate:
			setContent(bis);
		} finally {
			// Close the streams:
			if (bis != null) { IOUtils.closeQuietly(bis); }
			if (fis != null) { IOUtils.closeQuietly(fis); }
		}
	}

	/**
	 * Writes the content of this BLOB to an {@link OutputStream}.
	 * @param  outputStream the output stream.
	 * @return              the number of bytes copied.
	 * @throws IOException  if an I/O error occurs.
	 */
	public int writeTo(OutputStream outputStream) throws IOException {
		// The stream returned by getContent() is owned and closed here, so callers of writeTo must
		// not expect it to stay open; the target stream is left open for its owner.
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			// Retrieve the content of this BLOB
			// as a stream:
			is = getContent();
			// Open a buffered stream:
			bis = new BufferedInputStream(is);
			// Stream the BLOB:
			return IOUtils.copy(bis, outputStream);
		} finally {
			// Close the streams:
			if (bis != null) { IOUtils.closeQuietly(bis); }
			// The returned count is an int from IOUtils.copy, which yields -1 when more than
			// Integer.MAX_VALUE bytes were copied.
			if (is != null) { IOUtils.closeQuietly(is); }
		}
	}

	/**
	 * Returns the name of this BLOB.
	 * The name of the BLOB is taken from the filename if the storage is <code>DATABASE</code>, from the
	 * archive name if the storage is <code>ARCHIVE_VOLUME</code>, or from
	 * the filename in the URL if the storage is an <code>EXTERNAL_VOLUME</code>.
	 * @return  the BLOB's name.
	 */
	public String getBlobName() {
		// Any storage outside these three values, including a null one, falls through to the
		// RuntimeException below.
		if (Storage.DATABASE.equals(getStorage())) {
			return getFilename();
		} else if (Storage.ARCHIVE_VOLUME.equals(getStorage())) {
			return HRProtocolUtils.getArchiveName(getURL());
		} else if (Storage.EXTERNAL_VOLUME.equals(getStorage())) {
			// For an EXTERNAL_VOLUME URL such as "vol/dir/photo.png" this yields "photo.png"; a
			// URL with no "/" yields an empty string.
			return StringUtils.substringAfterLast(getURL(), "/");
		} else {
			throw new RuntimeException("Unexpected storage <"+getStorage()+">");
		}
	}
	
}
