/*
 * Holds the statistics labels for the live-room menus, the settings page, the coin centre and
 * search, the push-tag names of a user, and two build settings. The enums only pair each constant
 * with a fixed string. The two static methods read the SDK's initialisation parameters and
 * ApiUrls' config respectively, so ApiUrls.init must run before shouldForceUpgrade can give
 * anything but false.
 */
package com.brirovio.android.beauty.lib.config;

import android.content.Context;

import com.lansabex.android.sdk.lib.util.SdkInitializer;

/**
 * Labels of the menus and pages reported to the statistics, the push tags of a user, and the
 * channel settings.
 */
public final class ChatMenuItems {

    private ChatMenuItems() {
    }

    /**
     * The channel of this build (the key "channel" of assets/config).
     */
    public static String getChannel(Context context) {
        // Reads the "f" entry of the parameters held by SdkInitializer.Config, not ApiUrls'
        // config.
        return SdkInitializer.Config.getParams().get("f");
    }

    /**
     * Whether this build must upgrade when the upgrade trigger names its channel (the key
     * "force_upgrade" of assets/config).
     */
    public static boolean shouldForceUpgrade(Context context) {
        // parseBoolean gives true only for "true" in any letter case; a missing key reads as ""
        // and so gives false.
        return Boolean.parseBoolean(ApiUrls.getSetting("force_upgrade"));
    }

    /**
     * Items of the live room's menus.
     */
    public enum ChatMenuItem {
        RECHARGE("充值"), BROADCAST("广播"), MODIFY_NICKNAME("修改昵称"), SONG_ORDER("点歌"), ADVICE_ME("意见反馈"),
        STAR_COIN_CENTER("星币中心"), WONDER_GIFT("精彩礼物"), SETTINGS("设置"), SLOT_MACHINE_GAME("老虎机"),
        GIFT_PANEL("礼物"), STAR_ZONE("主播空间"), SHARE_LIVE("分享"), ADD_SHORTCUT("添加到桌面"), FOCUS_STAR("关注"),
        SEND_FEATHER("送羽毛");

        private final String value;

        /**
         * Each constant carries the label sent to the statistics when that menu item is used.
         */
        ChatMenuItem(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Push tags of a user: registered or not, paying or not.
     */
    public enum UserTag {
        /**
         * The value is the tag string itself, in lower case with underscores.
         */
        REGISTER_USER("register_user"), UN_REGISTER_USER("un_register_user"), EXPENSE_USER("expense_user"),
        UN_EXPENSE_USER("un_expense_user");

        private final String value;

        UserTag(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Items of the settings page.
     */
    public enum TrackItem {
        MODIFY_PASSWORD("修改密码"), STAR_NOTIFY("主播开播提醒"), BROADCAST_TRACK("广播"), GIFT_TRACK("礼物飘屏"),
        ENTERY_MESSAGE("进场消息"), BEAUTY_CLOCK("美女闹钟"), APP_RECOMMEND("应用推荐"), ABOUT_TTXIU("关于"), LOGOUT("退出登录");

        private final String label;

        TrackItem(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Items of the star coin centre.
     */
    public enum CoinCenterItem {
        AWARD_MISSION("任务奖励"), DAILY_ATTENDANCE("每日签到"), UPGRAD_VIP("升级VIP"), MOUNT_MALL("座驾商城"),
        RECHARGE_RECORD("充值记录"), COST_RECORD("消费记录"), RECEIVE_GIFT_RECORD("收礼记录"), RECHARGE("充值");

        private final String value;

        CoinCenterItem(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * How a search was made: by key word or by id.
     */
    public enum SearchStatType {
        /**
         * KEY_ID_TYPE's label is the plain "ID".
         */
        KEY_WORD_TYPE("关键字"), KEY_ID_TYPE("ID");

        private final String value;

        SearchStatType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
