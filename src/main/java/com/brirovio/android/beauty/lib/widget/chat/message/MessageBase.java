package com.brirovio.android.beauty.lib.widget.chat.message;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.brirovio.android.beauty.lib.AppResources;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

/**
 * Base class that builds style text into string.
 */
public class MessageBase {
    protected Context context;
    protected SpannableStringBuilder content;
    /**
     * Loaded from a string resource, not from the account, and shown in place of the user's own
     * name.
     */
    protected static String selfNickName; // 自己的昵称
    protected static long selfUserId; // 当前用户ID
    /**
     * Guards the static labels, colours and self id below, which are shared by every message type.
     */
    private static boolean initialized = false;

    protected static int colorName;
    protected static int colorDefault;
    protected static int colorLink;
    protected static int colorAward;
    protected static int colorVip;
    protected static int colorHighlight;

    protected static String labelJoin;
    protected static String labelOnline;
    protected static String labelSeen;
    protected static String labelFrom;
    protected static String labelFeather;
    protected static String labelCoin;
    protected static String labelGift;
    protected static String labelStart;
    protected static String labelRoom;
    protected static String labelEnter;
    protected static String labelWin;
    protected static String labelRank;
    protected static String labelReward;
    protected static String messageSuffix; // 进入房间消息的后缀
    protected static String nickSeparator; // 昵称分隔符
    protected static String stepSuffix;
    protected static String linkPrefix; // 普通链接消息的前缀
    protected static String noMountText; // 用户没有坐骑时的坐骑文本
    protected static String mountPrefix; // 用户有坐骑时的坐骑文本
    protected static String labelPrivilege;
    protected static String labelSend;
    protected static String keywordWatch; // 观看文本，判定链接的关键词
    protected static String keywordRegister;
    protected static String keywordUpgrade;
    protected static String keywordVip;
    protected static String featherWord; // 送羽毛的文本
    protected static String labelPuzzle;
    protected static String labelAward;
    protected static String labelGod;

    /**
     * Only the first instance loads the statics, using its Context. Later Contexts or locale
     * changes do not reload them.
     */
    public MessageBase(Context c) {
        context = c;
        if (!initialized) {
            initialized = true;
            labelSeen = context.getString(AppResources.StringIds.label_seen);
            labelGift = context.getString(AppResources.StringIds.label_gift);
            labelRoom = context.getString(AppResources.StringIds.label_room);
            labelEnter = context.getString(AppResources.StringIds.label_enter);
            labelWin = context.getString(AppResources.StringIds.label_win);
            labelPrivilege = context.getString(AppResources.StringIds.label_privilege);
            labelSend = context.getString(AppResources.StringIds.label_send);
            messageSuffix = context.getString(AppResources.StringIds.message_suffix);
            mountPrefix = context.getString(AppResources.StringIds.mount_prefix);
            labelRank = context.getString(AppResources.StringIds.label_rank);
            nickSeparator = context.getString(AppResources.StringIds.nick_separator);
            labelJoin = context.getString(AppResources.StringIds.label_join);
            labelOnline = context.getString(AppResources.StringIds.label_online);
            labelFrom = context.getString(AppResources.StringIds.label_from);
            labelFeather = context.getString(AppResources.StringIds.label_feather);
            labelCoin = context.getString(AppResources.StringIds.label_coin);
            labelStart = context.getString(AppResources.StringIds.label_start);
            linkPrefix = context.getString(AppResources.StringIds.link_prefix);
            keywordWatch = context.getString(AppResources.StringIds.keyword_watch);
            keywordRegister = context.getString(AppResources.StringIds.keyword_register);
            keywordUpgrade = context.getString(AppResources.StringIds.keyword_upgrade);
            keywordVip = context.getString(AppResources.StringIds.keyword_vip);
            featherWord = context.getString(AppResources.StringIds.feather_word);
            labelReward = context.getString(AppResources.StringIds.label_reward);
            selfNickName = context.getString(AppResources.StringIds.self_nick_name);
            noMountText = context.getString(AppResources.StringIds.no_mount_text);
            labelGod = context.getString(AppResources.StringIds.label_god);
            labelAward = context.getString(AppResources.StringIds.label_award);
            labelPuzzle = context.getString(AppResources.StringIds.label_puzzle);
            stepSuffix = context.getString(AppResources.StringIds.step_suffix);

            // Read only if logged in when the first message is built. Otherwise it stays 0, and a
            // later login does not update it.
            if (LoginHelper.isLoggedIn()) {
                selfUserId = UserInfoHelper.getUserInfo().getData().getId();
            }
            colorDefault = context.getResources().getColor(AppResources.ColorIds.color_default);
            colorHighlight = context.getResources().getColor(AppResources.ColorIds.color_highlight);
            colorName = context.getResources().getColor(AppResources.ColorIds.color_name);
            colorAward = context.getResources().getColor(AppResources.ColorIds.color_award);
            colorVip = context.getResources().getColor(AppResources.ColorIds.color_vip);
            colorLink = context.getResources().getColor(AppResources.ColorIds.color_link);
        }
    }

    /**
     * Null until a subclass constructor assigns it.
     */
    public final SpannableStringBuilder getContent() {
        return content;
    }
}
