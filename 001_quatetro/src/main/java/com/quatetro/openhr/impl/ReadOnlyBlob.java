/*
 * Wraps another blob and forwards every read to it, while each mutator (both setContent overloads,
 * setFilename and setTheme) throws UnsupportedOperationException through the shared fail() helper.
 * The wrapped blob comes from BlobDecorator's getDecorated().
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.blob.IHRBlob;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;

public class ReadOnlyBlob extends BlobDecorator {

	public ReadOnlyBlob(IHRBlob blob) {
		super(blob);
	}

	public boolean exists() {
		return getDecorated().exists();
	}

	public InputStream getContent() throws IOException {
		return getDecorated().getContent();
	}

	public Description getDescription() {
		return getDecorated().getDescription();
	}

	public String getFilename() {
		return getDecorated().getFilename();
	}

	public Key getKey() {
		return getDecorated().getKey();
	}

	public Timestamp getLastUpdateTimestamp() {
		// Returns a new Timestamp built from the wrapped value's milliseconds, so mutating the
		// result leaves the wrapped blob unchanged.
		return new Timestamp(getDecorated().getLastUpdateTimestamp().getTime());
	}

	public Storage getStorage() {
		return getDecorated().getStorage();
	}

	public String getTheme() {
		return getDecorated().getTheme();
	}

	public String getURL() {
		return getDecorated().getURL();
	}

	public boolean isContentAvailable() {
		return getDecorated().isContentAvailable();
	}

	public void setContent(InputStream content) throws IOException {
		fail();
	}

	/**
	 * Single point of failure for all mutators; it never returns normally.
	 */
	private void fail() {
		throw new UnsupportedOperationException("Unable to update the BLOB since it's in read-only mode. Be sure that the BLOB can be updated (only BLOBs whose storage is Storage.DATABASE can be updated) and that the related data node is in EDITION mode");
	}

	@Override
	public void setContent(File content) throws IOException {
		fail();
	}

	public void setFilename(String filename) {
		fail();
	}

	public void setTheme(String theme) {
		fail();
	}

	@Override
	public int writeTo(OutputStream outputStream) throws IOException {
		// Streaming out is a read, so it is allowed and forwarded.
		return getDecorated().writeTo(outputStream);
	}
}
