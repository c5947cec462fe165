/*
 * Stand-in for the Tencent Weibo client's sign-in screen, which cannot be had here. It signs
 * nobody in: it returns to the screen that started it the test account of the Tencent stand-in
 * (Tencent.openId and Tencent.accessToken) with the token's lifetime in seconds (expires_in).
 */
package com.tencent.weibo.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

public final class TencentWeiboSignInActivity extends Activity {

    private static final String EXPIRES_IN = "86400";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("openid", Tencent.openId);
        data.putExtra("access_token", Tencent.accessToken);
        data.putExtra("expires_in", EXPIRES_IN);
        setResult(RESULT_OK, data);
        finish();
    }
}
