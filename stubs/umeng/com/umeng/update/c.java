/*
 * Stand-in for the Umeng self-update SDK (com.umeng.update.c). There is no update server: a check
 * answers, on the main thread, "no update" (1), or "update available" (0) with the info a test
 * set by setAvailableUpdate. The dialog is not shown; the info it would show is recorded.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c {

    private static e availableUpdate;
    private static e shownUpdate;
    private static d checkListener;
    private static a dialogListener;
    private static b downloadListener;

    /** Starts an update check. */
    public static void a(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                d listener;
                e update;
                synchronized (c.class) {
                    listener = checkListener;
                    update = availableUpdate;
                }
                if (listener != null) {
                    listener.a(update != null ? 0 : 1, update);
                }
            }
        });
    }

    /** Check setting the app applies before a check; the stand-in has nothing to set. */
    public static void a() {
    }

    /** Check setting the app applies before a check; the stand-in has nothing to set. */
    public static void b() {
    }

    public static synchronized void a(a listener) {
        dialogListener = listener;
    }

    public static synchronized void a(b listener) {
        downloadListener = listener;
    }

    public static synchronized void a(d listener) {
        checkListener = listener;
    }

    /** Shows the update dialog for info. */
    public static synchronized void a(Context context, e info) {
        shownUpdate = info;
    }

    public static synchronized void setAvailableUpdate(e info) {
        availableUpdate = info;
    }

    public static synchronized e getShownUpdate() {
        return shownUpdate;
    }
}
