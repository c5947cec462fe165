/*
 * Makes blocking HTTP calls with 30-second connect and read timeouts. upload streams data as one
 * multipart file part and returns the whole response body read into memory. download saves a URL's
 * body through a temporary file that is renamed into place. Both release the connection in every
 * case and report an unreachable server as null or false instead of throwing.
 */
package com.lansabex.android.sdk.lib.http;

import com.lansabex.android.sdk.lib.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public final class HttpClient {

    private static final int TIMEOUT = 30000;
    private static final String BOUNDARY = "----HttpClientBoundary7MA4YWxkTrZu0gW";

    private HttpClient() {
    }

    public static final class Response {
        private final byte[] body;

        Response(byte[] body) {
            this.body = body;
        }

        /**
         * The body, already read; a new stream each call.
         */
        public InputStream getBody() {
            // Each call wraps the same bytes in a fresh stream, so the body can be read more than
            // once.
            return new ByteArrayInputStream(body);
        }
    }

    /**
     * Posts the stream as the file part "file" of a multipart form. Returns null when the server
     * cannot be reached; the stream is closed in every case.
     */
    public static Response upload(String url, InputStream input) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Zero asks for the default chunk size; sending in chunks means the length need not be
            // known and the data need not be buffered whole.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            // The part is framed by a delimiter line, its headers and a blank line; after the
            // bytes, the closing delimiter ends with two dashes.
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"upload.jpg\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileUtils.copy(input, out);
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Error codes still yield a Response carrying the error body; a missing body becomes
            // an empty array.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(in == null ? new byte[0] : FileUtils.readBytes(in));
        } catch (IOException e) {
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Fetches url into target over a temporary file; false when it can't be had. */
    public static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        // One temporary file per thread, so two downloads of the same file do not write into each other.
        File temp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200, including 206 partial content, counts as a failure and
            // creates no file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                FileUtils.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            // The target appears only once fully written; the result is false if the rename fails.
            return temp.renameTo(target);
        } catch (IOException e) {
            // A partly written temporary file is removed on failure.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
