/*
 * Turns the screen on and keeps it bright with a wake lock, and switches off the keyguard, each
 * held in a static field so a later call can undo it.
 */
package com.brirovio.android.beauty.lib.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public final class ScreenWakeHelper {
    /**
     * Holds at most one lock; acquiring again releases the previous one first.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Same rule as wakeLock: disableKeyguard re-enables the previous lock before taking a new one.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;

    public static void releaseWakeLock() {
        if(wakeLock != null) {
            wakeLock.release();
            // Clearing the field makes a second release call do nothing.
            wakeLock = null;
        }
    }

    public static void acquireWakeLock(Context context) {
        releaseWakeLock();
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken rather than only
        // keeping it on; acquire() has no timeout, so the lock holds until releaseWakeLock.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "BelleClock");
        wakeLock.acquire();
    }

    /**
     * Re-enables the lock from the last disableKeyguard call; does nothing if there was none.
     */
    public static void reenableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }

    public static void disableKeyguard(Context context) {
        reenableKeyguard();
        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }
}
