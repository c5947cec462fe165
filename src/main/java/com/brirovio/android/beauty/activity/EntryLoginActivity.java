/*
 * Presents five entry choices and routes each one to its flow: two third-party sign-ins, the app's
 * own register and login screens, or a guest jump straight into MainActivity. The
 * id_entry_sina_layout option launches AuthorizeActivity for a result under request code 1, and
 * onActivityResult hands that result to LoginHelper before opening MainActivity. The QQ option
 * runs the Tencent SDK login and completes in its callback through GiftSender.login. A local
 * broadcast with the action "EntryLoginActivity.BroadcastReceiver" finishes this screen; the
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.brirovio.android.beauty.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lansabex.android.sdk.core.usersystem.AuthorizeActivity;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.LoginListener;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class EntryLoginActivity extends Activity implements View.OnClickListener, LoginListener {

    /**
     * Finishes this activity whenever a matching local broadcast arrives, so code outside this
     * class can close the entry screen without holding a reference to it.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses for AuthorizeActivity. If LoginHelper accepts the
        // result, MainActivity opens, the loading indicator is dismissed and this screen finishes.
        // On failure only a toast shows and the user stays here.
        if (requestCode == 1) {
            boolean result = LoginHelper.handleAuthorizeResult(data, this);
            if (!result) {
                ToastUtil.show(R.string.login_fail, 0);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                ToastUtil.dismissLoading();
                finish();
            }
        }

        // Statistics run for every result, not only for request code 1. Value 1 means the returned
        // Intent carried extras, and 2 means it was null or had none. The last argument tags the
        // request: 2 for code 0, 3 for code 1, otherwise 1. For example, an AuthorizeActivity
        // result with extras records (1, 3).
        boolean hasExtra = data != null && data.getExtras() != null;
        long activityType = 1L;
        switch (requestCode) {
            case 0:
                activityType = 2L;
                break;
            case 1:
                activityType = 3L;
                break;
            default:
        }
        if (hasExtra) {
            StatisticsHelper.recordEventWithValue("user", "issue", "login", 1L, activityType);
        } else {
            StatisticsHelper.recordEventWithValue("user", "issue", "login", 2L, activityType);
        }
    }

    /**
     * LoginListener callback for a failed authorization; it only hands off to LoginHelper to
     * dismiss the loading state and show its toast.
     */
    @Override
    public void onAuthorizeFailure() {
        LoginHelper.dismissLoadingAndToast();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.id_entry_sina_layout:
                // Click events use value 0 with the same target tags as onActivityResult: 3 for
                // this option and 2 for QQ.
                StatisticsHelper.recordEventWithValue("user", "click", "login", 0L, 3L);
                Intent intent = new Intent(this, AuthorizeActivity.class);
                // The Authorize_Key extra is read by AuthorizeActivity. Request code 1 is what
                // onActivityResult checks before passing the result to LoginHelper.
                intent.putExtra("Authorize_Key", 2);
                startActivityForResult(intent, 1);
                break;
            case R.id.id_entry_qq_layout:
                StatisticsHelper.recordEventWithValue("user", "click", "login", 0L, 2L);
                // Only onComplete acts; cancel and error leave the user on this screen with no
                // message.
                IUiListener listener = new IUiListener() {
                    public final void onCancel() {

                    }

                    public final void onComplete(JSONObject info) {
                        // optString does not throw on a missing key, so a response lacking either
                        // field still reaches GiftSender.login.
                        String accessToken = info.optString("access_token");
                        String openId = info.optString("openid");
                        GiftSender.login(EntryLoginActivity.this, openId, accessToken, "YOUR_QQ_APP_ID");

                        // MainActivity opens in the same callback, right after GiftSender.login
                        // returns.
                        Intent intent = new Intent(EntryLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    public final void onError(UiError uiError) {

                    }
                };
                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                // Logging out first drops any session the SDK instance holds before the "all"
                // scope is requested.
                mTencent.logout(this);
                mTencent.login(this, "all", listener);
                break;
            case R.id.id_entry_TTpod_register_layout:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                // The GoMainActivity flag is passed on to RegisterActivity. Unlike the guest and
                // third-party paths, this screen is not finished here and stays beneath it.
                registerIntent.putExtra("GoMainActivity", true);
                startActivity(registerIntent);
                break;
            case R.id.id_entry_TTpod_login_layout:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("GoMainActivity", true);
                startActivity(loginIntent);
                break;
            // Guest entry skips every login step and replaces this screen with MainActivity.
            case R.id.id_entry_guest_layout:
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_entry_login);
        findViewById(R.id.id_entry_qq_layout).setOnClickListener(this);
        findViewById(R.id.id_entry_sina_layout).setOnClickListener(this);
        findViewById(R.id.id_entry_TTpod_login_layout).setOnClickListener(this);
        findViewById(R.id.id_entry_TTpod_register_layout).setOnClickListener(this);
        findViewById(R.id.id_entry_guest_layout).setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("EntryLoginActivity.BroadcastReceiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it LocalBroadcastManager would keep a
        // reference to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public void onLoginFinished(final BaseResult result) {
        // Passes true to LoginHelper.handleResult for every login result reported back to this
        // screen.
        LoginHelper.handleResult(result, this, Boolean.valueOf(true));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
