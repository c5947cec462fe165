/*
 * Holds the callback type for asynchronous image loads; the class itself has a private constructor
 * and cannot be instantiated.
 */
package com.lansabex.android.sdk.core.image;

import android.graphics.Bitmap;

/**
 * Answers of the image cache's asynchronous loads.
 */
public final class BitmapCache {

    private BitmapCache() {
    }

    public interface Callback {
        /**
         * Called on the main thread with the image's URL; bitmap is null when it could not be had.
         */
        void onBitmapLoaded(String url, Bitmap bitmap);
    }
}
