/*
 * Shared base for the chat message builders: holds the context and the finished styled text, and a
 * set of localized strings and colours shared by every message type. The first constructor call
 * anywhere loads those shared values once from that context, and later instances reuse them.
 * Subclass constructors build their text, often adding the badge prefix from buildPrefix, and
 * store it in content for getContent to return.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

/**
 * Base class that builds style text into string.
 */
public class MessageBase {
    /**
     * Context given to this instance; subclasses use it for strings, resources and span
     * construction.
     */
    protected Context context;
    /**
     * The finished message text; each shown subclass sets it at the end of its constructor, and it
     * stays null until then.
     */
    protected SpannableStringBuilder content;
    /**
     * Loaded once from resources; the feather message uses it in place of the sender's name when
     * the sender is the logged-in user.
     */
    protected static String selfNickName; // 自己的昵称
    /**
     * Set only if someone is logged in at the first construction, and not updated after that.
     */
    protected static long selfUserId; // 当前用户ID
    /**
     * Guards the one-time load below; it is set before loading starts, so the load runs at most
     * once per process.
     */
    private static boolean initialized = false;

    /**
     * Colours resolved once from resources and shared by all message types.
     */
    protected static int colorName;
    protected static int colorDefault;
    protected static int colorLink;
    protected static int colorAward;
    protected static int colorVip;
    protected static int colorHighlight;

    /**
     * Localized text pieces loaded once and shared by all message types; subclasses join them with
     * user data to form their lines.
     */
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
     * Only the first construction fills the shared strings and colours, so all later messages use
     * values from that first context's resources.
     */
    public MessageBase(Context c) {
        context = c;
        if (!initialized) {
            // Set first, so a later construction does not start the load again.
            initialized = true;
            labelSeen = context.getString(R.string.label_seen);
            labelGift = context.getString(R.string.label_gift);
            labelRoom = context.getString(R.string.label_room);
            labelEnter = context.getString(R.string.label_enter);
            labelWin = context.getString(R.string.label_win);
            labelPrivilege = context.getString(R.string.label_privilege);
            labelSend = context.getString(R.string.label_send);
            messageSuffix = context.getString(R.string.message_suffix);
            mountPrefix = context.getString(R.string.mount_prefix);
            labelRank = context.getString(R.string.label_rank);
            nickSeparator = context.getString(R.string.nick_separator);
            labelJoin = context.getString(R.string.label_join);
            labelOnline = context.getString(R.string.label_online);
            labelFrom = context.getString(R.string.label_from);
            labelFeather = context.getString(R.string.label_feather);
            labelCoin = context.getString(R.string.label_coin);
            labelStart = context.getString(R.string.label_start);
            linkPrefix = context.getString(R.string.link_prefix);
            keywordWatch = context.getString(R.string.keyword_watch);
            keywordRegister = context.getString(R.string.keyword_register);
            keywordUpgrade = context.getString(R.string.keyword_upgrade);
            keywordVip = context.getString(R.string.keyword_vip);
            featherWord = context.getString(R.string.feather_word);
            labelReward = context.getString(R.string.label_reward);
            selfNickName = context.getString(R.string.self_nick_name);
            noMountText = context.getString(R.string.no_mount_text);
            labelGod = context.getString(R.string.label_god);
            labelAward = context.getString(R.string.label_award);
            labelPuzzle = context.getString(R.string.label_puzzle);
            stepSuffix = context.getString(R.string.step_suffix);

            if (LoginHelper.isLoggedIn()) {
                selfUserId = UserInfoHelper.getUserInfo().getData().getId();
            }
            colorDefault = context.getResources().getColor(R.color.color_default);
            colorHighlight = context.getResources().getColor(R.color.color_highlight);
            colorName = context.getResources().getColor(R.color.color_name);
            colorAward = context.getResources().getColor(R.color.color_award);
            colorVip = context.getResources().getColor(R.color.color_vip);
            colorLink = context.getResources().getColor(R.color.color_link);
        }
    }

    /**
     * The badges put before a user's name: the VIP icon for a VIP, then the level when above 0.
     */
    protected final SpannableStringBuilder buildPrefix(long level, int type, StatKeys.VipType vipType, long userId) {
        // For SUPER_VIP level 12 the result is "V Lv12 ": the VIP icon is drawn over the "V" at
        // 0..1, the highlight colour covers "Lv12" at 2..6, and a space follows.
        SpannableStringBuilder prefix = new SpannableStringBuilder();
        // NONE and any other type add no VIP icon.
        if (vipType == StatKeys.VipType.SUPER_VIP || vipType == StatKeys.VipType.COMMON_VIP
                || vipType == StatKeys.VipType.TRIAL_VIP) {
            prefix.append("V ");
            prefix.setSpan(new ImageSpan(context, vipType == StatKeys.VipType.SUPER_VIP
                    ? R.drawable.icon_super_vip : R.drawable.icon_vip), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A level of 0 or below adds no level text, so a non-VIP at level 0 gets an empty prefix.
        if (level > 0) {
            int start = prefix.length();
            prefix.append("Lv" + level);
            prefix.setSpan(new ForegroundColorSpan(colorHighlight), start, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            prefix.append(" ");
        }
        return prefix;
    }

    /**
     * Returns the builder itself, not a copy, so changes made by callers show up in this message.
     */
    public final SpannableStringBuilder getContent() {
        return content;
    }
}
