/*
 * Turns a URL into a fixed-length lowercase hex string that can serve as a cache file name, by
 * hashing the URL's UTF-8 bytes.
 */
package com.lansabex.android.sdk.lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CacheKeyUtils {

    private CacheKeyUtils() {
    }

    /**
     * File name under which a URL's content is cached: the MD5 of the URL in hex.
     */
    public static final class UrlKey {

        private UrlKey() {
        }

        public static String create(String url) {
            try {
                // String.valueOf turns a null URL into the text "null", so null gets the same key
                // as "null" instead of throwing.
                byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xff keeps negative bytes from printing as sign-extended
                    // values, so each byte gives exactly two hex digits and the 16-byte digest
                    // always gives 32 characters; e.g. byte -1 becomes "ff".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                // Both checked exceptions are rethrown unchecked so callers need no try block;
                // every Java platform must provide MD5 and UTF-8.
                throw new IllegalStateException(e);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
