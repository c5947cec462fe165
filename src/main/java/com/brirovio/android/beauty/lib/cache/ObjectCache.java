/*
 * Keeps keyed objects in a memory map backed by one file per key in a directory, each with a save
 * time and an optional expiry. open makes the directory, and put writes the map and, for
 * Serializable values, the file. get, contains and getSaveTime all go through find, which falls
 * back to the file on a memory miss and drops entries whose expiry has passed. All public methods
 * share the map under the instance lock, and close empties only memory, so files written earlier
 * are read back on the next lookup.
 */
package com.brirovio.android.beauty.lib.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Objects by key, each with the time it was saved and an optional lifetime. Values that are
 * Serializable are also written to the cache directory, so they outlive the process; the others
 * are kept in memory only. An entry past its lifetime reads as absent.
 */
public final class ObjectCache {

    /**
     * Holds one file per key; clear deletes every file in it.
     */
    private final File dir;

    /**
     * Memory copy of the entries, filled by put and by find when a file is read back.
     */
    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    private ObjectCache(File dir) {
        this.dir = dir;
    }

    /**
     * Fails only when the path is not a directory and cannot be created, for example when a plain
     * file already sits at that path.
     */
    public static ObjectCache open(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
        return new ObjectCache(dir);
    }

    public synchronized Object get(String key) {
        Entry entry = find(key);
        return entry == null ? null : entry.value;
    }

    public synchronized boolean contains(String key) {
        return find(key) != null;
    }

    /**
     * The time in ms when the value was saved, 0 when there is none.
     */
    public synchronized long getSaveTime(String key) {
        Entry entry = find(key);
        return entry == null ? 0L : entry.saveTime;
    }

    /**
     * Saves the value with no lifetime.
     */
    public void put(String key, Object value) {
        put(key, value, 0L);
    }

    /**
     * Saves the value for maxAge ms; 0 or less keeps it until it is replaced or removed.
     */
    public synchronized void put(String key, Object value, long maxAge) {
        // A null key is dropped silently, so the map never holds one.
        if (key == null) {
            return;
        }
        // A null value works as a removal, so get never returns null for an entry that is present.
        if (value == null) {
            remove(key);
            return;
        }
        long now = System.currentTimeMillis();
        // expireAt is absolute: saved at now 1000 with maxAge 500 gives 1500, and find treats the
        // entry as gone from 1500 on; 0 means no expiry.
        Entry entry = new Entry(value, now, maxAge > 0 ? now + maxAge : 0L);
        entries.put(key, entry);
        File file = fileOf(key);
        // Only the top-level class is checked; a Serializable value holding a non-serializable
        // field fails in write, which deletes the file, so the entry lives in memory only.
        if (value instanceof Serializable) {
            write(file, key, entry);
        } else {
            // Deletes any file left by an earlier Serializable value under this key, which would
            // otherwise come back after close.
            file.delete();
        }
    }

    public synchronized void remove(String key) {
        if (key == null) {
            return;
        }
        entries.remove(key);
        fileOf(key).delete();
    }

    public synchronized void clear() {
        entries.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Files stay, so a later get reads them back, and their expiry still applies.
     */
    public synchronized void close() {
        entries.clear();
    }

    /**
     * Runs with the lock held; the remove it calls is synchronized too, which works because the
     * lock is reentrant.
     */
    private Entry find(String key) {
        if (key == null) {
            return null;
        }
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = read(fileOf(key), key);
            if (entry != null) {
                entries.put(key, entry);
            }
        }
        // Checked after the file fallback, so an expired entry loses its file as well as its
        // memory copy.
        if (entry != null && entry.expireAt > 0 && System.currentTimeMillis() >= entry.expireAt) {
            remove(key);
            return null;
        }
        return entry;
    }

    private File fileOf(String key) {
        // Names the file the same way StringCache names downloaded files.
        return new File(dir, StringCache.keyOf(key));
    }

    /**
     * Layout is key, save time, expire time, then the value; read expects this order.
     */
    private static void write(File file, String key, Entry entry) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeUTF(key);
            out.writeLong(entry.saveTime);
            out.writeLong(entry.expireAt);
            out.writeObject(entry.value);
        } catch (IOException e) {
            // Removes a partly written file so read never meets a truncated one.
            file.delete();
        } finally {
            closeQuietly(out);
        }
    }

    private static Entry read(File file, String key) {
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // A file under this name written for another key reads as absent and is left in place.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            long saveTime = in.readLong();
            long expireAt = in.readLong();
            return new Entry(in.readObject(), saveTime, expireAt);
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Immutable record of a value, its save time and its absolute expiry in ms, 0 meaning none.
     */
    private static final class Entry {
        final Object value;
        final long saveTime;
        final long expireAt;

        Entry(Object value, long saveTime, long expireAt) {
            this.value = value;
            this.saveTime = saveTime;
            this.expireAt = expireAt;
        }
    }
}
