/*
 * Measures elapsed time between checkpoints: resetTimer sets a start mark, and each logElapsed
 * call logs the milliseconds since the previous mark and then moves the mark forward.
 */
package com.brirovio.android.beauty.lib.util;

import com.lansabex.android.sdk.lib.util.LogUtils;

/**
 * Timer of Performace
 */
public final class ChatTimer {

    private static long lastTime;

    public static void resetTimer() {
        lastTime = System.currentTimeMillis();
    }

    public static void logElapsed(String logTag) {
        long nowTime = System.currentTimeMillis();
        LogUtils.d(
                "PerformanceCheck", logTag + "  duration : " + (nowTime - lastTime) + " ms.");
        lastTime = nowTime;
    }

}
