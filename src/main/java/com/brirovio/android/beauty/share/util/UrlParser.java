/*
 * Splits a url's query and its fragment into name-value pairs, percent-decodes both sides and puts
 * them into one Bundle; a null url gives an empty Bundle.
 */
package com.brirovio.android.beauty.share.util;

import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the parameters of a url, from its query and from its fragment (where an authorization
 * redirect puts access_token and expires_in), into a Bundle.
 */
public final class UrlParser {

    private UrlParser() {
    }

    public static Bundle parse(String url) {
        Bundle values = new Bundle();
        if (url == null) {
            return values;
        }
        Uri uri = Uri.parse(url);
        decode(uri.getEncodedQuery(), values);
        // The fragment is read after the query, so a name that appears in both keeps the
        // fragment's value.
        decode(uri.getEncodedFragment(), values);
        return values;
    }

    private static void decode(String encoded, Bundle values) {
        if (encoded == null || encoded.length() == 0) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int index = pair.indexOf('=');
            // index > 0 skips pairs with no '=' and pairs with an empty name; for "a=1&=2&b" only
            // a is stored.
            if (index > 0) {
                values.putString(Uri.decode(pair.substring(0, index)), Uri.decode(pair.substring(index + 1)));
            }
        }
    }
}
