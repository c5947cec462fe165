/*
 * Shows a placeholder text while another site's sign-in runs, passes the user id and token to a
 * UserSystem, and ends with the server's result. The UserSystem is created before the type is
 * checked, so onDestroy can always cancel it.
 */
package com.lansabex.android.sdk.core.usersystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sina.weibo.stub.WeiboSignIn;

/**
 * Signs in with another site's account (the intent's "Authorize_Key", 2 for Sina): the site's
 * sign-in gives a user id and token, the account server turns them into an AuthorizeResult. A
 * successful one is returned under AuthorizeResult.AUTHORIZE_RESULT_KEY with RESULT_OK; anything
 * else returns RESULT_CANCELED without data.
 */
public class AuthorizeActivity extends Activity {

    public static final String AUTHORIZE_KEY = "Authorize_Key";
    private static final int TYPE_SINA = 2;

    private UserSystem userSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("正在授权…");
        setContentView(text);

        // A missing extra means the Sina type.
        int type = getIntent().getIntExtra(AUTHORIZE_KEY, TYPE_SINA);
        userSystem = new UserSystem(type, new UserSystem.Callback() {
            @Override
            public void onResult(AuthorizeResult result) {
                if (result != null && result.isSuccess()) {
                    Intent data = new Intent();
                    data.putExtra(AuthorizeResult.AUTHORIZE_RESULT_KEY, result);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
        if (type != TYPE_SINA) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        WeiboSignIn.authorize(this, new WeiboSignIn.Listener() {
            @Override
            public void onComplete(String uid, String accessToken) {
                userSystem.authorize(uid, accessToken);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops a server answer still in flight, so its callback does not set a result on, or
        // finish, an activity already gone.
        userSystem.cancel();
        super.onDestroy();
    }
}
