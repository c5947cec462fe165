package com.lansabex.android.sdk.core.usersystem.callback;

import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;

/**
 * Answers of a UserSystem login or register, on the main thread.
 */
public interface LoginCallback {

    /**
     * The server's answer, whatever its code; null when the server could not be reached.
     */
    void onResult(AuthorizeResult result);

    /**
     * Why the server could not be reached; onResult(null) follows.
     */
    void onMessage(String message);
}
