/*
 * Small null-tolerant string helpers, plus reading a whole stream as UTF-8 text through
 * FileUtils.readBytes.
 */
package com.lansabex.android.sdk.lib.util;

import java.io.IOException;
import java.io.InputStream;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(CharSequence text) {
        // Whitespace counts as content, so " " is not empty.
        return text == null || text.length() == 0;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readString(InputStream input) throws IOException {
        return new String(FileUtils.readBytes(input), "UTF-8");
    }
}
