package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.blob.IBlobCache;
import com.quatetro.openhr.blob.IHRBlob;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Abstract cache for {@link com.quatetro.openhr.blob.IHRBlob OpenHR BLOBs}.
 * 
 */
public abstract class AbstractBlobCache implements IBlobCache {

	/**
	 * BLOB descriptions whose contents aren't in cache and must be loaded with
	 * the next call to <code>reloadBlobs()</code>.
	 */
	private Map<IHRBlob.Key, IHRBlob.Description> blobsToLoad;

	/** The cache. */
	private Map<IHRBlob.Key, IHRBlob> cache;

	/** The conversation role. */
	private IHRRole role;

	/** The conversation. */
	private IHRConversation conversation;

	/** The process the BLOBs belong to. */
	private String process;

	/** The logger. */
	@SuppressWarnings("hiding")
	protected final Log logger;

	/**
	 * Creates a new BLOB cache.
	 * 
	 * @param process
	 *            the process the BLOBs belong to
	 * @param conversation
	 *            the conversation
	 * @param role
	 *            the conversation role
	 */
	@SuppressWarnings("synthetic-access")
	public AbstractBlobCache(String process, IHRConversation conversation, IHRRole role) {
		super();

		// The insertion order of blobsToLoad decides the order of the descriptions passed to
		// getBlobContents.
		blobsToLoad = new LinkedHashMap<IHRBlob.Key, IHRBlob.Description>();
		// Methods that are not synchronized still access the cache, so the map itself is wrapped
		// for thread safety.
		cache = Collections.synchronizedMap(new HashMap<IHRBlob.Key, IHRBlob>());

		// Process check
		Validate.isTrue(!StringUtils.isBlank(process), "The given process name <" + process + "> is blank");

		setConversation(conversation);
		setRole(role);
		this.process = process;

		// This calls the subclass's getLogger() before the subclass constructor has run, so that
		// method must not depend on subclass fields.
		logger = getLogger();
	}

	/** {@inheritDoc} */
	@SuppressWarnings("synthetic-access")
	public synchronized void checkConsistency() {
		// Cache Vs. BLOB
		if (!cache.isEmpty()) {

			// Every cached entry must have a non-temporary key, a non-null existing BLOB, and a
			// BLOB key equal to its map key. The first violation found throws.
			Iterator<IHRBlob.Key> iter = cache.keySet().iterator();
			while (iter.hasNext()) {
				IHRBlob.Key curKey = iter.next();

				IHRBlob curBlob = cache.get(curKey);

				// Is key correct?
				if (curKey.isTemporary()) {
					throw new IllegalStateException("The BLOB cache contains an invalid (temporary) key <" + curKey.serialize() + ">");
				}

				// Does key have an associated BLOB?
				if (curBlob == null) {
					throw new IllegalStateException("The BLOB cache contains a key <" + curKey.serialize() + "> with no associated BLOB");
				}

				// Is BLOB's key correct?
				if (curBlob.getKey().isTemporary()) {
					throw new IllegalStateException("The BLOB cache contains a BLOB with an invalid (temporary) key <" + curBlob.getKey().serialize() + ">");
				}

				// Does BLOB's key match cache's key?
				if (!curBlob.getKey().equals(curKey)) {
					throw new IllegalStateException("The BLOB cache contains a BLOB with a key <" + curBlob.getKey().serialize() + "> not matching the cache's key <" + curKey.serialize() + ">");
				}

				// Does BLOB exist?
				if (!curBlob.exists()) {
					throw new IllegalStateException("The BLOB cache contains a BLOB <" + curBlob.getKey().serialize() + "> that doesn't exist");
				}
			}
		}

		// No BLOB contents pending to load
		if (!blobsToLoad.isEmpty()) {
			throw new IllegalStateException("The BLOB manager has some pending BLOBs to load");
		}
	}

	/** {@inheritDoc} */
	public synchronized IHRBlob getBlob(IHRBlob.Key key) {
		Validate.isTrue(key != null, "The given BLOB key is null");

		// The null branch can never be reached, because Validate has already thrown on a null key.
		return (key != null) ? cache.get(key) : null;
	}

	/** {@inheritDoc} */
	public IHRConversation getConversation() {
		return conversation;
	}

	/**
	 * Returns this cache's logger.
	 * 
	 * @return this cache's logger
	 */
	protected abstract Log getLogger();

	/** {@inheritDoc} */
	public IHRRole getRole() {
		return role;
	}

	/**
	 * Creates a managed BLOB. The content of the created BLOB implicitly
	 * matches the BLOB's last update timestamp.
	 * 
	 * @param description
	 *            the BLOB description
	 * @return the created BLOB
	 */
	protected abstract IHRBlob newManagedBlob(IHRBlob.Description description);

	/**
	 * Creates a managed BLOB given its description and content. The content of
	 * the created BLOB implicitly matches the BLOB's last update timestamp.
	 * 
	 * @param description
	 *            the BLOB description
	 * @param contentSource
	 *            the BLOB's content source. The file can be temporary as it is
	 *            supposed to be removed as soon as the content is copied to the
	 *            BLOB
	 * @return the created BLOB
	 * @throws IOException
	 *             if some error occurs
	 */
	protected abstract IHRBlob newManagedBlob(IHRBlob.Description description, File contentSource) throws IOException;

	/**
	 * Downloads BLOB contents from the database.
	 * 
	 * @param descriptions
	 *            the BLOB descriptions
	 * @return the downloaded BLOB contents (identified by their keys)
	 * @throws IOException
	 *             if some error occurs
	 */
	protected abstract Map<IHRBlob.Key, File> getBlobContents(Collection<IHRBlob.Description> descriptions) throws IOException;

	/** {@inheritDoc} */
	public boolean hasBlob(IHRBlob.Key key) {
		Validate.isTrue(key != null, "The given BLOB key is null");

		return cache.containsKey(key);
	}

	// CHECKSTYLE:OFF
	/** {@inheritDoc} */
	@SuppressWarnings("synthetic-access")
	public synchronized void registerBlob(IHRBlob.Description description, boolean eagerLoading) {
		// CHECKSTYLE:ON

		// Preconditions
		Validate.isTrue(description != null, "The given BLOB description is null");

		// Is the BLOB already in cache?
		IHRBlob cachedBlob = cache.get(description.getKey());

		// BLOB not in cache. It must be loaded as soon as possible.
		if (cachedBlob == null) {
			// An unknown BLOB is cached right away, without content. It is queued for download
			// only when eager loading is requested.
			cache.put(description.getKey(), newManagedBlob(description));

			if (eagerLoading) {
				blobsToLoad.put(description.getKey(), description);

				if (logger.isDebugEnabled()) {
					logger.debug("Cached BLOB <" + description.getKey().serialize() + "> and tagged it for eager loading");
				}
			}
			else if (logger.isDebugEnabled()) {
				logger.debug("Cached BLOB <" + description.getKey().serialize() + ">");
			}

		}
		// BLOB in cache but out of date.
		else if (cachedBlob.getLastUpdateTimestamp().before(description.getLastUpdateTimestamp())) {
			// The cache already contains contents for the BLOB. Contents must be
			// reloaded.
			if (cachedBlob.isContentAvailable()) {
				// When the content is already present but stale, the BLOB is queued whatever the
				// eagerLoading flag says.
				blobsToLoad.put(description.getKey(), description);

				if (logger.isDebugEnabled()) {
					logger.debug("BLOB <" + description.getKey().serialize() + "> is out-of-sync. BLOB tagged for reloading");
				}

			}
			else if (eagerLoading) {
				blobsToLoad.put(description.getKey(), description);

				if (logger.isDebugEnabled()) {
					logger.debug("BLOB <" + description.getKey().serialize() + "> is out-of-sync. BLOB tagged for reloading");
				}
			}
			// The cache doesn't contain misbehaved contents for the BLOB. The
			// cached BLOB can be resynchronized at no cost.
			else {
				// Removing old BLOB from cache
				if (cache.remove(description.getKey()) == null) {
					throw new RuntimeException("Unable to retrieve cached BLOB <" + description.getKey() + ">");
				}

				// Creating and caching BLOB
				cache.put(description.getKey(), newManagedBlob(description));

				if (logger.isDebugEnabled()) {
					logger.debug("Successfully resynchronized BLOB <" + description.getKey().serialize() + ">");
				}
			}

		}
		// BLOB in cache and up to date. The remote timestamp must be equal to
		// the cache's timestamp.
		else if (!cachedBlob.getLastUpdateTimestamp().equals(description.getLastUpdateTimestamp())) {
			// Corrupted cache? This shouldn't normally happen.
			if (cachedBlob.getLastUpdateTimestamp().after(description.getLastUpdateTimestamp())) {
				throw new RuntimeException("Found a BLOB in cache <" + description.getKey().serialize() + "> whose last update timestamp is after the database version's. This (theorically) can't happen");
			}
		}
		// Else: BLOB in cache and up to date. Nothing to do.
	}

	/** {@inheritDoc} */
	@SuppressWarnings("synthetic-access")
	public synchronized void reloadBlobs() {
		// Preconditions
		if (getConversation() == null) {
			throw new IllegalStateException("The conversation is null");
		}

		if (getRole() == null) {
			throw new IllegalStateException("The role is null");
		}

		if (!blobsToLoad.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("(Re)loading " + Integer.toString(blobsToLoad.size()) + " BLOB(s) ...");
			}

			Map<IHRBlob.Key, File> contents = null;

			try {
				// Downloading all BLOBs contents at once
				contents = getBlobContents(blobsToLoad.values());

			}
			catch (IOException e) {
				throw new RuntimeException("I/O error when (re)loading BLOBs", e);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Request of BLOB (re)loading returned " + Integer.toString(contents.size()) + " BLOB(s)");
			}

			int count = 0;
			
			// For each BLOB
			Iterator<Map.Entry<IHRBlob.Key, File>> iter = contents.entrySet().iterator();
			// Only the keys returned by the download are removed from blobsToLoad. Keys missing
			// from the result stay queued, and checkConsistency will then report them.
			while (iter.hasNext()) {
				Map.Entry<IHRBlob.Key, File> curEntry = iter.next();
				IHRBlob.Key curKey = curEntry.getKey();

				File curFile = curEntry.getValue();

				// Retrieving the old BLOB
				IHRBlob cachedBlob = cache.get(curKey);
				if (cachedBlob != null) {
					// Retrieving the associated description
					IHRBlob.Description curDescription = blobsToLoad.get(curKey);
					if (curDescription == null) {
						throw new RuntimeException("Unable to retrieve description associated to (re)loaded BLOB <" + curKey.serialize() + ">");
					}

					// Instanciating the new BLOB
					IHRBlob newBlob = null;

					try {
						// A null file means there was no content to download, so the BLOB is
						// rebuilt from its description alone.
						if (curFile != null) {
							newBlob = newManagedBlob(curDescription, curFile);
						}
						else {
							newBlob = newManagedBlob(curDescription);
						}
					}
					catch (IOException e) {
						throw new RuntimeException("I/O error when (re)loading BLOB <" + curKey.serialize() + ">", e);
					}

					// Removing original file
					if (curFile != null && !curFile.delete()) {
						logger.error("Unable to delete BLOB <" + curFile.getAbsolutePath() + ">");
					}

					// Removing old cached BLOB
					if (cache.remove(curKey) == null) {
						throw new RuntimeException("Unable to remove BLOB <" + curKey.serialize() + "> from cache. BLOB was supposed to be cached");
					}

					// Caching new BLOB
					cache.put(curKey, newBlob);

					if (logger.isDebugEnabled()) {
						logger.debug("BLOB <" + curKey.serialize() + "> successfully (re)loaded");
					}

					// Removing current BLOB from "BLOBs to load" list
					blobsToLoad.remove(curKey);

					count++;
				}
				else {
					// A key returned by the download that is not in the cache aborts the loop.
					// BLOBs already reloaded stay reloaded.
					throw new RuntimeException("BLOB (re)loading failed for BLOB <" + curKey.serialize() + ">");
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Successfully (re)loaded " + Integer.toString(count) + " BLOB(s)");
			}
		}
	}

	/** {@inheritDoc} */
	public void setConversation(IHRConversation conversation) {
		Validate.isTrue(conversation != null, "The given conversation is null");

		this.conversation = conversation;
	}

	/** {@inheritDoc} */
	public void setRole(IHRRole role) {
		// Preconditions
		Validate.isTrue(role != null, "The given role is null");

		this.role = role;
	}

	/**
	 * Returns a copy of this cache.
	 * 
	 * @return a copy of this cache
	 */
	protected Map<IHRBlob.Key, IHRBlob> getCache() {
		// This returns a snapshot copy. Changes made to it do not reach the cache.
		return new HashMap<IHRBlob.Key, IHRBlob>(cache);
	}

	/** {@inheritDoc} */
	public synchronized void refreshBlobs(HRPopulation<IntegerPrimaryKey> population) {
		// Preconditions
		Validate.isTrue(population != null, "The given population is null");
		// Primary key type 1 denotes IntegerPrimaryKey elements
		Validate.isTrue(population.getPrimaryKeyType() == 1,
				"The given population should be made of com.quatetro.openhr.IntegerPrimaryKey elements");

		// This is a live view of the synchronized map. Removing through its iterator evicts
		// entries, and the iteration runs under this cache's lock.
		Set<IHRBlob.Key> keys = cache.keySet();
		Iterator<IntegerPrimaryKey> iter = population.getPrimaryKeys().iterator();
		// For each primary key
		while (iter.hasNext()) {
			IntegerPrimaryKey curPrimaryKey = iter.next();

			// Searching the keys to remove
			Iterator<IHRBlob.Key> iterator = keys.iterator();
			while (iterator.hasNext()) {
				IHRBlob.Key curKey = iterator.next();

				// BLOB match the primary key?
				if (curKey.matchs(curPrimaryKey.getValue())) {
					// Removing cached BLOB (the key set is backed by the cache)
					iterator.remove();
					blobsToLoad.remove(curKey);
				}
			}
		}
	}

	/** {@inheritDoc} */
	public synchronized void handleBlobCreation(IHRBlob.Key key, Timestamp lastUpdateTimestamp, IHRBlob blob) {
		// Preconditions
		Validate.isTrue(key != null, "The given BLOB key is null");
		Validate.isTrue(lastUpdateTimestamp != null, "The given last update timestamp is null");
		Validate.isTrue(blob != null, "The given BLOB is null");

		// A newly created BLOB must not already be cached. The new entry is built under the given
		// key with the server's timestamp.
		if (cache.containsKey(key)) {
			throw new RuntimeException("Found a BLOB to create in cache <" + key.serialize() + ">");
		}

		IHRBlob.Description curDescription = blob.getDescription();
		// Updating the last update timestamp
		BlobDescription newDescription = new BlobDescription(curDescription, lastUpdateTimestamp);
		newDescription.setKey(key);

		cache.put(key, newManagedBlob(newDescription));
	}

	/** {@inheritDoc} */
	public synchronized void handleBlobDeletion(com.quatetro.openhr.blob.IHRBlob.Key key) {
		// Preconditions
		Validate.isTrue(key != null, "The given BLOB key is null");

		// Deleting a key that is not in the cache throws instead of being ignored.
		if (cache.containsKey(key)) {
			cache.remove(key);
			blobsToLoad.remove(key);

		}
		else {
			throw new RuntimeException("Found a BLOB to delete <" + key.serialize() + "> not in cache");
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("synthetic-access")
	public synchronized void handleBlobUpdate(IHRBlob blob, Timestamp lastUpdateTimestamp) {
		// Preconditions
		Validate.isTrue(blob != null, "The given BLOB is null");

		IHRBlob.Key curKey = blob.getKey();

		// Retrieving the old BLOB
		IHRBlob curBlob = cache.get(curKey);
		if (curBlob != null) {
			// Creating a new description (with new last update timestamp)
			IHRBlob.Description newDescription = new BlobDescription(blob.getDescription(), lastUpdateTimestamp);

			// Creating a new BLOB
			IHRBlob newBlob = newManagedBlob(newDescription);

			// Removing old cached BLOB
			cache.remove(curKey);

			// Caching new BLOB
			cache.put(curKey, newBlob);

			if (logger.isDebugEnabled()) {
				logger.debug("BLOB <" + curKey.serialize() + "> successfully resynchronized after creation / update");
			}

		}
		else {
			throw new RuntimeException("Found a BLOB to update <" + curKey.serialize() + "> not in cache");
		}
	}

	/** {@inheritDoc} */
	public synchronized Set<IHRBlob.Key> getKeys(int nudoss, String dataStructure, String dataSection, int nulign) {
		// A TreeSet returns the keys in sorted order, so IHRBlob.Key must be Comparable.
		Set<IHRBlob.Key> result = new TreeSet<IHRBlob.Key>();

		Iterator<IHRBlob.Key> iter = cache.keySet().iterator();
		while (iter.hasNext()) {
			IHRBlob.Key curKey = iter.next();

			if (curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
				result.add(curKey);
			}
		}

		return result;
	}

	/** {@inheritDoc} */
	public synchronized Set<IHRBlob> getBlobs(int nudoss, String dataStructure, String dataSection, int nulign) {
		// IHRBlob must be Comparable here. Two BLOBs that compare as equal are collapsed into one
		// entry.
		Set<IHRBlob> result = new TreeSet<IHRBlob>();

		Iterator<IHRBlob.Key> iter = cache.keySet().iterator();
		while (iter.hasNext()) {
			IHRBlob.Key curKey = iter.next();

			if (curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
				result.add(cache.get(curKey));
			}
		}

		return result;
	}

	/** {@inheritDoc} */
	public String getProcess() {
		return process;
	}

}
