/*
 * Maps each family rank type to its own object-cache key and numeric type code, and saves, loads
 * and dates the cached family list under that key. Any rank type not named in a case shares the
 * all_family_list key and code 3.
 */
package com.brirovio.android.beauty.lib.util;

import com.brirovio.android.beauty.lib.config.StatKeys.RankType;
import com.brirovio.android.beauty.lib.model.FamilyListResult;

public final class FamilyRankUtils {

    public static String getFamilyCacheKey(final RankType rankType) {
        String cacheKey;
        switch (rankType) {
            case SUPPORT_RANK_FAMILY:
                cacheKey = "support_rank_family_list";
                break;
            case STAR_RANK_FAMILY:
                cacheKey = "star_count_family_list";
                break;
            case WEALTH_RANK_FAMILY:
                cacheKey = "member_count_family_list";
                break;
            default:
                cacheKey = "all_family_list";
        }
        return cacheKey;
    }
    
    
    /**
     * Overwrites the entry for this rank type only; the other rank types keep their own lists.
     */
    public static void saveFamilyList(final RankType rankType, final FamilyListResult result) {
        CacheUtils.getObjectCache().put(getFamilyCacheKey(rankType), result);
    }
    
    public static int getFamilyRankType(final RankType rankType) {
        int type;
        switch (rankType) {
            case SUPPORT_RANK_FAMILY:
                type = 2;
                break;
            case STAR_RANK_FAMILY:
                type = 1;
                break;
            case WEALTH_RANK_FAMILY:
                type = 5;
                break;
            default:
                type = 3;
        }
        return type;
    }
    
    public static FamilyListResult loadFamilyList(final RankType rankType) {
        return (FamilyListResult) CacheUtils.getObjectCache().get(getFamilyCacheKey(rankType));
    }
    
    /**
     * Reads the save time ObjectCache keeps for the same key that loadFamilyList reads.
     */
    public static long getFamilyCacheTime(final RankType rankType) {
        return CacheUtils.getObjectCache().getSaveTime(getFamilyCacheKey(rankType));
    }

}
