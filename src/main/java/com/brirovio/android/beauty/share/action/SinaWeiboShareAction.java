/*
 * Opens the Sina weibo sign-in screen on construction and reads the user id from its "uid" result
 * extra.
 */
package com.brirovio.android.beauty.share.action;

import android.app.Activity;

import com.sina.weibo.stub.WeiboSignInActivity;

public final class SinaWeiboShareAction extends TokenShareAction {

    public SinaWeiboShareAction(Activity activity) {
        super(activity, WeiboSignInActivity.class);
    }

    @Override
    protected String getUserIdKey() {
        return "uid";
    }
}
