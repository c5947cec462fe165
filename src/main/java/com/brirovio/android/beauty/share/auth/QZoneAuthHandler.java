/*
 * Shares a ShareInfo to Qzone through the Tencent SDK, along the same two-step path as
 * QQAuthHandler. doAuthorize, run in the background by authorize, stores the ShareInfo and returns
 * null. The overridden notifyResult then sends the shareToQzone request and relays the SDK outcome
 * to the callback on the UI thread. The class also names its own preferences file, so loadToken
 * and saveToken keep its token and openid under that name.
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

import java.util.ArrayList;

import org.json.JSONObject;

public final class QZoneAuthHandler extends AuthHandler {
    private Tencent tencent;
    private Activity activity;
    private ShareInfo shareInfo;
    private String openId;

    public QZoneAuthHandler(final String appId, final Activity activity) {
        super(appId);
        this.activity = activity;
        // The Activity itself, not its application context, is passed to the SDK here.
        tencent = Tencent.createInstance("", this.activity);
    }

    @Override
    protected final void readFromBundle(final Bundle bundle) {
        super.readFromBundle(bundle);
        // Keeps the openid from the same bundle, so it is set on both loadToken and saveToken.
        openId = bundle.getString("openid");
    }

    @Override
    protected final void notifyResult(final AuthCallback callback, final AuthResult result) {
        final Activity act = activity;
        final Tencent tencent = this.tencent;
        final ShareInfo shareInfo = this.shareInfo;

        final Bundle params = new Bundle();
        // Needs doAuthorize to have stored shareInfo first; otherwise this line throws
        // NullPointerException.
        final String title = shareInfo.getShareTitle();
        String shareTitle;
        if (!StringUtils.isEmpty(title)) {
            shareTitle = title;
        } else {
            shareTitle = "";
        }
        final String targetUrl = shareInfo.getTargetUrl();
        // The title, or "" when it is empty, goes only into the summary text, and the request's
        // own title key is sent empty below.
        final String summary = act.getString(
                R.string.share_content_message_txt, shareTitle);

        params.putString("title", "");
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        final ArrayList<String> imageUrls = new ArrayList<String>();
        // Qzone takes a list of image URLs. This sends one entry, the thumbnail URL and not
        // shareImageUrl, and a null thumbnail still yields a one-element list.
        imageUrls.add(shareInfo.getThumbUrl());
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(act, params, new IUiListener() {
            // A cancelled share calls back nothing.
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onComplete(final JSONObject jsonObject) {
                final AuthResult result = new AuthResult(1, activity.getString(R.string.qzone_share_success));
                if (callback != null) {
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
                // Failure uses code 0 and the shared error mapping; for example, -10 gives the
                // no-SD-card text.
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
        // Only stores the info for the later notifyResult call, and the override never reads the
        // null return.
        this.shareInfo = shareInfo;
        return null;
    }

    @Override
    public final String getPrefsName() {
        // Preferences file that loadToken and saveToken use for this platform's token, expiry and
        // openid.
        return "TENTCANT_QZONE_TOKEN";
    }
}
