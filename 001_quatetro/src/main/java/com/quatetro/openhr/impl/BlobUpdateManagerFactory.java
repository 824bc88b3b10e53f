/*
 * Builds BlobUpdateManager instances over a given cache, either empty or seeded with a map of
 * pending BLOB updates.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.blob.BlobUpdate;
import com.quatetro.openhr.blob.IBlobCache;
import com.quatetro.openhr.blob.IBlobUpdateManager;
import com.quatetro.openhr.blob.IBlobUpdateManagerFactory;
import com.quatetro.openhr.blob.IHRBlob.Key;

import java.util.Map;

/**
 * @see com.quatetro.openhr.blob.IBlobUpdateManagerFactory
 */
public class BlobUpdateManagerFactory implements IBlobUpdateManagerFactory {
    
    
    /**
     * The map is copied by the constructor, so the manager can change its updates without changing
     * the caller's map.
     */
    public IBlobUpdateManager newBlobUpdateManager(IBlobCache cache, Map<Key, BlobUpdate> blobUpdates) {
        return new BlobUpdateManager(cache, blobUpdates) ;
    }

    
    public IBlobUpdateManager newBlobUpdateManager(IBlobCache cache) {
        return new BlobUpdateManager(cache) ;
    }

}
