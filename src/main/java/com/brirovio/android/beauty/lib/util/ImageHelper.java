/*
 * Crops bitmaps to a centred square scaled down to a target size, and binds cached or
 * asynchronously loaded bitmaps to ImageViews through the shared string cache. loadImage tags the
 * view with its URL, then shows either the cached bitmap or the placeholder resource, and starts a
 * background load whose callback applies only while the view still carries the same URL.
 * refreshImage evicts the cache entry for that URL and size first, so the following lookup misses
 * and a new load starts.
 */
package com.brirovio.android.beauty.lib.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.lansabex.android.sdk.lib.util.ApiLevel;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.lib.cache.StringCache;

/**
 * <p>描述: image相关的操作辅助类.</p>
 */
public final class ImageHelper
{
    /**
     * The square side is the shorter dimension and the scale never exceeds 1, so small images are
     * not enlarged. Example: 800x600 with targetSize 300 gives side 600, scale 0.5 and startX
     * 400-300=100, so a 600x600 crop at (100,0) is scaled down to 300x300. Returns null if
     * createBitmap throws, because the Throwable is caught and only printed.
     */
    public static Bitmap cropAndScaleSquare(Bitmap original, final int targetSize)
    {
        int originalSize = Math.min(original.getWidth(), original.getHeight());
        int scaledSize = Math.min(originalSize, targetSize);
        float scale = scaledSize / (float) originalSize;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        int startX = 0;
        int startY = 0;
        // 横向居中
        if (original.getWidth() >= original.getHeight())
        {
            startX = (original.getWidth() / 2) - (original.getHeight() / 2);
        }
        // 纵向居中
        else
        {
            startY = (original.getHeight() / 2) - (original.getWidth() / 2);
        }
        Bitmap result = null;
        try
        {
            result = Bitmap.createBitmap(original, startX, startY, originalSize, originalSize, matrix, true);

            if (ApiLevel.supportsBitmapHasAlpha())
            {
                //noinspection NewApi
                result.setHasAlpha(original.hasAlpha());
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static void refreshImage(final ImageView view, String url, int width, int height, int resId)
    {
        if(!StringUtils.isEmpty(url))
        {
            CacheUtils.getStringCache().remove(url,width,height);
        }

        loadImage(view,url,width,height,resId);

    }

    public static void loadImage(final ImageView view, String url, int width, int height, int resId)
    {
        // The tag is set before any branch, including the empty-URL one. A pending callback from
        // an earlier URL then sees a mismatch and leaves the view alone, which matters when views
        // are recycled.
        view.setTag(url);

        if(!StringUtils.isEmpty(url))
        {
            Bitmap bitmap = CacheUtils.getStringCache().getBitmap(url, null, width, height);

            if (bitmap == null)
            {
                AppHelper.setImageSafe(view, resId);

                CacheUtils.getStringCache().loadBitmap(url, width, height, new StringCache.ImageLoadCallback()
                {
                    @Override
                    public void onImageLoaded(String url, Bitmap bitmap)
                    {
                        if (url == null
                            || !url.equals(view.getTag()))
                            return;


                        view.setImageBitmap(bitmap);
                    }
                });
            }
            else
            {
                view.setImageBitmap(bitmap);
            }
        }
        else
        {
            AppHelper.setImageSafe(view, resId);
        }
    }
}
