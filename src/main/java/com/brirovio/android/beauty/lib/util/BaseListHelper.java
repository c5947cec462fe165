/*
 * Tracks paging for list results and merges a newly loaded page into a cached result.
 */
package com.brirovio.android.beauty.lib.util;

import com.brirovio.android.beauty.lib.model.BaseListResult;

import java.util.List;

public final class BaseListHelper {

    /**
     * Next page number after the items already covered: page 2 of size 20 with step 20 gives 40 /
     * 20 + 1 = 3; a null result starts at 1.
     */
    public static int getPageCount(BaseListResult r, int step) {
        return r == null ? 1: (r.getPage() * r.getSize()) / step + 1;
    }

    /**
     * Throws when both are null and returns whichever exists when only one is given. When both
     * exist, cacheResult is changed in place: items equal to new ones move to the end in the new
     * order, and page and size come from newResult.
     */
    public static BaseListResult mergeResult(BaseListResult cacheResult, BaseListResult newResult) {
        if (cacheResult == null && newResult == null) {
            throw new IllegalArgumentException("combineResult failed!Both result are null!CacheResult:["
                    + cacheResult + "] newResult:[" + newResult + "]");
        }
        if (newResult != null && cacheResult != null) {
            final List cacheData = cacheResult.getDataList();
            final List newData = newResult.getDataList();
            //为结果去重
            cacheData.removeAll(newData);
            //保持结果在顺序在后面
            cacheData.addAll(newData);
            cacheResult.setPage(newResult.getPage());
            cacheResult.setSize(newResult.getSize());
            cacheResult.setDataList(cacheData);
        } else if (newResult != null) {
            cacheResult = newResult;
        }
        return cacheResult;
    }
}
