/*
 * Decorates another IBlobProvider and remembers the file it returns for each Description, asking
 * it only once per description. Every call hands the caller a fresh temporary copy in the user's
 * blob directory, so the caller can change or delete that file while the remembered one stays
 * intact. A null result is remembered too, so a missing blob is not requested again.
 */
package com.quatetro.openhr.impl;

import static org.apache.commons.lang.StringUtils.isBlank;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IHRBlob.Description;
import com.quatetro.openhr.blob.IHRBlob.Key;
import com.quatetro.wutil.WFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * @see com.quatetro.openhr.blob.IBlobProvider
 */
public class CachedBlobProvider implements IBlobProvider {
    

    /**
     * Constructor with decorated provider.
     * @param provider Decorated BLOB provider.
     */
    public CachedBlobProvider(IBlobProvider provider) {
        Validate.isTrue(provider != null, "The given BLOB provider is null") ;
        
        this.decorated = provider ;
    }
    
    
    /**
     * Constructor for a simple Blob provider to decorate.
     * @param directory Directory containing the physical cache of the BLOBs.
     */
    public CachedBlobProvider(File directory) {
        // The default decorated provider is a SimpleBlobProvider over the given directory.
        this(new SimpleBlobProvider(directory)) ;
    }
    
    
    public File getBlob(String process, Description description, IHRConversation conversation, IHRRole role) throws IOException {
        Validate.isTrue(!isBlank(process), "The given process name <" + process + "> is blank") ;
        Validate.isTrue(description != null, "The given description is null") ;
        Validate.isTrue(conversation != null, "The given conversation is null") ;
        Validate.isTrue(role != null, "The given role is null") ;
        
        // Checking containsKey rather than the value keeps a remembered null from triggering
        // another fetch.
        if(!cache.containsKey(description)) {
            cache.put(description, decorated.getBlob(process, description, conversation, role)) ;
        }
        File file = cache.get(description) ;
        if(file != null) {
            // A new temporary file for each call; the remembered file is never handed out itself.
            File clone = WFile.createTempFile("blob-", ".dat", conversation.getUser().getBlobDirectory()) ;
            WFile.copyFileToFile(file, clone) ;
            return clone ;
        }
        return null ;
    }
    
    
    public Map<Key, File> getBlobs(String process, Collection<Description> descriptions, IHRConversation conversation, IHRRole role) throws IOException {
        Validate.isTrue(!isBlank(process), "The given process name <" + process + "> is blank") ;
        Validate.isTrue(descriptions != null, "The given collection is null") ;
        Validate.isTrue(conversation != null, "The given conversation is null") ;
        Validate.isTrue(role != null, "The given role is null") ;
        
        Map<Key, File> result = new HashMap<Key, File>() ;
        
        // Misses are collected so the decorated provider is called once for all of them instead of
        // once per description.
        List<Description> descriptionsOfBlobsToLoad = new ArrayList<Description>() ;
        for(Iterator<Description> iter = descriptions.iterator() ; iter.hasNext() ; ) {
            Description curDescription = iter.next() ;
            if(cache.containsKey(curDescription)) {
                File file = cache.get(curDescription) ;
                if(file != null) {
                    File clone = WFile.createTempFile("blob-", ".dat", conversation.getUser().getBlobDirectory()) ;
                    WFile.copyFileToFile(file, clone) ;
                    result.put(curDescription.getKey(), clone) ;
                }
                else {
                    // A remembered null is passed on as a null entry under the description's key.
                    result.put(curDescription.getKey(), null) ;
                }
            }
            else {
                descriptionsOfBlobsToLoad.add(curDescription) ;
            }
        }
        
        if(!descriptionsOfBlobsToLoad.isEmpty()) {
            Map<Key, File> blobs = decorated.getBlobs(process, descriptionsOfBlobsToLoad, conversation, role) ;
            for(Iterator<Description> iter = descriptionsOfBlobsToLoad.iterator() ; iter.hasNext() ; ) {
                Description curDescription = iter.next() ;
                // The decorated result is keyed by Key, so the lookup goes through the
                // description's key; a key it left out yields null.
                File curFile = blobs.get(curDescription.getKey()) ;
                // Stored even when null, so the next call treats this description as known and
                // does not refetch it.
                cache.put(curDescription, curFile) ;
                if(curFile != null) {
                    File clone = WFile.createTempFile("blob-", ".dat", conversation.getUser().getBlobDirectory()) ;
                    WFile.copyFileToFile(curFile, clone) ;
                    result.put(curDescription.getKey(), clone) ;
                }
                else {
                    result.put(curDescription.getKey(), null) ;
                }
            }
        }
        
        return result ;
    }
    

    private IBlobProvider decorated ;
    
    
    /**
     * Synchronized for single calls only; the code here only adds entries and never removes them.
     */
    private Map<Description, File> cache = Collections.synchronizedMap(new HashMap<Description, File>()) ;

}
