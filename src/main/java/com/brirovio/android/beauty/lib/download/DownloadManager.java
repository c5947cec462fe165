/*
 * Runs one download per target path on its own thread and reports successes to listeners on the
 * main thread. startDownload claims the path in mDownloading under the instance lock, a thread
 * named by TAG fetches the URL into the file, and a Runnable posted to the main-looper handler
 * frees the path and hands url, path and caller data to a copy of the listener list. The path set
 * and listener list are shared by callers and that handler, so each access holds the instance
 * lock.
 */
package com.brirovio.android.beauty.lib.download;

import android.os.Handler;
import android.os.Looper;

import com.lansabex.android.sdk.lib.http.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads a URL to a file on a background thread, one download per target path, and tells the
 * registered listeners on the main thread once the file is complete.
 */
public final class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static final DownloadManager INSTANCE = new DownloadManager();

    public interface DownloadListener {
        void onDownloadFinished(String url, String path, Object data);
    }

    private final Set<String> mDownloading = new HashSet<String>();

    private final List<DownloadListener> mListeners = new ArrayList<DownloadListener>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerListener(DownloadListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    public synchronized boolean isDownloading(String path) {
        return mDownloading.contains(path);
    }

    /**
     * Starts a download unless one to the same path is running. A failed download leaves no file
     * and no notice.
     */
    public void startDownload(final String url, final String path, final Object data) {
        synchronized (this) {
            // Set.add returns false when the path is already present, so a second request for the
            // same path is dropped without a callback, even if its URL differs.
            if (!mDownloading.add(path)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean finished = HttpClient.download(url, new File(path));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<DownloadListener> listeners;
                        synchronized (DownloadManager.this) {
                            // The path is freed even after a failed download, so a later
                            // startDownload for it can try again.
                            mDownloading.remove(path);
                            listeners = new ArrayList<DownloadListener>(mListeners);
                        }
                        if (finished) {
                            for (DownloadListener listener : listeners) {
                                listener.onDownloadFinished(url, path, data);
                            }
                        }
                    }
                });
            }
        }, TAG).start();
    }
}
