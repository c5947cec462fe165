/*
 * Handles the gift-list response for loadGiftListWithImages. It caches the result under
 * "GiftList", then starts a bitmap load for each gift whose picture URL is non-empty and not
 * already returned by the string cache. Unlike the callback in loadGiftListResult, it posts no
 * event.
 */
package com.brirovio.android.beauty.lib.util;

import android.graphics.Bitmap;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.lib.cache.StringCache.ImageLoadCallback;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;

import java.util.List;

final class GiftListCallback implements RequestCallback {
    @Override
    public final void onSuccess(BaseResult result) {
        GiftListResult giftListResult = (GiftListResult) result;
        CacheUtils.getObjectCache().put("GiftList", giftListResult);
        List<GiftListResult.Gift> giftList = giftListResult.getData().getGiftList();
        // A null gift list skips preloading, but the result has already been cached above.
        if (giftList != null) {
            for (GiftListResult.Gift gift : giftList) {
                String picUrl = gift.getPicUrl();
                // Preload gift images that are not cached yet.
                if (!StringUtils.isEmpty(picUrl) && CacheUtils.getStringCache().getBitmap(picUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE) == null) {
                    // The callback does nothing with the loaded bitmap, so the call matters only
                    // for what loadBitmap does inside the string cache.
                    CacheUtils.getStringCache().loadBitmap(picUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageLoadCallback() {
                        @Override
                        public final void onImageLoaded(String url, Bitmap loadedBitmap) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Failure is ignored, and any earlier "GiftList" entry stays in the cache.
     */
    @Override
    public final void onFailure(BaseResult result) {
    }
}
