package com.brirovio.android.beauty.lib.ui;

/**
 * 领取红包事件监听器
 */
public interface DrawBonusListener {
    /**
     * 领取红包成功回调
     */
    void onDrawBonusSuccess();

    /**
     * 领取红包失败
     */
    void onDrawBonusError(int errorCode);
}
