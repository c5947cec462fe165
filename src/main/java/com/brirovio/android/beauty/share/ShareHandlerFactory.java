/*
 * Maps a SharePlatform value to the objects that carry out a share. One method picks the
 * AuthHandler subclass and the other picks the ShareAction subclass, and each builds its object
 * around the caller's Activity. The two methods share no state and can be called in any order.
 * Each call returns a new instance.
 */
package com.brirovio.android.beauty.share;

import android.app.Activity;

import com.brirovio.android.beauty.share.action.DefaultShareAction;
import com.brirovio.android.beauty.share.action.QQWeiboShareAction;
import com.brirovio.android.beauty.share.action.ShareAction;
import com.brirovio.android.beauty.share.action.SinaWeiboShareAction;
import com.brirovio.android.beauty.share.auth.AuthHandler;
import com.brirovio.android.beauty.share.auth.GenericAuthHandler;
import com.brirovio.android.beauty.share.auth.QQAuthHandler;
import com.brirovio.android.beauty.share.auth.QZoneAuthHandler;
import com.brirovio.android.beauty.share.auth.SinaWeiboAuthHandler;
import com.brirovio.android.beauty.share.auth.TencentWeiboAuthHandler;
import com.brirovio.android.beauty.share.auth.WeChatAuthHandler;
import com.brirovio.android.beauty.share.auth.WeChatFriendsAuthHandler;

public final class ShareHandlerFactory {
    /**
     * 创建授权对象
     */
    public static AuthHandler createAuthHandler(final SharePlatform platform, final Activity activity) {
        // Stays null for NONE, the one constant without a case, so callers must check the result
        // before using it.
        AuthHandler authHandler = null;
        // A null platform throws NullPointerException here, because Java cannot switch on a null
        // enum value.
        switch (platform) {
            case SINA_WEIBO:
                authHandler = new SinaWeiboAuthHandler("", activity);
                break;
            case QQ_WEIBO:
                authHandler = new TencentWeiboAuthHandler("", activity);
                break;
            case QZONE:
                authHandler = new QZoneAuthHandler("", activity);
                break;
            case QQ:
                // QQAuthHandler throws a RuntimeException from its constructor when the Tencent
                // SDK returns no instance, and that exception passes through this method.
                authHandler = new QQAuthHandler("", activity);
                break;
            case WECHAT:
                authHandler = new WeChatAuthHandler("", activity);
                break;
            case WECHAT_FRIENDS:
                authHandler = new WeChatFriendsAuthHandler("", activity);
                break;
            case OTHER:
                // OTHER is the only platform whose handler is built without an app id argument.
                authHandler = new GenericAuthHandler(activity);
                break;
        }
        return authHandler;
    }

    /**
     * 创建分享对象
     */
    public static ShareAction createShareAction(final SharePlatform platform, final Activity activity) {
        ShareAction shareAction = null;
        // Only the two weibo platforms get their own action. Every other constant, NONE included,
        // falls to DefaultShareAction, so unlike createAuthHandler this never returns null for a
        // non-null platform.
        switch (platform) {
            case SINA_WEIBO:
                shareAction = new SinaWeiboShareAction(activity);
                break;
            case QQ_WEIBO:
                shareAction = new QQWeiboShareAction(activity);
                break;
            default:
                shareAction = new DefaultShareAction(activity);
                break;
        }

        return shareAction;
    }
}
