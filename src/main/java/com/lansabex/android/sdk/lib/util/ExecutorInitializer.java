package com.lansabex.android.sdk.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor that runs requests off the main thread. init sets its size; without init a
 * pool of the default size ({@link SdkInitializer.Env#getExecutorSetting()}) is made on first use.
 */
public final class ExecutorInitializer {

    private static ExecutorService sExecutor;

    private ExecutorInitializer() {
    }

    public static synchronized void init(int threads) {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(threads);
        }
    }

    public static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(SdkInitializer.Env.getExecutorSetting());
        }
        return sExecutor;
    }
}
