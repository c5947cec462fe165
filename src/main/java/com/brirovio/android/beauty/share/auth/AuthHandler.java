/*
 * Base class for per-platform authorization and sharing. It keeps an app id, an access token and
 * an expiry in seconds, and stores the token in SharedPreferences named by getPrefsName.
 * authorize(ShareInfo, AuthCallback) calls doAuthorize in a SimpleAsyncTask background method and
 * hands its return value to notifyResult afterwards; subclasses may override notifyResult to start
 * the real SDK call. loadToken and saveToken both go through readFromBundle, so an override there
 * sees every token read and write.
 */
package com.brirovio.android.beauty.share.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lansabex.android.sdk.lib.util.task.SimpleAsyncTask;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.share.ShareInfo;

public abstract class AuthHandler {
    private String appId;
    private String accessToken;
    private long expiresIn;

    public AuthHandler() {
        super();
    }

    public AuthHandler(final String appId) {
        this.appId = appId;
    }

    /**
     * Maps an SDK error code to a message resource. 1 and -10 give the no-SD-card text, and -9,
     * -8, -6 and -5 give the wrong-file text. -4 to -1 give the null-activity text, and any other
     * code, such as -7 or 0, gives the generic share_failed text.
     */
    protected static int getErrorStringRes(final int errorCode) {
        int errorRes = R.string.share_failed;
        switch (errorCode) {
            case 1:
            case -10:
                errorRes = R.string.qq_share_fail_no_sdcard;
                break;
            case -9:
            case -8:
            case -6:
            case -5:
                errorRes = R.string.qq_share_fail_file_is_wrong;
                break;
            case -4:
            case -2:
            case -3:
            case -1:
                errorRes = R.string.qq_share_fail_return_activity_null;
                break;
        }
        return errorRes;
    }

    public final String getAppId() {
        return appId;
    }

    public final void loadToken(final Context context) {
        final Bundle values = new Bundle();
        final String prefsName = getPrefsName();
        try {
            final SharedPreferences accessTokenKeeper = context.getSharedPreferences(
                    prefsName, Context.MODE_PRIVATE);
            // Missing keys fall back to an empty token, "0" seconds and an empty openid, so an
            // install with nothing stored parses to an expiry of 0.
            final String access_token = accessTokenKeeper.getString("access_token", "");
            final String expires_in = accessTokenKeeper.getString("expires_in", "0");
            final String openId = accessTokenKeeper.getString("openid", "");

            values.putString("access_token", access_token);
            values.putString("expires_in", expires_in);
            values.putString("openid", openId);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        readFromBundle(values);
    }

    public final void saveToken(final Context context, final Bundle values) {
        // Updates the in-memory token before writing, so getAccessToken reflects the new values
        // even if the write below fails. A null bundle throws here, outside the try.
        readFromBundle(values);
        final String kevPrefix = getPrefsName();
        try {
            final String token = values.getString("access_token");
            final String expires = values.getString("expires_in");
            final String openId = values.getString("openid");

            final SharedPreferences.Editor editor = context.getSharedPreferences(
                    kevPrefix, Context.MODE_PRIVATE).edit();
            editor.putString("access_token", token);
            editor.putString("expires_in", expires);
            editor.putString("openid", openId);
            // commit writes synchronously, so this call blocks until the preferences are stored.
            editor.commit();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by both loadToken and saveToken. Subclasses that need more keys override it, as
     * QZoneAuthHandler does for openid.
     */
    protected void readFromBundle(final Bundle bundle) {
        final String token = bundle.getString("access_token");
        final String expires = bundle.getString("expires_in");
        accessToken = token;
        try {
            // For example, "7200" gives 7200 seconds. A null or non-numeric value is caught and
            // leaves the previous expiresIn in place.
            expiresIn = Long.parseLong(expires);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
    }

    protected void notifyResult(final AuthCallback callback, final AuthResult result) {
        // A null result, which is what the doAuthorize implementations shown return, means this
        // base version does not call the callback.
        if (callback != null && result != null) {
            callback.onResult(result);
        }
    }

    public final void authorize(final ShareInfo shareInfo, final AuthCallback callback) {
        (new SimpleAsyncTask() {
            @Override
            protected final Object doInBackground() {
                return doAuthorize(shareInfo, callback);
            }

            @Override
            protected final void onPostExecute(final Object result) {
                notifyResult(callback, (AuthResult) result);
            }
        }).execute();
    }

    /**
     * Reads the token stored for this platform, so that isExpired tells whether the user must
     * sign in again.
     */
    public void authorize(final Activity activity) {
        loadToken(activity);
    }

    protected abstract AuthResult doAuthorize(final ShareInfo shareInfo, final AuthCallback callback);

    public final String getAccessToken() {
        return accessToken;
    }

    public final void expire() {
        expiresIn = Long.MAX_VALUE;
    }

    public final boolean isExpired() {
        // Adds expiresIn seconds to the current time and compares that with the current time, so
        // the outcome follows from the stored value. 0, the default from loadToken, gives true,
        // while 7200 gives false.
        return System.currentTimeMillis() + expiresIn * 1000L <= System.currentTimeMillis();
    }


    /**
     * Subclasses override this to give a platform its own preferences file, as QZoneAuthHandler
     * does.
     */
    public String getPrefsName() {
        return "";
    }


}
