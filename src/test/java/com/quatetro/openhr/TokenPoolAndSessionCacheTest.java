/*
 * Checks token pools and the session cache. TokenPoolManager hands out one pool per conversation
 * id, built by its factory. The fixed pool holds all its tokens from the start, while the dynamic
 * one creates them as they are asked for; both reject the return of a token they can't take back.
 * SessionCacheManager stores objects by name in a directory and records the application and
 * instance ids for a later manager on the same directory. On a path that isn't a directory it
 * reports failure or empty values instead of throwing.
 */
package com.quatetro.openhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TokenPoolAndSessionCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void managerKeepsOneFixedPoolPerConversation() {
        TokenPoolManager manager = new TokenPoolManager(new FixedSizeTokenPoolFactory());
        ITokenPool pool = manager.getTokenPool("VS1.0001");
        // The same id gives the same pool; another id gets a pool of its own.
        assertSame(pool, manager.getTokenPool("VS1.0001"));
        assertNotSame(pool, manager.getTokenPool("VS1.0002"));
        assertEquals(1296, pool.getCapacity());

        assertEquals(0, pool.getToken());
        assertEquals(1, pool.getToken());
        pool.returnToken(0);
        assertEquals(0, pool.getToken());
        // Of 1296 tokens, two are held (0, taken again, and 1), which leaves 1294.
        assertEquals(1294, pool.getAvailableTokenCount());
        try {
            // Token 5 was never handed out, so it is still in the pool and can't be returned.
            pool.returnToken(5);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The given token is already in pool: 5", e.getMessage());
        }
    }

    @Test
    public void dynamicPoolCreatesTokensOnDemand() {
        ITokenPool pool = new TokenPoolManager(new DynamicTokenPoolFactory()).getTokenPool("VS1.0001");
        assertEquals(1296, pool.getAvailableTokenCount());
        assertEquals(0, pool.getToken());
        assertEquals(1, pool.getToken());
        pool.returnToken(0);
        assertEquals(0, pool.getToken());
        // The returned 0 is reused first, then a new token 2 is created; with three tokens out,
        // 1296 - 3 = 1293 are available.
        assertEquals(2, pool.getToken());
        assertEquals(1293, pool.getAvailableTokenCount());
        try {
            // 7 lies beyond the tokens created so far, 0 to 2.
            pool.returnToken(7);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The given token <7> hasn't yet been created in pool", e.getMessage());
        }
    }

    @Test
    public void exhaustedDynamicPoolGivesUpAfterItsWaitTime() {
        DynamicTokenPool pool = new DynamicTokenPool(1);
        // With a capacity of 1 and a 50 ms wait, the second request fails after the wait because
        // nothing was returned, and the message states the wait time.
        pool.setWaitTime(50);
        pool.getToken();
        try {
            pool.getToken();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unable to retrieve token in due time (50 ms)", e.getMessage());
        }
    }

    @Test
    public void cacheStoresObjectsAndThePreviousSessionIds() throws IOException {
        String dir = folder.newFolder("cache").getAbsolutePath();
        SessionCacheManager cache = new SessionCacheManager(dir);
        assertTrue(cache.save("PLATFORM.dic", new ArrayList<String>(Arrays.asList("ZY", "ZX"))));
        assertEquals(Arrays.asList("ZY", "ZX"), cache.loadObject("PLATFORM.dic"));
        assertNull(cache.loadObject("other.dic"));
        // No session id file has been written yet, so the previous application id is empty, not
        // null.
        assertEquals("", cache.getPreviousApplicationId());

        cache.saveSessionIDFile("APP0000000001", "I001");
        // A new manager on the same directory reads the ids saved by the first one.
        SessionCacheManager next = new SessionCacheManager(dir);
        assertEquals("APP0000000001", next.getPreviousApplicationId());
        assertEquals("I001", next.getPreviousInstanceId());
        assertTrue(next.deleteSessionIDFile());
    }

    @Test
    public void cacheOnAFileIsUnusable() throws IOException {
        File file = folder.newFile("not-a-directory");
        SessionCacheManager cache = new SessionCacheManager(file.getAbsolutePath());
        assertNull(cache.getCacheDirectory());
        assertFalse(cache.save("PLATFORM.dic", "x"));
        assertEquals("", cache.getPreviousApplicationId());
        assertEquals("", cache.getPreviousInstanceId());
        // This must not throw even though the cache directory is unusable.
        cache.saveSessionIDFile("APP", "0001");
    }
}
