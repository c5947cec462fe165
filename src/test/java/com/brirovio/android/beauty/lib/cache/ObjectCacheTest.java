/*
 * Tests of ObjectCache on a temporary directory. An entry put with a lifetime in milliseconds
 * reads as absent once the lifetime has passed, while an entry put without one stays. Entries and
 * their lifetimes are written to disk, so they outlive closing and reopening the cache, and clear
 * empties the disk copy as well.
 */
package com.brirovio.android.beauty.lib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ObjectCacheTest {

    @Test
    public void entryPastItsLifetimeReadsAsAbsent() throws Exception {
        File dir = Files.createTempDirectory("objects").toFile();
        ObjectCache cache = ObjectCache.open(dir.getPath());
        // A lifetime of 40 ms; the sleep of 120 ms below gives three times that, so the entry has
        // surely expired.
        cache.put("BagGiftList", "bag", 40L);
        cache.put("AccessToken", "token");
        assertTrue(cache.contains("BagGiftList"));

        Thread.sleep(120L);

        assertFalse(cache.contains("BagGiftList"));
        assertNull(cache.get("BagGiftList"));
        // An expired entry also reports a save time of 0, not its old one.
        assertEquals(0L, cache.getSaveTime("BagGiftList"));
        assertEquals("token", cache.get("AccessToken"));
    }

    @Test
    public void savedEntriesOutliveTheProcessWithTheirLifetime() throws Exception {
        File dir = Files.createTempDirectory("objects").toFile();
        ObjectCache cache = ObjectCache.open(dir.getPath());
        cache.put("AccessToken", "token");
        cache.put("BagGiftList", "bag", 40L);
        // Closing first means the reopened cache can only see what was written to disk.
        cache.close();

        ObjectCache reopened = ObjectCache.open(dir.getPath());
        assertEquals("token", reopened.get("AccessToken"));
        Thread.sleep(120L);
        assertNull(reopened.get("BagGiftList"));

        reopened.clear();
        // A fresh open of the same directory proves that clear removed the stored file as well.
        assertNull(ObjectCache.open(dir.getPath()).get("AccessToken"));
    }
}
