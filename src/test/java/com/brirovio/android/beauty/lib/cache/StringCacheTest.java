/*
 * Tests StringCache.removeExpired on files placed in the cache folder under the name keyOf gives
 * each URL. Each file's modified time is set back by a chosen age, so the removal depends only on
 * that age compared with the limit passed in.
 */
package com.brirovio.android.beauty.lib.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringCacheTest {

    /**
     * One week in milliseconds, 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private static File save(StringCache cache, String url, long age) throws Exception {
        File file = new File(cache.getCacheDir(), StringCache.keyOf(url));
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // The file's age comes only from its modified time, so setting it back makes the file that
        // old.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void removeExpiredKeepsFreshFilesAndZeroEmptiesTheCache() throws Exception {
        StringCache cache = StringCache.open(Files.createTempDirectory("strings").toString());
        File fresh = save(cache, "http://127.0.0.1:8787/img/a.png", 60000L);
        File old = save(cache, "http://127.0.0.1:8787/img/b.png", WEEK + 60000L);

        // The fresh file is 1 minute old and the old one a week and 1 minute old, so only the old
        // one is past the limit.
        cache.removeExpired(WEEK);
        assertTrue(fresh.exists());
        assertFalse(old.exists());

        // With a limit of 0, even the file that is 60 s old has expired, so the cache is left
        // empty.
        cache.removeExpired(0L);
        assertFalse(fresh.exists());
        cache.close();
    }
}
