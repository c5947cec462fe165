/*
 * Runs on an AsyncTask worker thread. It gets the PushAgent for the stored context, then passes
 * the UN_REGISTER_USER tag value to one call and the REGISTER_USER tag value to another, in that
 * order. GiftSender's login callback starts it each time a login result arrives.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.os.AsyncTask;

import com.brirovio.android.beauty.lib.config.ChatMenuItems.UserTag;
import com.umeng.message.PushAgent;

final class PushRegisterTask extends AsyncTask {
    final Context context;

    PushRegisterTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return registerPushUser();
    }

    private Boolean registerPushUser() {
        try {
            PushAgent pushAgent = PushAgent.getInstance(this.context);
            pushAgent.e().b(UserTag.UN_REGISTER_USER.getValue());
            pushAgent.e().a(UserTag.REGISTER_USER.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
