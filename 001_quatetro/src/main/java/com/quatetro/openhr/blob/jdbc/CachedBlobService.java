/*
 * Wraps another IBlobService and keeps an in-memory map from each Key to the file that service
 * returned plus the last-update timestamp read just before fetching it. getBlob fetches the
 * content again only when the wrapped service reports a timestamp that differs from the cached
 * one. Every other query is passed straight to the wrapped service. The map can be saved with Java
 * serialization and loaded back. Loading accepts only a fixed set of class names, replaces the
 * whole map, then drops entries whose BLOB or file is gone.
 */
package com.quatetro.openhr.blob.jdbc;

import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.IHRBlob.Description;
import com.quatetro.openhr.blob.IHRBlob.Key;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

public class CachedBlobService implements IBlobService {

	private final static Log logger = OPHRCLogger.blob;

	/*
	 * Classes which make up a saved cache content
	 */
	private final static Set<String> CACHE_CLASS_NAMES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"java.util.Collections$SynchronizedMap",
			HashMap.class.getName(),
			java.util.Date.class.getName(),
			Timestamp.class.getName(),
			File.class.getName(),
			Key.class.getName(),
			Blob.class.getName())));

	/**
	 * Never null after construction and never itself a CachedBlobService, so each lookup goes
	 * through at most one cache layer.
	 */
	private IBlobService decorated;

	/**
	 * Fixing serialVersionUID keeps saved caches readable across builds; changing it makes every
	 * previously saved cache fail to deserialize.
	 */
	private final static class Blob implements Serializable {

		private static final long serialVersionUID = 4011792234022223853L;

		private File file;
		private Timestamp lastUpdateTimestamp;

		public Blob(final File file, final Timestamp lastUpdateTimestamp) {
			this.file = file;
			this.lastUpdateTimestamp = lastUpdateTimestamp;
		}

	}

	/*
	 * WARNING : this field must hold a synchronized Map (to prevent concurrent modifications)
	 */
	private Map<Key, Blob> cache = Collections.synchronizedMap(new HashMap<Key, Blob>());

	/**
	 * Passing a CachedBlobService unwraps it to its inner service so caches never nest; the new
	 * instance still starts with its own empty map rather than sharing the given one's entries.
	 */
	public CachedBlobService(final IBlobService decorated) {
		if (decorated == null) {
			throw new IllegalArgumentException("The given BLOB service is null");
		}
		if (decorated instanceof CachedBlobService) {
			this.decorated = ((CachedBlobService)decorated).decorated;
		} else {
			this.decorated = decorated;
		}
	}

	public CachedBlobService(final File directory, final DataSource dataSource) {
		this(new SimpleBlobService(directory, dataSource));
	}

	@Override
	public boolean exists(Key key) throws BlobException {
		return decorated.exists(key);
	}

	/**
	 * Tells wether the BLOB identified by the given key is up-to-date in this cache
	 * @throws BlobException
	 */
	protected boolean isUpToDate(final Key key, final Timestamp lastUpdateTimestamp) throws BlobException {
		// A null cached timestamp always counts as out-of-date, so such an entry is fetched again
		// on every call. Timestamp.equals also compares nanoseconds, so any change reported by the
		// wrapped service triggers a refresh. Each call makes one timestamp query to the wrapped
		// service.
		final boolean upToDate = ((lastUpdateTimestamp != null)&&lastUpdateTimestamp.equals(getLastUpdateTimestamp(key)));
		if (logger.isDebugEnabled()) {
			if (upToDate) {
				logger.debug("BLOB <" + key.serialize() + "> is up-to-date");
			} else {
				logger.debug("BLOB <" + key.serialize() + "> is out-of-date");
			}
		}
		return upToDate;
	}

	@Override
	public File getBlob(final Key key) throws BlobException {
		if (logger.isDebugEnabled()) {
			logger.debug("Processing a download request for BLOB <" + key.serialize() +"> ...");
		}

		if (cache.containsKey(key)) {
			final Blob blob = cache.get(key);
			if (!isUpToDate(key, blob.lastUpdateTimestamp)) {

				// First, read the BLOB timestamp, then the content
				final Timestamp lastUpdateTimestamp = getLastUpdateTimestamp(key);
				final File file = decorated.getBlob(key);
				if (logger.isDebugEnabled()) {
					logger.debug("Refreshed BLOB <" + key.serialize() + "> in cache");
				}
				cache.put(key, new Blob(file, lastUpdateTimestamp));

			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("BLOB <" + key.serialize() + "> retrieved from cache");
				}
			}
		} else {

			// First, read the BLOB timestamp, then the content
			final Timestamp lastUpdateTimestamp = getLastUpdateTimestamp(key);
			final File file = decorated.getBlob(key);
			if (logger.isDebugEnabled()) {
				logger.debug("BLOB <" + key.serialize() +"> stored in cache");
			}
			cache.put(key, new Blob(file, lastUpdateTimestamp));
		}

		// Both branches above put an entry for this key, so this lookup returns the file just
		// cached or the up-to-date one already there.
		return cache.get(key).file;
	}

	public void saveCache(final File file) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("The given file is null");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Saving BLOB cache to file <" + file.getAbsolutePath() + "> ...");
		}
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			// FileOutputStream truncates an existing file, so a previous save is overwritten. The
			// buffered stream is closed first so its buffer is flushed before the file stream
			// closes.
			fileOutputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			saveCache(bufferedOutputStream);
		} finally {
			if (bufferedOutputStream != null) {
				bufferedOutputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("BLOB cache saved to file <" + file.getAbsolutePath() + ">");
		}
	}

	/**
	 * Closing the ObjectOutputStream also closes the stream passed in, so callers cannot write to
	 * it afterwards.
	 */
	public void saveCache (final OutputStream outputStream) throws IOException {
		if (outputStream == null) {
			throw new IllegalArgumentException("The given output stream is null");
		}
		ObjectOutputStream objectOutputStream = null;
		try {
			objectOutputStream = new ObjectOutputStream(outputStream);
			saveCache(objectOutputStream);
		} finally {
			if (objectOutputStream != null) {
				objectOutputStream.close();
			}
		}
	}

	public void saveCache(final ObjectOutputStream objectOutputStream) throws IOException {
		if (objectOutputStream == null) {
			throw new IllegalArgumentException("The given object output stream is null");
		}
		// Writes the synchronized wrapper itself rather than the inner HashMap, which is why its
		// class name is on the allow-list. The stream is left open.
		objectOutputStream.writeObject(cache);
	}

	/**
	 * A missing path or a directory throws IllegalArgumentException rather than BlobException.
	 * Errors while closing the streams are ignored once the content has been read.
	 */
	public void loadCache(final File file) throws BlobException {
		if (file == null) {
			throw new IllegalArgumentException("The given file is null");
		}
		if (!file.exists()) {
			throw new IllegalArgumentException("The given file <" + file.getAbsolutePath() + "> doesn't exist");
		}
		if (!file.isFile()) {
			throw new IllegalArgumentException("The given path <" + file.getAbsolutePath() + "> doesn't denote a file");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Loading BLOB cache from file <" + file.getAbsolutePath() + "> ...");
		}
		FileInputStream fileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			bufferedInputStream = new BufferedInputStream(fileInputStream);
			loadCache(bufferedInputStream);
		} catch (FileNotFoundException e) {
			throw new BlobException("Unable to find file <" + file.getAbsolutePath() + "> to load cache content", e);
		} finally {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
					// IGNORED
				}
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					// IGNORED
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("BLOB cache loaded from file <" + file.getAbsolutePath() + ">");
		}
	}

	public void loadCache(final InputStream inputStream) throws BlobException {
		if (inputStream == null) {
			throw new IllegalArgumentException("The given input stream is null");
		}
		ObjectInputStream objectInputStream = null;
		try {
			// resolveClass runs for every class descriptor met in the stream, so a disallowed type
			// is rejected before any instance of it is built.
			objectInputStream = new ObjectInputStream(inputStream) {
				@Override
				protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// For example, a stream holding a java.util.ArrayList fails here with
					// InvalidClassException, which the catch below reports as a BlobException.
					if (!CACHE_CLASS_NAMES.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in BLOB cache content");
					}
					return super.resolveClass(desc);
				}
			};
			loadCache(objectInputStream);
		} catch (IOException e) {
			throw new BlobException("I/O error when loading cache content", e);
		} finally {
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (IOException e) {
					// IGNORED
				}
			}
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void loadCache(final ObjectInputStream objectInputStream) throws BlobException {
		if (objectInputStream == null) {
			throw new IllegalArgumentException("The given object input stream is null");
		}
		try {
			// The deserialized map is copied into a fresh synchronized HashMap that replaces the
			// current cache outright; any entries held before the load are discarded.
			cache = Collections.synchronizedMap(new HashMap<Key, Blob>((Map) objectInputStream.readObject()));
		} catch (IOException e) {
			throw new BlobException("I/O error when reading cache content", e);
		} catch (ClassNotFoundException e) {
			throw new BlobException("Error when reading cache content", e);
		}

		if (!cache.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Validating cache entries ...");
			}
			// Removal goes through the iterator, so entries can be dropped while looping without a
			// ConcurrentModificationException.
			final Iterator<Key> iter = cache.keySet().iterator();
			while (iter.hasNext()) {
				final Key curKey = iter.next();
				final Blob curBlob = cache.get(curKey);
				// Checks run in order: the BLOB still exists in the wrapped service, a file is
				// recorded, that file exists, and it is a regular file; the first failure drops
				// the entry. Timestamps are not compared here; an outdated entry is refreshed on
				// its next getBlob.
				if (!exists(curKey)) {
					if (logger.isDebugEnabled()) {
						logger.debug("The BLOB <" + curKey.serialize() +"> doesn't exist any more. Discarding BLOB entry from cache ...");
					}
					iter.remove();
				} else {
					if (curBlob.file == null) {
						if (logger.isDebugEnabled()) {
							logger.debug("There is no file associated to BLOB <" + curKey.serialize() +">. Discarding BLOB entry from cache ...");
						}
						iter.remove();
					} else {
						if (!curBlob.file.exists()) {
							if (logger.isDebugEnabled()) {
								logger.debug("The file <" + curBlob.file.getAbsolutePath() + "> associated to BLOB <" + curKey.serialize() +"> doesn't exist. Discarding BLOB entry from cache ...");
							}
							iter.remove();
						} else {
							if (!curBlob.file.isFile()) {
								if (logger.isDebugEnabled()) {
									logger.debug("The path <" + curBlob.file.getAbsolutePath() + "> associated to BLOB <" + curKey.serialize() +"> doesn't denote a file. Discarding BLOB entry from cache ...");
								}
								iter.remove();
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("BLOB entry <" + curKey.serialize() +">, mapped to file <" + curBlob.file.getAbsolutePath() + ">, is valid");
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public Timestamp getLastUpdateTimestamp(final Key key) throws BlobException {
		// Never answered from the cache: each call queries the wrapped service, and getBlob relies
		// on this to detect changes.
		return decorated.getLastUpdateTimestamp(key);
	}

	@Override
	public File getWorkDirectory() {
		// Delegated as is; the cache adds no directory of its own.
		return decorated.getWorkDirectory();
	}

	@Override
	public Description getDescription(Key key) throws BlobException {
		// Descriptions are not cached; each call goes to the wrapped service.
		return decorated.getDescription(key);
	}

}
