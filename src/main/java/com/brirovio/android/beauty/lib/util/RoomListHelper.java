/*
 * Reads and writes room lists in the object cache by category, and inflates the visitor counts of
 * live rooms.
 */
package com.brirovio.android.beauty.lib.util;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.RoomListResult;

import java.util.Random;

public final class RoomListHelper {
    public static int randomizeVisitorCount(int randomBase) {
        // Java's % keeps the sign, giving -99 to 99; adding 100 to negatives maps this to 0 to 99.
        int result = (new Random(System.currentTimeMillis())).nextInt() % 100;
        if (result < 0) result += 100;

        // The multiplier drops as the base grows: base 30 gives 80 × 30 = 2400 plus 0–99, and base
        // 60 gives 68 × 60 = 4080 plus 0–99.
        if (randomBase >= 50) {
            result += 68 * randomBase;
        } else if (randomBase >= 20) {
            result += 80 * randomBase;
        } else {
            result += 100 * randomBase;
        }
        return result;
    }

    public static RoomListResult getCachedRoomList(StatKeys.RoomType type) {
        return (RoomListResult) CacheUtils.getObjectCache().get(type.getKey());
    }

    /**
     * ALL is stored without the 86400000 argument the other listed categories get; unlisted types
     * are not cached at all.
     */
    public static void cacheRoomList(StatKeys.RoomType type, RoomListResult result) {
        switch (type) {
            case ALL:
                CacheUtils.getObjectCache().put(type.getKey(), result);
                break;
            case RECOMMEND:
            case NEW:
            case LATEST:
            case ALL_RANK_STAR:
            case SUPER_STAR:
            case GIANT_STAR:
            case BRIGHT_STAR:
            case RED_STAR:
                CacheUtils.getObjectCache().put(type.getKey(), result, 86400000L);
                break;
            default:
                break;
        }
    }

    /**
     * Only live rooms change, and the list is edited in place.
     */
    public static void randomizeVisitors(RoomListResult result) {
        for (RoomListResult.Data data : result.getDataList()) {
            int base = data.getVisitorCount();
            if (data.getIsLive())
                data.setVisitorCount(randomizeVisitorCount(base));
        }
    }
}
