/*
 * Holds one lazily created fixed-size thread pool that all callers share. Both methods synchronize
 * on the class and create the pool only when none exists. Whichever of init or getExecutor runs
 * first therefore fixes the thread count, and later init calls change nothing.
 */
package com.lansabex.android.sdk.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared executor that runs requests off the main thread. init sets its size; without init a
 * pool of the default size ({@link SdkInitializer.Env#getExecutorSetting()}) is made on first use.
 */
public final class ExecutorInitializer {

    private static ExecutorService sExecutor;

    /** Daemon threads, so pending requests don't keep the process alive. */
    private static final ThreadFactory THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Every pool thread gets the same name, "sdk-request".
            Thread thread = new Thread(runnable, "sdk-request");
            thread.setDaemon(true);
            return thread;
        }
    };

    private ExecutorInitializer() {
    }

    /**
     * This takes effect only if it runs before any getExecutor call; a count below 1 makes
     * newFixedThreadPool throw IllegalArgumentException.
     */
    public static synchronized void init(int threads) {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(threads, THREADS);
        }
    }

    public static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            // Without an earlier init the size comes from Env, e.g. 4 threads on a 4-core device
            // and 2 on a single-core one.
            sExecutor = Executors.newFixedThreadPool(SdkInitializer.Env.getExecutorSetting(), THREADS);
        }
        return sExecutor;
    }
}
