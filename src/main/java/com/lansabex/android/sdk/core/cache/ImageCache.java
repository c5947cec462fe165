/*
 * Keeps images downloaded through HttpClient as files in one directory, each named by the MD5 hex
 * of the key (or of the url when key is null), and keeps decoded bitmaps in an in-memory LRU keyed
 * by key and requested size. Downloads and loads run on a two-thread pool, and getBitmapAsync
 * posts its result back to the main thread. getBitmap checks memory, then disk, and never
 * downloads; load adds one download and a second getBitmap. The clear methods delete files by age
 * or by total size and then empty the memory cache.
 */
package com.lansabex.android.sdk.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lansabex.android.sdk.core.image.BitmapCache;
import com.lansabex.android.sdk.lib.http.HttpClient;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images fetched over HTTP, kept as files in one directory (named by the hash of their key) and as
 * decoded bitmaps in memory. A file's age is its last write.
 */
public final class ImageCache {


    private final File directory;
    private final LruCache<String, Bitmap> memory;
    /**
     * Two workers, so at most two downloads or decodes run at once; further tasks wait in the
     * pool's unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageCache(File directory) {
        this.directory = directory;
        // An eighth of the heap limit, in kilobytes; a 256 MB heap gives 32768 KB.
        int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
        memory = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match the limit; a bitmap under 1 KB still counts as 1, so no
                // entry is free.
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
    }

    /**
     * Returns null when the directory cannot be made.
     */
    public static ImageCache open(String path) {
        File directory = new File(path);
        // An existing directory is used as it is; a path that cannot become a directory yields
        // null.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        return new ImageCache(directory);
    }

    public String getImageCachePath() {
        return directory.getAbsolutePath();
    }

    /**
     * Fetches the image into the disk cache unless it is there already. The resource ids are the
     * pictures the caller shows while it loads and when it fails.
     */
    public void loadImage(final String url, final String key, int loadingRes, int errorRes) {
        // Only the disk cache is filled; nothing is decoded or kept in memory.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(url, key);
            }
        });
    }

    /**
     * From memory or from the disk cache only; null when the image has not been fetched yet.
     */
    public Bitmap getBitmap(String url, String key, int width, int height) {
        // The same image at different sizes gets separate memory entries, since each is decoded
        // with its own sample size.
        String memoryKey = memoryKey(url, key, width, height);
        Bitmap bitmap = memory.get(memoryKey);
        if (bitmap == null) {
            File file = file(url, key);
            if (file.isFile()) {
                // Runs on the calling thread, so a disk hit decodes synchronously.
                bitmap = decode(file, width, height);
                if (bitmap != null) {
                    memory.put(memoryKey, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Loads the image, fetching it when needed, and hands it to the callback on the main thread.
     */
    public void getBitmapAsync(final String url, final String key, final int width, final int height,
                               final BitmapCache.Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, key, width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap can be null when the download or the decode failed.
                        callback.onBitmapLoaded(url, bitmap);
                    }
                });
            }
        });
    }

    public void preloadBitmap(final String url, final String key, final int width, final int height) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load(url, key, width, height);
            }
        });
    }

    /**
     * Deletes the files written more than maxAge ms ago.
     */
    public void clearOlderThan(long maxAge) {
        long limit = System.currentTimeMillis() - maxAge;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Age comes from lastModified; files written before now minus maxAge are deleted.
                if (file.lastModified() < limit) {
                    file.delete();
                }
            }
        }
        // Memory is emptied whole, including entries whose files were kept.
        memory.evictAll();
    }

    /**
     * Deletes the oldest files until the disk cache holds at most maxBytes.
     */
    public void clearCache(long maxBytes) {
        File[] files = directory.listFiles();
        if (files != null) {
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            // Oldest first, so the newest files are the ones kept.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            // Files of 5, 3 and 4 MB, oldest first, with a 6 MB limit: the total drops from 12 to
            // 7, then to 4, deleting the first two.
            for (int i = 0; i < files.length && total > maxBytes; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        }
        memory.evictAll();
    }

    public void close() {
        // Queued tasks still finish, but execute rejects any task handed over after this.
        executor.shutdown();
        memory.evictAll();
    }

    private Bitmap load(String url, String key, int width, int height) {
        Bitmap bitmap = getBitmap(url, key, width, height);
        if (bitmap == null && fetch(url, key)) {
            bitmap = getBitmap(url, key, width, height);
        }
        return bitmap;
    }

    private boolean fetch(String url, String key) {
        File file = file(url, key);
        // A file already present counts as fetched without a request; otherwise the result is the
        // download's.
        return file.isFile() || HttpClient.download(url, file);
    }

    /** Decodes file, sampled down while it stays at least width x height. */
    public static Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // A width or height of 0 or less decodes at full resolution.
        if (width > 0 && height > 0) {
            // Doubles the sample while the halved image still covers the request: a 4000x3000 file
            // asked for at 1000x700 gets 4 and decodes to 1000x750.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private File file(String url, String key) {
        return new File(directory, hash(key != null ? key : url));
    }

    private static String memoryKey(String url, String key, int width, int height) {
        // Joins the key, '@', width, 'x' and height, so "photo" at 100 by 80 becomes
        // "photo@100x80".
        return (key != null ? key : url) + '@' + width + 'x' + height;
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing with 0x100 forces three hex digits, and dropping the first leaves a
                // zero-padded two-digit byte.
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            // If the digest cannot be made, the string's hashCode names the file instead.
            return String.valueOf(text.hashCode());
        }
    }
}
