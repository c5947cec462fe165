/*
 * Wraps an Intent to write and read the extras that describe a star's room, keeping the key
 * strings in one place. The two public builders chain the private put methods onto the wrapped
 * intent and return the same wrapper, so building mutates the Intent passed to the constructor.
 * The getters read those keys back, with defaults of 0, false or null when a key is absent.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Intent;

public final class StarRoomIntent {
    private Intent intent;

    public StarRoomIntent(Intent i) {
        intent = i;
    }

    private StarRoomIntent putStarLevel(int starLevel) {
        intent.putExtra("star_level", starLevel);
        return this;
    }

    private StarRoomIntent putRoomId(long roomId) {
        intent.putExtra("room_id", roomId);
        return this;
    }

    private StarRoomIntent putStarNickName(String starNickName) {
        intent.putExtra("star_nick_name", starNickName);
        return this;
    }

    private StarRoomIntent putIsLive(boolean isLive) {
        intent.putExtra("is_live", isLive);
        return this;
    }

    private StarRoomIntent putVisitorCount(int count) {
        intent.putExtra("visitor_count_key", count);
        return this;
    }

    private StarRoomIntent putStarId(long starId) {
        intent.putExtra("star_id", starId);
        return this;
    }

    private StarRoomIntent putUnkeyedText(String text) {
        intent.putExtra("star_pic", text);
        return this;
    }

    private StarRoomIntent putRoomCover(String roomCover){
        intent.putExtra("room_cover",roomCover);
        return this;
    }

    /**
     * The first argument is stored under "is_live" and read back by isLive(), and visitorCount
     * goes to "visitor_count_key". followersCount is the only extra this builder adds beyond the
     * shared set.
     */
    public StarRoomIntent buildFromLive(boolean isVip, long roomId,long uid,String nickName,int vipLevel, String starPic, String
            roomCover, int visitorCount,int followersCount) {
        StarRoomIntent starIntent = putIsLive(isVip).putRoomId(roomId).putStarId(uid)
                .putStarNickName(nickName).putStarLevel(vipLevel).putUnkeyedText(starPic)
                .putRoomCover(roomCover).putVisitorCount(visitorCount);
        starIntent.intent.putExtra("star_followers",followersCount);
        return starIntent;
    }

    /**
     * Writes the same shared extras as buildFromLive, with ref as the visitor count. It then adds
     * constellation, city and location, and marks "is_from_live_room" false, which
     * isFromLiveRoom() reads back.
     */
    public StarRoomIntent buildWithLocation(boolean isVip, long roomId,long uid,String nickname,int vipLevel, String pic, String
            roomCover, int ref, int constellation, int city, String location) {
        StarRoomIntent starIntent = putIsLive(isVip).putRoomId(roomId).putStarId(uid)
                .putStarNickName(nickname).putStarLevel(vipLevel).putUnkeyedText(pic)
                .putRoomCover(roomCover).putVisitorCount(ref);
        starIntent.intent.putExtra("star_constellation", constellation);
        starIntent.intent.putExtra("", city);
        starIntent.intent.putExtra("star_location", location);
        starIntent.intent.putExtra("is_from_live_room", false);
        return starIntent;
    }


    public boolean isLive() {
        return intent.getBooleanExtra("is_live", false);
    }

    public long getRoomId() {
        return intent.getLongExtra("room_id", 0);
    }

    public long getStarId() {
        return intent.getLongExtra("star_id", 0);
    }

    public String getStarNickName() {
        return intent.getStringExtra("star_nick_name");
    }

    public int getStarLevel() {
        return intent.getIntExtra("star_level", 0);
    }

    /**
     * Reads the picture string that both builders store under "star_pic".
     */
    public String getUnkeyedText() {
        return intent.getStringExtra("star_pic");
    }

    public String getRoomCover(){
        return intent.getStringExtra("room_cover");

    }

    public int getVisitorCount() {
        return intent.getIntExtra("visitor_count_key", 0);
    }

    public boolean isFromLiveRoom(){
        return intent.getBooleanExtra("is_from_live_room",false);
    }
    /**
     * No builder here writes "is_from_uc", so this is false unless the caller put that extra on
     * the Intent itself.
     */
    public boolean isFromUc() {
        return intent.getBooleanExtra("is_from_uc",false);
    }
    public int getStarFollowers(){
        return intent.getIntExtra("star_followers",0);
    }
}
