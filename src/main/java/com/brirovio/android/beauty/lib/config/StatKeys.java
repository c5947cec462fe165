/*
 * Groups the app's enumerations: server-coded types that carry an int, list and ranking types that
 * carry a cache key or key prefix, page and menu types that carry a statistics name or label, and
 * plain enums used only by their constants. Types marked @JsonValue are written by Jackson as
 * their int. Theme maps a style resource to its ordinal, and RewardTable is a fixed, read-only map
 * from the server's reward key to its display label.
 */
package com.brirovio.android.beauty.lib.config;

import com.brirovio.android.beauty.R;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's enumerations: user and list types, pages, and the names under which they are reported
 * to the statistics.
 */
public final class StatKeys {

    private StatKeys() {
    }

    /**
     * VIP kind of a user. The server sends the value; the ordinal grows with the VIP's rank.
     */
    public enum VipType {
        /**
         * The server value and the ordinal differ: TRIAL_VIP is ordinal 1 but value 3, so server
         * values must go through fromValue rather than values()[n].
         */
        NONE(0), TRIAL_VIP(3), COMMON_VIP(1), SUPER_VIP(2);

        private final int value;

        VipType(int value) {
            this.value = value;
        }

        /**
         * Jackson writes the constant as this int, for example SUPER_VIP as 2.
         */
        @JsonValue
        public int getValue() {
            return value;
        }

        /** The type of a server vip value; an unknown value is NONE. */
        public static VipType fromValue(int value) {
            // A linear scan over the four constants: fromValue(3) gives TRIAL_VIP and an unknown 5
            // gives NONE, so bad server data never throws.
            for (VipType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public enum VipMonth {
        /**
         * Each value is a count of months.
         */
        ONE(1), THREE(3), SIX(6), TWELVE(12);

        private final int months;

        VipMonth(int months) {
            this.months = months;
        }

        public int getMonths() {
            return months;
        }
    }

    /**
     * Room lists of the plaza; the key names the list in the object cache.
     */
    public enum RoomType {
        /**
         * Each key names one list in ObjectCache, so each list is saved and expires on its own.
         */
        ALL("room_list_all"), RECOMMEND("room_list_recommend"), NEW("room_list_new"),
        LATEST("room_list_latest"), ALL_RANK_STAR("room_list_all_rank_star"),
        SUPER_STAR("room_list_super_star"), GIANT_STAR("room_list_giant_star"),
        BRIGHT_STAR("room_list_bright_star"), RED_STAR("room_list_red_star"), LIVE("room_list_live");

        private final String key;

        RoomType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Family rankings of the family page.
     */
    public enum RankType {
        ALL_FAMILY, SUPPORT_RANK_FAMILY, STAR_RANK_FAMILY, WEALTH_RANK_FAMILY
    }

    /**
     * The fans ranking of a star: this month's or the total.
     */
    public enum FansRankType {
        MONTH("month"), TOTAL("total");

        private final String value;

        FansRankType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Star rankings; the key starts the name of the cached ranking.
     */
    public enum RankType2 {
        /**
         * Each key ends with an underscore, ready for a suffix.
         */
        RANK_STAR_TOP("rank_star_top_"), RANK_FEATHER_TOP("rank_feather_top_"), RANK_SONG_ORDER("rank_song_order_");

        private final String key;

        RankType2(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Pages of the main screen; the value is the page argument of public/poster.
     */
    public enum PageType {
        /**
         * Values run from 1 to 8, each one the ordinal plus one.
         */
        PAGE_TYPE_MAIN(1), PAGE_TYPE_COMMEND_STAR(2), PAGE_TYPE_RANK(3), PAGE_TYPE_RANK_STAR_TOP(4),
        PAGE_TYPE_RANK_WEALTH_TOP(5), PAGE_TYPE_RANK_SONG_ORDER(6), PAGE_TYPE_FAMILY(7), PAGE_TYPE_MISSION(8);

        private final int value;

        PageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RankPageName {
        /**
         * statName is the key reported to the statistics for that rank page.
         */
        RANK_STAR("key_rank_star"), WEALTH_RANK("key_rank_wealth"), GIFT_RANK("key_rank_gift"),
        WONDER_GIFT("key_wonder_gift");

        private final String statName;

        RankPageName(String statName) {
            this.statName = statName;
        }

        public String getStatName() {
            return statName;
        }
    }

    public enum RoomPageName {
        ALL_STAR_PAGE("key_all_star_page"), ALL_STAR_PAGE_MORE("key_all_star_page_more"),
        RECOMMEND_STAR_PAGE("key_recommend_star_page"), RECOMMED_STAR_PAGE_MORE("key_recommend_star_page_more"),
        ALL_RANK_STAR_PAGE("key_all_rank_star_page"), ALL_RANK_STAR_PAGE_MORE("key_all_rank_star_page_more");

        private final String statName;

        RoomPageName(String statName) {
            this.statName = statName;
        }

        public String getStatName() {
            return statName;
        }
    }

    /**
     * Kind of a topic; the server sends the value.
     */
    public enum TopicType {
        FAMILY_TOPIC(0), OFFICIAL_TOPIC(1);

        private final int value;

        TopicType(int value) {
            this.value = value;
        }

        /**
         * Jackson writes it as 0 or 1.
         */
        @JsonValue
        public int getValue() {
            return value;
        }
    }

    /**
     * Tabs of a family's page.
     */
    public enum FamilyListType {
        FAMILY_MEMBER, FAMILY_STAR, FAMILY_TOPIC
    }

    /**
     * What the hint view of a pull-to-refresh list shows.
     */
    public enum HintState {
        LOADING, NO_DATA, FAILED, WIFI_OFF, ACCESS_RESTRICT
    }

    /**
     * Items of the side menu, with the label reported when one is clicked.
     */
    public enum SidebarItem {
        USER_SIMPLE_INFO("用户信息"), STAR_COIN_CENTER("星币中心"), LIVE_PLAZA("直播广场"), RANK_LIST("排行榜"),
        FAMILY_PAGE("家族"), OFFICIAL_TOPIC("官方话题"), SETTINGS("设置");

        private final String value;

        SidebarItem(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The app's themes; the preference "theme" holds the ordinal of the chosen one.
     */
    public enum Theme {
        /**
         * The saved preference is an ordinal, so a constant inserted before BLUE would change
         * which theme a saved value picks.
         */
        NORMAL(R.style.Theme_Normal), PINK(R.style.Theme_Pink), BLUE(R.style.Theme_Blue);

        private final int themeRes;

        Theme(int themeRes) {
            this.themeRes = themeRes;
        }

        public int getThemeRes() {
            return themeRes;
        }

        /**
         * The ordinal of this theme when themeResId is its style, else -1.
         */
        public int matchThemeRes(int themeResId) {
            // To find the theme of a style id, call this on each of values() and take the first
            // result that is not -1; PINK gives 1 for R.style.Theme_Pink.
            return themeRes == themeResId ? ordinal() : -1;
        }
    }

    /**
     * Share platforms reported to user/m_share.
     */
    public enum Platform {
        /**
         * The value is the platform code sent with the share report.
         */
        SINA_WEIBO(1), QQ_WEIBO(2);

        private final int value;

        Platform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The rewards of the slot machine, by the reward key the server sends.
     */
    public static final class RewardTable {

        /**
         * An unknown key gives null from get.
         */
        private static final Map<String, String> REWARDS;

        static {
            Map<String, String> map = new HashMap<String, String>();
            map.put("coin", "星币");
            map.put("feather", "羽毛");
            map.put("vip", "VIP");
            map.put("mount", "座驾");
            map.put("gift", "礼物");
            map.put("badge", "徽章");
            // Wrapped read-only, so a put through getRewardMap throws
            // UnsupportedOperationException.
            REWARDS = Collections.unmodifiableMap(map);
        }

        private RewardTable() {
        }

        public static Map<String, String> getRewardMap() {
            // Returns the same shared map on every call.
            return REWARDS;
        }
    }
}
