package com.quatetro.wutil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * File helpers. Text is read and written in the platform charset, like the
 * <code>FileReader</code>/<code>FileWriter</code> of the callers.
 */
public final class WFile {

	/**
	 * No constructor is needed
	 */
	private WFile() {
		// empty
	}

	/**
	 * Creates an empty file in the temporary directory.
	 */
	public static File createTempFile(String prefix, String suffix) throws IOException {
		// The prefix needs at least three characters; a null suffix gives ".tmp".
		return File.createTempFile(prefix, suffix);
	}

	/**
	 * Creates an empty file in the given directory (the temporary directory when null).
	 */
	public static File createTempFile(String prefix, String suffix, File directory) throws IOException {
		// Same prefix and suffix rules as the method above.
		return File.createTempFile(prefix, suffix, directory);
	}

	public static void copyFileToFile(File source, File destination) throws IOException {
		// Overwrites an existing destination file.
		FileUtils.copyFile(source, destination);
	}

	/**
	 * Copies the stream into the file; the stream is left open.
	 */
	public static void copyStreamToFile(InputStream input, File destination) throws IOException {
		FileUtils.copyToFile(input, destination);
	}

	/**
	 * Copies the input into the output; both are left open.
	 */
	public static void copyStreamToStream(InputStream input, OutputStream output) throws IOException {
		IOUtils.copy(input, output);
	}

	/**
	 * Returns the extension of the file name without its dot, or an empty string.
	 */
	public static String getFileExt(File file) {
		// Only the last dot counts: "data.tar.gz" gives "gz"; a name without a dot gives an empty
		// string.
		return FilenameUtils.getExtension(file.getName());
	}

	public static String readString(File file) throws IOException {
		return FileUtils.readFileToString(file, Charset.defaultCharset());
	}

	public static void writeString(File file, String content) throws IOException {
		// Replaces any existing content of the file.
		FileUtils.writeStringToFile(file, content, Charset.defaultCharset());
	}

	public static void writeBytes(File file, byte[] content) throws IOException {
		// Replaces any existing content of the file.
		FileUtils.writeByteArrayToFile(file, content);
	}

	/**
	 * Deletes the content of the directory but keeps the directory.
	 */
	public static void cleanDirectory(File directory) throws IOException {
		FileUtils.cleanDirectory(directory);
	}

	/**
	 * Deletes the directory; without <code>recursive</code> it must be empty.
	 */
	public static void deleteDirectory(File directory, boolean recursive) throws IOException {
		if (recursive) {
			// A missing directory is left as is, without an error.
			FileUtils.deleteDirectory(directory);
		} else if (!directory.delete()) {
			throw new IOException("Unable to delete directory " + directory);
		}
	}
}
