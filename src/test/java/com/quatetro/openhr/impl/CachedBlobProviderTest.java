/*
 * Places CachedBlobProvider in front of an IBlobProvider that counts its calls and never finds a
 * BLOB: it returns null for a single key and an empty map for a list of keys. The test looks up
 * one key twice with getBlob and another key twice with getBlobs. It expects only one call to the
 * inner provider per key, two cache entries, none of them among the cached descriptions, and one
 * entry removed when a key is dropped.
 */
package com.quatetro.openhr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IHRBlob;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A BLOB the server does not have is cached as missing: it is reported as a null file and not
 * asked for again, by getBlob and by getBlobs alike.
 */
public class CachedBlobProviderTest {

    /**
     * Incremented by both methods of the inner provider, so it counts every lookup that gets past
     * the cache.
     */
    private int calls;

    private final IBlobProvider server = new IBlobProvider() {
        // An empty map means that no file is found for any requested key.
        public Map<IHRBlob.Key, File> getBlobs(String dir, Collection<IHRBlob.Description> keys, IHRConversation c, IHRRole r) {
            calls++;
            return new HashMap<IHRBlob.Key, File>();
        }

        public File getBlob(String dir, IHRBlob.Description key, IHRConversation c, IHRRole r) {
            calls++;
            return null;
        }
    };

    /**
     * Builds a dynamic proxy whose every method returns null, giving a conversation and a role
     * without a session; the inner provider ignores both.
     */
    private static <T> T none(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null));
    }

    @Test
    public void missingBlobIsCachedAsNull() throws Exception {
        CachedBlobProvider provider = new CachedBlobProvider(server);
        IHRConversation conversation = none(IHRConversation.class);
        IHRRole role = none(IHRRole.class);
        // The two keys differ only in their first number, so they are separate cache entries.
        BlobDescription photo = new BlobDescription(new IHRBlob.Key(12, "ZY", "AB", "PHOTO", 1));
        BlobDescription logo = new BlobDescription(new IHRBlob.Key(13, "ZY", "AB", "PHOTO", 1));

        assertNull(provider.getBlob("ZY", photo, conversation, role));
        assertNull(provider.getBlob("ZY", photo, conversation, role));
        assertNull(provider.getBlobs("ZY", Collections.<IHRBlob.Description>singleton(logo), conversation, role).get(logo.getKey()));
        assertNull(provider.getBlobs("ZY", Collections.<IHRBlob.Description>singleton(logo), conversation, role).get(logo.getKey()));

        // Four lookups and two calls: the second lookup of each key is answered from the cache.
        assertEquals(2, calls);
        assertEquals(2, provider.getBlobCacheSize());
        // The null entries are counted in the cache size but not among the cached descriptions.
        assertEquals(0, provider.getCachedBlobDescriptions().size());
        assertEquals(1, provider.removeBlobFromCache(photo.getKey()));
    }
}
