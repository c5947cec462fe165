/*
 * Shows the onboarding dialogs of the live page once per app version code. The preference key
 * carries the version code, so a new version reads a fresh key whose default of true shows the
 * guide again. showLiveGuideIfNeeded only shows a transparent overlay and reports its dismissal to
 * the listener, without clearing the flag. showLiveGuideOnce plays the three-step guide and clears
 * the flag.
 */
package com.brirovio.android.beauty.guide;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.widget.BroadcastGiftGuideDialog;
import com.brirovio.android.beauty.widget.OpenTitleSofaGuideDialog;
import com.brirovio.android.beauty.widget.TransparentDialog;
import com.brirovio.android.beauty.widget.live.LiveBottomToolGuideDialog;

public final class LiveGuide {
    Activity activity;
    OnCloseLiveTitleListener listener;
    private String guideKey;

    public LiveGuide(Activity activity) {
        // Stays 0 if the package lookup fails, which gives the key a fixed suffix.
        int version = 0;
        this.activity = activity;
        try {
            version = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.guideKey = "show_live_page_new_guide" + version;
    }

    public final void setCloseLiveTitleListener(OnCloseLiveTitleListener listener) {
        this.listener = listener;
    }

    public final boolean showLiveGuideIfNeeded() {
        if (PrefsHelper.getPreferences().getBoolean(guideKey, true)) {
            TransparentDialog dialog = new TransparentDialog(activity);
            // Dismissing the overlay asks the registered listener, if there is one, to close the
            // live title.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    if (listener != null) listener.onCloseLiveTitleRequestEvent();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    public final void showLiveGuideOnce() {
        if (guideKey == null) return;
        if (PrefsHelper.getPreferences().getBoolean(guideKey, true)) {
            OpenTitleSofaGuideDialog dialog = new OpenTitleSofaGuideDialog(activity);
            // Each dialog's dismissal opens the next one: the sofa title guide, then the broadcast
            // gift guide, then the bottom toolbar guide.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    BroadcastGiftGuideDialog dialog1 = new BroadcastGiftGuideDialog(activity);
                    dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            LiveBottomToolGuideDialog dialog2 = new LiveBottomToolGuideDialog(activity);
                            dialog2.show();
                        }
                    });
                    dialog1.show();
                }
            });
            dialog.show();
            // The flag is cleared right after the first dialog shows, so leaving midway still
            // counts the guide as seen.
            PrefsHelper.getPreferences().edit().putBoolean(guideKey, false).apply();
        }
    }

    /**
     * 定义关闭Live交互接口
     */
    public interface OnCloseLiveTitleListener {
        void onCloseLiveTitleRequestEvent();
    }

    /**
     * 定义关闭Live交互接口
     */
    public interface OnLiveCloseRequestedListener {
        void onLiveCloseRequested();
    }
}
