/*
 * Opens the Tencent weibo sign-in screen on construction and reads the user id from its "openid"
 * result extra.
 */
package com.brirovio.android.beauty.share.action;

import android.app.Activity;

import com.tencent.weibo.stub.TencentWeiboSignInActivity;

public final class QQWeiboShareAction extends TokenShareAction {

    public QQWeiboShareAction(Activity activity) {
        super(activity, TencentWeiboSignInActivity.class);
    }

    @Override
    protected String getUserIdKey() {
        return "openid";
    }
}
