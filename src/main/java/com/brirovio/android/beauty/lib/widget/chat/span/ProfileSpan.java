/*
 * A styled span whose tap shows a login-required toast and opens login when logged out, and opens
 * the pay screen when logged in.
 */
package com.brirovio.android.beauty.lib.widget.chat.span;

import android.content.Context;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;

/**
 * 充值
 *
 */
public final class ProfileSpan extends ChatUserSpan {

    public ProfileSpan(Context c, int color) {
        super(c, color);
    }

    @Override
    public final void onClick(View v) {
        if (!LoginHelper.isLoggedIn()) {
            // 没登录去登录
            ToastUtil.show(R.string.login_required, 0);
            AppHelper.startLoginActivity(context);
        } else {
            AppHelper.startPayActivity(context);
        }
    }
}
