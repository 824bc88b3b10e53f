package com.quatetro.openhr.blob;

import java.util.Map;

/**
 * <p>Interface for a BLOB provider that keeps the downloaded BLOBs in a cache which can be
 * inspected and emptied.
 */
public interface IManagedCacheBlobProvider extends IBlobProvider {

	/**
	 * A BLOB held in the cache.
	 */
	public interface ICachedBlobDescription {

		/**
		 * Retrieve the key of the cached BLOB.
		 * 
		 * 	@return	the key
		 */
		public IHRBlob.Key getKey();

		/**
		 * Retrieve the path of the file which holds the cached BLOB.
		 * 
		 * 	@return	the path
		 */
		public String getCachePath();
	}


	/**
	 * Retrieve the number of BLOBs in the cache.
	 * 
	 * 	@return	the number of cached BLOBs
	 */
	public long getBlobCacheSize();


	/**
	 * Retrieve the BLOBs whose file is in the cache, with the size of that file.
	 * 
	 * 	@return	the Map that associates to each cached BLOB the size of its file in bytes
	 */
	public Map<ICachedBlobDescription, Long> getCachedBlobDescriptions();


	/**
	 * Remove all the BLOBs from the cache, deleting their files.
	 * 
	 * 	@return	the number of removed BLOBs
	 */
	public long removeAllBlobsFromCache();


	/**
	 * Remove the BLOBs of the given key from the cache, deleting their files.
	 * 
	 * 	@param key	The key of the BLOBs to remove
	 * 	@return	the number of removed BLOBs
	 */
	public long removeBlobFromCache(IHRBlob.Key key);

}
