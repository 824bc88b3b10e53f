package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.blob.IManagedCacheBlobProvider;
import com.quatetro.wutil.WFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * A BLOB provider using caching for performance.
 * 
 */
public class CachedBlobProvider implements IManagedCacheBlobProvider {
	
	/**
	 * The logger of this instance.
	 */
	protected final Log logger = OPHRCLogger.blob;
	
	/**
	 * Decorated BLOB provider.
	 */
	private IBlobProvider decorated;

	/**
	 * The cache.
	 */
	private final Map<IHRBlob.Description, File> cache = new ConcurrentHashMap<IHRBlob.Description, File>(32, 0.9f, 1);

	/**
	 * Stands in the cache for a missing BLOB, since the cache takes no null value.
	 */
	private static final File MISSING = new File("");

	/**
	 * Constructor.
	 * 
	 * @param provider
	 *            Decorated BLOB provider.
	 */
	public CachedBlobProvider(IBlobProvider provider) {
		Validate.isTrue(provider != null, "The given BLOB provider is null");

		decorated = provider;
	}

	/**
	 * Constructor.
	 * 
	 * @param directory
	 *            Directory in which to fetch requested BLOBs.
	 * @see SimpleBlobProvider#SimpleBlobProvider(File)
	 */
	public CachedBlobProvider(File directory) {
		this(new SimpleBlobProvider(directory));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IBlobProvider#getBlob(java.lang.String, IHRBlob.Description,
	 *      IHRConversation, IHRRole)
	 */
	@Override
	public File getBlob(String process, IHRBlob.Description blob, IHRConversation conversation,
			IHRRole userRole) throws IOException {
		Validate.isTrue(!StringUtils.isBlank(process), "The given process name <" + process
				+ "> is blank");
		Validate.isTrue(blob != null, "The given description is null");
		Validate.isTrue(conversation != null, "The given conversation is null");
		Validate.isTrue(userRole != null, "The given role is null");

		// The check and the put are separate steps, so two threads can both miss and both call the
		// decorated provider for the same description. A null file result is cached too (as
		// MISSING), which records a missing BLOB.
		if (!cache.containsKey(blob)) {
			File loaded = decorated.getBlob(process, blob, conversation, userRole);
			cache.put(blob, loaded != null ? loaded : MISSING);
		}

		// The cache is keyed by the full description, including its timestamp, so an updated
		// description misses and loads a fresh file. The earlier entry stays behind.
		File file = cache.get(blob);

		if (file != MISSING) {
			// Nevertheless, we return a working copy (because the returned file may be moved or deleted by the user).
			File clone = WFile.createTempFile("blob-", ".dat", conversation.getUser().getBlobDirectory());

			WFile.copyFileToFile(file, clone);

			return clone;
		}
		else
			return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IBlobProvider#getBlobs(java.lang.String, Collection,
	 *      IHRConversation, IHRRole)
	 */
	@Override
	public Map<IHRBlob.Key, File> getBlobs(final String process, final Collection<IHRBlob.Description> blobs,
			final IHRConversation conversation, final IHRRole userRole) throws IOException {
		Validate.isTrue(!StringUtils.isBlank(process), "The given process name <" + process
				+ "> is blank");
		Validate.isTrue(blobs != null, "The given collection is null");
		Validate.isTrue(conversation != null, "The given conversation is null");
		Validate.isTrue(userRole != null, "The given role is null");

		Map<IHRBlob.Key, File> result = new HashMap<IHRBlob.Key, File>();
		List<IHRBlob.Description> imageToLoad = new ArrayList<IHRBlob.Description>();

		for (IHRBlob.Description curBlob : blobs) {
			// A cached null value still counts as a hit and is reported as a null file, with no
			// new load from the decorated provider.
			if (cache.containsKey(curBlob)) {
				File file = cache.get(curBlob);

				if (file != MISSING) {
					// Nevertheless, we return a working copy (because the returned file may be moved or deleted by the user).
					File clone = WFile.createTempFile("blob-", ".dat", conversation.getUser().getBlobDirectory());

					WFile.copyFileToFile(file, clone);

					result.put(curBlob.getKey(), clone);
				}
				else
					result.put(curBlob.getKey(), null);
			}
			else
				imageToLoad.add(curBlob);
		}

		// All misses are fetched in one batched call. Keys missing from the returned map become
		// cached nulls.
		if (!imageToLoad.isEmpty()) {
			Map<IHRBlob.Key, File> blobsMap = decorated.getBlobs(
					process, imageToLoad, conversation,
					userRole);

			for (IHRBlob.Description curBlob : imageToLoad) {
				File curFile = blobsMap.get(curBlob.getKey());

				// Whatever the decorated provider returned is cached, before any copying, so later
				// calls reuse the same file.
				cache.put(curBlob, curFile != null ? curFile : MISSING);

				if (curFile != null) {
					// Nevertheless, we return a working copy (because the returned file may be moved or deleted by the user).
					File clone = WFile.createTempFile("blob-", ".dat", conversation.getUser().getBlobDirectory());

					WFile.copyFileToFile(curFile, clone);

					result.put(curBlob.getKey(), clone);
				}
				else
					result.put(curBlob.getKey(), null);
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IManagedCacheBlobProvider#getBlobCacheSize()
	 */
	public long getBlobCacheSize() {
		return cache.size();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IManagedCacheBlobProvider#getCachedBlobDescriptions()
	 */
	public Map<IManagedCacheBlobProvider.ICachedBlobDescription, Long> getCachedBlobDescriptions() {
		// The cache field is final and initialised, so this branch never runs.
		if (null == cache)
			return Collections.emptyMap();

		Map<IManagedCacheBlobProvider.ICachedBlobDescription, Long> result = new HashMap<IManagedCacheBlobProvider.ICachedBlobDescription, Long>(cache.size());

		Set<Map.Entry<IHRBlob.Description, File>> entrySet = cache.entrySet();

		if (logger.isDebugEnabled())
			logger.debug("Cached blobs:");

		for (Map.Entry<IHRBlob.Description, File> cacheEntry : entrySet) {
			IHRBlob.Description description = cacheEntry.getKey();
			IHRBlob.Key key = description.getKey();
			File file = cacheEntry.getValue();

			// Entries whose file is null or no longer on disk are left out of the report, but they
			// stay in the cache.
			if (null != file && file.exists()) {
				String path = file.getAbsolutePath();
				// The size is measured on the cached file, not on any working copy handed out to
				// callers.
				long size = FileUtils.sizeOf(file);

				ICachedBlobDescription cachedBlob = new CachedBlobDescription(key, path);

				if (logger.isDebugEnabled())
					logger.debug(String.format("Blob %s - Size: %d byte(s)", cachedBlob.toString(), size));

				// The report is keyed by a key and path pair. Two descriptions of the same key
				// that share one cached file collapse into a single entry.
				result.put(cachedBlob, new Long(size));
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IManagedCacheBlobProvider#removeAllBlobsFromCache()
	 */
	public long removeAllBlobsFromCache() {
		if (null == cache) {
			if (logger.isDebugEnabled())
				logger.debug(String.format("%s: Clearing whole cache. Cache is empty",
						getClass().getName()));

			return 0L;
		}
		else {
			long removedElements = 0L;

			if (logger.isDebugEnabled())
				logger.debug(String.format("%s: Clearing whole cache",
						getClass().getName()));

			Set<Map.Entry<IHRBlob.Description, File>> entrySet = cache.entrySet();

			// Removing entries while iterating over the ConcurrentHashMap entry set is allowed and
			// does not throw ConcurrentModificationException.
			for (Map.Entry<IHRBlob.Description, File> cacheEntry : entrySet) {
				IHRBlob.Description description = cacheEntry.getKey();
				IHRBlob.Key key = description.getKey();
				File file = cacheEntry.getValue();

				if (null != file && file.exists()) {
					String path = file.getAbsolutePath();

					ICachedBlobDescription cachedBlob = new CachedBlobDescription(key, path);

					FileUtils.deleteQuietly(file);

					if (logger.isDebugEnabled())
						logger.debug(String.format("Removed Blob <%s> from cache", cachedBlob.toString()));
				}

				cache.remove(description);

				// The count includes entries whose file was null or missing, so it reports removed
				// cache entries rather than deleted files.
				removedElements++;
			}

			return removedElements;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.quatetro.openhr.blob.IManagedCacheBlobProvider#removeBlobFromCache(IHRBlob.Key)
	 */
	public long removeBlobFromCache(IHRBlob.Key targetKey) {
		Validate.notNull(targetKey, "A valid key must be provided.");

		if (logger.isDebugEnabled())
			logger.debug(String.format("%s: Clearing cache for <%s>",
					getClass().getName(), targetKey.formattedId()));

		if (null == cache) {
			if (logger.isDebugEnabled())
				logger.debug("Cache is empty");

			return 0L;
		}
		else {
			long removedElements = 0L;

			Set<Map.Entry<IHRBlob.Description, File>> entrySet = cache.entrySet();

			for (Map.Entry<IHRBlob.Description, File> cacheEntry : entrySet) {
				IHRBlob.Description description = cacheEntry.getKey();
				IHRBlob.Key currentKey = description.getKey();
				File file = cacheEntry.getValue();

				if (logger.isDebugEnabled())
					logger.debug(String.format("Comparing to: <%s>", currentKey.formattedId()));

				// Matching uses the key's ordering rather than equals, and every description with
				// that key is removed, whatever its timestamp.
				if (0 == currentKey.compareTo(targetKey)) {
					if (null != file && file.exists()) {
						ICachedBlobDescription cachedBlob = new CachedBlobDescription(currentKey, file.getAbsolutePath());

						FileUtils.deleteQuietly(file);

						if (logger.isDebugEnabled())
							logger.debug(String.format("Removed Blob <%s> from cache",
									cachedBlob.toString()));
					}

					cache.remove(description);

					removedElements++;
				}
			}

			return removedElements;
		}
	}

	/**
	 * An implementation of cached BLOB description, used by the cache manager.
	 */
	static class CachedBlobDescription implements ICachedBlobDescription {
		/**
		 * The BLOB key.
		 */
		private final IHRBlob.Key key;

		/**
		 * The cache path.
		 */
		private final String path;

		/**
		 * Constructor.
		 * 
		 * @param key
		 *            The BLOB key.
		 * @param path
		 *            The cache path.
		 */
		CachedBlobDescription(IHRBlob.Key key, String path) {
			this.key = key;
			this.path = path;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.quatetro.openhr.blob.IManagedCacheBlobProvider.ICachedBlobDescription#getKey()
		 */
		@Override
		public IHRBlob.Key getKey() {
			return key;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.quatetro.openhr.blob.IManagedCacheBlobProvider.ICachedBlobDescription#getCachePath()
		 */
		@Override
		public String getCachePath() {
			// A null path is reported as an empty string so that callers and toString never see
			// null.
			return null != path ? path : "";
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(512);

			sb.append("Blob ").append(getKey().formattedId());
			sb.append(", Path: <").append(getCachePath()).append(">");

			return sb.toString();
		}
	}

}
