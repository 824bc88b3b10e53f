package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.PrimaryKey;
import com.quatetro.openhr.blob.IBlobCache;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.blob.IHRBlob.Description;
import com.quatetro.openhr.blob.IHRBlob.Key;
import com.quatetro.openhr.blob.IHRBlob.Storage;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Generic BLOB cache implementation providing common behaviour to all subclasses.
 */
public abstract class AbstractBlobCache implements IBlobCache {
	
	/**
	 * Insertion order is kept so BLOBs tagged for loading are handed to getBlobContents in
	 * registration order; this map itself is only touched from synchronized methods.
	 */
	private Map<Key, Description> blobsToLoad;
	private Map<Key, IHRBlob> cache;
	private IHRConversation conversation;
	protected final Log logger;
	private IHRRole role;
	private String process;
	
	/**
	 * Creates a new BLOB cache.
	 * @param process      the process name.
	 * @param conversation the associated conversation.
	 * @param role         the associated role.
	 */
	public AbstractBlobCache(String process, IHRConversation conversation, IHRRole role) {
		this.blobsToLoad = new LinkedHashMap<Key, Description>();
		// The cache map is wrapped separately because some methods below are not synchronized on
		// this object and still read or modify it.
		this.cache = Collections.synchronizedMap(new HashMap<Key, IHRBlob>());
		Validate.isTrue(!StringUtils.isBlank(process), "The given process name <"+process+"> is blank");
		this.setConversation(conversation);
		this.setRole(role);
		this.process = process;
		// getLogger() is an abstract call made from the constructor, so subclass fields are not
		// yet initialised when it runs; implementations must not depend on them.
		this.logger = this.getLogger();
	}
	
	/**
	 * Checks for the consistency of this cache.
	 * @throws IllegalStateException if an inconsistency is found.
	 */
	public synchronized void checkConsistency() {
		// Check for any BLOBs in cache:
		if (!this.cache.isEmpty()) {
			// Iterate through the keys:
			Iterator<Key> iter = this.cache.keySet().iterator();
			// Any failed check throws at once, so only the first inconsistency found is reported.
			while (iter.hasNext()) {
				Key curKey = iter.next();
				IHRBlob curBlob = this.cache.get(curKey);
				// The cache contains only persistent keys and BLOBs:
				if (curKey.isTemporary()) {
					throw new IllegalStateException("The BLOB cache contains an invalid (temporary) "+
							"key <"+curKey.serialize()+">");
				}
				if (curBlob == null) {
					throw new IllegalStateException("The BLOB cache contains a key <"+
							curKey.serialize()+"> with no associated BLOB");
				} else if (curBlob.getKey().isTemporary()) {
					throw new IllegalStateException("The BLOB cache contains a BLOB with an invalid "+
							"(temporary) key <"+curBlob.getKey().serialize()+">");
				} else if (!curBlob.getKey().equals(curKey)) {
					throw new IllegalStateException("The BLOB cache contains a BLOB with a key <"+
							curBlob.getKey().serialize()+"> not matching the cache's key <"+
							curKey.serialize()+">");
				} else { // All clear: the cache contains a valid (i.e. persistent) BLOB+key couple.
					if (!curBlob.exists()) {
						throw new IllegalStateException("The BLOB cache contains a BLOB <"+
								curBlob.getKey().serialize()+"> that doesn't exist");
					}
				}
			}
		}
		// There should NOT have anything left to load:
		if (!this.blobsToLoad.isEmpty()) {
			throw new IllegalStateException("The BLOB manager has some pending BLOBs to load");
		}
	}

	/**
	 * Retrieves a BLOB from the cache.
	 * @param  key the BLOB's key.
	 * @return     the BLOB, <code>null</code> if not found.
	 */
	public synchronized IHRBlob getBlob(Key key) {
		Validate.isTrue(key != null, "The given BLOB key is null");
		// The ternary cannot yield null for the key because Validate above already rejects it.
		return (key != null) ? this.cache.get(key) : null;
	}

	/**
	 * @return the associated conversation.
	 */
	public IHRConversation getConversation() { return this.conversation; }

	/**
	 * @return the logger for this cache's implementation.
	 */
	protected abstract Log getLogger();

	/**
	 * @return the associated role.
	 */
	public IHRRole getRole() { return this.role; }

	/**
	 * Builds a new BLOB.
	 * @param  description the BLOB's description.
	 * @return             the new BLOB.
	 */
	protected abstract IHRBlob newManagedBlob(Description description);

	/**
	 * Builds a new BLOB.
	 * @param  description        the BLOB's description.
	 * @param  file               the BLOB's content file.
	 * @return                    the new BLOB.
	 * @throws IOException        if an I/O error occurs.
	 */
	protected abstract IHRBlob newManagedBlob(Description description, File file)
		throws IOException;

	/**
	 * Retrieves the content of a set of BLOBs in the database.
	 * @param  blobInfos   a set of descriptions.
	 * @return             a map of {BLOB key, temporary file containing the content}.
	 * @throws IOException if an I/O error occurs.
	 */
	protected abstract Map<Key, File> getBlobContents(Collection<Description> blobInfos)
		throws IOException;

	/**
	 * Tells if the cache has a key.
	 * @param  key the BLOB key.
	 * @return     <code>true</code> if the cache contains this key.
	 */
	public boolean hasBlob(Key key) {
		Validate.isTrue(key != null, "The given BLOB key is null");
		return this.cache.containsKey(key);
	}

	/**
	 * Registers a BLOB key.
	 * If there is no BLOB in the cache corresponding to this key, creates a
	 * (unloaded) BLOB in the cache, and tags it for loading if eager loading is requested.
	 * If there is already a BLOB in the cache for this key whose last update timestamp
	 * is older than the description's:
	 * - if there is a content or eager loading is requested, tags it for (re)loading.
	 * - otherwise, replaces the cached BLOB with a fresh (unloaded) one.
	 * @param description  the BLOB's description in the database.
	 * @param eagerLoading <code>true</code> if this BLOB should be loaded at registration.
	 */
	public synchronized void registerBlob(Description description,
			boolean eagerLoading) {
		// Precondition checking:
		Validate.isTrue(description != null, "The given BLOB description is null");
		// Retrieve the cached BLOB:
		IHRBlob cachedBlob = this.cache.get(description.getKey());
		// A new key always enters the cache as an unloaded BLOB; only the eager flag decides
		// whether its content is fetched on the next reloadBlobs().
		if (cachedBlob == null) {
			// Insert the new BLOB into the cache:
			this.cache.put(description.getKey(), this.newManagedBlob(description));
			// Record it to be loaded (if needed):
			if (eagerLoading) {
				this.blobsToLoad.put(description.getKey(), description);
				if (this.logger.isDebugEnabled()) {
					this.logger.debug("Cached BLOB <"+description.getKey().serialize()+
							"> and tagged it for eager loading");
				}
			} else {
				if (this.logger.isDebugEnabled()) {
					this.logger.debug("Cached BLOB <"+description.getKey().serialize()+">");
				}
			}
		} else { // This BLOB is already in cache: check for out-of-sync descriptions ...
			// Only a strictly newer database timestamp triggers a refresh; equal timestamps leave
			// the cached BLOB untouched.
			if (cachedBlob.getLastUpdateTimestamp().before(description.getLastUpdateTimestamp())) {
				// Is the content loaded ?
				if (cachedBlob.isContentAvailable()) {
					// Yes: tag it for reloading:
					this.blobsToLoad.put(description.getKey(), description);
					if (this.logger.isDebugEnabled()) {
						this.logger.debug("BLOB <"+description.getKey().serialize()+
								"> is out-of-sync. BLOB tagged for reloading");
					}
				} else { // No: re-initialize the cache's value:
					// Unless there was an eager loading policy ...
					if (eagerLoading) {
						this.blobsToLoad.put(description.getKey(), description);
						if (this.logger.isDebugEnabled()) {
							this.logger.debug("BLOB <"+description.getKey().serialize()+
									"> is out-of-sync. BLOB tagged for reloading");
						}
					} else {
						// A stale, unloaded BLOB with no eager request is swapped for a fresh
						// unloaded one instead of being fetched, deferring the content load.
						if (this.cache.remove(description.getKey()) != null) {
							this.cache.put(description.getKey(), this.newManagedBlob(description));
							if (this.logger.isDebugEnabled()) {
								this.logger.debug("Successfully resynchronized BLOB <"+
										description.getKey().serialize()+">");
							}
						} else {
							throw new RuntimeException("Unable to retrieve cached BLOB <"+
									description.getKey()+">");
						}
					}
				}
			} else if (!cachedBlob.getLastUpdateTimestamp().equals(description.getLastUpdateTimestamp())
					&&
					cachedBlob.getLastUpdateTimestamp().after(description.getLastUpdateTimestamp())) {
					// Something went wrong:
					throw new RuntimeException("Found a BLOB in cache <"+description.getKey().serialize()+
						"> whose last update timestamp is after the database version's. This (theorically) can't happen");
			}
		}
	}
	
	/**
	 * Reloads all BLOBS that have been tagged for (re)loading.
	 * BLOBs are tagged by the {@link #registerBlob(Description, boolean)} method.
	 */
	public synchronized void reloadBlobs() {
		// Precondition checking:
		if (this.getConversation() == null) {
			throw new IllegalStateException("The conversation is null");
		}
		if (this.getRole() == null) {
			throw new IllegalStateException("The role is null");
		}
		// Check for any pending BLOBs:
		if (!this.blobsToLoad.isEmpty()) {
			if (this.logger.isDebugEnabled()) {
				this.logger.debug("(Re)loading "+Integer.toString(this.blobsToLoad.size())+" BLOB(s) ...");
			}
			// Reload BLOBs:
			Map<Key, File> contents = null;
			try {
				// The whole pending batch is fetched in one call; if it throws, nothing is
				// dispatched and every entry stays tagged in blobsToLoad.
				contents = this.getBlobContents(this.blobsToLoad.values());
			} catch (IOException e) {
				throw new RuntimeException("I/O error when (re)loading BLOBs", e);
			}
			if (this.logger.isDebugEnabled()) {
				this.logger.debug("Request of BLOB (re)loading returned "+
						Integer.toString(contents.size())+" BLOB(s)");
			}
			// Keys present in blobsToLoad but absent from the returned map are neither loaded nor
			// removed, so they remain pending and make checkConsistency fail.
			int count = 0; // BLOB successfully (re)loaded
			// Dispatch contents that have been loaded:
			Iterator<Entry<Key, File>> iter = contents.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Key, File> curEntry = iter.next();
				Key curKey = curEntry.getKey();
				File curFile = curEntry.getValue();
				// Retrieve the current cached BLOB:
				IHRBlob cachedBlob = this.cache.get(curKey);
				if (cachedBlob == null) {
					throw new RuntimeException("BLOB (re)loading failed for BLOB <"+
							curKey.serialize()+">");
				} else {
					// Retrieve the corresponding BLOB info:
					Description curDescription = this.blobsToLoad.get(curKey);
					if (curDescription == null) {
						throw new RuntimeException("Unable to retrieve description associated to (re)loaded "+
								"BLOB <"+curKey.serialize()+">");
					} else {
						// Create a new up-to-date BLOB:
						IHRBlob newBlob = null;
						try {
							// A null file in the result means no content was returned for that
							// key, and the BLOB is rebuilt without content.
							if (curFile != null) { // Create the BLOB from the loaded content file
								newBlob = this.newManagedBlob(curDescription, curFile);
							} else {
								newBlob = this.newManagedBlob(curDescription);
							}
						} catch (IOException e) {
							throw new RuntimeException("I/O error when (re)loading BLOB <"+
									curKey.serialize()+">", e);
						}
						// Remove the temporary file:
						if (curFile != null) {
							// The temporary file is deleted once the new BLOB is built from it; a
							// failed delete is only logged and does not abort the reload.
							if (!curFile.delete()) {
								this.logger.error("Unable to delete BLOB <"+curFile.getAbsolutePath()+">");
							}
						}
						// Update the cache:
						if (this.cache.remove(curKey) != null) {
							this.cache.put(curKey, newBlob);
							if (this.logger.isDebugEnabled()) {
								this.logger.debug("BLOB <"+curKey.serialize()+"> successfully (re)loaded");
							}
						} else {
							throw new RuntimeException("Unable to remove BLOB <"+curKey.serialize()+
								"> from cache. BLOB was supposed to be cached");
						}
						// Remove it from the (re)loading stack:
						this.blobsToLoad.remove(curKey);
						count++;
					}
				}
			}
			if (this.logger.isDebugEnabled()) {
				this.logger.debug("Successfully (re)loaded "+Integer.toString(count)+" BLOB(s)");
			}
		}
	}

	/**
	 * Sets the associated conversation.
	 * @param conversation the associated conversation.
	 */
	public void setConversation(IHRConversation conversation) {
		Validate.isTrue(conversation != null, "The given conversation is null");
		this.conversation = conversation;
	}

	/**
	 * Sets the associated role.
	 * @param role the associated role.
	 */
	public void setRole(IHRRole role) {
		Validate.isTrue(role != null, "The given role is null");
		this.role = role;
	}
	
	/**
	 * Provides access to a shallow copy of the cache.
	 * @return a shallow copy of this cache.
	 */
	protected Map<Key, IHRBlob> getCache() {
		// The copy is a snapshot: later cache changes are not reflected in it, and edits to it do
		// not reach the cache.
		return new HashMap<Key, IHRBlob>(this.cache);
	}
	
	/**
	 * Empties BLOBs from the persistent context associated to each element of a population.
	 * @param population the population.
	 */
	public synchronized void refreshBlobs(HRPopulation<IntegerPrimaryKey> population) {
		// Precondition checking:
		Validate.isTrue(population != null, "The given population is null");
		// The integer primary key type is the one this check requires, matching the
		// IntegerPrimaryKey elements the loop below reads.
		Validate.isTrue(population.getPrimaryKeyType() == PrimaryKey.INTEGER,
				"The given population should be made of com.quatetro.openhr.IntegerPrimaryKey elements");
		// Iterate through the persistent keys of the cache:
		Set<Key> keys = this.cache.keySet();
		// Every key of the cache is scanned once per population element, and matching entries are
		// removed through the key-set iterator, which also removes them from the cache.
		synchronized (this.cache) {
			Iterator<IntegerPrimaryKey> iter = population.getPrimaryKeys().iterator();
			while (iter.hasNext()) {
				IntegerPrimaryKey curPrimaryKey = iter.next();
				// Synchronize the cache:
				Iterator<Key> iterator = keys.iterator();
				while (iterator.hasNext()) {
					Key curKey = iterator.next();
					if (curKey.matchs(curPrimaryKey.getValue())) {
						// Remove the BLOB and its key from the cache:
						iterator.remove();
						this.blobsToLoad.remove(curKey);
					}
				}
			}
		}
	}

	/**
	 * Handles the creation of a BLOB.
	 * This method is called when the primary key is known for the
	 * new BLOB.
	 * @param key the BLOB's persistent key.
	 * @param lastUpdateTimestamp the last update timestamp.
	 * @param blob the created BLOB.
	 */
	public void handleBlobCreation(
			Key key, Timestamp lastUpdateTimestamp, IHRBlob blob) {
		// Precondition checking:
		Validate.isTrue(key != null, "The given BLOB key is null");
		Validate.isTrue(lastUpdateTimestamp != null, "The given last update timestamp is null");
		Validate.isTrue(blob != null, "The given BLOB is null");
		// Check that no BLOB with this new key exists in cache:
		if (this.cache.containsKey(key)) {
			// A creation must bring a key not yet cached; a duplicate key is refused with
			// RuntimeException instead of overwriting the cached BLOB.
			throw new RuntimeException("Found a BLOB to create in cache <"+key.serialize()+">");
		}
		// Update (i.e. persist) the BLOB's description:
		Description curDescription = blob.getDescription();
		// The cached BLOB is built from a copy of the description carrying the new persistent key
		// and timestamp, so the passed blob itself is not stored.
		BlobDescription newDescription = new BlobDescription(curDescription, lastUpdateTimestamp);
		newDescription.setKey(key);
		this.cache.put(key, this.newManagedBlob(newDescription));
	}

	/**
	 * Handles the deletion of a BLOB.
	 * @param key           the BLOB's key.
	 */
	public synchronized void handleBlobDeletion(Key key) {
		// Precondition checking:
		Validate.isTrue(key != null, "The given BLOB key is null");
		// Retrieve the cached persistent BLOB:
		if (!this.cache.containsKey(key)) {
			throw new RuntimeException("Found a BLOB to delete <"+key.serialize()+"> not in cache");
		}
		// Remove the BLOB and its key from the cache:
		this.cache.remove(key);
		this.blobsToLoad.remove(key);
	}

	/**
	 * Handles creation and update of a BLOB.
	 * If the storage is EXTERNAL_VOLUME, the cached BLOB is converted
	 * to DATABASE storage.
	 * @param blob                the BLOB having changed.
	 * @param lastUpdateTimestamp the BLOB's last update timestamp.
	 */
	public synchronized void handleBlobUpdate(IHRBlob blob, Timestamp lastUpdateTimestamp) {
		// Precondition checking:
		Validate.isTrue(blob != null, "The given BLOB is null");
		// Retrieve the cached persistent BLOB:
		Key curKey = blob.getKey();
		IHRBlob curBlob = this.cache.get(curKey);
		if (curBlob == null) {
			throw new RuntimeException("Found a BLOB to update <"+curKey.serialize()+"> not in cache");
		}
		// Build a fresh persistent BLOB (with no content)
		// based on its updated description:
		BlobDescription newDescription = new BlobDescription(blob.getDescription(), lastUpdateTimestamp);
		// For EXTERNAL_VOLUME the new description switches to DATABASE and takes the file name
		// from the last URL segment, e.g. "dir/a.pdf" becomes "a.pdf".
		if (Storage.EXTERNAL_VOLUME.equals(blob.getDescription().getStorage())) {
			// The BLOB has been converted from EXTERNAL_VOLUME
			// to DATABASE storage ...
			if (this.logger.isDebugEnabled()) {
				this.logger.debug("Converting external BLOB <"+curKey.serialize()+
						"> into a "+Storage.DATABASE.getName()+" BLOB ...");
			}
			// Update the description:
			String url = newDescription.getURL();
			newDescription.setStorage(Storage.DATABASE);
			newDescription.setFilename(StringUtils.substringAfterLast(url, "/"));
		}
		IHRBlob newBlob = this.newManagedBlob(newDescription);
		// Swap the cache:
		this.cache.remove(curKey);
		// Replacing the entry drops any loaded content; the fresh BLOB carries no content until it
		// is registered and reloaded.
		this.cache.put(curKey, newBlob);
		if (this.logger.isDebugEnabled()) {
			this.logger.debug("BLOB <"+curKey.serialize()+">"+
					" successfully resynchronized after creation / update");
		}
	}

	/**
	 * Retrieves all keys in cache matching the given filter values.
	 * @param nudoss the number of the DOSSIER to which this BLOB is attached.
	 * @param dataStructure the data structure in which this BLOB exists.
	 * @param dataSection the data section in which this BLOB exists.
	 * @param nulign the number of the context to which this BLOB is attached.
	 * @return a set of [{@link Key}] (one per matching key in cache).
	 */
	public Set<Key> getKeys(int nudoss, String dataStructure,
			String dataSection, int nulign) {
		// A TreeSet returns the keys in Key's natural order, so Key must be Comparable or adding
		// to it fails.
		Set<Key> result = new TreeSet<Key>();
		synchronized (this.cache) {
			Iterator<Key> iter = this.cache.keySet().iterator();
			while (iter.hasNext()) {
				Key curKey = iter.next();
				if (curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
					result.add(curKey);
				}
			}
		}
		return result;
	}

	/**
	 * Retrieves all BLOBs in cache matching the given filter values.
	 * @param nudoss the number of the DOSSIER to which this BLOB is attached.
	 * @param dataStructure the data structure in which this BLOB exists.
	 * @param dataSection the data section in which this BLOB exists.
	 * @param nulign the number of the context to which this BLOB is attached.
	 * @return a set of [{@link IHRBlob}] (one per matching key in cache).
	 */
	public Set<IHRBlob> getBlobs(int nudoss, String dataStructure,
			String dataSection, int nulign) {
		Set<IHRBlob> result = new HashSet<IHRBlob>();
		synchronized (this.cache) {
			Iterator<Key> iter = this.cache.keySet().iterator();
			while (iter.hasNext()) {
				Key curKey = iter.next();
				if (curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
					// Iteration holds the synchronized map's lock, so the cache cannot change
					// while it runs.
					result.add(this.cache.get(curKey));
				}
			}
		}
		return result;
	}

	/**
	 * Retrieves the associated process name.
	 * @return the process name.
	 */
	public String getProcess() {
		return this.process;
	}

}
