package com.lansabex.android.sdk.core.usersystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSystemLoginTest {

    private HttpServer server;
    private String host;
    private final List<String> forms = new ArrayList<String>();
    private final List<Object> answers = new ArrayList<Object>();

    private final UserSystem.Callback callback = new UserSystem.Callback() {
        @Override
        public void onResult(AuthorizeResult result) {
            answers.add(result == null ? "null" : result);
        }

        @Override
        public void onError(String errorMessage) {
            answers.add("error");
        }
    };

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service/user/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String form = StringUtils.readString(exchange.getRequestBody());
                synchronized (forms) {
                    forms.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + form);
                }
                String body;
                if (exchange.getRequestURI().getPath().endsWith("/login") && form.contains("password=secret")) {
                    body = "{\"code\":1,\"data\":{\"access_token\":\"token-1\",\"user_name\":\"a@b.c\",\"tuid\":7}}";
                } else if (exchange.getRequestURI().getPath().endsWith("/login")) {
                    body = "{\"code\":30302,\"msg\":\"wrong password\"}";
                } else {
                    body = "{\"code\":30308,\"msg\":\"taken\"}";
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/service/user";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Object awaitAnswer(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, answers.size());
        return answers.get(count - 1);
    }

    @Test
    public void loginAnswersTheServersCodes() throws Exception {
        UserSystem userSystem = new UserSystem(3, callback, host);

        userSystem.login("a@b.c", "secret");
        AuthorizeResult ok = (AuthorizeResult) awaitAnswer(1);
        assertTrue(ok.isSuccess());
        assertEquals("token-1", ok.getData().getAccessToken());
        assertEquals("a@b.c", ok.getData().getUserName());
        assertTrue(forms.get(0), forms.get(0).startsWith("POST /service/user/login "));
        assertTrue(forms.get(0), forms.get(0).contains("user_name=a%40b.c"));

        userSystem.login("a@b.c", "wrong");
        assertEquals(AuthorizeResult.CODE_USERNAME_PASSWORD_ERROR, ((AuthorizeResult) awaitAnswer(2)).getCode());

        userSystem.register("a@b.c", "nick", "secret");
        assertEquals(AuthorizeResult.CODE_USERNAME_ALREADY_EXISTED, ((AuthorizeResult) awaitAnswer(3)).getCode());
        assertTrue(forms.get(2), forms.get(2).contains("nick_name=nick"));

        // a login cancelled in flight answers nothing
        userSystem.login("a@b.c", "secret");
        userSystem.cancel();
        long end = System.currentTimeMillis() + 10000;
        while (forms.size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, answers.size());

        server.stop(0);
        server = null;
        userSystem.login("a@b.c", "secret");
        assertEquals("null", awaitAnswer(5));
        assertEquals("error", answers.get(3));
    }
}
