/*
 * Two login callbacks: one gets the BaseResult on success or failure, one signals missing
 * authorization.
 */
package com.brirovio.android.beauty.lib.ui;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

public interface LoginListener {
    /**
     * 登录成功, 失败回调
     */
    void onLoginFinished(BaseResult result);

    /**
     * user登录成功， 但没有得到授权时回调
     */
    void onAuthorizeFailure();
}
