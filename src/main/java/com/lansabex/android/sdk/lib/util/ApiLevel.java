/*
 * Answers platform feature questions by comparing the running SDK_INT with a fixed
 * Build.VERSION_CODES threshold.
 */
package com.lansabex.android.sdk.lib.util;

import android.os.Build;

public final class ApiLevel {

    private ApiLevel() {
    }

    /**
     * Bitmap.setHasAlpha exists from API 12.
     */
    public static boolean supportsBitmapHasAlpha() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
