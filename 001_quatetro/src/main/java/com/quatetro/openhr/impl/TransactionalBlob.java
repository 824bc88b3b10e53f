/*
 * Buffers pending edits to a wrapped blob without touching it. Filename and theme changes go into
 * a working copy of the blob's description, and a second copy keeps the starting values for
 * comparison. New content is copied into a temporary file. Getters prefer pending values and fall
 * back to the wrapped blob when they are null. hasPendingChanges compares the two descriptions and
 * checks for buffered content. The temporary file is deleted on finalization, or at JVM exit at
 * the latest.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.wutil.WFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Transaction system for BLOB updates. The provided methods enables to modify BLOB properties (filename, theme and content) maintaining their old states during the transaction (before the commit).
 */
public class TransactionalBlob extends BlobDecorator {

	/**
	 * Both copies are built from the wrapped blob's description in the constructor: description
	 * receives the setter changes, and initialDescription is the unchanged baseline.
	 */
	private BlobDescription description,
							initialDescription;

	/**
	 * Null until setContent is called; non-null means new content is pending.
	 */
	private File content = null;

	public TransactionalBlob(IHRBlob blob) {
		super(blob);
		this.description = new BlobDescription(blob.getDescription());
		this.initialDescription = new BlobDescription(blob.getDescription());
	}

	public boolean exists() {
		return getDecorated() != null? getDecorated().exists(): false;
	}

	public InputStream getContent() throws IOException {
		if (this.content != null) {
			// Each call opens a new stream on the temporary file; the subclass closes it on
			// finalization if the caller did not.
			return new FileInputStream(this.content) {

				@Override
				protected void finalize() throws Throwable {
					super.finalize();
					try {
						close();
					} catch ( Exception e ) {}
				}
			};
		} else {
			return getDecorated().getContent();
		}
	}

	public Description getDescription() {
		return this.description;
	}

	public String getFilename() {
		// A null pending filename falls back to the wrapped blob, so setFilename(null) shows the
		// original filename again.
		return this.description.getFilename() != null? this.description.getFilename(): getDecorated().getFilename();
	}

	public Key getKey() {
		return getDecorated().getKey();
	}

	public Timestamp getLastUpdateTimestamp() {
		return new Timestamp(getDecorated().getLastUpdateTimestamp().getTime());
	}

	public Storage getStorage() {
		return getDecorated().getStorage();
	}

	public String getTheme() {
		return this.description.getTheme() != null? this.description.getTheme(): getDecorated().getTheme();
	}

	public String getURL() {
		return this.description.getURL() != null? this.description.getURL(): getDecorated().getURL();
	}

	public boolean isContentAvailable() {
		return this.getDecorated() != null? this.getDecorated().isContentAvailable(): false;
	}

	/**
	 * Synchronized so concurrent calls do not share a temporary file. Any previous temporary file
	 * is deleted first, so only the latest content is kept.
	 */
	public synchronized void setContent(InputStream is) throws IOException {
		if (this.content != null) {
			this.content.delete();
			this.content = null;
		}
		if (this.content == null) {
			this.content = WFile.createTempFile("transactional-blob-", ".dat");
			// Backup cleanup in case finalize never runs before the JVM exits.
			this.content.deleteOnExit();
		}
		FileOutputStream os = null;
		BufferedOutputStream bos = null;
		try {
			os = new FileOutputStream(this.content);
			bos = new BufferedOutputStream(os);
			IOUtils.copy(is, bos);
			bos.flush();
		} finally {
			if (bos != null) {
				IOUtils.closeQuietly(bos);
			}
			if (os != null) {
				IOUtils.closeQuietly(os);
			}
		}
	}

	public void setFilename(String filename) {
		this.description.setFilename(filename);
	}

	public void setTheme(String theme) {
		this.description.setTheme(theme);
	}

	/**
	 * Example: initial filename "a.pdf", then setFilename("b.pdf") gives true; setting "a.pdf"
	 * back gives false again unless content was set. Once content is set, it stays pending.
	 */
	public boolean hasPendingChanges() {
		return this.content != null
				|| !StringUtils.equals(this.initialDescription.getFilename(), this.description.getFilename())
				|| !StringUtils.equals(this.initialDescription.getTheme(), this.description.getTheme());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.content != null) {
			this.content.delete();
		}
	}
}
