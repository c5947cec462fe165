/*
 * A styled span that opens a registration activity when a logged-out user taps it. The activity
 * class is picked from two names through AppHelper when each span is created.
 */
package com.brirovio.android.beauty.lib.widget.chat.span;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;

/**
 * 注册
 */
public final class RegisterSpan extends ChatUserSpan {

	private Class registerActivity=AppHelper.getClassByPackage("com.brirovio.android.beauty.activity.RegisterActivity",
			"com.brirovio.android.beauty_hd.ui.RegisterActivity");
	
    public RegisterSpan(Context c, int color) {
        super(c, color);
    }

    @Override
    public final void onClick(View v) {
        // Does nothing if the user is logged in or if neither class name was found.
        if (!LoginHelper.isLoggedIn()) {
            // 没登录去注册页面
        	if(registerActivity!=null)
	            context.startActivity(new Intent(context, registerActivity));
        }
    }
}
