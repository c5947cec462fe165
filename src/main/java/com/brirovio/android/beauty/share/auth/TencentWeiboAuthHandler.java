/*
 * Posts the share message and image URL to Tencent weibo with the stored token and the user's
 * openid, and returns success or failure at once.
 */
package com.brirovio.android.beauty.share.auth;

import android.app.Activity;
import android.os.Bundle;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.share.ShareInfo;
import com.tencent.weibo.stub.TencentWeiboService;

public final class TencentWeiboAuthHandler extends AuthHandler {
    private Activity activity;
    private String openId;

    public TencentWeiboAuthHandler(final String appId, final Activity activity) {
        super(appId);
        this.activity = activity;
    }

    @Override
    protected final void readFromBundle(final Bundle bundle) {
        super.readFromBundle(bundle);
        // This is the key TokenShareAction stores the user id under; openId stays null until a
        // bundle has been read.
        openId = bundle.getString("openid");
    }

    @Override
    protected final AuthResult doAuthorize(final ShareInfo shareInfo, final AuthCallback callback) {
        // true gives code 1 with share_success; false gives code 0 with share_failed.
        if (TencentWeiboService.add(getAccessToken(), openId, shareInfo.getShareMessage(), shareInfo.getShareImageUrl())) {
            return new AuthResult(1, activity.getString(R.string.share_success));
        }
        return new AuthResult(0, activity.getString(R.string.share_failed));
    }

    @Override
    public final String getPrefsName() {
        return "qq_weibo_token";
    }
}
