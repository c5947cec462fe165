/*
 * A styled span that sends a logged-out user to the login screen when tapped and does nothing for
 * a logged-in user.
 */
package com.brirovio.android.beauty.lib.widget.chat.span;

import android.content.Context;
import android.view.View;

import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;

/**
 * 要求登录
 *
 */
public final class LoginRequiredSpan extends ChatUserSpan {

    public LoginRequiredSpan(Context c, int color) {
        super(c, color);
    }

    @Override
    public final void onClick(View view) {
        if (!LoginHelper.isLoggedIn()) {
            // 没登录去登录
            AppHelper.startLoginActivity(context);
        }
    }
}
