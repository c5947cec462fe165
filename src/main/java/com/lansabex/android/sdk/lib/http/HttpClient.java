package com.lansabex.android.sdk.lib.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"upload.jpg\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(in == null ? new byte[0] : readAll(in));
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

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
