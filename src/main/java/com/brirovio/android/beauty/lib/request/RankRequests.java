/*
 * Builds the requests for the rank lists. Each factory fixes the result class the response is
 * parsed into and starts from ApiUrls.getBaseUrl(). It then names the list by a path whose last
 * part varies. Room ranks put the room id in as an argument and add a size parameter. The global
 * lists take the period or time type string as given and append it after an underscore.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.RankSpendResult;
import com.brirovio.android.beauty.lib.model.RankStarResult;
import com.brirovio.android.beauty.lib.model.RankWealthResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;

/**
 * Rank lists. The time types and periods ("day", "week", "month", "total"...) are sent as the
 * last part of the path.
 */
public final class RankRequests {

    /**
     * The fans of a room ranked by their spend in the month or in all.
     */
    public static Request<RankSpendResult> fansRank(StatKeys.FansRankType type, long roomId, int size) {
        // The path ends in the enum's getValue(), so a type whose value is "month" asks for
        // rank/room_user_month. The room id follows as an argument, and size caps how many fans
        // come back.
        return new RequestBuilder<RankSpendResult>(RankSpendResult.class, ApiUrls.getBaseUrl(),
                "rank/room_user_" + type.getValue())
                .addArgument(Long.valueOf(roomId))
                .addParam("size", size);
    }

    /**
     * The spend rank of the current show in a room; only the live room type has one.
     */
    public static Request<RankSpendResult> requestSpendRank(StatKeys.RoomType roomType, long roomId, int size) {
        // roomType is not read, so the path is always rank/room_user_live whatever type is passed.
        return new RequestBuilder<RankSpendResult>(RankSpendResult.class, ApiUrls.getBaseUrl(), "rank/room_user_live")
                .addArgument(Long.valueOf(roomId))
                .addParam("size", size);
    }

    public static Request<RankWealthResult> getRankWealthRequest(String period) {
        // period is joined to the path unchecked, so "week" gives rank/wealth_week and a null
        // period gives rank/wealth_null.
        return new RequestBuilder<RankWealthResult>(RankWealthResult.class, ApiUrls.getBaseUrl(), "rank/wealth_" + period);
    }

    public static Request<RankStarResult> getStarRank(String timeType) {
        // The star, feather and song-order lists differ only in the path prefix, and all three are
        // parsed into RankStarResult.
        return new RequestBuilder<RankStarResult>(RankStarResult.class, ApiUrls.getBaseUrl(), "rank/star_" + timeType);
    }

    public static Request<RankStarResult> getFeatherTopRank(String timeType) {
        return new RequestBuilder<RankStarResult>(RankStarResult.class, ApiUrls.getBaseUrl(), "rank/feather_" + timeType);
    }

    public static Request<RankStarResult> getSongOrderRank(String timeType) {
        return new RequestBuilder<RankStarResult>(RankStarResult.class, ApiUrls.getBaseUrl(), "rank/song_order_" + timeType);
    }
}
