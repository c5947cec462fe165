/*
 * Decides when to run an update check and reacts to its result. checkUpdate first looks for a
 * forced upgrade configured for this build's channel; if one applies, it calls showUpdateDialog
 * and registers a click handler that ends the activity or the application. Otherwise it calls
 * showUpdateDialog at most once per 24 hours, keeping the last time in preferences.
 * showUpdateDialog registers callbacks for the check status and the download status, and stores
 * is_need_update in preferences.
 */
package com.brirovio.android.beauty.lib.util;

import android.app.Activity;
import android.content.Context;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.config.ChatMenuItems;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.umeng.a.a_2;

public final class UpdateChecker {

    public static void checkUpdate(final Context context) {
        // The forced path is taken only when the value read for "upgrade_trigger" is exactly the
        // string "true".
        boolean needUpgrade = "true".equals(a_2.c(context, "upgrade_trigger"));
        if (needUpgrade) {
            String upgradeChannel = a_2.c(context, "upgrade_channel");
            String currentChannel = ChatMenuItems.getChannel(context);
            // The channel matches when the configured value is "All" or equals this build's
            // channel; if either one is empty, only "All" can match.
            boolean match = "All".equals(upgradeChannel);
            match |= !(StringUtils.isEmpty(upgradeChannel) || StringUtils.isEmpty(currentChannel)) && upgradeChannel.equals(currentChannel);
            // Both the channel match and shouldForceUpgrade must hold; on this path the daily
            // timestamp is neither checked nor updated.
            if (match && ChatMenuItems.shouldForceUpgrade(context)) {
                showUpdateDialog(context, false);
                com.umeng.update.c.a(new com.umeng.update.a() {
                    @Override
                    public void a(int onClickType) {
                        // Click type 5 finishes only the current activity, which requires context
                        // to be an Activity; any other type exits the whole application.
                        switch (onClickType) {
                        case 5:
                            ((Activity) context).finish();
                            break;
                        default:
                            TTShowBaseApplication.getInstance().exit();
                            break;
                        }
                    }
                });
                return;
            }
        }
        long currentTime = System.currentTimeMillis();
        // A missing timestamp reads as 0, so the first run always checks.
        long previousTime = PrefsHelper.getPreferences().getLong("previous_check_update_time", 0);

        //超过1天检查一次
        if (currentTime - previousTime > 1000 * 60 * 60 * 24) {
            // The stored time moves only when this branch runs, so a launch 23 hours after the
            // last check leaves it unchanged, and the first launch after the 24-hour mark checks.
            showUpdateDialog(context, false);
            PrefsHelper.getPreferences().edit().putLong("previous_check_update_time", currentTime).commit();
        }
    }

    public static void showUpdateDialog(final Context context, final boolean showToast) {
        com.umeng.update.c.a(context);
        com.umeng.update.c.a();
        com.umeng.update.c.b();
        com.umeng.update.c.a(new com.umeng.update.d() {
            public void a(int updateStatus, com.umeng.update.e updateInfo) {

                // The loading indicator is dismissed first, whichever status arrives.
                ToastUtil.dismissLoading();

                // Status 2 hands updateInfo on as 0 does but leaves is_need_update untouched, 3
                // changes no preference, and any other value is ignored.
                switch (updateStatus) {
                case 0: // has update
                    com.umeng.update.c.a(context, updateInfo);
                    PrefsHelper.getPreferences().edit().putBoolean("is_need_update", true).commit();
                    break;
                case 1: // has no update
                    if (showToast) {
                        ToastUtil.show(R.string.noUpdateAvailable, 0);
                    }
                    PrefsHelper.getPreferences().edit().putBoolean("is_need_update", false).commit();
                    break;
                case 2:
                    com.umeng.update.c.a(context, updateInfo);
                    break;
                case 3:
                    if (showToast) {
                        ToastUtil.show(R.string.updateCheckTimeout, 0);
                    }
                    break;
                }
            }
        });

        com.umeng.update.c.a(new com.umeng.update.b() {
            public void a(int downloadStatus) {
                // Only status 1 shows the success message; any other value shows the failure one.
                String tip = downloadStatus == 1
                        ? context.getString(R.string.downloadSucceeded)
                        : context.getString(R.string.downloadFailed);
                ToastUtil.show(tip, 0);
            }
        });

        // The indicator and the no-update and timeout toasts appear only when showToast is true;
        // checkUpdate always passes false.
        if (showToast) {
            ToastUtil.showLoading(context, (String) context.getResources().getText(R.string.checkingUpdate));
        }
    }
}
