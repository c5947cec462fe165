/*
 * Caches the display metrics once through init and derives screen size and density conversions
 * from them; every getter needs init to have run first.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.brirovio.android.beauty.lib.config.ApiUrls;

public final class DisplayUtils {

    private static DisplayMetrics displayMetrics;

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int dpToPx(final int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5, which is 5 px.
        final float px = dp * displayMetrics.density + 0.5F;
        return (int) px;
    }

    public static void init(final Context applicationContext) {
        displayMetrics = applicationContext.getResources().getDisplayMetrics();
        // A screen counts as large when it is wider than 1024 px or at least 480 dp wide; 720 px
        // at density 1.5 is 480 dp, so it is large.
        final boolean largeScreen = displayMetrics.widthPixels > 1024
                || displayMetrics.widthPixels / displayMetrics.density >= 480;
        ApiUrls.setLargeScreen(largeScreen);
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static float getDensity() {
        return displayMetrics.density;
    }

    public static float getHalfDensityScale() {
        return displayMetrics.density * 0.5F + 0.5F;
    }

    public static int px4ToDp() {
        final float px = 4 / displayMetrics.density + 0.5F;
        return (int) px;

    }
}
