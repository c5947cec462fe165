/*
 * File helpers over java.io paths: existence and creation checks, extension parsing, and stream
 * copy, read and write. All stream work goes through copy with an 8 KB buffer. saveStream and
 * readBytes close the streams they are given, while copy leaves closing to its caller. Text is
 * written as UTF-8 and read through StringUtils.readString, which calls back into readBytes.
 */
package com.lansabex.android.sdk.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    public static boolean exists(String path) {
        // A null path answers false instead of reaching the File constructor, which would throw.
        return path != null && new File(path).exists();
    }

    /**
     * Creates the file and its missing parent folders; false when it cannot be made.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs cannot make the folders, createNewFile below throws IOException, which
            // becomes false.
            parent.mkdirs();
        }
        try {
            // An existing file counts as success and is left untouched; createNewFile runs only
            // when the file is missing.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogUtils.d(TAG, "createFile " + path + ": " + e);
            return false;
        }
    }

    /**
     * The part after the last dot of the name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        // Only a dot after the last slash counts, so dots in folder names are ignored: "a.b/c"
        // gives "", "dir/x.tar.gz" gives "gz", and "x." gives "" because nothing follows the dot.
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /**
     * Writes the stream to the file (parent folders made as needed) and closes the stream.
     */
    public static boolean saveStream(InputStream input, String path) {
        OutputStream out = null;
        try {
            // createFile supplies missing parent folders; if the path still cannot be opened, the
            // FileOutputStream constructor throws and the method returns false.
            createFile(path);
            out = new FileOutputStream(path);
            copy(input, out);
            return true;
        } catch (IOException e) {
            LogUtils.d(TAG, "saveStream " + path + ": " + e);
            return false;
        } finally {
            // Both streams are closed on every path, and close swallows its own errors so a
            // failing close does not change the returned result; out may still be null here.
            close(input);
            close(out);
        }
    }

    /** Copies the stream to its end into out; neither is closed. */
    public static void copy(InputStream input, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Loops until read returns -1 and writes only the n bytes actually read, so a short last
        // read does not write stale buffer bytes.
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readBytes(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return out.toByteArray();
        } finally {
            // The input is closed even when reading fails, so the caller must not reuse it.
            input.close();
        }
    }

    public static String readFile(String path) throws IOException {
        // The FileInputStream opened here is closed by readString through readBytes; a missing
        // file throws FileNotFoundException before any stream exists.
        return StringUtils.readString(new FileInputStream(path));
    }

    public static void writeFile(String content, String path) throws IOException {
        createFile(path);
        // Opening without append truncates an existing file, so the content replaces it.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Closes null-tolerantly inside finally blocks and drops an IOException from close.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
