/*
 * Installs a default uncaught-exception handler that builds a report, a subject from the package
 * name, version name and exception class plus a text with device, thread and stack trace, opens
 * the activity named at init with it in a new task, and then calls the handler that was installed
 * before. That screen later calls report, which wraps the pair in a single error event, sends it
 * through EventSender and posts the outcome to the main thread.
 */
package com.lansabex.android.sdk.core.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lansabex.android.sdk.core.cloudapi.data.StatisticEvent;
import com.lansabex.android.sdk.core.statistic.EventSender;
import com.lansabex.android.sdk.core.statistic.SingleStatisticEvent;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * An uncaught exception opens the report screen given to init, with the report as the intent's
 * EXTRA_SUBJECT and EXTRA_TEXT; report sends what that screen confirms to the collect URL.
 */
public final class CrashReporter {

    public interface Callback {
        void onResult(boolean success);
    }

    private CrashReporter() {
    }

    public static void init(Context context, String activityClassName) {
        // The application context is kept for the life of the process; the given context is used
        // only when it has none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second init replaces the first one's handler instead of stacking on it.
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previous;
        }
        // The default handler is process-wide, so it sees exceptions from every thread without a
        // handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext, activityClassName, previous));
    }

    /**
     * Sends the report as an error event; the callback runs on the main thread.
     */
    public static void report(String subject, String text, final Callback callback) {
        SingleStatisticEvent event = SingleStatisticEvent.create("error", "crash", subject);
        event.setEventLabel(text);
        ArrayList<StatisticEvent> events = new ArrayList<StatisticEvent>();
        events.add(event);
        // Bound to the main looper, so the callback runs there whatever thread the sender answers
        // on.
        final Handler handler = new Handler(Looper.getMainLooper());
        EventSender sender = new EventSender.EventSenderImpl(new EventSender.EventSenderImpl.SendCallback() {
            @Override
            public void onSendResult(final boolean success, String extras) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the event is still sent.
                        if (callback != null) {
                            callback.onResult(success);
                        }
                    }
                });
            }
        });
        sender.send(events);
    }

    private static String subject(Context context, Throwable throwable) {
        return context.getPackageName() + " " + new SdkInitializer.BuildInfo().getVersionName() + ": "
                + throwable.getClass().getName();
    }

    private static String text(Thread thread, Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        // The text reads as the device line, the thread name, then the full stack trace with its
        // causes.
        printer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", android " + Build.VERSION.RELEASE);
        printer.println("thread: " + thread.getName());
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final String activityClassName;
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Context context, String activityClassName, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.activityClassName = activityClassName;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), activityClassName);
                // NEW_TASK is required because the application context has no task to start the
                // activity in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The cast picks the putExtra overload that stores a CharSequence.
                intent.putExtra(Intent.EXTRA_SUBJECT, (CharSequence) subject(context, throwable));
                intent.putExtra(Intent.EXTRA_TEXT, (CharSequence) text(thread, throwable));
                context.startActivity(intent);
            } catch (Exception ignored) {
                // The report screen could not be opened; the previous handler still runs.
            }
            if (previous != null) {
                // Passing the exception on lets the usual crash handling follow once the report
                // screen has been asked to open.
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
