package com.quatetro.openhr.impl;

import com.quatetro.openhr.blob.BlobUpdate;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TFormatter;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Description of a Binary Large OBject (BLOB) that is used as a default implementation of the
 * {@link IHRBlob.Description} interface.
 * 
 */
public final class BlobDescription implements IHRBlob.Description {
	/**
	 * Auto-generated UID.
	 */
	private static final long			serialVersionUID			= 7993512032608996266L;

	/**
	 * The key of the BLOB.
	 */
	private IHRBlob.Key					key;

	/**
	 * The storage kind of the BLOB (which explains the nature of its filename/URL).
	 */
	private IHRBlob.Storage				storage						= IHRBlob.Storage.DATABASE;

	/**
	 * The theme of the BLOB.
	 */
	private String						theme;

	/**
	 * The date and time at which the tracked BLOB descriptor was updated the last time.
	 */
	private Timestamp					lastUpdateTimestamp			= TDateUtilities
																			.getHRDLowValueAsTimestamp();

	/**
	 * The filename or URL of the BLOB (in accordance with its storage kind).
	 */
	private String						filenameOrURL;

	/**
	 * The future action to perform (i.e. create, replace or delete), in case of local BLOB.
	 */
	private BlobUpdate.Action			pendingAction;

	/**
	 * Constructor.
	 * 
	 * @param blobKey
	 *            The key of the BLOB.
	 */
	public BlobDescription(IHRBlob.Key blobKey) {
		Validate.isTrue(blobKey != null, "The given BLOB key is null");

		key = blobKey;
	}

	protected BlobDescription() {
	}

	/**
	 * Constructor.
	 * 
	 * @param blob
	 *            Other BLOB description to copy.
	 */
	public BlobDescription(IHRBlob.Description blob) {
		Validate.isTrue(blob != null, "The given BLOB description is null");
		Validate.isTrue(blob.getKey() != null, "The given BLOB description's key is null");

		// Only one of filename or URL is non-null for a given storage kind, so this picks
		// whichever the source exposes into the single shared field. If both are null the field
		// stays null.
		filenameOrURL = blob.getFilename() != null ? blob.getFilename() : blob.getURL();
		key = blob.getKey();
		// The source's timestamp object is taken as is and not copied here, whereas the getter and
		// setter always copy.
		lastUpdateTimestamp = blob.getLastUpdateTimestamp();
		storage = blob.getStorage();
		theme = blob.getTheme();
	}

	/**
	 * Constructor.
	 * 
	 * @param blob
	 *            Other BLOB description to copy.
	 * @param lastUpdTimestamp
	 *            Date and time at which the tracked BLOB descriptor was updated the last time.
	 */
	public BlobDescription(IHRBlob.Description blob, Timestamp lastUpdTimestamp) {
		Validate.isTrue(blob != null, "The given BLOB description is null");
		Validate.isTrue(blob.getKey() != null, "The given BLOB description's key is null");
		Validate.isTrue(lastUpdTimestamp != null, "The given last update timestamp is null");

		// Same as the copying constructor, except that the timestamp comes from the caller instead
		// of the source description.
		filenameOrURL = blob.getFilename() != null ? blob.getFilename() : blob.getURL();
		key = blob.getKey();
		storage = blob.getStorage();
		theme = blob.getTheme();

		lastUpdateTimestamp = lastUpdTimestamp;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getLastUpdateTimestamp()
	 */
	@Override
	public Timestamp getLastUpdateTimestamp() {
		// Returns a copy so callers cannot change this description's timestamp through the
		// returned object. Throws NullPointerException if the timestamp is null, which the
		// no-argument constructor and a copy from a source with a null timestamp both allow.
		return new Timestamp(lastUpdateTimestamp.getTime());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getFilename()
	 */
	@Override
	public String getFilename() {
		// The filename is visible only for DATABASE storage. Changing the storage afterwards makes
		// the same stored value come back from getURL instead.
		if (IHRBlob.Storage.DATABASE.equals(storage))
			return filenameOrURL;
		else
			return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getKey()
	 */
	@Override
	public IHRBlob.Key getKey() {
		return key;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getStorage()
	 */
	@Override
	public IHRBlob.Storage getStorage() {
		return storage;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getTheme()
	 */
	@Override
	public String getTheme() {
		return theme;
	}

	/**
	 * Set the BLOB theme.
	 * 
	 * @param blobTheme
	 *            BLOB theme to set.
	 */
	public void setTheme(String blobTheme) {
		theme = blobTheme;
	}

	/**
	 * Change the filename of the BLOB.
	 * 
	 * @param fileName
	 *            New filename.
	 */
	public void setFilename(String fileName) {
		// A null storage is possible only through the no-argument constructor or a source copied
		// with a null storage, because setStorage rejects null.
		if (storage == null)
			throw new IllegalStateException(
					"There is no storage property defined therefore calling the setFilename(String) method is forbidden");
		else if (IHRBlob.Storage.DATABASE.equals(storage))
			filenameOrURL = fileName;
		else
			throw new RuntimeException(
					"According to the storage property, this BLOB isn't stored in the HR Access database. Therefore calling the setFilename(String) method is forbidden");
	}

	/**
	 * Change the URL of the BLOB.
	 * 
	 * @param url
	 *            New URL.
	 */
	public void setURL(String url) {
		if (storage == null)
			throw new IllegalStateException(
					"There is no storage property defined therefore calling the setURL(String) method is forbidden");
		else if (IHRBlob.Storage.ARCHIVE_VOLUME.equals(storage)
				|| IHRBlob.Storage.EXTERNAL_VOLUME.equals(storage))
			filenameOrURL = url;
		else
			throw new RuntimeException(
					"According to the storage property, this BLOB isn't stored in an archive volume. Therefore calling the setURL(String) method is forbidden");
	}

	/**
	 * Set the date and time at which the tracked BLOB descriptor was updated the last time.
	 * 
	 * @param lastUpdTimestamp
	 *            Last update time stamp to set.
	 */
	public void setLastUpdateTimestamp(Timestamp lastUpdTimestamp) {
		// Stores a copy so later changes to the caller's object do not affect this description. A
		// null argument throws NullPointerException.
		lastUpdateTimestamp = new Timestamp(lastUpdTimestamp.getTime());
	}

	/**
	 * Change the storage kind.
	 * 
	 * @param blobStorage
	 *            New BLOB storage kind.
	 */
	public void setStorage(IHRBlob.Storage blobStorage) {
		Validate.notNull(blobStorage, "The given storage is null");

		storage = blobStorage;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getURL()
	 */
	@Override
	public String getURL() {
		// The URL is visible only for ARCHIVE_VOLUME and EXTERNAL_VOLUME storage. Any other
		// storage kind yields null even when a value is stored.
		if (IHRBlob.Storage.ARCHIVE_VOLUME.equals(storage)
				|| IHRBlob.Storage.EXTERNAL_VOLUME.equals(storage))
			return filenameOrURL;
		else
			return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (obj == this)
			return true;
		else if (obj instanceof IHRBlob.Description) {
			IHRBlob.Description blob = (IHRBlob.Description) obj;

			// Compares through getFilename and getURL, which depend on storage, so two
			// descriptions with equal stored paths match only when their storage kinds also agree.
			// The pending action takes no part in equality.
			return (key == null ? blob.getKey() == null : key.equals(blob.getKey()))
					&& (lastUpdateTimestamp == null ? blob.getLastUpdateTimestamp() == null
							: lastUpdateTimestamp.equals(blob.getLastUpdateTimestamp()))
					&& (storage == null ? blob.getStorage() == null : storage.equals(blob
							.getStorage()))
					&& StringUtils.equals(getFilename(), blob.getFilename())
					&& StringUtils.equals(getURL(), blob.getURL())
					&& StringUtils.equals(theme, blob.getTheme());
		}
		else
			return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer(1024);

		strBuf.append("Description[").append("key=").append(key).append(",storage=")
				.append(storage).append(",filenameOrURL=").append(filenameOrURL)
				.append(",lastUpdateTimestamp=")
				.append(TFormatter.getIsoTimestampFormat().format(lastUpdateTimestamp)).append("]");

		return strBuf.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Fields are folded in a fixed order as hash * 23 + field hash, and null fields are
		// skipped. For example, with only a key whose hash is 5, the result is 11 * 23 + 5 = 258.
		int hash = 11;

		if (filenameOrURL != null)
			hash = hash * 23 + filenameOrURL.hashCode();
		if (theme != null)
			hash = hash * 23 + theme.hashCode();
		if (key != null)
			hash = hash * 23 + key.hashCode();
		if (lastUpdateTimestamp != null)
			hash = hash * 23 + lastUpdateTimestamp.hashCode();
		if (storage != null)
			hash = hash * 23 + storage.hashCode();

		return hash;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(IHRBlob.Description blob) {
		// Orders by key alone, so descriptions that differ only in timestamp or path compare as 0
		// even though equals returns false.
		return key.compareTo(blob.getKey());
	}

	/**
	 * Update the sequential number (nulign) of the BLOB key.
	 * 
	 * @param newNulign
	 *            New sequential number to set.
	 */
	public void updateNulign(int newNulign) {
		// Rebuilds the key with the same components except the sequential number. This needs a
		// non-null key.
		key = new IHRBlob.Key(key.getNudoss(), key.getDataStructure(), key.getDataSection(), key
				.getItem(), newNulign);
	}

	/**
	 * Change the BLOB key.
	 * 
	 * @param blobKey
	 *            New BLOB key.
	 */
	public void setKey(IHRBlob.Key blobKey) {
		Validate.isTrue(blobKey != null, "The given BLOB key is null");

		key = blobKey;
	}

	/**
	 * Get the future action to perform (i.e. create, replace or delete), in case of local BLOB.
	 * 
	 * @return Future action to perform.
	 */
	public BlobUpdate.Action getPendingAction() {
		return pendingAction;
	}

	/**
	 * Set the future action to perform (i.e. create, replace or delete), in case of local BLOB.
	 * 
	 * @param action
	 *            Future action to perform.
	 */
	public void setPendingAction(BlobUpdate.Action action) {
		pendingAction = action;
	}
}
