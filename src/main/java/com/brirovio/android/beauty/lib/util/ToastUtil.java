/*
 * Keeps one application context, one main-thread Handler, the latest Toast and the current
 * LoadingDialog in static fields. Every toast and dialog call goes through runOnMain, which runs
 * the work in place on the main thread and posts it from any other thread, so these fields only
 * change on the main thread. init must be called first; until then toasts are dropped without
 * notice, but the loading dialog still works because it uses the caller's context.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brirovio.android.beauty.lib.widget.dialog.LoadingDialog;

/**
 * Toasts from any thread, and the one loading dialog of the app.
 */
public final class ToastUtil {

    /**
     * The application context is kept rather than an activity, so no screen is held after it is
     * destroyed.
     */
    private static Context appContext;

    private static Handler handler;

    private static Toast toast;

    private static LoadingDialog loadingDialog;

    private ToastUtil() {
    }

    public static void init(Context context) {
        // Falls back to the given context when getApplicationContext() returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void show(int resId, int duration) {
        if (appContext != null) {
            // The string is looked up on the calling thread, so an unknown id throws
            // Resources.NotFoundException here, before anything is posted.
            show(appContext.getString(resId), duration);
        }
    }

    public static void show(Context context, String text) {
        // context is not used, and the text always shows with LENGTH_SHORT.
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * A new toast replaces the one still showing.
     */
    public static void show(final String text, final int duration) {
        if (appContext == null || text == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast keeps quick calls from queueing up one after
                // another.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(appContext, text, duration);
                toast.show();
            }
        });
    }

    public static void showLoading(Context context) {
        // A null message leaves the text set in the dialog's layout.
        showLoading(context, (String) null);
    }

    public static void showLoading(Context context, int resId) {
        showLoading(context, context.getString(resId));
    }

    /**
     * Shows the loading dialog over the given activity with the message (the layout's own text
     * when empty); a dialog still showing is replaced.
     */
    public static void showLoading(final Context context, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The old dialog is dismissed first so that only one is ever kept.
                dismissDialog();
                // The dialog is built with the caller's context, which must be able to show a
                // window. It is kept until dismissLoading or the next showLoading.
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        });
    }

    public static void dismissLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private static void dismissDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (RuntimeException e) {
                // the window of the activity that showed it is already gone
            }
            // Cleared even when dismiss failed, so the reference to a dialog whose window is gone
            // is dropped.
            loadingDialog = null;
        }
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs before the call returns; from any other thread it runs
        // later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // The handler is created lazily, so posting works even if init was never called.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(runnable);
        }
    }
}
