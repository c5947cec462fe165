/*
 * Shares a ShareInfo to QQ through the Tencent SDK. authorize(ShareInfo, AuthCallback) first runs
 * doAuthorize in the background, which only stores the ShareInfo and returns null. The overridden
 * notifyResult then ignores that result and builds the shareToQQ request from the stored info. The
 * SDK listener reports completion and errors back to the callback on the Activity's UI thread.
 */
package com.brirovio.android.beauty.share.auth;

import android.app.Activity;
import android.os.Bundle;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.share.ShareInfo;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public final class QQAuthHandler extends AuthHandler {
    private Tencent tencent;
    private Activity activity;
    private ShareInfo shareInfo;

    public QQAuthHandler(final String appId, final Activity activity) {
        super(appId);
        this.activity = activity;
        // A null instance is rejected here, so createAuthHandler fails at once and not later at
        // share time.
        tencent = Tencent.createInstance("", this.activity.getApplicationContext());
        if (tencent == null) {
            throw new RuntimeException("QQZoneAuthHandler初始化Tencent失败,请检查AndroidManifest.xml文件是否添加了com.tencent.tauth.AuthActivity");
        }
    }

    @Override
    protected final void notifyResult(final AuthCallback callback, final AuthResult result) {
        // Relies on doAuthorize having set shareInfo. If it has not, getShareTitle below throws
        // NullPointerException.
        final Activity act = activity;
        final Tencent tencent = this.tencent;
        final ShareInfo shareInfo = this.shareInfo;
        final Bundle params = new Bundle();
        final String appName = act.getString(R.string.app_name);
        String shareTitle = shareInfo.getShareTitle();
        if (StringUtils.isEmpty(shareTitle)) {
            shareTitle = "";
        }
        // The title, or "" when it is empty, is formatted into the summary resource. The default
        // message replaces the summary only if the formatted text is empty.
        String summary = act.getResources().getString(R.string.share_to_qq_message_txt, shareTitle);
        if (StringUtils.isEmpty(summary)) {
            summary = act.getString(R.string.share_to_qq_default_message);
        }

        params.putInt("req_type", 1);
        params.putString("site", appName);
        params.putString("summary", summary);
        // The target and image URLs are passed as stored and may be null.
        params.putString("targetUrl", shareInfo.getTargetUrl());
        params.putString("imageUrl", shareInfo.getShareImageUrl());
        params.putString("title", shareTitle);
        params.putString("appName", appName);
        tencent.shareToQQ(act, params, new IUiListener() {
            // Cancelling reports nothing, so the callback is never called for a cancelled share.
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onComplete(final JSONObject org) {
                // Code 1 makes isSuccess true on this result.
                final AuthResult result = new AuthResult(1, activity.getString(R.string.qq_share_success));
                if (callback != null) {
                    // Posting through runOnUiThread runs the callback on the Activity's UI thread,
                    // whatever thread the SDK listener runs on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }

            @Override
            public final void onError(final UiError error) {
                // Code 0 marks failure, and the message comes from getErrorStringRes; for example,
                // error code -5 gives the wrong-file text.
                final AuthResult result = new AuthResult(0,
                        activity.getString(getErrorStringRes(error.errorCode)));
                if (callback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public final AuthResult doAuthorize(final ShareInfo shareInfo, final AuthCallback callback) {
        // Runs on the background thread, and the field is read later when onPostExecute calls
        // notifyResult.
        this.shareInfo = shareInfo;
        return null;
    }
}
