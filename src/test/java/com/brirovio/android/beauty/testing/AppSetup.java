/*
 * Prepares the app's singletons for Robolectric tests and logs in the test account against the
 * ServerRule server. init must run first: it sets up ApiUrls, the caches and the preferences that
 * logIn and every screen read. logIn sends the credentials, stores the returned access token in
 * the object cache, has GiftSender reload the user's basic info, and then blocks until LoginHelper
 * reports a login. token fetches a token directly over HTTP, and forgetLastClick resets
 * AppHelper's double-tap guard by reflection.
 */
package com.brirovio.android.beauty.testing;

import android.content.Context;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.AppConfig;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Application does at start for the screens under test, and a login of data.json's test
 * account through the stand-in's account host, the app then loading the user's info.
 */
public final class AppSetup {

    private AppSetup() {
    }

    public static Context init() {
        // Everything is set up on the application context, which is also returned for callers that
        // need a Context.
        Context context = RuntimeEnvironment.getApplication();
        SdkInitializer.init(context);
        AppConfig.loadConfig(context);
        DisplayUtils.init(context);
        ToastUtil.init(context);
        ApiUrls.init(context);
        CacheUtils.init();
        PrefsHelper.initPreferences(context);
        return context;
    }

    public static void logIn(final Context context) {
        new RequestBuilder<AuthorizeResult>(AuthorizeResult.class, ApiUrls.getUserHost(), "login")
                .addParam("user_name", "tester@example.com").addParam("password", "123456")
                .execute(new RequestCallback<AuthorizeResult>() {
                    @Override
                    public void onSuccess(AuthorizeResult result) {
                        // The token is stored under AccessToken in the object cache; the failure
                        // callback does nothing, so a failed login shows up only as the wait below
                        // never seeing a login.
                        CacheUtils.getObjectCache().put("AccessToken", result.getData().getAccessToken());
                        GiftSender.refreshBasicUserInfo(context);
                    }

                    @Override
                    public void onFailure(AuthorizeResult result) {
                    }
                });
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
    }

    /** The access token the stand-in's login gives the user, as another phone of the user gets it. */
    public static String token(String userName) throws Exception {
        // The login answer is read straight from the server, outside the app, so the app's own
        // login and cached token stay as they are; the only value taken is data.access_token.
        String answer = StringUtils.readString(new URL(ApiUrls.getBaseUrl() + "/login?user_name=" + userName
                + "&password=123456").openStream());
        return new JSONObject(answer).getJSONObject("data").getString("access_token");
    }

    /** A room entered by an earlier test counts as a tap just before, which the double-tap guard ignores. */
    public static void forgetLastClick() throws Exception {
        // The field is private and static, so it is opened by reflection and written with a null
        // receiver; if the field is renamed, this throws NoSuchFieldException.
        Field lastClick = AppHelper.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }
}
