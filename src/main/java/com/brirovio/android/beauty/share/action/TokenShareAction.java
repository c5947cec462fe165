/*
 * Opens the sign-in screen as soon as it is constructed, so setAuthCallback must follow before the
 * result comes back. onActivityResult then turns the result extras into either a success bundle or
 * an error.
 */
package com.brirovio.android.beauty.share.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brirovio.android.beauty.share.core.AuthCallback;

/**
 * Starts a weibo sign-in screen and reads access_token, expires_in and the user id from its result.
 */
abstract class TokenShareAction extends ShareAction {
    private static final int REQUEST_SIGN_IN = 1;

    TokenShareAction(Activity activity, Class<? extends Activity> signInScreen) {
        super(activity);
        activity.startActivityForResult(new Intent(activity, signInScreen), REQUEST_SIGN_IN);
    }

    /** Name of the extra holding the user id. */
    protected abstract String getUserIdKey();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthCallback callback = getAuthCallback();
        // A result that arrives while no callback is set is dropped.
        if (callback == null) {
            return;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        // Failure covers a result that isn't OK, missing extras and an empty token. The "error"
        // extra is passed on, or null when there are no extras.
        if (resultCode != Activity.RESULT_OK || extras == null || TextUtils.isEmpty(extras.getString("access_token"))) {
            callback.onError(extras != null ? extras.getString("error") : null);
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", extras.getString("access_token"));
        values.putString("expires_in", extras.getString("expires_in"));
        // The user id is always stored under "openid", e.g. Sina's "uid" extra ends up under
        // "openid".
        values.putString("openid", extras.getString(getUserIdKey()));
        callback.onSuccess(values);
    }
}
