/*
 * Runs the main page onboarding and, after it, the daily sign-in reward prompt. As in the live
 * guide, the shown flag lives under a preference key suffixed with the app version code.
 * showMainGuideIfNeeded displays a transparent overlay whose dismissal asks the listener to close
 * the left menu, while showMainGuideOnce chains the drag-menu, left-menu and focus-star dialogs
 * and clears the flag. checkDailySign leads to showDailySignAward, which reads the cached sign-in
 * list and uses DailySignHelper to show the reward dialog.
 */
package com.brirovio.android.beauty.guide;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.brirovio.android.beauty.lib.model.SignListResult;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.widget.DragLeftMenuGuideDialog;
import com.brirovio.android.beauty.widget.FocusStarGuideDialog;
import com.brirovio.android.beauty.widget.LeftMenuGuideDialog;
import com.brirovio.android.beauty.widget.TransparentDialog;

public final class MainGuide implements DailySignCallback {
    OnCloseLeftMenuListener listener;
    Activity activity;
    private String guideKey;

    public MainGuide(Activity activity) {
        int version = 0;
        this.activity = activity;
        try {
            // A failed package lookup leaves the version at 0.
            version = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.guideKey = "show_main_page_new_guide" + version;
    }

    public final void setCloseLeftMenuListener(OnCloseLeftMenuListener listener) {
        this.listener = listener;
    }

    public final boolean showMainGuideIfNeeded() {
        if (PrefsHelper.getPreferences().getBoolean(guideKey, true)) {
            TransparentDialog dialog = new TransparentDialog(activity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    if (listener != null) listener.onCloseLeftMenuRequestEvent();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    public final void showMainGuideOnce() {
        if (guideKey == null) return;
        if (PrefsHelper.getPreferences().getBoolean(guideKey, true)) {
            DragLeftMenuGuideDialog dialog = new DragLeftMenuGuideDialog(activity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    LeftMenuGuideDialog dialog1 = new LeftMenuGuideDialog(activity);
                    dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            FocusStarGuideDialog dialog2 = new FocusStarGuideDialog(activity);
                            // The focus-star dialog receives this guide as its listener, which
                            // links the end of the guide chain to checkDailySign.
                            dialog2.setListener(MainGuide.this);
                            dialog2.show();
                        }
                    });
                    dialog1.show();
                }
            });
            dialog.show();
            // The flag is cleared as soon as the first dialog shows, not when the chain finishes.
            PrefsHelper.getPreferences().edit().putBoolean(guideKey, false).apply();
        }
    }

    @Override
    public final void checkDailySign() {
        showDailySignAward();
    }

    public final void showDailySignAward() {
        final DailySignHelper dailySignHelper = new DailySignHelper(activity);
        SignListResult signListResult;
        boolean shouldShowRandomGift = false;
        // The prompt is considered only when an access token is cached, the stored day differs
        // from today, and a sign-in list is cached; otherwise nothing shows.
        if (CacheUtils.getObjectCache().contains("AccessToken") && DailySignHelper.hasDayChanged() && CacheUtils.getObjectCache().contains("day_signed_list_key")) {
            signListResult = (SignListResult) CacheUtils.getObjectCache().get("day_signed_list_key");
            // A missing or empty list means there has been no sign-in yet, so the prompt shows.
            if (signListResult == null || signListResult.getDataList() == null || signListResult.getDataList().size() == 0) {
                shouldShowRandomGift = true;
            } else {
                boolean contains = false;
                long today = DailySignHelper.getTodayDate();
                for (SignListResult.Data data : signListResult.getDataList()) {
                    // Each entry id begins with its sign-in date in the same eight-digit form as
                    // getTodayDate, ended by an underscore. A match with today means today is
                    // already signed, and the prompt is skipped.
                    String dateString = data.getId().substring(0, data.getId().indexOf("_"));
                    long signDate = Long.parseLong(dateString);
                    if (signDate == today) {
                        contains = true;
                        break;
                    }
                }
                if (contains) {
                    shouldShowRandomGift = false;
                } else {
                    shouldShowRandomGift = true;
                }
            }
        }
        if (shouldShowRandomGift) {
            signListResult = (SignListResult) CacheUtils.getObjectCache().get("day_signed_list_key");
            // The number of signed entries serves as the day count for both texts, so with 7
            // entries the title looks up the day-7 milestone and the body counts down to 15.
            String extraAward = dailySignHelper.getExtraAwardText(signListResult.getDataList().size(), signListResult.getAward());
            String signAward = dailySignHelper.getSignAwardText(signListResult.getDataList().size());

            dailySignHelper.showSignDialog(extraAward, signAward);


        }
    }

    /**
     * 定义关闭左滑菜单接口
     */
    public interface OnCloseLeftMenuListener {
        void onCloseLeftMenuRequestEvent();
    }
}
