/*
 * Holds the host activity and an optional AuthCallback for subclasses. The host must pass its own
 * activity results to onActivityResult, and the callback may still be null at that point, so
 * subclasses check it.
 */
package com.brirovio.android.beauty.share.action;

import android.app.Activity;
import android.content.Intent;

import com.brirovio.android.beauty.share.core.AuthCallback;

/**
 * Waits for the result of a platform's sign-in screen and reports it to the AuthCallback.
 */
public abstract class ShareAction {
    protected final Activity activity;
    private AuthCallback authCallback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public final void setAuthCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    protected final AuthCallback getAuthCallback() {
        return authCallback;
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
