/*
 * Keeps the pending BLOB actions (CREATE, UPDATE, DELETE) of a unit of work, one per Key, in front
 * of an IBlobCache, and replays them into that cache once the matching row has been written. The
 * register methods record an action and merge it with any action already pending for the same key.
 * The handleRow methods flush the entries that match a row into the cache and drop them. getBlob
 * reads through the pending map before the cache, and checkConsistency expects every pending entry
 * to have been flushed by then.
 */
package com.quatetro.openhr.impl;

import static com.quatetro.openhr.blob.BlobUpdate.Action.CREATE;
import static com.quatetro.openhr.blob.BlobUpdate.Action.DELETE;
import static com.quatetro.openhr.blob.BlobUpdate.Action.UPDATE;
import static com.quatetro.util.TFormatter.getIsoTimestampFormat;
import static org.apache.commons.lang.StringUtils.isBlank;

import com.quatetro.logging.Log;
import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.BlobUpdate;
import com.quatetro.openhr.blob.BlobUpdate.Action;
import com.quatetro.openhr.blob.IBlobCache;
import com.quatetro.openhr.blob.IBlobUpdateManager;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.blob.IHRBlob.Description;
import com.quatetro.openhr.blob.IHRBlob.Key;
import com.quatetro.openhr.msg.HRMsgUpdateDossier.Row;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.Validate;

/**
 * @see com.quatetro.openhr.blob.IBlobUpdateManager
 */
public class BlobUpdateManager implements IBlobUpdateManager {

    
    /**
     * Shared by all instances; every debug message below is built only when debug logging is on.
     */
    protected static final Log logger = OPHRCLogger.blob ;

    
    /**
     * Usual constructor.
     * @param cache Reference to the cache to manage.
     */
    public BlobUpdateManager(IBlobCache cache) {
        Validate.isTrue(cache != null, "The given BLOB cache is null") ;
        this.cache = cache ;
    }
    
    
    /**
     * Constructor with immutable BLOB updates map.
     * @param cache Reference to the cache to manage.
     * @param blobUpdates Immutable BLOB updates map.
     */
    public BlobUpdateManager(IBlobCache cache, Map<Key, BlobUpdate> blobUpdates) {
        Validate.isTrue(cache != null, "The given BLOB cache is null") ;
        Validate.isTrue(blobUpdates != null, "The given map is null") ;
        this.cache = cache ;
        // Copied, so later changes made by this manager never reach the caller's map and the
        // reverse.
        this.blobUpdates = new HashMap<Key, BlobUpdate>(blobUpdates) ;
    }
    
    
    /**
     * A null key passes; only a key whose NULIGN is below zero is rejected.
     */
    protected void assertValidKey(Key key) {
        if(key != null) {
            if(key.getNulign() < 0) {
                throw new RuntimeException("The BLOB manager was given an invalid BLOB key <" + key.serialize() 
                        + ">. The NULIGN is negative") ;
            }
        }
    }
    
    
    /**
     * Call only once every row event has been handled, since any entry still pending makes this
     * throw after the cache check.
     */
    public synchronized void checkConsistency() {
        cache.checkConsistency() ;
        if(!blobUpdates.isEmpty()) {
            throw new IllegalStateException("The BLOB manager has some pending BLOBs to update") ;
        }
    }
    
    
    /**
     * Pending actions shadow the cache: a pending DELETE hides a blob the cache still holds, and a
     * pending CREATE or UPDATE returns the new blob before it reaches the cache.
     */
    public synchronized IHRBlob getBlob(Key key) {
        if(blobUpdates.containsKey(key)) {
            BlobUpdate blobUpdate = blobUpdates.get(key) ;
            if(DELETE.equals(blobUpdate.getAction())) {
                return null ;
            }
            return blobUpdate.getBlob() ;
        }
        else {
            return cache.getBlob(key) ;
        }
    }
    
    
    /**
     * Called when a row moves from its previous coordinates (prevNudoss, prevNulign) to new ones;
     * every pending entry matching the previous coordinates must be a CREATE and is written to the
     * cache under a key built from the new coordinates.
     */
    public synchronized void handleRowCreation(int prevNudoss, int newNudoss, String dataStructure, String dataSection,
            int prevNulign, int newNulign, Timestamp lastUpdateTimestamp) {
        Validate.isTrue(!isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank") ;
        Validate.isTrue(!isBlank(dataSection), "The given data section <" + dataSection + "> is blank") ;
        Validate.isTrue(lastUpdateTimestamp != null, "The given last update timestamp is null") ;
        Validate.isTrue(newNulign >= 0, "The given new NULIGN <" + newNulign + "> is not positive or null") ;
        Validate.isTrue(newNudoss >=0 , "The given new NUDOSS <" + newNudoss + " is not positive or null") ;
        
        // Iterates a sorted copy of the keys so that removing entries from blobUpdates inside the
        // loop cannot upset the iteration; TreeSet needs Key to be comparable.
        Set<Key> keys = new TreeSet<Key>(blobUpdates.keySet()) ;
        Iterator<Key> iter = keys.iterator() ;
        while(iter.hasNext()) {
            Key curKey = iter.next() ;
            BlobUpdate curBlobUpdate = blobUpdates.get(curKey) ;
            IHRBlob curBlob = curBlobUpdate.getBlob() ;
            Action curAction = curBlobUpdate.getAction() ;
            
            if(curKey.matchs(prevNudoss, dataStructure, dataSection, prevNulign)) {
                // Throwing here leaves the entries already flushed in this loop removed and the
                // rest still pending.
                if(!CREATE.equals(curAction)) {
                    throw new RuntimeException("Found a pending BLOB with an invalid action <" + curAction 
                            + ">. A " + CREATE + " action was expected") ;
                }
                
                // prevKey is used only in the debug message; the entry is removed under curKey.
                Key prevKey = new Key(prevNudoss, dataStructure, dataSection, curKey.getItem(), prevNulign) ;
                // Keeps the item of the pending key and swaps in the new NUDOSS and NULIGN, e.g.
                // NUDOSS 5 and NULIGN 2 for the same item.
                Key newKey = new Key(newNudoss, dataStructure, dataSection, curKey.getItem(), newNulign) ;
                
                if(logger.isDebugEnabled()) {
                    logger.debug("Resynchronizing BLOB after row creation [prevKey=" + prevKey.serialize() 
                            + ", newKey=" + newKey.serialize() + ", lastUpdateTimestamp=" + getIsoTimestampFormat().format(lastUpdateTimestamp) + "] ...") ;
                }
                // The cache receives the new key with the pending blob object, so the cached blob
                // is stored under the row's new coordinates.
                cache.handleBlobCreation(newKey, lastUpdateTimestamp, curBlob) ;
                if(logger.isDebugEnabled()) {
                    logger.debug("BLOB <" + newKey.serialize() + "> successfully resynchronized after creation") ;
                }
                blobUpdates.remove(curKey) ;
            }
        }
    }
    
    
    /**
     * Every pending entry matching the deleted row must be a DELETE; each is applied to the cache
     * and dropped.
     */
    public void handleRowDeletion(int nudoss, String dataStructure, String dataSection, int nulign) {
        Validate.isTrue(!isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank") ;
        Validate.isTrue(!isBlank(dataSection), "The given data section <" + dataSection + "> is blank") ;
        Validate.isTrue(nulign >= 0, "The given NULIGN <" + nulign + "> is not positive or null") ;
        
        for(Iterator<Key> iter = blobUpdates.keySet().iterator() ; iter.hasNext() ; ) {
            Key curKey = iter.next() ;
            BlobUpdate curBlobUpdate = blobUpdates.get(curKey) ;
            Action curAction = curBlobUpdate.getAction() ;
            
            if(curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
                if(!DELETE.equals(curAction)) {
                    throw new RuntimeException("Found a pending BLOB to delete <" + curKey.serialize() 
                            + "> with an invalid action <" + curAction + ">" 
                            + ". " + DELETE + " was expected") ;
                }
                
                cache.handleBlobDeletion(curKey) ;
                if(logger.isDebugEnabled()) {
                    logger.debug("BLOB <" + curKey.serialize() + "> successfully resynchronized after update") ;
                }
                // Removing through the keySet iterator removes the entry from blobUpdates itself.
                iter.remove() ;
            }
        }
    }

    
    /**
     * Flushes each matching entry by its action: UPDATE refreshes the cached blob with the
     * timestamp, CREATE adds it under its current key, and anything else is treated as a deletion.
     */
    public void handleRowUpdate(int nudoss, String dataStructure, String dataSection, int nulign,
            Timestamp lastUpdateTimestamp) {
        Validate.isTrue(!isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank") ;
        Validate.isTrue(!isBlank(dataSection), "The given data section <" + dataSection + "> is blank") ;
        Validate.isTrue(lastUpdateTimestamp != null, "The given last update timestamp is null") ;
        Validate.isTrue(nulign >= 0, "The given NULIGN <" + nulign + "> is not positive or null") ;
        
        // A copy of the keys again, because entries are removed from the map inside the loop.
        Set<Key> keys = new TreeSet<Key>(blobUpdates.keySet()) ;
        Iterator<Key> iter = keys.iterator() ;
        while(iter.hasNext()) {
            Key curKey = iter.next() ;
            BlobUpdate curBlobUpdate = blobUpdates.get(curKey) ;
            Action curAction = curBlobUpdate.getAction() ;
            IHRBlob curBlob = curBlobUpdate.getBlob() ;
            
            if(curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
                if(UPDATE.equals(curAction)) {
                    cache.handleBlobUpdate(curBlob, lastUpdateTimestamp) ;
                }
                else if(CREATE.equals(curAction)) {
                    cache.handleBlobCreation(curKey, lastUpdateTimestamp, curBlob) ;
                }
                else {
                    cache.handleBlobDeletion(curKey) ;
                }
                // Dropped only after the cache call returns, so an exception from the cache leaves
                // this entry pending.
                blobUpdates.remove(curKey) ;
            }
        }
    }
    
    
    /**
     * Returns true at the first matching key; the negative NULIGN check is the only validation
     * here.
     */
    public boolean hasBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign) {
        if(nulign < 0) {
            throw new RuntimeException("The BLOB manager was given an invalid BLOB key <" + nudoss + "_" 
                    + dataStructure + dataSection + "??????_" + nulign + ">. The NULIGN is negative") ;
        }
        
        for(Iterator<Key> iter = blobUpdates.keySet().iterator() ; iter.hasNext() ; ) {
            Key curKey = iter.next() ;
            if(curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
                return true ;
            }
        }
        
        return false ;
    }
    

    /**
     * Collects the matching pending actions in HashMap iteration order; returns an empty list when
     * none match.
     */
    public List<BlobUpdate> getBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign) {
        List<BlobUpdate> result = new ArrayList<BlobUpdate>() ;
        
        for(Iterator<Key> iter = blobUpdates.keySet().iterator() ; iter.hasNext() ; ) {
            Key curKey = iter.next() ;
            if(curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
                result.add(blobUpdates.get(curKey)) ;
            }
        }
        return result ;
    }

    
    /**
     * Attaches the matching pending actions to the outgoing row without removing them; they stay
     * pending until a handleRow call flushes them.
     */
    public void processBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign, Row row) {
        Validate.isTrue(!isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank") ;
        Validate.isTrue(!isBlank(dataSection), "The given data section <" + dataSection + "> is blank") ;
        Validate.isTrue(row != null, "The given row is null") ;
        
        for(Iterator<Key> iter = blobUpdates.keySet().iterator() ; iter.hasNext() ; ) {
            Key curKey = iter.next() ;
            BlobUpdate curBlobUpdate = blobUpdates.get(curKey) ;
            
            if(curKey.matchs(nudoss, dataStructure, dataSection, nulign)) {
                row.addBlobUpdate(curBlobUpdate) ;
            }
        }
    }
    
    
    public synchronized void registerBlob(Description description, boolean eagerLoading) {
        cache.registerBlob(description, eagerLoading) ;
    }
    
    
    /**
     * A pending DELETE on the same key merges with this creation into one UPDATE; any other
     * pending action throws. Without a pending entry, a blob already in cache throws and otherwise
     * a CREATE is recorded. Returns true whenever it does not throw.
     */
    public synchronized boolean registerBlobCreation(IHRBlob blob) {
        Validate.isTrue(blob != null, "The given BLOB is null") ;

        if(blobUpdates.containsKey(blob.getKey())) {
            BlobUpdate blobUpdate = blobUpdates.get(blob.getKey()) ;
            if(DELETE.equals(blobUpdate.getAction())) {
                blobUpdates.remove(blob.getKey()) ;
                ((BlobDescription) blob.getDescription()).setLastUpdateTimestamp(blobUpdate.getBlob().getLastUpdateTimestamp()) ;
                blobUpdates.put(blob.getKey(), new BlobUpdate(UPDATE, blob)) ;
                if(logger.isDebugEnabled()) {
                    logger.debug("Merged two DELETE and CREATE actions into a unique UPDATE action on BLOB <" + blob.getKey().serialize() + ">") ;
                }
                return true ;
            }
            else {
                throw new RuntimeException("Invalid action <" + blobUpdate.getAction() + "> on BLOB to create") ;
            }
        }
        
        if(cache.hasBlob(blob.getKey())) {
            throw new RuntimeException("BLOB <" + blob.getKey().serialize() + "> can't be tagged for creation" 
                    + " since it's already in cache") ;
        }
        blobUpdates.put(blob.getKey(), new BlobUpdate(CREATE, blob)) ;
        if(logger.isDebugEnabled()) {
            logger.debug("BLOB <" + blob.getKey().serialize() + "> tagged for creation") ;
        }
        return true ;
    }
    
    
    /**
     * Outcome by pending action: none records a DELETE, CREATE is simply cancelled, UPDATE becomes
     * a DELETE for a final key and is cancelled otherwise, and a pending DELETE throws.
     */
    public synchronized boolean registerBlobDeletion(IHRBlob blob) {
        Validate.isTrue(blob != null, "The given BLOB is null") ;

        // A final key that is absent from the cache can only be cancelled: without a pending
        // CREATE there is nothing to delete.
        if(blob.getKey().isFinal() && !cache.hasBlob(blob.getKey())) {
            if(!blobUpdates.containsKey(blob.getKey())) {
                throw new RuntimeException("BLOB <" + blob.getKey().serialize() + "> can't be tagged"
                        + " for deletion since it's not in cache") ;
            }
            BlobUpdate blobUpdate = blobUpdates.get(blob.getKey()) ;
            if(blobUpdate.getAction().equals(CREATE)) {
                blobUpdates.remove(blob.getKey()) ;
                return true ;
            }
            else {
                throw new RuntimeException("Invalid action <" + blobUpdate.getAction() + "> on BLOB to delete") ;
            }
        }
        if(blobUpdates.containsKey(blob.getKey())) {
            BlobUpdate blobUpdate = blobUpdates.get(blob.getKey()) ;
            if(CREATE.equals(blobUpdate.getAction())) {
                blobUpdates.remove(blob.getKey()) ;
                if(logger.isDebugEnabled()) {
                    logger.debug("Cancelled a pending creation for BLOB <" + blob.getKey().serialize() + ">") ;
                }
                return true ;
            }
            else if(UPDATE.equals(blobUpdate.getAction())) {
                // Only a final key gets a DELETE in place of the UPDATE; for a non-final key the
                // entry is simply dropped.
                if(blob.getKey().isFinal()) {
                    blobUpdates.put(blob.getKey(), new BlobUpdate(DELETE, blob)) ;
                    if(logger.isDebugEnabled()) {
                        logger.debug("BLOB <" + blob.getKey().serialize() + "> tagged for deletion") ;
                    }
                    return true ;
                }
                else {
                    blobUpdates.remove(blob.getKey()) ;
                    if(logger.isDebugEnabled()) {
                        logger.debug("Cancelled a pending update for BLOB <" + blob.getKey().serialize() + ">") ;
                    }
                    return true ;
                }
            }
            else {
                throw new RuntimeException("Invalid action <" + blobUpdate.getAction() + "> on BLOB to delete") ;
            }
        }
        else {
            // For a non-final key this records a DELETE even when the cache does not hold the
            // blob.
            blobUpdates.put(blob.getKey(), new BlobUpdate(DELETE, blob)) ;
            if(logger.isDebugEnabled()) {
                logger.debug("BLOB <" + blob.getKey().serialize() + "> tagged for deletion") ;
            }
            return true ;
        }
    }
    
    
    /**
     * A final key must be in cache or already pending. A pending CREATE keeps its CREATE action
     * but takes the newer blob, so handleRowCreation still finds a CREATE. A pending UPDATE is
     * replaced, and a pending DELETE throws.
     */
    public synchronized boolean registerBlobUpdate(IHRBlob blob) {
        Validate.isTrue(blob != null, "The given BLOB is null") ;
        
        
        if(blob.getKey().isFinal() && !cache.hasBlob(blob.getKey()) 
                && !blobUpdates.containsKey(blob.getKey())) {
            throw new RuntimeException("BLOB <" + blob.getKey().serialize() + "> can't be tagged"
                    + " for update since it's not in cache and not waiting for update") ;
        }
        // Default for a blob that has no pending entry yet.
        Action action = UPDATE ;
        if(blobUpdates.containsKey(blob.getKey())) {
            BlobUpdate blobUpdate = blobUpdates.get(blob.getKey()) ;
            action = blobUpdate.getAction() ;
            if(!UPDATE.equals(blobUpdate.getAction()) 
                    && !CREATE.equals(blobUpdate.getAction())) {
                throw new RuntimeException("Invalid action <" + blobUpdate.getAction() + "> on BLOB to update") ;
            }
        }
        blobUpdates.put(blob.getKey(), new BlobUpdate(action, blob)) ;
        if(logger.isDebugEnabled()) {
            logger.debug("BLOB <" + blob.getKey().serialize() + "> tagged for update") ;
        }
        return true ;
    }
    
    
    /**
     * Tags every cached blob of the row for deletion; the results are ignored, and an exception
     * stops the loop with the earlier blobs already tagged.
     */
    public synchronized void registerRowDeletion(int nudoss, String dataStructure, String dataSection, int nulign) {
        Set<IHRBlob> blobs = cache.getBlobs(nudoss, dataStructure, dataSection, nulign) ;
        
        for(Iterator<IHRBlob> iter = blobs.iterator() ; iter.hasNext() ; ) {
            IHRBlob curBlob = iter.next() ;
            registerBlobDeletion(curBlob) ;
        }
    }
    
    
    public synchronized void reloadBlobs() {
        cache.reloadBlobs() ;
    }
    
    
    /**
     * Discards, without touching the cache, every pending entry whose key matchs a primary key of
     * the population; a null population does nothing.
     */
    public void refreshBlobs(HRPopulation<IntegerPrimaryKey> population) {
        if(population != null) {
            // A live view of the map's keys, so iterator.remove below removes the pending entry
            // itself.
            Set<Key> keys = blobUpdates.keySet() ;
            
            for(Iterator<IntegerPrimaryKey> iter = population.getPrimaryKeys().iterator() ; iter.hasNext() ; ) {
                IntegerPrimaryKey curPrimaryKey = iter.next() ;
                
                for(Iterator<Key> iterator = keys.iterator() ; iterator.hasNext() ; ) {
                    Key curKey = iterator.next() ;
                    if(curKey.matchs(curPrimaryKey.getValue())) {
                        iterator.remove() ;
                    }
                }
            }
        }
    }
    

    /**
     * Conversation and role are held by the cache; the manager only forwards these four calls.
     */
    public IHRConversation getConversation() {
        return cache.getConversation() ;
    }

    
    public IHRRole getRole() {
        return cache.getRole() ;
    }
    
    
    public void setConversation(IHRConversation conversation) {
        cache.setConversation(conversation) ;
    }
    
    
    public void setRole(IHRRole role) {
        cache.setRole(role) ;
    }

    
    /**
     * Returns a snapshot copy that can be passed to the second constructor; the BlobUpdate objects
     * are shared, not copied.
     */
    public Map<Key, BlobUpdate> getBlobUpdates() {
        return new HashMap<Key, BlobUpdate>(blobUpdates) ;
    }


    
    private IBlobCache cache  ;
    
    /**
     * One pending action per key; a later register call replaces or merges with the existing
     * entry.
     */
    private Map<Key, BlobUpdate> blobUpdates = new HashMap<Key, BlobUpdate>() ;
    
}
