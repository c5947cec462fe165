/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): QQ sign-in and sharing.
 * There is no QQ client. login hands back, on the main thread, the test account in openId and
 * accessToken (a test may set them), which the app then sends to its own server. A share hands
 * over its parameters, which are recorded, and completes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static volatile String openId = "test-openid";
    public static volatile String accessToken = "test-token";

    private static Bundle lastShare;
    private static String lastShareTarget;

    private boolean loggedIn;

    /**
     * Ignores appId and context and returns a new instance on each call, whereas the QQ SDK ties
     * the instance to appId.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public synchronized void logout(Context context) {
        loggedIn = false;
    }

    /**
     * Unlike the QQ SDK, this shows no QQ authorization and ignores activity and scope; the
     * listener just gets the test account on the main thread.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String id = openId;
        final String token = accessToken;
        synchronized (this) {
            loggedIn = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("openid", id);
                    response.put("access_token", token);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage()));
                    return;
                }
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private static void share(String target, Bundle params, final IUiListener listener) {
        synchronized (Tencent.class) {
            lastShareTarget = target;
            lastShare = new Bundle(params);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** "qq" or "qzone". */
    public static synchronized String getLastShareTarget() {
        return lastShareTarget;
    }

    public static synchronized Bundle getLastShare() {
        return lastShare;
    }
}
