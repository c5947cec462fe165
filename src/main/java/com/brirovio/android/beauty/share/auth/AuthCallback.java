/*
 * Receives the outcome of an authorize or share request from an AuthHandler.
 */
package com.brirovio.android.beauty.share.auth;

public interface AuthCallback {
    /**
     * @param result 返回结果
     */
    void onResult(final AuthResult result);
}
