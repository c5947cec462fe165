/*
 * Tests ImageCache's disk cache against a local HTTP server that counts requests and always
 * returns the same 8×8 PNG. fetch turns getBitmapAsync into a blocking call: await idles the
 * Robolectric main looper until the callback fires or ten seconds pass. The test checks that a
 * second load of a cached key makes no request. It also checks that clearOlderThan removes only
 * files whose modified time is past the limit, after which that image is downloaded again.
 */
package com.lansabex.android.sdk.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.lansabex.android.sdk.core.image.BitmapCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null if the test fails before creating it, which is why stop checks before stopping.
     */
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The callback can be posted to the main looper, which Robolectric runs only when idled, so
     * the loop idles it between short sleeps. done is kept apart from the bitmap so a null bitmap
     * still counts as an answer.
     */
    private static Bitmap await(final Bitmap[] holder, final boolean[] done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done[0]);
        return holder[0];
    }

    private Bitmap fetch(ImageCache cache, String url, String key) throws Exception {
        final Bitmap[] holder = new Bitmap[1];
        final boolean[] done = new boolean[1];
        cache.getBitmapAsync(url, key, 8, 8, new BitmapCache.Callback() {
            @Override
            public void onBitmapLoaded(String loadedUrl, Bitmap bitmap) {
                holder[0] = bitmap;
                done[0] = true;
            }
        });
        return await(holder, done);
    }

    @Test
    public void fetchedImagesAreKeptUntilTheyAreOlderThanTheLimit() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                hits.incrementAndGet();
                exchange.sendResponseHeaders(200, image.length);
                OutputStream out = exchange.getResponseBody();
                out.write(image);
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        ImageCache cache = ImageCache.open(new File(folder.getRoot(), "images").getPath());
        assertNotNull(fetch(cache, base + "/old.png", "old"));
        // Only one file exists after the first fetch, so files[0] is the old image's file.
        File[] files = new File(cache.getImageCachePath()).listFiles();
        assertEquals(1, files.length);
        // Moves the file's modified time back two days, past the one-day limit passed to
        // clearOlderThan below.
        files[0].setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertNotNull(fetch(cache, base + "/new.png", "new"));
        // Two hits, one each for old and new, show both went to the server.
        assertEquals(2, hits.get());
        // a second load comes from the cache
        assertNotNull(fetch(cache, base + "/new.png", "new"));
        assertEquals(2, hits.get());

        cache.clearOlderThan(24 * 3600 * 1000L);
        assertFalse(files[0].exists());
        // The synchronous getBitmap returns null for the cleared image but still finds the newer
        // one.
        assertNull(cache.getBitmap(base + "/old.png", "old", 8, 8));
        assertNotNull(cache.getBitmap(base + "/new.png", "new", 8, 8));
        assertNotNull(fetch(cache, base + "/old.png", "old"));
        // The third hit shows the cleared image was downloaded again rather than read from disk.
        assertEquals(3, hits.get());
        cache.close();
    }
}
