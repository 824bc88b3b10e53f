package com.quatetro.openhr.blob;

import java.util.Map;

/**
 * A factory interface for implementations of IBlobUpdateManager
 */
public interface IBlobUpdateManagerFactory {

	/**
	 * Creates a new IBlobUpdateManager based on the given Blob cache
	 * 
	 * 	@param blobCache		The Blob cache
	 * 	@return		The Blob update manager
	 */
	public IBlobUpdateManager newBlobUpdateManager(IBlobCache blobCache);
	
	
	/**
	 * Creates a new IBlobUpdateManager based on the given map of BlobUpdates and the given Blob cache
	 * 
	 * 	@param blobCache		The Blob cache
	 * 	@param blobUpdates		The map of BlobUpdates based on the Blob key
	 * 	@return A new implementation of IBlobUpdateManager.
	 * 	@see BlobUpdate
	 */
	public IBlobUpdateManager newBlobUpdateManager(IBlobCache blobCache, Map<IHRBlob.Key, BlobUpdate> blobUpdates);

}
