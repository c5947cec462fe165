/*
 * Keeps the live status in the cached favorite-star and recently-viewed lists in step with fresh
 * data by changing the cached objects in place; nothing is put back into the cache here.
 */
package com.brirovio.android.beauty.lib.util;

import com.brirovio.android.beauty.lib.model.FavStarListResult;
import com.brirovio.android.beauty.lib.model.RecentlyViewStarListResult;
import com.brirovio.android.beauty.lib.model.RoomListResult;

public final class LiveStateUtils {

    public static void updateLiveStatus(final long starId,
            final boolean newLiveState) {
        // Favorites are matched on the room id, and every matching entry is updated.
        if (CacheUtils.getObjectCache().contains("FavStarList")) {
            final FavStarListResult favStarList = (FavStarListResult) CacheUtils
                    .getObjectCache().get("FavStarList");
            for (FavStarListResult.StarInfo starInfo : favStarList.getData()
                    .getStarInfoList()) {
                if (starInfo.getRoom().getId() == starId) {
                    starInfo.getRoom().setIsLive(newLiveState);
                }
            }
        }

        if (CacheUtils.getObjectCache().contains("RecentlyViewStarList")) {
            final RecentlyViewStarListResult recentlyViewStarList = (RecentlyViewStarListResult) CacheUtils
                    .getObjectCache().get("RecentlyViewStarList");
            for (RecentlyViewStarListResult.User user : recentlyViewStarList
                    .getUsers()) {
                // Recently viewed entries are matched on the star id, and only the first match
                // changes.
                if (user.getStarId() == starId) {
                    user.setIsLive(newLiveState);
                    break;
                }
            }
        }
    }

    /**
     * For each room in the result, fetches the favorite list and copies the room's live flag and
     * visitor count onto every favorite whose user id equals the room data id. Nothing happens
     * when the favorite list is not cached or the result is null.
     */
    public static void syncRoomStatus(final RoomListResult roomListResult) {
        if (CacheUtils.getObjectCache().contains("FavStarList")
                && roomListResult != null) {
            for (RoomListResult.Data roomData : roomListResult
                    .getDataList()) {
                final FavStarListResult favStarListResult = (FavStarListResult) CacheUtils
                        .getObjectCache().get("FavStarList");
                for (FavStarListResult.StarInfo info : favStarListResult.getData()
                        .getStarInfoList()) {
                    if (info.getUser().getId() == roomData.getId()) {
                        info.getRoom().setIsLive(roomData.getIsLive());
                        info.getRoom().setVisitorCount(roomData.getVisitorCount());
                    }
                }
            }
        }
    }

    public static boolean isFavStar(final long starId) {
        return AppHelper.getFavStarIds().contains(starId);
    }

}
