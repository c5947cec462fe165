/*
 * Turns each batch of statistic events into one JSON array string at once. It then either posts
 * that string or, while the process-wide collect URL is still unset, holds it merged with earlier
 * batches until flush supplies the URL. Posts run one at a time, in the order submitted, on a
 * single shared daemon thread. Each post appends the SDK config parameters to the URL as a query
 * and reports to the instance's callback whether the server answered with a 2xx code.
 */
package com.lansabex.android.sdk.core.statistic;

import com.lansabex.android.sdk.core.cloudapi.data.StatisticEvent;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Posts statistic events, as one JSON array, to the collect URL.
 */
public interface EventSender {

    void send(ArrayList<StatisticEvent> events);

    /**
     * Sets the collect URL and posts whatever was handed to send before the URL was known.
     */
    void flush(String url);

    final class EventSenderImpl implements EventSender {

        public interface SendCallback {
            /**
             * Called on the sender's thread; extras describes a failure.
             */
            void onSendResult(boolean success, String extras);
        }

        private static final int TIMEOUT = 15000;
        /**
         * One thread serves all instances, so posts never overlap and leave in submission order;
         * it is a daemon so it does not keep the process alive.
         */
        private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "EventSender");
                thread.setDaemon(true);
                return thread;
            }
        });
        // The collect URL is one for the whole process.
        private static volatile String collectUrl;

        private final SendCallback callback;
        /**
         * JSON array text of batches sent before the URL was known; it is guarded by this
         * instance's lock and is null when nothing is held.
         */
        private String heldBody;

        public EventSenderImpl(SendCallback callback) {
            this.callback = callback;
        }

        /**
         * The events are written out at once, so the caller may change the list afterwards.
         */
        @Override
        public void send(ArrayList<StatisticEvent> events) {
            JSONArray array = new JSONArray();
            // If any event fails to convert, the whole batch is dropped and the failure goes to
            // the callback; nothing is held or posted.
            try {
                for (StatisticEvent event : events) {
                    array.put(event.toJson());
                }
            } catch (JSONException e) {
                callback.onSendResult(false, e.toString());
                return;
            }
            // Read once into a local so the null check and the post use the same value even if
            // flush changes it meanwhile.
            String url = collectUrl;
            if (url == null) {
                synchronized (this) {
                    // A later early batch is appended to the held one, e.g. held [a,b] plus [c]
                    // becomes [a,b,c], so flush posts a single body.
                    heldBody = heldBody == null ? array.toString() : merge(heldBody, array);
                }
                return;
            }
            post(url, array.toString());
        }

        @Override
        public void flush(String url) {
            // Set before the held body is taken, so a send that reads the URL after this posts
            // directly instead of holding.
            collectUrl = url;
            String body;
            synchronized (this) {
                body = heldBody;
                heldBody = null;
            }
            if (url != null && body != null) {
                post(url, body);
            }
        }

        /**
         * If the held text no longer parses, only the new batch is kept.
         */
        private static String merge(String held, JSONArray more) {
            try {
                JSONArray array = new JSONArray(held);
                for (int i = 0; i < more.length(); i++) {
                    array.put(more.get(i));
                }
                return array.toString();
            } catch (JSONException e) {
                return more.toString();
            }
        }

        private void post(final String url, final String body) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    String extras;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(withParams(url)).openConnection();
                        connection.setConnectTimeout(TIMEOUT);
                        connection.setReadTimeout(TIMEOUT);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                        int code = connection.getResponseCode();
                        // Error responses come through getErrorStream; the stream is closed
                        // unread, since only the status code decides success.
                        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                        if (in != null) {
                            in.close();
                        }
                        success = code >= 200 && code < 300;
                        extras = "http " + code;
                    } catch (Exception e) {
                        extras = e.toString();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    callback.onSendResult(success, extras);
                }
            });
        }

        private static String withParams(String url) throws Exception {
            StringBuilder sb = new StringBuilder(url);
            // E.g. a URL with no '?' and params {a=1, b=2} becomes url?a=1&b=2, while one that
            // already has a query gets &a=1&b=2 appended instead.
            char separator = url.indexOf('?') < 0 ? '?' : '&';
            for (Map.Entry<String, String> entry : SdkInitializer.Config.getParams().entrySet()) {
                sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
            return sb.toString();
        }
    }
}
