/*
 * Starts a service and, one second later, a target activity while finishing the current one,
 * optionally after the user picks a server. When server switching is enabled, a non-cancelable
 * dialog offers two servers; the choice goes to ApiUrls and is saved as the last server type.
 * Caches, preferences and the saved user are cleared when the type differs from the last one. The
 * delayed start goes through a Handler, so cancelPendingStart can drop it if called within that
 * second.
 */
package com.brirovio.android.beauty.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;

public final class ServerLaunchController {
    Activity activity;
    Class serviceClass;
    private Class activityClass;

    /**
     * Any message starts the activity and finishes the current one; in this class only messages
     * with what 1 are sent. The no-argument constructor binds it to the looper of the thread that
     * builds the controller.
     */
    Handler startHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            activity.startActivity(new Intent(activity, activityClass));
            activity.finish();
        }
    };

    public ServerLaunchController(Activity activity, Class activityClass, Class serviceClass) {
        this.activity = activity;
        this.activityClass = activityClass;
        this.serviceClass = serviceClass;
    }

    /**
     * Calls removeExpired with 0 on the string cache, empties the object cache and erases all
     * preferences, including the saved server type and the marquee switches.
     */
    static void resetLiveState() {
        CacheUtils.getStringCache().removeExpired(0L);
        CacheUtils.getObjectCache().clear();
        PrefsHelper.getPreferences().edit().clear().apply();
    }

    public final void connect() {
        final SdkInitializer.Options builder = new SdkInitializer.Options();
        if (builder.isServerSwitchEnabled()) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.serverSelectTitle))
                    .setItems(
                            new String[]{activity.getResources().getString(R.string.firstServerOption),
                                    activity.getResources().getString(R.string.secondServerOption)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    ApiUrls.selectServer(which);
                                    // Option index 1 counts as the default type, matching the
                                    // default of 1 used when no type was saved; on a first launch,
                                    // choice 0 clears caches and choice 1 does not.
                                    final boolean newIsDefaultType = which == 1;
                                    final boolean oldIsDefaultType = PrefsHelper.getPreferences().getInt("last_connect_server_type_key", 1) == 1;

                                    //如果此次连的服务器类型与上次不一致, clear cache
                                    if (newIsDefaultType != oldIsDefaultType) {
                                        resetLiveState();
                                        LoginHelper.clearUserCache();
                                    }

                                    // commit writes synchronously, so the new type is saved before
                                    // the service starts, replacing the value erased by any reset
                                    // above.
                                    PrefsHelper.getPreferences().edit()
                                            .putInt("last_connect_server_type_key", which)
                                            .commit();

                                    activity.startService(new Intent(activity, serviceClass));
                                    // The activity starts 1000 ms after the service start is
                                    // requested.
                                    startHandler.sendEmptyMessageDelayed(1, 1000);

                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(false)
                    .show();
        } else {
            // Any saved type other than 1 clears caches; since resetLiveState erases the saved
            // type too, the next launch reads the default 1 and does not clear again.
            if (PrefsHelper.getPreferences().getInt("last_connect_server_type_key", 1) != 1) {
                resetLiveState();
                LoginHelper.clearUserCache();
            }
            activity.startService(new Intent(activity, serviceClass));
            startHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Removes only the pending activity start; a service already started is not stopped.
     */
    public final void cancelPendingStart() {
        startHandler.removeMessages(1);
    }
}
