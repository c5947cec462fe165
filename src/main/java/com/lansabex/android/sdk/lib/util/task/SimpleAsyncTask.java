/*
 * Runs one unit of work on the shared ExecutorInitializer pool and hands its result to the main
 * thread. execute submits doInBackground to the pool. When that returns, a Handler on the main
 * looper calls onPostExecute with the result, which does nothing unless a subclass overrides it.
 */
package com.lansabex.android.sdk.lib.util.task;

import android.os.Handler;
import android.os.Looper;

import com.lansabex.android.sdk.lib.util.ExecutorInitializer;

/**
 * Runs doInBackground on the shared executor, then onPostExecute with its result on the main
 * thread.
 */
public abstract class SimpleAsyncTask {

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    public final void execute() {
        // The Handler is bound explicitly to the main looper, so execute may be called from any
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorInitializer.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // An exception from doInBackground ends the pool task here, so onPostExecute is
                // never posted.
                final Object result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
