/*
 * Single-method callback that a caller invokes to run the daily sign-in check.
 */
package com.brirovio.android.beauty.guide;

public interface DailySignCallback {
    /**
     * 检查并显示每日签到界面
     */
    void checkDailySign();
}
