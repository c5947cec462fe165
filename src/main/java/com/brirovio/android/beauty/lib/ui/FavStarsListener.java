package com.brirovio.android.beauty.lib.ui;

/**
 * 关注主播事件监听器
 */
public interface FavStarsListener {
    /**
     * 关注主播状态改变回调
     * @param sign 新状态
     * @param userId 被关注的主播的userId
     */
    void onFavStarsChanged(boolean sign, boolean isLocal, long userId);

}
