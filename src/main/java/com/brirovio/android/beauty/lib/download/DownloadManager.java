package com.brirovio.android.beauty.lib.download;

import android.os.Handler;
import android.os.Looper;

import com.lansabex.android.sdk.lib.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
            if (!mDownloading.add(path)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean finished = download(url, path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<DownloadListener> listeners;
                        synchronized (DownloadManager.this) {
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

    private static boolean download(String url, String path) {
        File target = new File(path);
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(target);
        } catch (IOException e) {
            LogUtils.d(TAG, "download failed: " + url + " " + e);
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
