/*
 * Hands the share to the WeChat client through an ACTION_SEND intent and then waits. doAuthorize
 * stores the callback and returns null. When WeChat comes back, the activity's onNewIntent reports
 * the result through notifyResult. Subclasses choose between chat and timeline through isTimeline.
 */
package com.brirovio.android.beauty.share.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.share.ShareInfo;

import java.io.File;

/**
 * Shares to a WeChat chat by handing the text and link to the WeChat client.
 */
public class WeChatAuthHandler extends AuthHandler {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    protected final Activity activity;
    private volatile AuthCallback pendingCallback;

    public WeChatAuthHandler(final String appId, final Activity activity) {
        super(appId);
        this.activity = activity;
    }

    public final boolean isInstalled() {
        try {
            // Returns true exactly when the package manager knows the WeChat package.
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isFriendSupported() {
        return true;
    }

    /** WeChat comes back to the activity with a new intent once the user has sent or cancelled. */
    public final void onNewIntent(final Intent intent) {
        // The callback is cleared before notifying, so a later new intent reports nothing; success
        // is reported whatever the intent holds.
        if (pendingCallback != null) {
            final AuthCallback callback = pendingCallback;
            pendingCallback = null;
            notifyResult(callback, new AuthResult(1, activity.getString(R.string.share_success)));
        }
    }

    @Override
    protected final AuthResult doAuthorize(final ShareInfo shareInfo, final AuthCallback callback) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WECHAT_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getShareTitle());
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(shareInfo));
        // the share text is the room picture's file in the image cache
        if (shareInfo.getShareText() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareInfo.getShareText())));
        }
        intent.putExtra("to_timeline", isTimeline());
        // Stored before WeChat starts so that onNewIntent can find it. It is cleared again if the
        // start throws, e.g. when no app takes the intent, and a failure result is returned
        // instead.
        pendingCallback = callback;
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            pendingCallback = null;
            return new AuthResult(0, activity.getString(R.string.share_failed));
        }
        return null;
    }

    protected boolean isTimeline() {
        return false;
    }

    protected static String getShareText(final ShareInfo shareInfo) {
        final String text = shareInfo.getShareTitle();
        // The title, a space and the target URL, e.g. "Hi" and "u" give "Hi u"; a null title
        // leaves only the URL.
        return (text != null ? text + " " : "") + shareInfo.getTargetUrl();
    }
}
