/*
 * A clickable span that opens an upgrade-VIP activity. The activity class is picked from two names
 * through AppHelper in the constructor. It extends ClickableSpan directly, so it keeps the default
 * link drawing.
 */
package com.brirovio.android.beauty.lib.widget.chat.span;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brirovio.android.beauty.lib.util.AppHelper;

/**
 * 提示升级VIP
 */
public final class UpgradeVipSpan extends ClickableSpan {

    private Context context;
    private Class upgradeVipActivity;
    public UpgradeVipSpan(Context c) {
        context = c;
        upgradeVipActivity=AppHelper.getClassByPackage("com.brirovio.android.beauty.activity.UpgradeVipActivity",
        		"com.brirovio.android.beauty_hd.ui.UpgradeVipActivity");
    }

    @Override
    public final void onClick(View v) {
    	// When neither class name was found the tap does nothing.
    	if(upgradeVipActivity!=null)
    		context.startActivity(new Intent(context, upgradeVipActivity));
    }
}
