/*
 * Stand-in for the Sina Weibo client's sign-in screen, which cannot be had here. It signs nobody
 * in: it returns to the screen that started it the test account of WeiboSignIn (uid and
 * access_token) with the token's lifetime in seconds (expires_in).
 */
package com.sina.weibo.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class WeiboSignInActivity extends Activity {

    private static final String EXPIRES_IN = "86400";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiboSignIn.authorize(this, new WeiboSignIn.Listener() {
            @Override
            public void onComplete(String uid, String accessToken) {
                Intent data = new Intent();
                data.putExtra("uid", uid);
                data.putExtra("access_token", accessToken);
                data.putExtra("expires_in", EXPIRES_IN);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
