/*
 * Tests the request builders against a local HTTP server that records the method, path, raw query
 * and body of each call and answers with whatever responseBody holds. Each test sets responseBody,
 * runs a RequestBuilder, PostRequest or UrlRequest with an Answer, and blocks in Answer.await,
 * which idles the main looper until a callback arrives. The cases are a GET with path arguments,
 * query encoding and JSON parsing; a POST whose code sends it to onFailure; and a refused
 * connection on a port that was just freed.
 */
package com.lansabex.android.sdk.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    private HttpServer server;
    private String host;
    /**
     * These fields are written on the server's handler thread and read on the test thread, hence
     * volatile.
     */
    private volatile String responseBody;
    private volatile String method;
    private volatile String path;
    private volatile String query;
    private volatile String form;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                method = exchange.getRequestMethod();
                path = exchange.getRequestURI().getPath();
                query = exchange.getRequestURI().getRawQuery();
                form = read(exchange.getRequestBody());
                // responseBody must be set before execute; if it is null the handler throws and no
                // response is sent.
                byte[] body = responseBody.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // host ends in a slash and the first test's path starts with one, yet the asserted path
        // has a single slash at each join.
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsPathAndParamsAndReadsJson() throws Exception {
        responseBody = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"access_token\":\"abc\",\"nick_name\":\"n\"},\"extra\":3}";
        Answer answer = new Answer();
        new RequestBuilder<AuthorizeResult>(AuthorizeResult.class, host, "/user/info")
                .addArgument("tok").addArgument(7).addParam("qd", "ch").addParam("name", "a b").execute(answer);

        AuthorizeResult result = answer.await();
        assertTrue(answer.success);
        assertEquals("GET", method);
        // The base path plus "tok" and 7 joined by single slashes gives "/user/info/tok/7".
        assertEquals("/user/info/tok/7", path);
        assertEquals("qd=ch&name=a+b", query);
        assertEquals("abc", result.getData().getAccessToken());
    }

    @Test
    public void failureCodeGoesToOnFailure() throws Exception {
        responseBody = "{\"code\":30405,\"msg\":\"expired\"}";
        Answer answer = new Answer();
        // For a POST, addUrlParam goes to the query string and addParam goes to the form body, as
        // the assertions on query and form below show.
        new PostRequest<AuthorizeResult>(AuthorizeResult.class, host, "user/edit")
                .addUrlParam("access_token", "tok").addParam("nick_name", "x y").execute(answer);

        AuthorizeResult result = answer.await();
        assertFalse(answer.success);
        assertEquals("POST", method);
        assertEquals("access_token=tok", query);
        assertEquals("nick_name=x+y", form);
        // A code other than success sends the parsed body to onFailure, and isUnableConnectServer
        // stays false because the server did answer.
        assertEquals(30405, result.getCode());
        assertEquals("expired", result.getMessage());
        assertFalse(result.isUnableConnectServer());
    }

    @Test
    public void unreachableServerGivesUnableConnectResult() throws Exception {
        // Binding to port 0 and closing again leaves a port with nothing listening, so the request
        // below is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Answer answer = new Answer();
        new UrlRequest<AuthorizeResult>(AuthorizeResult.class, "http://127.0.0.1:" + port + "/x").execute(answer);

        AuthorizeResult result = answer.await();
        assertFalse(answer.success);
        assertTrue(result.isUnableConnectServer());
        assertFalse(result.isSuccess());
    }

    /**
     * Reads the body to its end and decodes it as UTF-8, so the form string can be compared with
     * its encoded text.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * success is set only by onSuccess. A non-null result marks that some callback arrived, so a
     * callback passed null would not end await.
     */
    private static final class Answer implements RequestCallback<AuthorizeResult> {
        AuthorizeResult result;
        boolean success;

        @Override
        public void onSuccess(AuthorizeResult r) {
            result = r;
            success = true;
        }

        @Override
        public void onFailure(AuthorizeResult r) {
            result = r;
        }

        AuthorizeResult await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            // Polls for up to twenty seconds, idling the main looper each time so a callback
            // posted there can run.
            while (result == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("no callback", result);
            return result;
        }
    }
}
