/*
 * Gives the activity tests the app's initialisation and a signed-in account. startApp is called at
 * the start of each test, before any screen is built. get reads JSON from the local server
 * directly over HTTP, bypassing the app. signIn uses get to obtain a token, then the app's own
 * user-info request, and leaves both in the object cache under the keys AccessToken and UserInfo.
 */
package com.brirovio.android.beauty.activity;

import android.app.Application;

import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LevelConfig;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansabex.android.sdk.lib.request.RequestCallback;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test support for the profile and coin screens: the start-up the Application would do, and a
 * signed-in account of the stand-in server, as the login screen would leave it in the caches.
 */
final class UserScreens {

    private UserScreens() {
    }

    static void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppSetup.init();
        LevelConfig.init(app);
    }

    /** What the stand-in server answers a GET of the path (under its root). */
    static JsonNode get(String path) {
        try {
            // Uses the server's default port on the loopback address, so the ServerRule's server
            // has to be listening there.
            InputStream in = new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/" + path).openStream();
            try {
                return new ObjectMapper().readTree(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // I/O failures become an AssertionError, so callers need no throws clause and the test
            // fails at once.
            throw new AssertionError(e);
        }
    }

    /**
     * Signs the stand-in server's account in (password 123456) and loads the user's info through
     * the app's request; returns the access token.
     */
    static String signIn(String userName) {
        // The token is read from data.access_token of the login answer.
        final String token = get("service/user/login?password=123456&user_name=" + userName)
                .path("data").path("access_token").asText();
        // The token is cached before the request; the request itself also takes it as an argument.
        CacheUtils.getObjectCache().put("AccessToken", token);
        final UserInfoResult[] info = new UserInfoResult[1];
        UserRequests.getUserInfo(token).execute(new RequestCallback<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult result) {
                info[0] = result;
            }

            @Override
            public void onFailure(UserInfoResult result) {
                // A failure throws from the callback and leaves info[0] null, so the wait below
                // never succeeds.
                throw new AssertionError("user/info failed: " + result.getCode());
            }
        });
        // The request is asynchronous; signIn blocks here until the success callback has stored
        // the result.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info[0] != null;
            }
        });
        // UserInfo is cached only once the answer has arrived, so a screen built after signIn
        // finds both cache entries.
        CacheUtils.getObjectCache().put("UserInfo", info[0]);
        return token;
    }
}
