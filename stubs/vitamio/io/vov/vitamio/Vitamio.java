/*
 * Stand-in for the Vitamio video player library (io.vov.vitamio.Vitamio). There are no native
 * decoder libraries to unpack: the library counts as initialized once InitializeAsyncTask ran.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    private static volatile boolean initialized;

    /**
     * Ignores context; Vitamio checks its unpacked native libraries.
     */
    public static boolean isInitialized(Context context) {
        return initialized;
    }

    static void setInitialized() {
        initialized = true;
    }
}
