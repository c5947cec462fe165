/*
 * Builds a URL from host, path and argument segments, collects query parameters and headers in
 * insertion order, and sends the request on the shared executor. The worker always produces a T:
 * either the parsed JSON body, or an instance made through the no-arg constructor carrying an
 * unable-to-connect or bad-response code. That result is posted to the main thread, where
 * isSuccess picks onSuccess or onFailure. Subclasses change the method, URL and body through
 * getMethod, getUrl and getBody.
 */
package com.lansabex.android.sdk.lib.request;

import android.os.Handler;
import android.os.Looper;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.util.ExecutorInitializer;
import com.lansabex.android.sdk.lib.util.FileUtils;
import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.lansabex.android.sdk.lib.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET request to host/path/arg1/arg2...?params. The JSON body is read into T; a result that is
 * not success, or a server that cannot be reached, is handed to onFailure.
 */
public class RequestBuilder<T extends BaseResult> extends Request<T> {

    private static final String TAG = "RequestBuilder";
    private static final int TIMEOUT = 15000;

    private final Class<T> type;
    private final StringBuilder url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public RequestBuilder(Class<T> type, String host, String path) {
        this.type = type;
        this.url = new StringBuilder(trimSlashes(host, false));
        appendSegment(path);
    }

    protected RequestBuilder(Class<T> type, String url) {
        this.type = type;
        this.url = new StringBuilder(url);
    }

    @Override
    public RequestBuilder<T> addArgument(Object argument) {
        // Each argument becomes one more segment; one that is empty after trimming adds nothing.
        appendSegment(String.valueOf(argument));
        return this;
    }

    @Override
    public RequestBuilder<T> addParam(String key, Object value) {
        // A null value is sent as an empty string; a repeated key replaces the value but keeps its
        // first position in the order.
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    @Override
    public RequestBuilder<T> addParams(Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    @Override
    public RequestBuilder<T> addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    @Override
    public void execute(final RequestCallback<T> callback) {
        // Bound to the main looper, so execute can be called from any thread and the callback
        // still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorInitializer.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final T result = send();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback, the request is still sent and its result discarded.
                        if (callback == null) {
                            return;
                        }
                        // Never null here, since send returns either a parsed object or one built
                        // by error.
                        if (result.isSuccess()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Query parameters put into the URL; a POST sends them as its form body instead.
     */
    protected String getUrl() {
        return withQuery(url.toString(), params);
    }

    protected String getBaseUrl() {
        return url.toString();
    }

    protected String getMethod() {
        return "GET";
    }

    protected String getBody() {
        return null;
    }

    protected Map<String, String> getParams() {
        return params;
    }

    private T send() {
        HttpURLConnection connection = null;
        byte[] body;
        try {
            String requestUrl = getUrl();
            LogUtils.d(TAG, getMethod() + " " + requestUrl);
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(getMethod());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Null means no body; PostRequest returns the encoded params, which also sets the form
            // content type.
            String form = getBody();
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Error statuses are read through the error stream so the server's JSON error body can
            // still be parsed into T.
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? new byte[0] : FileUtils.readBytes(in);
        } catch (IOException e) {
            LogUtils.d(TAG, "unable to connect: " + e);
            // Any I/O failure up to the end of reading becomes a T with CODE_UNABLE_CONNECT_SERVER
            // and the exception text as its message.
            return error(BaseResult.CODE_UNABLE_CONNECT_SERVER, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Parsing happens after the connection is released, since the body is already in memory.
        try {
            T result = JsonUtils.getObjectMapper().readValue(body, type);
            // A null parse result is handled like an unparsable body.
            return result != null ? result : error(BaseResult.CODE_BAD_RESPONSE, "empty response");
        } catch (IOException e) {
            LogUtils.d(TAG, "bad response: " + e);
            return error(BaseResult.CODE_BAD_RESPONSE, e.toString());
        }
    }

    private T error(int code, String message) {
        try {
            T result = type.newInstance();
            result.setCode(code);
            result.setMessage(message);
            return result;
        } catch (Exception e) {
            // Thrown on the worker thread before anything is posted, so no callback runs.
            throw new IllegalStateException(type + " needs a public no-arg constructor", e);
        }
    }

    private void appendSegment(String segment) {
        String s = trimSlashes(segment, true);
        if (s.length() > 0) {
            url.append('/').append(s);
        }
    }

    private static String trimSlashes(String s, boolean leading) {
        if (s == null) {
            return "";
        }
        int start = 0;
        int end = s.length();
        // Leading slashes are kept when leading is false, so only path segments lose them; e.g.
        // /a/b/ with leading true gives a/b, and /// gives the empty string.
        while (leading && start < end && s.charAt(start) == '/') {
            start++;
        }
        while (end > start && s.charAt(end - 1) == '/') {
            end--;
        }
        return s.substring(start, end);
    }

    protected static String withQuery(String base, Map<String, String> values) {
        String query = encode(values);
        if (query.length() == 0) {
            return base;
        }
        return base + (base.indexOf('?') < 0 ? "?" : "&") + query;
    }

    protected static String encode(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
