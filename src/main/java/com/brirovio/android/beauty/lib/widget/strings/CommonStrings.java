package com.brirovio.android.beauty.lib.widget.strings;

import android.content.Context;

import com.brirovio.android.beauty.lib.AppResources;

/**
 * Common labels kept in static fields. The getters return null until one instance has been built.
 */
public final class CommonStrings {

    /**
     * protected in a final class gives package access, so other code in this package can also
     * overwrite these fields.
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
     * Each construction overwrites every field from the given Context, so the last Context passed
     * decides all values.
     */
    public CommonStrings(Context context) {

        okText =
                context.getString(AppResources.string.ok);
        cancelText =
                context.getString(AppResources.string.cancel);
        hintText =
                context.getString(AppResources.string.hint);
        warningText =
                context.getString(AppResources.string.warning);
        tipText =
                context.getString(AppResources.string.tip);
        leaveText =
                context.getString(AppResources.string.leave);
        kickText =
                context.getString(AppResources.string.kick);
        banText =
                context.getString(AppResources.string.ban);
        muteText =
                context.getString(AppResources.string.mute);
        backText =
                context.getString(AppResources.string.back);
        joinText =
                context.getString(AppResources.string.join);
        closeText =
                context.getString(AppResources.string.close);
        resetText =
                context.getString(AppResources.string.reset);
        sendText =
                context.getString(AppResources.string.send);
        noticeText =
                context.getString(AppResources.string.notice);
        retryText =
                context.getString(AppResources.string.retry);
        doneText =
                context.getString(AppResources.string.done);
    }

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

        return muteText;
    }

    public static String getKickText() {

        return leaveText;
    }

    public static String getBanText() {

        return kickText;
    }

    public static String getMuteText() {

        return banText;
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
