/*
 * Ignores every activity result and never calls its AuthCallback, whatever the request or result
 * code.
 */
package com.brirovio.android.beauty.share.action;

import android.app.Activity;
import android.content.Intent;

/**
 * For platforms that sign in without a result screen: nothing to report.
 */
public final class DefaultShareAction extends ShareAction {

    public DefaultShareAction(Activity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
