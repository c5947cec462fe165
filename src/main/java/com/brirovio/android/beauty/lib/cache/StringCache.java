/*
 * Downloads files by URL into a directory and decodes them into bitmaps, holding the decoded
 * bitmaps in a memory LRU keyed by URL and requested size. getBitmap checks memory first, then the
 * file. The blocking loadBitmap downloads a missing file and calls getBitmap again, and the
 * callback variant runs the blocking one on a three-thread pool and posts the result to the main
 * thread. removeExpired prunes files by modification time, and close stops the pool, after which
 * the callback variant can no longer be used.
 */
package com.brirovio.android.beauty.lib.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lansabex.android.sdk.core.cache.ImageCache;
import com.lansabex.android.sdk.lib.http.HttpClient;
import com.lansabex.android.sdk.lib.util.CacheKeyUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Files downloaded by URL (mostly images), kept in the cache directory under a name made from
 * the URL, with the bitmaps decoded from them held in memory by URL and size.
 */
public final class StringCache {

    /**
     * Gets the bitmap of a finished load, on the main thread.
     */
    public interface ImageLoadCallback {
        /**
         * Runs on the main thread through the main-looper handler, and only with a non-null
         * bitmap.
         */
        void onImageLoaded(String url, Bitmap bitmap);
    }


    /**
     * How long a file is kept when no other age is given: one week.
     */
    private static final long DEFAULT_MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    private final File dir;

    /**
     * Sized in bytes rather than entries, through sizeOf.
     */
    private final LruCache<String, Bitmap> bitmaps;

    /**
     * At most three downloads or decodes run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private StringCache(File dir) {
        this.dir = dir;
        // An eighth of the heap, capped at 16 MB: a 64 MB heap gives 8 MB, and a 256 MB heap gives
        // 32 MB, which is cut to 16 MB.
        int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
        bitmaps = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes held by the pixels: a 128 x 96 ARGB_8888 bitmap has 512 row bytes and so
                // counts 49152.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static StringCache open(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
        return new StringCache(dir);
    }

    /**
     * The file name under which the content of a URL is kept.
     */
    static String keyOf(String url) {
        // ObjectCache uses this too, so both caches name their files the same way.
        return CacheKeyUtils.UrlKey.create(url);
    }

    public String getCacheDir() {
        return dir.getAbsolutePath();
    }

    /**
     * The bitmap of the URL at most width x height, from memory or from a file already
     * downloaded; null when it has not been downloaded. The file is named after fileKey, or after
     * the URL when fileKey is null.
     */
    public Bitmap getBitmap(String url, String fileKey, int width, int height) {
        if (url == null) {
            return null;
        }
        // The key includes the size, so one URL at 128 x 96 and at 256 x 192 makes two entries; it
        // is always built from the URL, even when fileKey names the file.
        String memoryKey = memoryKey(url, width, height);
        Bitmap bitmap = bitmaps.get(memoryKey);
        if (bitmap == null) {
            File file = fileOf(fileKey == null ? url : fileKey);
            if (file.isFile()) {
                // A decode that yields null is not cached, so it is tried again on the next call.
                bitmap = ImageCache.decode(file, width, height);
                if (bitmap != null) {
                    bitmaps.put(memoryKey, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Like {@link #getBitmap}, but downloads the file first when it is missing. Blocks: not for
     * the main thread.
     */
    public Bitmap loadBitmap(String url, String fileKey, int width, int height) {
        Bitmap bitmap = getBitmap(url, fileKey, width, height);
        // Downloads under the same file name that getBitmap reads; a failed download returns null
        // with no retry.
        if (bitmap == null && url != null && HttpClient.download(url, fileOf(fileKey == null ? url : fileKey))) {
            bitmap = getBitmap(url, fileKey, width, height);
        }
        return bitmap;
    }

    /**
     * Loads the bitmap on a worker thread; the callback gets it on the main thread, and is not
     * called when the image cannot be had.
     */
    public void loadBitmap(final String url, final int width, final int height, final ImageLoadCallback callback) {
        // A null URL returns at once, and the callback is never called.
        if (url == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, null, width, height);
                // A null callback still loads, which fills the file and memory for later calls.
                if (bitmap != null && callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoaded(url, bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops the URL's bitmap of this size and its file, so the next load downloads it again.
     */
    public void remove(String url, int width, int height) {
        if (url == null) {
            return;
        }
        // Only this size's bitmap leaves memory, and only the file named after the URL is deleted;
        // bitmaps of other sizes stay.
        bitmaps.remove(memoryKey(url, width, height));
        fileOf(url).delete();
    }

    public void removeExpired() {
        removeExpired(DEFAULT_MAX_AGE);
    }

    /**
     * Deletes the files saved more than maxAge ms ago (all of them for 0) and empties the memory.
     */
    public void removeExpired(long maxAge) {
        // Memory is emptied first, whatever maxAge is.
        bitmaps.evictAll();
        // With the default week, limit is now minus 604800000 ms, and any file last modified
        // before it is deleted.
        long limit = System.currentTimeMillis() - maxAge;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // A maxAge of 0 or less deletes every file without looking at its time.
                if (maxAge <= 0 || file.lastModified() < limit) {
                    file.delete();
                }
            }
        }
    }

    public void close() {
        bitmaps.evictAll();
        // Queued loads still run, but the pool rejects any async loadBitmap made after this.
        executor.shutdown();
    }

    private File fileOf(String url) {
        return new File(dir, keyOf(url));
    }

    private static String memoryKey(String url, int width, int height) {
        return url + "#" + width + "x" + height;
    }
}
