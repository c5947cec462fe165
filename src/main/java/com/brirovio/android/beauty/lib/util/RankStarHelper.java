/*
 * Picks the rank request for a rank type and reads cached rank results under a key built from the
 * type and time range.
 */
package com.brirovio.android.beauty.lib.util;

import com.lansabex.android.sdk.lib.request.Request;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.RankStarResult;
import com.brirovio.android.beauty.lib.request.RankRequests;

public final class RankStarHelper {
    public static Request<RankStarResult> getRankStarRequest(StatKeys.RankType2 rankType, String timeType) {
        // Feather-top and song-order ranks have their own requests; every other type falls back to
        // the star rank.
        switch (rankType) {
            case RANK_FEATHER_TOP:
                return RankRequests.getFeatherTopRank(timeType);
            case RANK_SONG_ORDER:
                return RankRequests.getSongOrderRank(timeType);
            default:
                return RankRequests.getStarRank(timeType);
        }
    }

    /**
     * Plain concatenation with no separator, so the same type key and timeType always yield the
     * same cache key.
     */
    public static String buildRankCacheKey(StatKeys.RankType2 rankType, String timeType) {
        return rankType.getKey() + timeType;
    }

    public static RankStarResult getCachedRankStar(StatKeys.RankType2 rankType, String timeType) {
        return (RankStarResult) CacheUtils.getObjectCache().get(buildRankCacheKey(rankType, timeType));
    }
}
