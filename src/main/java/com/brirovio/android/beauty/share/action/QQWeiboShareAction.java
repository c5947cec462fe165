package com.brirovio.android.beauty.share.action;

import android.app.Activity;

public final class QQWeiboShareAction extends TokenShareAction {

    public QQWeiboShareAction(Activity activity) {
        super(activity);
    }

    @Override
    protected String getUserIdKey() {
        return "openid";
    }
}
