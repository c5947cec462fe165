/*
 * Writes debug-level lines to Logcat and turns a null message into the text "null".
 */
package com.lansabex.android.sdk.lib.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
