/*
 * Single-method callback interface that receives the confirmed authentication code string.
 */
package com.brirovio.android.beauty.lib.ui;

public interface AuthCodeListener {
    /**
     * 认证码输入成功回调
     */
    void onAuthCodeConfirmed(String authCode);
}
