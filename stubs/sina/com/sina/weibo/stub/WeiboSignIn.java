/*
 * Stand-in for the Sina Weibo sign-in service, which cannot be had here. It signs nobody in: it
 * hands back the user id and token of one test account, which the app then sends to its own
 * account server.
 */
package com.sina.weibo.stub;

import android.app.Activity;

public final class WeiboSignIn {

    public interface Listener {
        void onComplete(String uid, String accessToken);
    }

    private static final String TEST_UID = "1000001";
    private static final String TEST_ACCESS_TOKEN = "weibo-test-token";

    private WeiboSignIn() {
    }

    public static void authorize(Activity activity, Listener listener) {
        listener.onComplete(TEST_UID, TEST_ACCESS_TOKEN);
    }
}
