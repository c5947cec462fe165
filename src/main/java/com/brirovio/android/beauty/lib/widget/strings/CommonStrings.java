/*
 * Caches common UI strings from resources in static fields, so code without a Context can read
 * them. Building an instance fills or refreshes every field from the given Context. The static
 * getters just return the cached values, so each one returns null until the constructor has run
 * once.
 */
package com.brirovio.android.beauty.lib.widget.strings;

import android.content.Context;

import com.brirovio.android.beauty.R;

public final class CommonStrings {

    /**
     * The fields are static, so every instance writes the same set, and the last constructed
     * instance's Context decides the values.
     */
    protected static String okText;

    protected static String cancelText;

    protected static String hintText;

    protected static String warningText;

    protected static String tipText;

    protected static String leaveText;

    protected static String kickText;

    protected static String banText;

    protected static String muteText;

    protected static String backText;

    protected static String joinText;

    protected static String closeText;

    protected static String resetText;

    protected static String sendText;

    protected static String noticeText;

    protected static String retryText;

    protected static String doneText;

    /**
     * Keeps no reference to the Context after returning; only the strings are kept.
     */
    public CommonStrings(Context context) {

        // Each string is resolved through the Context, so its resources, including the current
        // locale, choose the text. Building a new instance after a language change reloads them.
        okText =
                context.getString(R.string.ok);
        cancelText =
                context.getString(R.string.cancel);
        hintText =
                context.getString(R.string.hint);
        warningText =
                context.getString(R.string.warning);
        tipText =
                context.getString(R.string.tip);
        leaveText =
                context.getString(R.string.leave);
        kickText =
                context.getString(R.string.kick);
        banText =
                context.getString(R.string.ban);
        muteText =
                context.getString(R.string.mute);
        backText =
                context.getString(R.string.back);
        joinText =
                context.getString(R.string.join);
        closeText =
                context.getString(R.string.close);
        resetText =
                context.getString(R.string.reset);
        sendText =
                context.getString(R.string.send);
        noticeText =
                context.getString(R.string.notice);
        retryText =
                context.getString(R.string.retry);
        doneText =
                context.getString(R.string.done);
    }

    /**
     * Returns the cached value without touching resources; it is null if no CommonStrings has been
     * built yet.
     */
    public static String getOkText() {

        return okText;
    }

    public static String getCancelText() {

        return cancelText;
    }

    public static String getHintText() {

        return hintText;
    }

    public static String getWarningText() {

        return warningText;
    }

    public static String getTipText() {

        return tipText;
    }

    public static String getLeaveText() {

        return leaveText;
    }

    public static String getKickText() {

        return kickText;
    }

    public static String getBanText() {

        return banText;
    }

    public static String getMuteText() {

        return muteText;
    }

    public static String getBackText() {

        return backText;
    }

    public static String getJoinText() {

        return joinText;
    }

    public static String getCloseText() {

        return closeText;
    }

    public static String getResetText() {

        return resetText;
    }

    public static String getSendText() {

        return sendText;
    }

    public static String getNoticeText() {

        return noticeText;
    }

    public static String getRetryText() {

        return retryText;
    }

    public static String getDoneText() {

        return doneText;
    }
}
