/*
 * Same WeChat share, but isTimeline returns true, so the intent's "to_timeline" extra is true.
 */
package com.brirovio.android.beauty.share.auth;

import android.app.Activity;

/**
 * Shares to the WeChat friends' timeline.
 */
public final class WeChatFriendsAuthHandler extends WeChatAuthHandler {

    public WeChatFriendsAuthHandler(final String appId, final Activity activity) {
        super(appId, activity);
    }

    @Override
    protected final boolean isTimeline() {
        return true;
    }
}
