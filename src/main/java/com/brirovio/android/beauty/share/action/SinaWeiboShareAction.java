package com.brirovio.android.beauty.share.action;

import android.app.Activity;

public final class SinaWeiboShareAction extends TokenShareAction {

    public SinaWeiboShareAction(Activity activity) {
        super(activity);
    }

    @Override
    protected String getUserIdKey() {
        return "uid";
    }
}
