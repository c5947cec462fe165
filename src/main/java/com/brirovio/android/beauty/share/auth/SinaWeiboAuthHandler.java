/*
 * Posts the share message and image URL as a Sina weibo status, using the token the base handler
 * holds, and returns the outcome at once.
 */
package com.brirovio.android.beauty.share.auth;

import android.app.Activity;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.share.ShareInfo;
import com.sina.weibo.stub.WeiboStatusService;

public final class SinaWeiboAuthHandler extends AuthHandler {
    private Activity activity;

    public SinaWeiboAuthHandler(final String appId, final Activity activity) {
        super(appId);
        this.activity = activity;
    }

    @Override
    protected final AuthResult doAuthorize(final ShareInfo shareInfo, final AuthCallback callback) {
        final String status = shareInfo.getShareMessage();
        // The service's boolean selects code 1 with share_success or code 0 with share_failed.
        if (WeiboStatusService.update(getAccessToken(), status, shareInfo.getShareImageUrl())) {
            return new AuthResult(1, activity.getString(R.string.share_success));
        }
        return new AuthResult(0, activity.getString(R.string.share_failed));
    }

    @Override
    public final String getPrefsName() {
        return "sina_weibo_token";
    }
}
