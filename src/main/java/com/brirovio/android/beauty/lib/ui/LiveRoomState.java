/*
 * Holds the current live room's state in static fields shared by the whole process: room and star
 * identity, star level, a cached StarInfoResult, audience results, two recipient lists, the socket
 * player and marquee switches. loadFromIntent seeds the fields from a launch intent, letting query
 * parameters of its data URI override the extras, and updateStarInfo later replaces star fields
 * from a server result. Several getters prefer the cached StarInfoResult over the values seeded
 * from the intent. resetState empties most fields and closes the player; the two recipient lists
 * are cleared only there, so entries from an earlier room stay until it runs.
 */
package com.brirovio.android.beauty.lib.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.AudienceResult;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.StarInfoResult;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.util.AudienceHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.StarRoomIntent;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so every caller sees one single room; an instance made through the
 * public constructor carries no state of its own.
 */
public final class LiveRoomState {
    private static long roomId;
    private static AudienceResult audienceResult;
    private static AudienceResult audienceTopResult;
    private static Message.To messageTo = null;
    private static View floatingView;

    //房间完整信息缓存, 同房间信息的权威来源, 其他房间字段缓存理论上应该在有此缓存时从此处取
    private static StarInfoResult starInfo;

    private static String roomPicUrl;
    private static boolean live;
    private static int roomMode;
    private static long starId;
    private static String starNickName;
    private static int starBeanCount;
    private static String starAvatarUrl;
    private static int starFollowers;
    private static long pendingUserId;
    private static boolean fromUc;
    private static boolean roomPaused;
    private static boolean roomLocked;

    /**
     * Recipient lists for broadcast and gift messages; the star is passed to
     * AudienceHelper.addOrUpdateUser for both on load and on each star info update.
     */
    private static List<Message.To> broadcastMessages = new ArrayList<>();
    private static List<Message.To> giftMessages = new ArrayList<>();
    /**
     * Socket client for the room; resetState clears its listener, closes it and drops the
     * reference.
     */
    private static SocketClient player;
    private static String shareUrl;
    private static boolean showBroadcastMarquee;
    private static boolean showGiftMarquee;

    public LiveRoomState() {

    }

    public static View getFloatingView() {
        return floatingView;
    }

    /**
     * Leaves starFollowers and both marquee flags unchanged; loadFromIntent sets all three again.
     */
    public static void resetState() {
        roomId = 0;

        roomPicUrl = "";
        live = false;
        roomMode = 0;
        starId = 0;
        starNickName = "";
        starBeanCount = 0;
        starAvatarUrl = "";
        pendingUserId = 0;
        roomPaused = false;
        fromUc = false;
        starInfo = null;

        audienceResult = null;
        audienceTopResult = null;
        messageTo = null;
        roomLocked = false;

        broadcastMessages.clear();
        giftMessages.clear();

        if (player != null) {
            player.setListener((SocketClient.SocketListener) null);
            player.close();
            player = null;
        }

        shareUrl = null;
        floatingView = null;
    }

    public static void setPendingUserId(long pendingUserId) {
        LiveRoomState.pendingUserId = pendingUserId;
    }

    /**
     * Reads extras through StarRoomIntent first, then lets the data URI, when present, override
     * them.
     */
    public static void loadFromIntent(Intent intent) {
        StarRoomIntent starRoomIntent = new StarRoomIntent(intent);

        final long roomId = starRoomIntent.getRoomId();
        final long starId = starRoomIntent.getStarId();
        final String astarAvatarUrl = starRoomIntent.getUnkeyedText();
        final String aroomPicUrl = starRoomIntent.getRoomCover();
        final String astarNickName = starRoomIntent.getStarNickName();
        final int astarBeanCount = starRoomIntent.getStarLevel();
        final boolean alive = starRoomIntent.isLive();
        final int aroomMode = starRoomIntent.getVisitorCount();
        final boolean afromUc = starRoomIntent.isFromUc();
        LiveRoomState.starFollowers = starRoomIntent.getStarFollowers();

        Uri uri = intent.getData();
        long ROOM_ID = roomId;
        long STAR_ID = starId;
        String STAR_NICK_NAME = astarNickName;
        int STAR_BEAN_COUNT = astarBeanCount;
        boolean isLive = alive;
        boolean isFromUC = afromUc;
        if (uri != null) {
            // A missing or non-numeric room_id, star_id, star_level or star_followers keeps the
            // value from the intent.
            ROOM_ID = parseLongOr(uri.getQueryParameter("room_id"), ROOM_ID);
            STAR_ID = parseLongOr(uri.getQueryParameter("star_id"), STAR_ID);
            STAR_BEAN_COUNT = parseIntOr(uri.getQueryParameter("star_level"), STAR_BEAN_COUNT);
            // Unlike the numeric fields, is_live, is_from_uc and star_nick_name replace the intent
            // values even when absent; for example a URI with only room_id=abc keeps the intent
            // room id but makes the room not live and the nickname null.
            isLive = "true".equals(uri.getQueryParameter("is_live"));
            isFromUC = "true".equals(uri.getQueryParameter("is_from_uc"));
            STAR_NICK_NAME = uri.getQueryParameter("star_nick_name");
            LiveRoomState.starFollowers = parseIntOr(uri.getQueryParameter("star_followers"), LiveRoomState.starFollowers);
        }

        // The star is added to both recipient lists, with VipType.NONE, only when a nickname is
        // known.
        if (STAR_NICK_NAME != null) {
            AudienceHelper.addOrUpdateUser(broadcastMessages, STAR_ID, STAR_NICK_NAME, StatKeys.VipType.NONE, 2, 0L);
            AudienceHelper.addOrUpdateUser(giftMessages, STAR_ID, STAR_NICK_NAME, StatKeys.VipType.NONE, 2, 0L);
        }

        LiveRoomState.roomId = ROOM_ID;

        // Null cover and avatar URLs become empty strings, while a null nickname is stored as is
        // and getStarNickName substitutes the default.
        LiveRoomState.roomPicUrl = aroomPicUrl == null ? "" : aroomPicUrl;
        LiveRoomState.live = isLive;
        LiveRoomState.roomMode = aroomMode;
        LiveRoomState.starId = STAR_ID;
        LiveRoomState.starNickName = STAR_NICK_NAME;
        LiveRoomState.starBeanCount = STAR_BEAN_COUNT;
        LiveRoomState.starAvatarUrl = astarAvatarUrl == null ? "" : astarAvatarUrl;
        LiveRoomState.fromUc = isFromUC;

        // Both marquees are shown when no preference has been saved.
        showBroadcastMarquee = PrefsHelper.getPreferences().getBoolean("show_broadcast_marquee", true);
        showGiftMarquee = PrefsHelper.getPreferences().getBoolean("show_gift_marquee", true);
    }

    /**
     * Null or unparseable text returns the fallback; for example "12a" gives the fallback and "-5"
     * gives -5.
     */
    private static long parseLongOr(String value, long fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Values outside the int range also throw NumberFormatException, so "99999999999" returns the
     * fallback.
     */
    private static int parseIntOr(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static void setFloatingView(View floatingView) {
        LiveRoomState.floatingView = floatingView;
    }

    public static void setPlayer(SocketClient player) {
        LiveRoomState.player = player;
    }


    public static void setAudienceResult(AudienceResult result) {
        audienceResult = result;
    }

    public static void setMessageTo(Message.To to) {
        messageTo = to;
    }

    /**
     * Requires the result to contain data and a user. The level is derived from total beans
     * through VipLevelUtil, and is 0 when finance is missing.
     */
    public static void updateStarInfo(StarInfoResult starInfo) {
        final long STAR_ID = starInfo.getData().getUser().getId();
        final String STAR_NICK_NAME = starInfo.getData().getUser().getNickName();
        LiveRoomState.starId = STAR_ID;
        LiveRoomState.starNickName = STAR_NICK_NAME;

        if (STAR_NICK_NAME != null) {
            AudienceHelper.addOrUpdateUser(broadcastMessages, STAR_ID, STAR_NICK_NAME, StatKeys.VipType.NONE, 2, 0L);
            AudienceHelper.addOrUpdateUser(giftMessages, STAR_ID, STAR_NICK_NAME, StatKeys.VipType.NONE, 2, 0L);
        }

        final Finance finance = starInfo.getData().getUser().getFinance();
        final int STAR_BEAN_COUNT = finance != null ? (int) VipLevelUtil.getSpendLevelInfo(finance.getBeanCountTotal()).getLevel() : 0;
        // STAR_UPGRADE is posted only when cached info exists for the same star id and the new
        // level is higher; for example stored 5 and new 6 posts, while a first result or a
        // different star sets the level silently.
        if (LiveRoomState.starInfo != null
                && LiveRoomState.starInfo.getData().getUser().getId() == starInfo.getData().getUser().getId()) {
            if (STAR_BEAN_COUNT > LiveRoomState.starBeanCount) {
                LiveRoomState.starBeanCount = STAR_BEAN_COUNT;

                EventCenter.getInstance().post(EventType.STAR_UPGRADE);
            }
        }

        // The level is stored in every case, so a lower value, or 0 from missing finance, also
        // replaces the previous one.
        LiveRoomState.starInfo = starInfo;
        LiveRoomState.starBeanCount = STAR_BEAN_COUNT;
    }

    public static void setShareUrl(String shareUrl) {
        LiveRoomState.shareUrl = shareUrl;
    }

    public static void setShowBroadcastMarquee(boolean showBroadcastMarquee) {
        LiveRoomState.showBroadcastMarquee = showBroadcastMarquee;
    }

    public static boolean isShowBroadcastMarquee() {
        return showBroadcastMarquee;
    }

    public static void setAudienceTopResult(AudienceResult audienceTopResult) {
        LiveRoomState.audienceTopResult = audienceTopResult;
    }

    public static void setShowGiftMarquee(boolean showGiftMarquee) {
        LiveRoomState.showGiftMarquee = showGiftMarquee;
    }

    public static boolean isShowGiftMarquee() {
        return showGiftMarquee;
    }

    public static int getStarFollowers() {
        return starFollowers;
    }

    public static void setLive(boolean live) {
        LiveRoomState.live = live;
    }

    public static long getRoomId() {
        return roomId;
    }

    public static void setRoomPaused(boolean roomPaused) {
        LiveRoomState.roomPaused = roomPaused;
    }

    public static String getRoomPicUrl() {
        // The cached star info, once set, wins over the cover URL seeded from the intent.
        return starInfo != null ? starInfo.getData().getRoom().getPicUrl() : roomPicUrl;
    }

    public static void setRoomLocked(boolean roomLocked) {
        LiveRoomState.roomLocked = roomLocked;
    }

    public static boolean isLive() {
        return live;
    }

    public static int getRoomMode() {
        return roomMode;
    }

    public static long getStarId() {
        return starId;
    }

    /**
     * A null nickname, possible after a URI without star_nick_name, reads as the default label.
     */
    public static String getStarNickName() {
        return starNickName != null ? starNickName : "主播";
    }

    public static int getStarBeanCount() {
        return starBeanCount;
    }

    public static boolean isFromUc() {
        return fromUc;
    }

    public static String getStarAvatarUrl() {
        return starInfo != null ? starInfo.getData().getUser().getPicUrl() : starAvatarUrl;
    }

    public static long getPendingUserId() {
        return pendingUserId;
    }

    public static boolean isRoomPaused() {
        return roomPaused;
    }

    public static StarInfoResult getStarInfo() {
        return starInfo;
    }

    /**
     * Without cached star info the song price is 0, the live id empty and the gift week array
     * null.
     */
    public static long getSongPrice() {
        return starInfo != null ? starInfo.getData().getRoom().getSongPrice() : 0L;
    }

    public static String getLiveId() {
        return starInfo != null ? starInfo.getData().getRoom().getLiveId() : "";
    }

    public static long[] getGiftWeek() {
        return starInfo != null ? starInfo.getData().getUser().getStar().getGiftWeek() : null;
    }

    public static AudienceResult getAudienceResult() {
        return audienceResult;
    }

    public static AudienceResult getAudienceTopResult() {
        return audienceTopResult;
    }

    public static Message.To getMessageTo() {
        return messageTo;
    }

    public static boolean isRoomLocked() {
        return roomLocked;
    }

    /**
     * Returns the shared list itself, so a caller's changes alter the room state directly.
     */
    public static List<Message.To> getBroadcastMessages() {
        return broadcastMessages;
    }

    public static List<Message.To> getGiftMessages() {
        return giftMessages;
    }

    public static SocketClient getPlayer() {
        return player;
    }

    public static String getShareUrl() {
        return shareUrl;
    }
}
